package com.lanbedor.civrev2;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launches the activity as Android does, lets its work finish, then leaves it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ActivityController<UnityPlayerNativeActivity> activity = Device.launch();
		ViewGroup content = activity.get().findViewById(android.R.id.content);
		// This only prints. A failure here comes from the launch or the lifecycle calls.
		System.out.println("content: " + content.getChildAt(0));
		System.out.println("version name: " + UnityPlayerNativeActivity.GetVersionName());
		// This runs the activity's shutdown path to the end.
		activity.pause().stop().destroy();
	}
}
