/*
 * Applies a language code saved in the default SharedPreferences under "language" to the context's
 * resources, and reports the language currently in use. applySavedLanguage compares the saved code
 * with getCurrentLanguage and updates the configuration only when they differ. It returns the
 * updated Configuration so a caller can tell that a change happened.
 */
package com.alnozo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {

	// Returns the updated configuration, or null when the saved language was not applied.
	@SuppressLint("NewApi")
	public static Configuration applySavedLanguage(Context ctx) {
		Resources res = null;
		Configuration result = null;
		// Any exception thrown before result is assigned leaves the return value null.
		try {
			res = ctx.getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration config = res.getConfiguration();
			SharedPreferences preference  = PreferenceManager.getDefaultSharedPreferences(ctx);

			String language = preference.getString("language", null);
			String current = getCurrentLanguage(ctx);
			// A null saved language, or one equal to the current one, gives null; e.g. saved "vi"
			// while the current language is "en" switches the locale to vi.
			if (!current.equals(language)	&& language != null) {
				// From API 17 setLocale is used; older versions set the public locale field
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					config.setLocale(new Locale(language));
				}
				else {
					config.locale = new Locale(language);
				}

				res.updateConfiguration(config, dm);
				Log.e("language", language);
				Log.e("laung", config.toString());
				getCurrentLanguage(ctx);
				result = config;
			}
		} catch (Exception e) {
		}

		return result;
	}



	public static String getCurrentLanguage(Context ctx) {
		String language = "";
		try {
			Resources res = ctx.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			
			// Only the language part of the locale is returned, e.g. "en" for en_US; any error
			// gives an empty string.
			language = res.getConfiguration().locale.getLanguage();
		} catch (Exception e) {
			language = "";
		}

		return language;
	}
}
