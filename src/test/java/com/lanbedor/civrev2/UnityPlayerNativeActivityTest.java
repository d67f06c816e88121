/*
 * Checks that the activity hands its lifecycle, input and analytics calls on, by reading the
 * "Unity" and "Localytics" log lines under Robolectric. Each test launches through Device.launch
 * and reads the log in call order. The sublists skip the lines that the launch itself writes.
 */
package com.lanbedor.civrev2;

import static com.lanbedor.civrev2.Device.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	@Test
	public void startAndLifecycleReachUnityAndAnalytics() {
		ActivityController<UnityPlayerNativeActivity> controller = Device.launch();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals("1.0.0", UnityPlayerNativeActivity.GetVersionName());
		// The key hash is logged exactly once at launch.
		assertEquals(1, log("KeyHash:").size());
		assertTrue(log("UnityActivity").contains("app id: 000000000000000"));

		controller.windowFocusChanged(false).configurationChange(new Configuration())
				.pause().resume().pause().stop().destroy();
		// Stop adds no line here; the launch gives the first two lines and destroy gives "quit".
		assertEquals(Arrays.asList("UnityPlayer created for UnityPlayerNativeActivity", "resume",
				"windowFocusChanged: false", "configurationChanged: " + new Configuration(),
				"pause", "resume", "pause", "quit"), log("Unity"));
		// Both opens come before the first pause, so both come from the launch; each pause then
		// gives a close and the resume an open.
		assertEquals(Arrays.asList("upload: open", "upload: open", "upload: close", "upload: open",
				"upload: close"), log("Localytics"));
	}

	@Test
	public void inputReachesUnity() {
		UnityPlayerNativeActivity activity = Device.launch().get();
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		KeyEvent text = new KeyEvent(now, "abc", 0, 0);
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent scroll = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, 1, 0);
		scroll.setSource(InputDevice.SOURCE_MOUSE);

		assertTrue(activity.dispatchKeyEvent(down));
		assertTrue(activity.dispatchKeyEvent(up));
		assertTrue(activity.dispatchKeyEvent(text));
		assertTrue(activity.dispatchTouchEvent(touch));
		assertTrue(activity.dispatchGenericMotionEvent(scroll));
		// Indexes 0 and 1 are the creation and resume lines of the launch, so the five injected
		// events are 2 to 6, in dispatch order.
		assertEquals(Arrays.asList("injectEvent: " + down, "injectEvent: " + up,
				"injectEvent: " + text, "injectEvent: " + touch, "injectEvent: " + scroll),
				log("Unity").subList(2, 7));
	}

	@Test
	public void analyticsAreHandedOnAtUpload() {
		ActivityController<UnityPlayerNativeActivity> controller = Device.launch();
		UnityPlayerNativeActivity activity = controller.get();
		activity.tagEvent_A("start");
		activity.tagEvent_A("buy", "item", null);
		activity.tagEvent_A("win", "civ", "Rome", "turn", "12");
		activity.tagScreen("menu");
		controller.pause();
		// Nothing is uploaded until the pause. Arguments after an event name form key and value
		// pairs: a null value shows as "item=null", and "civ","Rome","turn","12" gives {civ=Rome,
		// turn=12}.
		assertEquals(Arrays.asList("upload: event start", "upload: event buy {item=null}",
				"upload: event win {civ=Rome, turn=12}", "upload: screen menu", "upload: close"), log("Localytics").subList(2, 7));
	}
}
