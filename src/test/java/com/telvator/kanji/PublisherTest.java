/*
 * Drives the publisher screens through BfgLibWrapper and checks what reaches the engine, the log
 * and the screen: dialog titles, started browser or store intents, and whether rating can still be
 * offered. Each test first settles away the start-up responses, so later settle() calls return
 * only what the test itself caused. The network test cuts the connection midway and expects every
 * online screen to give way to the same non-cancelable alert.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class PublisherTest extends GameTest {

	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void dashboardReachesTheEngineOnColdStartAndMainMenu() throws InterruptedException {
		settle();
		BfgLibWrapper.startBranding();
		// startBranding posts its notifications on the calling thread, so the response is already
		// queued when settle runs.
		assertEquals(List.of("2000 0 1"), settle());
		assertTrue(logged("MARIAGLORUM").contains("notification_branding_complete called"));

		BfgLibWrapper.showMoreGames();
		assertEquals("More games", title(latestAlert()));
		// Clicking Close dismisses the dialog. Its dismiss listener posts the main-menu
		// notification that brings this response.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("2000 0 3"), settle());

		// The manager posts its resume notifications only when a resume follows a pause of this
		// activity.
		controller.pause().resume();
		assertTrue(logged("MARIAGLORUM").contains("notification_warm_start called"));
		assertTrue(logged("MARIAGLORUM-IAP").contains("notification_application_resumed called."));
	}

	@Test
	public void screensShowOnlineAndTheOfflineAlertSkipsThem() throws InterruptedException {
		settle();
		BfgLibWrapper.showSupport();
		assertEquals("Support", title(latestAlert()));
		// While online, the URL goes straight to an ACTION_VIEW intent with no alert in between.
		BfgLibWrapper.showWebBrowser("https://example.com/news");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
		assertTrue(BfgLibWrapper.checkForInternetConnection());

		goOffline();
		assertFalse(BfgLibWrapper.checkForInternetConnection());
		// Offline, both calls are expected to stop at the alert: no activity starts, and the
		// latest dialog is the no-connection alert rather than the privacy screen.
		BfgLibWrapper.showPrivacy();
		BfgLibWrapper.showWebBrowser("https://example.com/news");
		AlertDialog alert = latestAlert();
		assertEquals(activity.getString(R.string.no_connection_title), title(alert));
		assertEquals(activity.getString(R.string.no_connection), shadowOf(alert).getMessage().toString());
		assertEquals(activity.getString(R.string.ok), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(shadowOf(alert).isCancelable());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Called with true, the check is expected to show the store's wording of the message
		// instead of the generic one.
		assertFalse(BfgLibWrapper.bfgManagerCheckForInternetConnection(true));
		assertEquals(activity.getString(R.string.no_connection_store_google), shadowOf(latestAlert()).getMessage().toString());
	}

	@Test
	public void newsletterIsSentOnlyWithAnAddress() throws InterruptedException {
		settle();
		BfgLibWrapper.showSplashNewsletter();
		// Signing up with an empty field only closes the dialog. The sent flag stays false because
		// the text does not match the e-mail pattern.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(BfgLibWrapper.getSplashNewsletterSent());

		BfgLibWrapper.showSplashNewsletter();
		AlertDialog signUp = latestAlert();
		((EditText) shadowOf(signUp).getView()).setText("player@example.com");
		signUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(BfgLibWrapper.getSplashNewsletterSent());
		assertTrue(logged("MARIAGLORUM").contains("notification_newsletter_completed called"));
	}

	@Test
	public void rateMenuReachesTheEngineAndDirectRatingEndsRating() throws InterruptedException {
		settle();
		assertTrue(BfgLibWrapper.canShowRate());
		BfgLibWrapper.ratingShowMenu();
		// The rating dialog posts one notification when shown and another when dismissed, and each
		// is expected to bring the same response.
		assertEquals(List.of("2010 0 1"), settle());
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of("2010 0 1"), settle());
		// Declining leaves rating available; the direct-rating and feedback paths are the ones
		// expected to turn it off.
		assertTrue(BfgLibWrapper.canShowRate());

		BfgLibWrapper.ratingShowDirect();
		// Direct rating opens the store page built from the package name.
		assertEquals("market://details?id=com.telvator.kanji", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(BfgLibWrapper.canShowRate());
	}

	@Test
	public void feedbackEndsRating() throws InterruptedException {
		settle();
		BfgLibWrapper.ratingShowFeedback();
		assertEquals("Feedback", title(latestAlert()));
		// Opening feedback is enough to end rating; the dialog need not be closed.
		assertFalse(BfgLibWrapper.canShowRate());
	}
}
