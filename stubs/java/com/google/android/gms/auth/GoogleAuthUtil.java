// Stand-in for Google Play services' token service: the tokens are the ones that Android's
// AccountManager holds for an account and scope; a missing token needs the user's consent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.GRANT_CREDENTIALS";

	/**
	 * There is no main-thread check here, unlike the real getToken, which throws
	 * IllegalStateException on the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope, Bundle extras)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = accountManager.peekAuthToken(account, scope);
				if (token == null) {
					throw new UserRecoverableAuthException("NeedPermission",
							new Intent(ACTION_CONSENT)
									.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
									.putExtra("scope", scope));
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void clearToken(Context context, String token)
			throws GoogleAuthException, IOException {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
