package com.w3i.common;

/**
 * Where the ad server is. The base URL is a setting: the system property w3i.server.url, or
 * setBaseUrl(); runs point it at the stand-in server on this machine.
 */
public class ServerConfig {

	private static String baseUrl = System.getProperty("w3i.server.url", "http://localhost:8080/");

	/**
	 * @param url the server's base URL; a missing trailing slash is added
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url.endsWith("/") ? url : url + "/";
	}

	/**
	 * @param path a path relative to the server, with its query
	 * @return the full URL of the path on the configured server
	 */
	public static String applyConfiguration(String path) {
		return baseUrl + path;
	}
}
