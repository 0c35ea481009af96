/*
 * Two static helpers over plain library calls: the app's package name and decimal rounding.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtil {

	public static String getSelfPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. round(15.46, 1) gives 15.5.
	 */
	public static double round(double value, int scale) {
		// Going through Double.toString, 2.675 rounds to 2.68, not the 2.67 its binary value
		// gives; NaN or infinity throws NumberFormatException.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
