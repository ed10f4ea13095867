package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the Mint crash-reporting service, which no registry serves. It keeps the calls the
 * screens make and reports nothing.
 */
public class Mint {

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void startSession(Context context) {
	}

	public static void closeSession(Context context) {
	}
}
