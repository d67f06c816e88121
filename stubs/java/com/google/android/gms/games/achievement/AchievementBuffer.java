// Stand-in for Google Play games services: the achievements that a load returned.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = achievements;
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int i) {
		return achievements.get(i);
	}

	/**
	 * Empty here; real buffers release their data.
	 */
	public void close() {
	}
}
