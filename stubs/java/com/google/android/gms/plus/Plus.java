// Stand-in for Google+: the API, its scope, the account and people APIs.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * PeopleApi and AccountApi are concrete classes here, whereas Google+ declares both types as
 * interfaces.
 */
public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final AccountApi AccountApi = new AccountApi();

	public static final class AccountApi {
		public String getAccountName(GoogleApiClient client) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient must be connected.");
			}
			return client.getConnectedAccount().name;
		}
	}
}
