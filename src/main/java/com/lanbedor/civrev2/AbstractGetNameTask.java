package com.lanbedor.civrev2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Fetches the Google token in the background. A token that came back is stored on the activity,
 * and the player's info is sent to Unity; a null token ends there.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "TokenInfoTask";

	protected UnityPlayerNativeActivity mActivity;
	protected String mScope;
	protected String mEmail;

	AbstractGetNameTask(UnityPlayerNativeActivity activity, String email, String scope) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Only IOException is caught here, so any other failure has to be handled inside
			// fetchToken.
			return fetchToken();
		} catch (IOException ex) {
			onError("Following Error occured, please try again. " + ex.getMessage(), ex);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String token) {
		// A null token, as after an IOException, sends nothing to Unity.
		if (token != null) {
			// Unity gets SetToken before SendPlayerInfoToServer, and the sign-in test checks that
			// order.
			UnityPlayerNativeActivity.SetToken(token);
			UnityPlayerNativeActivity.SendPlayerInfo();
		}
	}

	protected void onError(String msg, Exception e) {
		// With no exception, only the message is shown.
		if (e != null) {
			Log.e(TAG, "Exception: ", e);
		}
		mActivity.show(msg);
	}

	/**
	 * Get a authentication token if one is not available. If the error is not recoverable then it
	 * displays the error message on parent activity.
	 */
	protected abstract String fetchToken() throws IOException;
}
