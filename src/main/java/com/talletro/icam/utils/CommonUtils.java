/*
 * Locale helpers: one gives the default locale as a tag for server requests, the other tells
 * whether the app's resources are set to Chinese.
 */
package com.talletro.icam.utils;

import android.content.Context;

import java.util.Locale;

public class CommonUtils {

	/** Language of the phone as "language-COUNTRY", e.g. "zh-CN", or the language alone without a country. */
	public static String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	/** Whether the app is shown in Chinese. */
	public static boolean isZh(Context context) {
		// Reads the locale of the resources' configuration, not Locale.getDefault().
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}
}
