/*
 * Stand-in for the native Kanji engine's side of BfgLibWrapper: a Robolectric shadow (registered
 * in robolectric.properties) that receives onBfgSdkMethodResponse, records each response for tests
 * as "method success data" and prints it.
 */
package com.telvator.engine;

import com.telvator.kanji.BfgLibWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(BfgLibWrapper.class)
public class ShadowBfgLibWrapper {
	public static final List<String> responses = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void onBfgSdkMethodResponse(BfgLibWrapper caller, int method, int success, int data) {
		String response = method + " " + success + " " + data;
		responses.add(response);
		System.out.println("native: onBfgSdkMethodResponse " + response);
	}
}
