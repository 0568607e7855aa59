/*
 * Holds app-wide identifiers and a flag in the default shared preferences that records whether the
 * app has started before; markOldUser sets it and isOldUser reads it, false until set.
 */
package com.norromex.color;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Const {
	public static final String DAOYOUDAO_ID = "YOUR_DAOYOUDAO_ID";
	public static final String Weixin_AppId = "YOUR_WEIXIN_APP_ID";
	public static String OLD_USER = "old_user_0729";
	public static void markOldUser(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
		// commit writes synchronously, so isOldUser sees the flag at once.
		sp.edit().putBoolean(OLD_USER, true).commit();		
	}
	
	public static boolean isOldUser(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
		return sp.getBoolean(OLD_USER, false);
	}	
}
