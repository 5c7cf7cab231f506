/*
 * Keeps app-wide static values: shared empty name and tag arrays, a string cache, an enabled flag
 * and a request code.
 */
package com.alnozo.util;

import java.util.HashMap;

public class AppState {
	public final static String[] emptyNames = new String[0];

	public final static String[] emptyTags = new String[0];

	public static HashMap<String, String> cache = new java.util.HashMap<String, String>();

	public static boolean enabled = false;

	public static int defaultSmsRequestCode = 546;
}
