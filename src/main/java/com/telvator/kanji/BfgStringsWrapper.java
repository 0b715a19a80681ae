/*
 * Loads key=value texts from an app asset into one static Properties shared by every caller, and
 * looks texts up by key. The asset is opened through BfgLibWrapper's activity, so a load must run
 * while that wrapper holds one.
 */
package com.telvator.kanji;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's texts, read from key=value lines of an app asset.
 */
public class BfgStringsWrapper {
	private static final Properties strings = new Properties();

	/**
	 * Replaces the loaded texts with those of the asset. A failed load leaves none.
	 */
	public static void loadStringFile(String assetName) throws IOException {
		// Clearing comes first, so a throwing open or load leaves an empty table and every later
		// lookup returns null.
		strings.clear();
		try (Reader reader = new InputStreamReader(BfgLibWrapper.sharedInstance().getRootController().getAssets().open(assetName), StandardCharsets.UTF_8)) {
			strings.load(reader);
		}
	}

	/**
	 * Returns null when the key is missing.
	 */
	public static String stringFromKey(String key) {
		return strings.getProperty(key);
	}
}
