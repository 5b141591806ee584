package com.w3i.offerwall;

import android.graphics.drawable.Drawable;

/**
 * The inputs of the rate my app and upgrade my app dialogs.
 */
public class DialogInputs {

	private String currencyName;
	private int currencyAmount;
	private Drawable icon;

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	/**
	 * @return the amount offered; 0 is shown as "free"
	 */
	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
