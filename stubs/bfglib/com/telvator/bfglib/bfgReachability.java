/*
 * Stand-in for the publisher SDK's reachability check (com.telvator.bfglib), which no registry
 * serves. It asks the activity's ConnectivityManager.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability {

	/**
	 * 0 when no network is connected, else 1.
	 */
	public static int reachabilityForInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) bfgManager.getParentViewController().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected() ? 1 : 0;
	}
}
