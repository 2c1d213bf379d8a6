// Stand-in for the Wilddog realtime database client's error (com.wilddog.client.WilddogError).
package com.wilddog.client;

public class WilddogError {

	private final int code;
	private final String message;

	public WilddogError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "WilddogError: " + message;
	}
}
