/*
 * Drives the activity's Facebook login against a token cache kept in SharedPreferences and graph
 * data keyed by access token. It checks what reaches Unity and whether the cache and the session
 * end up open or cleared. The logout confirmation dialog is answered through Robolectric's
 * shadows.
 */
package com.lanbedor.civrev2;

import static com.lanbedor.civrev2.Device.await;
import static com.lanbedor.civrev2.Device.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Test
	public void cachedTokenLogsInQuietlyAndSendsFriends() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		// With a token already cached, the session opens without a login screen, and the first
		// message carries that token.
		Device.tokenCache().edit().putString(Session.EXTRA_ACCESS_TOKEN, "fb-1").commit();
		Request.users.put("fb-1", new GraphUser("1", "Ann"));
		Request.friends.put("fb-1", Arrays.asList(new GraphUser("2", "Bob"), new GraphUser("3", "Cy")));

		activity.SetGameSession("s1");
		awaitUnity("OnFBFriendsData(1#Ann\t2#Bob\t3#Cy)");
		// Exactly two messages in this order: the friends list, joined by tabs, starts with the
		// user and comes only after the login message.
		assertEquals(Arrays.asList("FacebookLoginWithSessionId(fb-1)",
				"OnFBFriendsData(1#Ann\t2#Bob\t3#Cy)"), Device.unity());
	}

	@Test
	public void loginScreenThenLogoutConfirmation() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		ShadowActivity shadow = shadowOf(activity);
		Request.users.put("fb-2", new GraphUser("4", "Dee"));
		activity.FacebookLoginCheck();
		assertNull(Session.getActiveSession());
		// With nothing cached, the check neither opens a session nor starts the login screen.
		assertNull(shadow.peekNextStartedActivityForResult());

		activity.FacebookLoginAndroid();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(login.intent, Activity.RESULT_OK,
				new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-2"));
		// Only the user "Dee" is sent, since no friends were put in for "fb-2"; the token from the
		// result is then cached.
		awaitUnity("OnFBFriendsData(4#Dee)");
		assertEquals(Collections.singletonList("OnFBFriendsData(4#Dee)"), Device.unity());
		assertEquals("fb-2", Device.tokenCache().getString(Session.EXTRA_ACCESS_TOKEN, null));

		// With the session open, a second call asks to confirm the logout instead of logging in
		// again, and the message starts with the user's name.
		activity.FacebookLoginAndroid();
		assertEquals("Dee, " + activity.getString(R.string.facebook_logout_confirm),
				Device.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Session.getActiveSession().isOpened());

		// Clears the last dialog so that dialogMessage waits for the new one instead of reading
		// the old.
		ShadowDialog.reset();
		activity.FacebookLoginAndroid();
		Device.dialogMessage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends an empty friends list, closes the session and removes the cached token.
		await(() -> Device.unity().contains("OnFBFriendsData()"));
		assertFalse(Session.getActiveSession().isOpened());
		assertNull(Device.tokenCache().getString(Session.EXTRA_ACCESS_TOKEN, null));
	}
}
