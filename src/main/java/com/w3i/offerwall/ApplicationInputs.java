/*
 * Holds the four values a publisher is built from: app id, application name, package name and
 * publisher user id. They are plain settable fields with no checks, so unset strings stay null and
 * the app id stays 0.
 */
package com.w3i.offerwall;

/**
 * The inputs of W3iPublisher(Context, ApplicationInputs).
 */
public class ApplicationInputs {

	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
}
