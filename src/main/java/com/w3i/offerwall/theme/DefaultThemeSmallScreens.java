/*
 * Uses the default theme but swaps four scalable assets for smaller versions.
 */
package com.w3i.offerwall.theme;

public class DefaultThemeSmallScreens extends DefaultTheme {
	@Override
	public void initialize() {
		// This call must come first: the base initialize writes the medium filenames, and the puts
		// below replace them under the same element keys.
		super.initialize();
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND, "topbar_button_small_normal.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_BACKGROUND, "topbar_button_small_pressed.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND, "dropdown_small.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND, "pull_to_load_more_visible_small.9.png");
	}

}
