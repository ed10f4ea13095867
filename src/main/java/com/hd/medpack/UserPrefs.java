/*
 * Saves a mobile number and a code in the private "Med_Preferences" store and reads them back.
 * Both setters write through one editor made in the constructor and commit synchronously.
 */
package com.hd.medpack;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

	private final static String API_Mobile = "mobile";
	private final static String API_Code = "code";

	private final static String SHARED = "Med_Preferences";
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	@SuppressWarnings("static-access")
	public UserPrefs(Context context) {

		sharedPref = context.getSharedPreferences(
				SHARED, context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	public void storeAccessToken(String mobile, String code) {

		editor.putString(API_Mobile, mobile);
		editor.putString(API_Code, code);
		editor.commit();

	}

	public void resetAccessToken() {

		// Putting null removes the key, so both getters then return their null default.
		editor.putString(API_Mobile, null);
		editor.putString(API_Code, null);
		editor.commit();
	}

	public String getMobile() {
		return sharedPref.getString(API_Mobile, null);
	}

	public String getCode() {
		return sharedPref.getString(API_Code, null);
	}
}
