/*
 * Stores and reads string preferences in one private SharedPreferences file. Missing keys read as
 * an empty string through getPref, or as the caller's default through getPrefWithDefault. setPref
 * uses commit, which writes synchronously and blocks the calling thread until the write finishes.
 */
package com.bramerel.animation.video.editor.effects.util;

import android.content.Context;
import android.content.SharedPreferences;

public final	class PrefManager {
	public static  String TOKEN_KEY="app_token";
	public static  String REFERRAL_KEY="referral_code";
    private static String PREFS_NAME = "Self_photo_Video_Maker_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPref(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

     public static void setPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getPrefWithDefault(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }
}
