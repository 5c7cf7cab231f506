/*
 * Converts Celsius to Fahrenheit and reads the "temperature" preference, treating a missing value
 * as Celsius.
 */
package com.alnozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TemperatureHelper {

	public static float celsiusToFahrenheit(float celsius){
		// e.g. 37 gives 9 * 37 / 5 + 32 = 98.6.
		return 9 * celsius / 5 + 32;
	}
	
	
	public static boolean isCelsius(Context ctx) {
		SharedPreferences preference  = PreferenceManager.getDefaultSharedPreferences(ctx);

		String temperature = preference.getString("temperature",DEGREE);
		// Any stored value other than DEGREE, compared ignoring case, means Fahrenheit.
		boolean isCelsius = temperature.equalsIgnoreCase(DEGREE);
		return isCelsius;
	}
	
	final static String DEGREE  = "\u00b0C";
}
