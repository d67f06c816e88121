// Stand-in for Google Play services' availability check: the services count as there when their
// package is installed on the device; the error dialog is a plain one that says what is wrong.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Only SUCCESS or SERVICE_MISSING; the real check also reports disabled or outdated services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message = errorCode == ConnectionResult.SERVICE_MISSING
				? "Google Play services is missing."
				: errorCode == ConnectionResult.SERVICE_DISABLED
						? "Google Play services is disabled."
						: "Google Play services needs an update.";
		return new AlertDialog.Builder(activity).setMessage(message).create();
	}
}
