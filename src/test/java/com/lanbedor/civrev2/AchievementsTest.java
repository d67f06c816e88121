/*
 * Drives UnityPlayerNativeActivity under Robolectric through the Device helpers: launch it, sign
 * in to Google, then check what reaches Unity, the GoogleApiDebug log and the activity's
 * achievement arrays. Device.launch clears Achievements.store, so each test starts with no
 * achievements and only sees the entries it puts in before signing in. Unity's messages are read
 * back from the log, as "method(text)".
 */
package com.lanbedor.civrev2;

import static com.lanbedor.civrev2.Device.awaitUnity;
import static com.lanbedor.civrev2.Device.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Test
	public void unlockedAchievementsLoadToUnity() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		Device.signInGoogle(activity);
		// With the store still empty, the load after sign-in reports no entries.
		awaitUnity("LoadAchievements()");

		activity.UnlockAchievements("Attention!");
		activity.UnlockAchievements("The Banker's Hour");
		// A title missing from the table is only logged; nothing is unlocked for it, so it adds no
		// entry below.
		activity.UnlockAchievements("No Such Title");
		assertTrue(log("GoogleApiDebug").contains("Achievement not found: No Such Title"));
		UnityPlayerNativeActivity.LoadAchievements(true);
		// Entries are "id#steps" joined by tabs: the two titles unlocked above give two ids, each
		// with 1000000 steps.
		assertTrue(Device.unity().contains(
				"LoadAchievements(com.2k.civrev2.attention#1000000\tcom.2k.civrev2.bankershour#1000000)"));
		assertArrayEquals(new String[] { "com.2k.civrev2.attention", "com.2k.civrev2.bankershour" },
				activity.getAchivIDs());
		assertArrayEquals(new int[] { 1000000, 1000000 }, activity.getAchivSteps());

		activity.OpenAchievement();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, screen.intent.getAction());
		assertEquals(UnityPlayerNativeActivity.REQUEST_ACHIEVEMENTS, screen.requestCode);

		// While the client reconnects, the screen does not open.
		activity.GoogleLogout();
		activity.OpenAchievement();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void stepsFollowTypeAndState() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		// Traced through the expected line below: incremental and revealed with 37 steps reports
		// 37, standard and revealed reports 0, and unlocked reports 1000000, with "null" in place
		// of the id that is not in the table.
		Achievements.store.put("CgkInpLkw_cHEAIQAg", new Achievement("CgkInpLkw_cHEAIQAg",
				Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 37));
		Achievements.store.put("CgkInpLkw_cHEAIQAw", new Achievement("CgkInpLkw_cHEAIQAw",
				Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0));
		Achievements.store.put("unknown", new Achievement("unknown",
				Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0));
		Device.signInGoogle(activity);

		awaitUnity("LoadAchievements(com.2k.civrev2.command#37\tcom.2k.civrev2.aye#0\tnull#1000000)");
		assertArrayEquals(new int[] { 37, 0, 1000000 }, activity.getAchivSteps());
	}

	@Test
	public void everyTitleIsInTheIdTable() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		activity.TestAchievementNameConversion();
		// Each of the 72 titles is logged once as found, in the form "title -> resource name ->
		// id".
		assertEquals(72, log("GoogleApiDebug").stream()
				.filter(line -> line.startsWith("Achievement found: ")).count());
		assertTrue(log("GoogleApiDebug").contains("Achievement found: Good Afternoon, Doctor Jones."
				+ " -> achievement_good_afternoon_doctor_jones. -> CgkInpLkw_cHEAIQJw"));
	}
}
