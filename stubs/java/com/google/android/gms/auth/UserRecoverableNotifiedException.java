// Stand-in for Google Play services: a failed token request that the user was already told of.
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
	public UserRecoverableNotifiedException(String message) {
		super(message);
	}
}
