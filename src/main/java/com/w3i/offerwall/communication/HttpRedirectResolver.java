/*
 * Finds the final URL of a link by sending HEAD requests one hop at a time on a new thread. The
 * result is posted to the main looper, so the listener runs on the UI thread. Each instance holds
 * a user agent, sent on every hop, and one listener. Every execute call starts its own thread.
 */
package com.w3i.offerwall.communication;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a URL's redirects in the background and gives the final URL to the listener on the
 * main thread (null when it cannot be reached).
 */
public class HttpRedirectResolver {

	private static final int MAX_REDIRECTS = 10;

	private final String userAgent;
	private final OnTaskCompletedListener listener;

	public HttpRedirectResolver(String userAgent, OnTaskCompletedListener listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}

	public void execute(final Uri uri) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resolved = resolve(uri.toString());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskCompleted(resolved);
					}
				});
			}
		}).start();
	}

	private String resolve(String url) {
		try {
			for (int i = 0; i < MAX_REDIRECTS; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are followed by hand so each Location header can be read and resolved
				// against the current URL.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestMethod("HEAD");
				connection.setRequestProperty("User-Agent", userAgent);
				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (status < 300 || status >= 400 || location == null) {
					return url;
				}
				url = new URL(new URL(url), location).toString();
			}
			// After ten hops the last URL is returned as is, even if it would redirect again.
			return url;
		} catch (Exception e) {
			Log.e("HttpRedirectResolver: cannot resolve " + url, e);
			return null;
		}
	}
}
