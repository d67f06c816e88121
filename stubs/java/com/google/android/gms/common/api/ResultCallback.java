// Stand-in for Google Play services: the callback that a pending result calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
