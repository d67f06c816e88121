package com.lanbedor.civrev2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.Session;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.People;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Does the device's part under Robolectric: installs, launches, connects, and waits. */
final class Device {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs the package signed, as a device's installer does, and launches its MAIN activity. */
	static ActivityController<UnityPlayerNativeActivity> launch() {
		// A new process: the activity's and the stand-ins' static state starts empty.
		ReflectionHelpers.setStaticField(UnityPlayerNativeActivity.class, "bIsGooglePlueInitOk", false);
		Session.setActiveSession(null);
		People.visible.clear();
		Achievements.store.clear();
		// This is the one signature behind the single KeyHash: log line of the start.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		// The launcher intent gives the activity the intent Android would start it with.
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class, main).setup();
		// The background work of the start: the achievement id table is read.
		await(() -> ReflectionHelpers.getField(controller.get(), "achievements") != null);
		return controller;
	}

	/** The Facebook access token cache on the device. */
	static SharedPreferences tokenCache() {
		return app().getSharedPreferences(Session.TOKEN_CACHE, Context.MODE_PRIVATE);
	}

	static void online() {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void offline() {
		// No active network counts as offline.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		// Only the package's presence is faked. Without it, sign-in shows "Google Play services is
		// missing."
		gms.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(gms);
	}

	static Account addGoogleAccount(String name) {
		// The type must be "com.google", because token lookup only sees accounts of that type.
		Account account = new Account(name, "com.google");
		shadowOf(AccountManager.get(app())).addAccount(account);
		return account;
	}

	/** Grants the activity's token scope for the account, as the user's consent would. */
	static void grantToken(UnityPlayerNativeActivity activity, Account account, String token) {
		// The token must be stored under exactly the activity's SCOPES string, or the token
		// request asks for consent.
		AccountManager.get(app()).setAuthToken(account,
				(String) ReflectionHelpers.getField(activity, "SCOPES"), token);
	}

	/** Signs in to Google as Unity's InitGoogle does, with the device ready for it. */
	static void signInGoogle(UnityPlayerNativeActivity activity) {
		online();
		installPlayServices();
		// Tests expect this account and token-1 in SetPlayerID, SetNickName and SetToken.
		grantToken(activity, addGoogleAccount("ann@example.com"), "token-1");
		activity.InitGoogle();
		awaitUnity("SetToken(token-1)");
	}

	/** Runs the main looper until the condition holds, while background threads go on. */
	static void await(BooleanSupplier condition) {
		// 500 rounds of 10 ms give about five seconds. Idling runs posted main-looper work, and
		// the sleep lets background tasks move on.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Failing here rather than returning keeps a test from going on in a state that never
		// came.
		assertTrue("timed out", false);
	}

	/** The text of the dialog shown last, once one is shown. */
	static String dialogMessage() {
		// The latest dialog stays until ShadowDialog.reset, so a second call without a reset
		// returns the old one at once.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The log lines of a tag, the Unity and analytics stand-ins' included. */
	static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** What Unity received, as "method(text)". */
	static List<String> unity() {
		List<String> sent = new ArrayList<String>();
		for (String line : log("Unity")) {
			// Only messages to the CivGame object are kept, with that prefix stripped.
			if (line.startsWith("UnitySendMessage: CivGame.")) {
				sent.add(line.substring("UnitySendMessage: CivGame.".length()));
			}
		}
		return sent;
	}

	static void awaitUnity(String message) {
		// This matches a whole message exactly, not a part of one.
		await(() -> unity().contains(message));
	}
}
