package com.lanbedor.civrev2;

import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.UserRecoverableNotifiedException;

import java.io.IOException;

/**
 * Runs the token fetch for the base task; any auth failure is reported and yields null rather than
 * propagating, so only IOException escapes to the caller.
 */
public class GetNameInBackgroundWithSync extends AbstractGetNameTask {
	public static final String CONTACTS_AUTHORITY = "com.android.contacts";

	public GetNameInBackgroundWithSync(UnityPlayerNativeActivity activity, String email, String scope) {
		super(activity, email, scope);
	}

	/**
	 * Get an authToken for the user from google
	 */
	@Override
	protected String fetchToken() throws IOException {
		String token = null;
		try {
			onError("fetchToken mEmail: " + mEmail + "|mScope: " + mScope, null);
			
			Bundle extras = new Bundle();
			extras.putBoolean("suppressProgressScreen", true);

			// The extras bundle asks the auth call not to show its own progress screen while the
			// token is fetched.
			token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope, extras);
		} catch (UserRecoverableAuthException userRecoverableException) {
			// The user has to act in the activity to recover.
			onError("userRecoverableException.", userRecoverableException);
			// The activity gets the exception so it can drive the user through the recovery step.
			mActivity.handleException(userRecoverableException);
		} catch (UserRecoverableNotifiedException userRecoverableException) {
			// Unable to authenticate, but the user has already been notified.
			onError("Could not fetch token.", userRecoverableException);
		} catch (GoogleAuthException fatalException) {
			// Some other type of unrecoverable exception has occurred.
		  onError("Unrecoverable error " + fatalException.getMessage() + fatalException.toString(), fatalException);
		}
		// Null here means no token was obtained.
		return token;
	}
}
