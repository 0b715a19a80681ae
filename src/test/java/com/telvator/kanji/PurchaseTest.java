/*
 * Exercises the purchase flow through BfgLibWrapper against the SDK store, which the tests steer
 * with markBoughtForTest, markRevokedForTest and posted notifications. Each test compares the
 * ordered responses that settle() returns. The cases are: unpaid and bought, promoted purchases,
 * calls made before billing has product information, revocation, going offline, and cancel and
 * lifecycle notifications. Tests that skip the opening settle() see the start-up restore's
 * response mixed in with their own.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Hashtable;
import java.util.List;

public class PurchaseTest extends GameTest {
	private static final String PRODUCT = "com.telvator.kanji.unlock";

	private final bfgPurchase store = bfgPurchase.sharedInstance();

	/**
	 * Posts a promotion notification that carries the product id under purchaseProductID.
	 */
	private static void promote(String productId) {
		Hashtable<String,Object> info = new Hashtable<String,Object>();
		info.put("purchaseProductID", productId);
		post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", info);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsOnceBought() throws InterruptedException {
		settle();
		BfgLibWrapper.startPurchase();
		assertEquals(List.of("2016 0 0"), settle());
		assertTrue(logged("MARIAGLORUM-IAP").contains("notification_askuser called."));

		store.markBoughtForTest(PRODUCT);
		BfgLibWrapper.startPurchase();
		assertEquals(List.of("2016 0 1"), settle());
	}

	@Test
	public void restoreFailsUnpaidAndSucceedsOnceBought() throws InterruptedException {
		settle();
		BfgLibWrapper.restorePurchase();
		assertEquals(List.of("2017 0 0"), settle());

		store.markBoughtForTest(PRODUCT);
		BfgLibWrapper.restorePurchase();
		assertEquals(List.of("2017 0 1"), settle());
	}

	@Test
	public void promotedPurchaseSucceedsOnlyForTheConfiguredIdIgnoringCase() throws InterruptedException {
		settle();
		store.markBoughtForTest(PRODUCT.toUpperCase());
		promote(PRODUCT.toUpperCase());
		// A promotion is expected to bring a restore response followed by a purchase response. The
		// purchase succeeds even though the id differs from the configured one in case.
		assertEquals(List.of("2017 0 0", "2016 0 1"), settle());

		store.markBoughtForTest("com.telvator.kanji.gems");
		promote("com.telvator.kanji.gems");
		// An id other than the configured one gets 2016 0 0, the response the first test pairs
		// with an unpaid purchase, even though it was marked bought.
		assertEquals(List.of("2017 0 0", "2016 0 0"), settle());
	}

	@Test
	public void purchaseBeforeBillingIsReplayedWhenProductInformationArrives() throws InterruptedException {
		// Before the first settle the start-up work has not run yet, so billing has no product
		// information when the purchase is asked for.
		store.markBoughtForTest(PRODUCT);
		BfgLibWrapper.startPurchase();
		// The immediate failure, the replayed purchase, then the automatic restore.
		assertEquals(List.of("2016 0 0", "2016 0 1", "2017 0 1"), settle());
	}

	@Test
	public void restoreBeforeBillingIsNotReplayed() throws InterruptedException {
		BfgLibWrapper.restorePurchase();
		// Only the early call's response and the automatic restore's appear; the early restore is
		// not run a second time.
		assertEquals(List.of("2017 0 0", "2017 0 0"), settle());
	}

	@Test
	public void failedProductInformationDropsThePendingPurchaseIgnoringCase() throws InterruptedException {
		BfgLibWrapper.startPurchase();
		// Posted before any settle, so the product information never arrives and the pending
		// purchase is dropped rather than replayed. The upper-case id still matches.
		post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", PRODUCT.toUpperCase());
		assertEquals(List.of("2016 0 0", "2017 0 0"), settle());
	}

	@Test
	public void revokedProductMakesLaterRestoresFailEarly() throws InterruptedException {
		settle();
		store.markRevokedForTest(PRODUCT);
		BfgLibWrapper.restorePurchase();
		// The first restore after revocation is expected to give 2016 0 0, the unpaid-purchase
		// response. The next restore gives 2017 0 0 at once and logs the earlier revocation.
		assertEquals(List.of("2016 0 0"), settle());

		BfgLibWrapper.restorePurchase();
		assertEquals(List.of("2017 0 0"), settle());
		assertTrue(logged("MARIAGLORUM-IAP").contains("Purchase was revoked previously for product: " + PRODUCT));
	}

	@Test
	public void offlinePurchaseAndRestoreFailWithTheStoreAlert() throws InterruptedException {
		settle();
		goOffline();
		BfgLibWrapper.startPurchase();
		assertEquals(List.of("2016 0 0"), settle());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_connection_store_google), shadowOf(alert).getMessage().toString());
		// The store alert is dismissed so that the restore's own alert can then be seen showing.
		alert.dismiss();

		BfgLibWrapper.restorePurchase();
		assertEquals(List.of("2017 0 0"), settle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void cancelAndLifecycleReachTheStore() throws InterruptedException {
		controller.pause();
		post("bfg_app_resume", null);
		// A resume notification that arrives before billing has initialized must not make
		// purchases possible.
		assertFalse("resumed before billing initialized", store.canStartPurchase(PRODUCT));
		controller.resume();
		settle();
		// Paused again so that the next resume notification comes after billing is ready.
		controller.pause();
		BfgLibWrapper.startPurchase();
		assertEquals(List.of("2016 0 0"), settle());
		// Posted directly, without the activity resuming. After it, a purchase can start.
		post("bfg_app_resume", null);
		assertTrue(store.canStartPurchase(PRODUCT));

		// A cancel notification for the product answers with the unpaid-purchase response.
		post("NOTIFICATION_PURCHASE_CANCELLED", PRODUCT);
		assertEquals(List.of("2016 0 0"), settle());

		// Cleaned up before destroy, so destroy's own cleanup logs that it had already run.
		store.cleanupService();
		controller.pause().stop().destroy();
		assertTrue(logged("MARIAGLORUM-IAP").contains("bfgPurchase has already been cleaned up!"));
		post("NOTIFICATION_PURCHASE_CANCELLED", PRODUCT);
		// The cancel posted after destroy reaches no handler, so the handler's log line appears
		// only once, from the earlier cancel.
		assertEquals(1, logged("MARIAGLORUM-IAP").stream().filter("notification_purchase_cancelled called"::equals).count());
	}
}
