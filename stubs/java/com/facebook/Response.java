// Stand-in for the Facebook SDK: the answer to a graph request.
package com.facebook;

public class Response {
	private final String path;

	Response(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return "{Response: " + path + "}";
	}
}
