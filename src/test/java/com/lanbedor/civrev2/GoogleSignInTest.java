/*
 * Tests the activity's Google sign-in as Unity calls it: connection, token fetch, and the player
 * info, friends and achievements that reach Unity afterward. Device prepares the network, the Play
 * services package, the accounts and the granted tokens, and the tests wait on the main looper for
 * each step. The last test walks the screens started for a result (account chooser, then consent)
 * and returns their results by hand.
 */
package com.lanbedor.civrev2;

import static com.lanbedor.civrev2.Device.await;
import static com.lanbedor.civrev2.Device.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
	@Test
	public void signInSendsPlayerInfoAndFriendsToUnity() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		// People visible before sign-in reach Unity as "id#name#" entries joined by a tab.
		People.visible.add(new Person("101", "Bob"));
		People.visible.add(new Person("102", "Cy"));
		Device.signInGoogle(activity);
		awaitUnity("OnFriendsData(101#Bob#\t102#Cy#)");
		awaitUnity("LoadAchievements()");
		List<String> sent = new ArrayList<String>(Device.unity());
		// LoadAchievements() is awaited on its own above, so it is taken out before the order of
		// the rest is checked.
		sent.remove("LoadAchievements()");
		assertEquals(Arrays.asList("SetPlayerID(ann@example.com)", "SetToken(token-1)",
				"SetNickName(ann)", "SendPlayerInfoToServer()", "OnFriendsData(101#Bob#\t102#Cy#)"),
				sent);
		Account account = AccountManager.get(activity).getAccountsByType("com.google")[0];
		// After sign-in the granted token is no longer held for the account and scope.
		assertNull(AccountManager.get(activity).peekAuthToken(account,
				(String) ReflectionHelpers.getField(activity, "SCOPES")));
		assertTrue(UnityPlayerNativeActivity.IsConnectGoogleService());
		assertTrue(UnityPlayerNativeActivity.IsGooglePlayServiceAvailable());

		activity.GoogleLogout();
		// Logging out leaves the Google service reported as not connected.
		assertFalse(UnityPlayerNativeActivity.IsConnectGoogleService());

		// An account picked while the client is disconnected is the one whose token is fetched.
		Device.grantToken(activity, Device.addGoogleAccount("bob@example.com"), "token-3");
		// "authAccount" is the key of AccountManager.KEY_ACCOUNT_NAME, the name of the picked
		// account.
		activity.onActivityResult(UnityPlayerNativeActivity.REQUEST_CODE_PICK_ACCOUNT,
				Activity.RESULT_OK, new Intent().putExtra("authAccount", "bob@example.com"));
		awaitUnity("SetToken(token-3)");
		// The token is fetched straight away, so no screen is started for the new account.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		// Waits for a line starting "LoadAchievements, error" in GoogleApiDebug after this token
		// arrives.
		await(() -> Device.log("GoogleApiDebug").stream()
				.anyMatch(line -> line.startsWith("LoadAchievements, error")));
	}

	@Test
	public void missingServicesAndNoNetworkShowDialogsUnlessSilent() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		Device.online();
		// No Play services package is installed yet, so the login shows one dialog and the
		// services are reported unavailable.
		activity.InitGoogle();
		activity.GoogleLogin();
		await(() -> ShadowDialog.getShownDialogs().size() == 1);
		assertEquals("Google Play services is missing.",
				Device.dialogMessage());
		assertFalse(UnityPlayerNativeActivity.IsGooglePlayServiceAvailable());

		ShadowDialog.reset();
		Device.installPlayServices();
		// With the package installed but no network, the dialog shows the network error title
		// instead.
		Device.offline();
		activity.GoogleLogin();
		await(() -> ShadowDialog.getShownDialogs().size() == 1);
		assertEquals(activity.getString(R.string.common_google_play_services_network_error_title),
				Device.dialogMessage());
		assertFalse(UnityPlayerNativeActivity.IsGooglePlayServiceAvailable());
	}

	@Test
	public void consentAndAccountChoiceLeadToThePlayerInfo() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		ShadowActivity shadow = shadowOf(activity);
		Device.online();
		Device.installPlayServices();
		// Logged in to Facebook, as Google's screens return their results.
		Device.tokenCache().edit().putString(Session.EXTRA_ACCESS_TOKEN, "fb-1").commit();
		activity.FacebookLoginCheck();

		activity.InitGoogle();
		// No Google account exists yet, so the first screen asked for has the
		// REQUEST_CODE_RESOLVE_ERR code.
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(UnityPlayerNativeActivity.REQUEST_CODE_RESOLVE_ERR, chooser.requestCode);
		// The account is added only now, as if the chooser had created it.
		Account account = Device.addGoogleAccount("ann@example.com");
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());

		await(() -> shadow.peekNextStartedActivityForResult() != null);
		// No token is granted yet for the account, so the fetch asks for the user's consent on a
		// screen with its own request code.
		ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
		assertEquals(UnityPlayerNativeActivity.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR,
				consent.requestCode);
		assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());
		// Granting the token before returning the result lets the next fetch succeed with
		// "token-2".
		Device.grantToken(activity, account, "token-2");
		shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

		awaitUnity("SetToken(token-2)");
		// No people were made visible, so the friends list is empty.
		awaitUnity("OnFriendsData()");
		awaitUnity("LoadAchievements()");
		assertTrue(Device.unity().contains("SetPlayerID(ann@example.com)"));
	}
}
