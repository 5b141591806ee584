package com.w3i.common;

/**
 * One server reply: its HTTP status and its body.
 */
public class Response {

	private final int statusCode;
	private final String body;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	/**
	 * @return the HTTP status, or 0 when no reply arrived
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the body of a successful reply, else null
	 */
	public String getSuccessfulBody() {
		return isSuccessful() ? body : null;
	}

	/**
	 * @return true for a 2xx reply with a body
	 */
	public boolean isSuccessful() {
		return statusCode >= 200 && statusCode < 300 && body != null;
	}
}
