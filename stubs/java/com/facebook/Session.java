// Stand-in for the Facebook SDK's login session, a sign-in service: the access token is cached on
// the device (SharedPreferences); with none cached, opening starts the login screen, whose result
// carries the token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCache";

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static final class OpenRequest {
		private final Activity activity;
		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;

	private final SharedPreferences cache;
	private SessionState state;
	private String accessToken;
	private OpenRequest pendingRequest;

	private Session(Context context) {
		cache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		accessToken = cache.getString(EXTRA_ACCESS_TOKEN, null);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForRead(OpenRequest request) {
		// No state is refused: the SDK's Session throws on opening an already opened session,
		// while this stub starts the login screen again.
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			open(request, accessToken);
		} else {
			state = SessionState.OPENING;
			pendingRequest = request;
			request.activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("permissions",
					String.join(",", request.permissions)), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (pendingRequest == null || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		OpenRequest request = pendingRequest;
		pendingRequest = null;
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			cache.edit().putString(EXTRA_ACCESS_TOKEN, token).apply();
			open(request, token);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			request.callback.call(this, state, new Exception("Log in attempt aborted."));
		}
		return true;
	}

	private void open(OpenRequest request, String token) {
		accessToken = token;
		state = SessionState.OPENED;
		request.callback.call(this, state, null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Unlike the SDK's Session, which tells its callbacks of the change to CLOSED, this stub calls
	 * no callback.
	 */
	public void closeAndClearTokenInformation() {
		cache.edit().remove(EXTRA_ACCESS_TOKEN).apply();
		accessToken = null;
		state = SessionState.CLOSED;
	}
}
