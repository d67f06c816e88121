// Stand-in for the Facebook SDK's graph requests: they answer later on the main looper from the
// graph data below (the server's: each access token's user and friends), empty until a run or
// test adds some.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public static final Map<String, GraphUser> users = new HashMap<String, GraphUser>();
	public static final Map<String, List<GraphUser>> friends = new HashMap<String, List<GraphUser>>();

	private final String token;
	private final String path;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String path, GraphUserCallback userCallback,
			GraphUserListCallback listCallback) {
		this.token = session.getAccessToken();
		this.path = path;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, "me", callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The parameters reach only this response text; the SDK's Request sends them to
				// the graph server, where the fields asked for shape the users returned.
				Response response = new Response(path + " " + parameters.getString("fields", ""));
				if (userCallback != null) {
					userCallback.onCompleted(users.get(token), response);
				} else {
					List<GraphUser> list = friends.get(token);
					listCallback.onCompleted(list == null ? new ArrayList<GraphUser>() : list, response);
				}
			}
		});
	}
}
