/*
 * Stand-in for the publisher SDK's utilities (com.telvator.bfglib.bfgutils), which no registry
 * serves.
 */
package com.telvator.bfglib.bfgutils;

import android.app.Activity;

import com.telvator.bfglib.bfgManager;

public class bfgUtils {

	/**
	 * The app's string resource of that name.
	 */
	public static String getStringFromRes(String name) {
		Activity activity = bfgManager.getParentViewController();
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/**
	 * The package name after its last dot.
	 */
	public static String lastPartOfBundleIdentifier() {
		String packageName = bfgManager.getParentViewController().getPackageName();
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}
}
