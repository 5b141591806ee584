package com.w3i.offerwall.ui;

/**
 * The screen's size in pixels, and the size class of the device's screen.
 */
public class DeviceScreenSize {

	/** Android's screen size classes */
	public enum SCREEN_SIZE {
		SMALL, NORMAL, LARGE, XLARGE
	}

	/** The size class of this device's screen, set by DensityManager.getDeviceScreenSize */
	public static SCREEN_SIZE deviceScreenSize = SCREEN_SIZE.NORMAL;

	private final int width;
	private final int height;

	public DeviceScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
