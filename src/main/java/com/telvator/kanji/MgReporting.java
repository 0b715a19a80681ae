/*
 * Writes one info log line per event: the id, then its key/value map.
 */
package com.telvator.kanji;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's own event reporting. Its sink here is the log.
 */
public class MgReporting {
	private static final String TAG = "MgReporting";

	/**
	 * The arguments after the event id are taken in pairs: key, value.
	 */
	public static void reportEvent(String eventId, String... keyValuePairs) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A trailing key with no value is dropped. A repeated key keeps its first position but
		// takes the last value, e.g. (a,1,b,2,a,3) logs {a=3, b=2}.
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			params.put(keyValuePairs[i], keyValuePairs[i + 1]);
		}
		Log.i(TAG, eventId + " " + params);
	}
}
