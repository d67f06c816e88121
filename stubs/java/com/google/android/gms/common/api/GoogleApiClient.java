// Stand-in for Google Play services' client, a sign-in and game service: connect answers later on
// the main looper, connected to the device's first Google account (AccountManager), or failed
// with a resolution that lets the user pick or add one.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * Ignored here, as is addScope; the real builder keeps each API and scope it is given.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private Account account;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connecting = false;
				Account[] accounts = AccountManager.get(builder.context)
						.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (accounts.length > 0) {
					account = accounts[0];
					builder.callbacks.onConnected(null);
				} else {
					builder.failedListener.onConnectionFailed(new ConnectionResult(
							CommonStatusCodes.SIGN_IN_REQUIRED,
							AccountPicker.newChooseAccountIntent(null, null,
									new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
									false, null, null, null, null)));
				}
			}
		});
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The stand-in's own: the account that the client is connected to, or null. */
	public Account getConnectedAccount() {
		return account;
	}
}
