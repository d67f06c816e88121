// Small working replacement for the Localytics analytics session: it keeps what is tagged while
// the session runs, and upload hands it on (to the log) and empties it.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsAmpSession {
	private static final String TAG = "Localytics";
	private final List<String> queue = new ArrayList<String>();

	public LocalyticsAmpSession(Context context) {
	}

	public void open() {
		queue.add("open");
	}

	public void close() {
		queue.add("close");
	}

	public void tagEvent(String event) {
		queue.add("event " + event);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		queue.add("event " + event + " " + attributes);
	}

	public void tagScreen(String screen) {
		queue.add("screen " + screen);
	}

	public void upload() {
		for (String entry : queue) {
			Log.v(TAG, "upload: " + entry);
		}
		queue.clear();
	}
}
