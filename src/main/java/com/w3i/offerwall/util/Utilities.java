/*
 * Small static helpers: the current time as an epoch-milliseconds string, and a color int as an
 * RGB hex string.
 */
package com.w3i.offerwall.util;

import android.graphics.Color;

public class Utilities {
	
	public static String getDateTimeUtcAsString() {
		return "" + System.currentTimeMillis();
	}

	public static String convertColorToRGBHex(int color) {
		
		String redHex = convertColorPartToHex(Color.red(color));
		String greenHex = convertColorPartToHex(Color.green(color));
		String blueHex = convertColorPartToHex(Color.blue(color));
		
		// The alpha byte is dropped, so the result is six hex digits.
		return redHex + greenHex + blueHex;
	}
	
	private static String convertColorPartToHex(int colorPart) {
		String colorHex = Integer.toHexString(colorPart);
				
		// Pads single-digit parts: 10 gives "a", padded to "0a".
		if(colorHex.length() == 1){
			colorHex = "0" + colorHex;
		}
		return colorHex;
	}
}
