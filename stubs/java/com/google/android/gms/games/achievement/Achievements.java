// Stand-in for Google Play games services' achievements: the server's data is the store below,
// the player's achievements in the order they came; a run or test may add its own to it.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a class here, where Play games services has an interface, and load answers from the
 * shared static store rather than from a server.
 */
public final class Achievements {
	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public static final Map<String, Achievement> store = new LinkedHashMap<String, Achievement>();

	public void unlock(GoogleApiClient client, String id) {
		if (client.isConnected()) {
			synchronized (store) {
				store.put(id, new Achievement(id, Achievement.TYPE_STANDARD,
						Achievement.STATE_UNLOCKED, 0));
			}
		}
	}

	/**
	 * forceReload is ignored; the result copies the store as it stands when load runs.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK
				: GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		final AchievementBuffer buffer;
		synchronized (store) {
			buffer = new AchievementBuffer(new ArrayList<Achievement>(store.values()));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return status;
			}

			public AchievementBuffer getAchievements() {
				return buffer;
			}
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient must be connected.");
		}
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}
}
