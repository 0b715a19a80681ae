/*
 * Stand-in for the publisher SDK's store (com.telvator.bfglib.bfgpurchase), which no registry
 * serves. No store can be reached here, so it answers unpaid: a product counts as bought or
 * revoked only when a test's own call marks it so (markBoughtForTest, markRevokedForTest).
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telvator.bfglib.NSNotificationCenter;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class bfgPurchase {
	private static final bfgPurchase sharedInstance = new bfgPurchase();

	private final Set<String> bought = new HashSet<String>();
	private final Set<String> revoked = new HashSet<String>();
	private boolean inUse;
	private boolean cleanedUp;

	public static bfgPurchase sharedInstance() {
		return sharedInstance;
	}

	/**
	 * Connects to an unpaid account. As a store's service connects after the call returns, the
	 * initialization is announced through the main thread's queue.
	 */
	public void setupService(Activity activity) {
		bought.clear();
		revoked.clear();
		cleanedUp = false;
		new Handler(Looper.getMainLooper()).post(() -> post("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null));
	}

	public boolean startUsingService() {
		inUse = true;
		return true;
	}

	public void stopUsingService() {
		inUse = false;
	}

	public void resumeUsingService() {
		inUse = true;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void cleanupService() {
		if (cleanedUp) {
			throw new IllegalStateException("The store's service has already been cleaned up");
		}
		cleanedUp = true;
		inUse = false;
	}

	public void acquireProductInformation(String productId) {
		boolean blank = productId == null || productId.trim().isEmpty();
		post(blank ? "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED" : "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", productId);
	}

	/**
	 * Empty: this store has no price or description for any product.
	 */
	public Hashtable<String,Object> productInformation(String productId) {
		return new Hashtable<String,Object>();
	}

	public boolean canStartPurchase(String productId) {
		return inUse;
	}

	public boolean beginPurchase(String productId) {
		post("NOTIFICATION_PURCHASE_ASKUSER", productId);
		return true;
	}

	public void completePurchase(String productId) {
		post(bought.contains(productId) ? "NOTIFICATION_PURCHASE_SUCCEEDED" : "NOTIFICATION_PURCHASE_FAILED", productId);
	}

	public void restorePurchase(String productId) {
		if (bought.contains(productId)) {
			post("NOTIFICATION_RESTORE_SUCCEEDED", productId);
		}
		else if (revoked.contains(productId)) {
			post("NOTIFICATION_PURCHASE_REVOKED", productId);
		}
		else {
			post("NOTIFICATION_RESTORE_FAILED", productId);
		}
	}

	public String getAppstoreName() {
		return "Google";
	}

	/** Only a test's own call may mark a product bought. */
	public void markBoughtForTest(String productId) {
		bought.add(productId);
	}

	/** Only a test's own call may mark a product revoked. */
	public void markRevokedForTest(String productId) {
		revoked.add(productId);
	}

	private void post(String name, Object object) {
		NSNotificationCenter.defaultCenter().postNotification(name, object);
	}
}
