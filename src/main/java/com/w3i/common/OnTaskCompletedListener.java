package com.w3i.common;

/**
 * Callback of one server request.
 */
public interface OnTaskCompletedListener {

	/**
	 * @param response the body of the server's reply, or null when the request failed
	 */
	public void onTaskCompleted(String response);
}
