// Stand-in for the Unity engine's player view: a plain FrameLayout that takes the calls the
// activity makes and logs each under one tag, so that what Unity would receive is read from the log.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		setFocusable(true);
		Log.v(TAG, "UnityPlayer created for " + activity.getClass().getSimpleName());
	}

	public Bundle getSettings() {
		return settings;
	}

	public void pause() {
		Log.v(TAG, "pause");
	}

	public void resume() {
		Log.v(TAG, "resume");
	}

	public void quit() {
		Log.v(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.v(TAG, "configurationChanged: " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.v(TAG, "windowFocusChanged: " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.v(TAG, "injectEvent: " + event);
		return true;
	}

	public static void UnitySendMessage(String object, String method, String text) {
		Log.v(TAG, "UnitySendMessage: " + object + "." + method + "(" + text + ")");
	}
}
