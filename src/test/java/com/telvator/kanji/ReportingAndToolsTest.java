/*
 * Covers the reporting calls, the tell-a-friend mail, the device helpers and the wallpaper saver,
 * reading every outcome from Robolectric shadows: log, started intents, view tree and content
 * resolver. One test forces a large xhdpi screen so the DPI and tablet checks have fixed answers,
 * and the next test checks that the default screen is not a tablet.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ReportingAndToolsTest extends GameTest {

	@Test
	public void eventsReachGameReportingAndMgReporting() throws InterruptedException {
		BfgLibWrapper.logMainMenuShown();
		BfgLibWrapper.logPurchasePayWallShown("wall1");
		BfgLibWrapper.logPurchasePayWallClosed();
		BfgLibWrapper.logIAPButtonTapped(7);
		BfgLibWrapper.logAchievementEarned("firstWord");
		BfgLibWrapper.logLevelStart("level1");
		BfgLibWrapper.logEvent("tutorialDone");
		MgAndroidTools.reportEvent("levelEnd", "forest", 3, 0);
		// Settled so that any reporting work queued on the main looper or the GL thread has run
		// before the logs are read.
		settle();

		// The game-reporting log is expected to have no line for logEvent or reportEvent. The
		// pay-wall close is expected to carry Paywall, a value the call did not pass.
		assertEquals(List.of("logMainMenuShown", "logPurchasePayWallShown wall1", "logPurchasePayWallClosed Paywall",
				"logIAPButtonTapped 7", "logAchievementEarned firstWord", "logLevelStart level1"), logged("bfgGameReporting"));
		// reportEvent's values are expected under arg1 and arg2 only: forest and 3 are kept, and
		// the trailing 0 does not appear.
		assertEquals(List.of("MainMenuShown {}", "PurchasePayWallShown {}", "PurchasePayWallClosed {}",
				"IAPButtonTapped {buttonId=7}", "AchievementEarned {achievementId=firstWord}", "tutorialDone {}",
				"levelEnd {arg1=forest, arg2=3}"), logged("MgReporting"));
	}

	@Test
	public void tellFriendStartsTheMailChooserAndItsResultComesBack() {
		BfgLibWrapper.showTellFriend();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// This request code is what the result carries back through onActivityResult.
		assertEquals(1001, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("Send mail...", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Try Kanji on my Android tablet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I'm playing Kanji and I think you'll like it.\n\nGet it here: "
				+ "https://play.google.com/store/apps/details?id=com.telvator.kanji&referrer=kanji", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Delivering a result for the chooser goes through KanjiActivity.onActivityResult into
		// BfgLibWrapper.handleResult.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(logged("MARIAGLORUM-IAP").contains("handleResult called."));
	}

	@Test
	public void tellFriendWithAMissingStringStartsNothing() {
		try {
			// The exception is expected and ignored; what matters is that showTellFriend then
			// finds no texts.
			BfgStringsWrapper.loadStringFile("missing.bfgstrings");
		}
		catch (IOException expected) {
		}
		BfgLibWrapper.showTellFriend();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A missing text makes showTellFriend log an error instead of starting an intent or
		// throwing.
		assertTrue(logged("MARIAGLORUM").stream().anyMatch(message -> message.startsWith("BfgLibWrapper.showTellFriend error")));
	}

	@Test
	@Config(qualifiers = "large-xhdpi")
	public void deviceHelpersAnswerFromTheHost() {
		assertEquals("com.telvator.kanji", MgAndroidTools.getPackageName());
		// The xhdpi density is 320 dpi, and the large screen size is what isTablet is expected to
		// accept.
		assertEquals(320, MgAndroidTools.getDpi());
		assertTrue(MgAndroidTools.isTablet());

		ViewGroup parent = (ViewGroup) activity.getSurfaceView().getParent();
		MgAndroidTools.startLoadingAnim();
		MgAndroidTools.startLoadingAnim();
		// Started twice, yet only one ProgressBar is added next to the view, and a single stop
		// removes it.
		assertEquals(2, parent.getChildCount());
		assertTrue(parent.getChildAt(1) instanceof ProgressBar);
		MgAndroidTools.stopLoadingAnim();
		assertEquals(1, parent.getChildCount());

		// 1 sets keep-screen-on on the GL view, and 0 clears it.
		MgAndroidTools.disableIdleTimer(1);
		assertTrue(activity.getSurfaceView().getKeepScreenOn());
		MgAndroidTools.disableIdleTimer(0);
		assertFalse(activity.getSurfaceView().getKeepScreenOn());

		MgAndroidTools.shutdownApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void normalScreenIsNoTablet() {
		assertFalse(MgAndroidTools.isTablet());
	}

	@Test
	public void wallpaperIsCopiedAndRegisteredAndAMissingFileOnlyLogged() throws IOException {
		File source = File.createTempFile("wallpaper", ".png");
		// Three bytes, so the copy can be checked by length alone.
		Files.write(source.toPath(), new byte[] {1, 2, 3});
		MgAndroidTools.saveWallpaper(source.getPath());

		// The copy is expected under Mariaglorum/<package>/ on external storage, with the source's
		// file name.
		File saved = new File(Environment.getExternalStorageDirectory(), "Mariaglorum/com.telvator.kanji/" + source.getName());
		assertEquals(3, Files.readAllBytes(saved.toPath()).length);
		// The source is moved rather than copied: it no longer exists afterwards.
		assertFalse(source.exists());
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// The saved file's path is registered with the media store through one insert.
		assertEquals(saved.getPath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));

		// The second call finds no source file, so nothing more is inserted and only the failure
		// is logged.
		MgAndroidTools.saveWallpaper(source.getPath());
		assertEquals(1, resolver.getInsertStatements().size());
		assertTrue(logged("MARIAGLORUM").stream().anyMatch(message -> message.startsWith("saveWallpaperImage: Unable to save image.")));
	}
}
