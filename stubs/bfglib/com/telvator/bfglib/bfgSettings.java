/*
 * Stand-in for the publisher SDK's settings (com.telvator.bfglib), which no registry serves: the
 * app's SharedPreferences, over defaults read from the asset bfg_settings.properties.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class bfgSettings {
	private static final String DEFAULTS_ASSET = "bfg_settings.properties";

	public static String getString(String key, String defaultValue) {
		SharedPreferences preferences = preferences();
		return preferences.contains(key) ? preferences.getString(key, defaultValue) : defaults().getProperty(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences preferences = preferences();
		if (preferences.contains(key)) {
			return preferences.getBoolean(key, defaultValue);
		}
		String value = defaults().getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static void set(String key, boolean value) {
		preferences().edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences preferences() {
		return bfgManager.getParentViewController().getSharedPreferences("bfgSettings", Context.MODE_PRIVATE);
	}

	private static Properties defaults() {
		Properties defaults = new Properties();
		Activity activity = bfgManager.getParentViewController();
		try (InputStream in = activity.getAssets().open(DEFAULTS_ASSET)) {
			defaults.load(in);
		}
		catch (IOException e) {
			Log.w("bfgSettings", "Unable to read " + DEFAULTS_ASSET, e);
		}
		return defaults;
	}
}
