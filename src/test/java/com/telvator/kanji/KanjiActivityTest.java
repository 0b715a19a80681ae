/*
 * Checks one full lifecycle. After start, both wrappers hold the activity, the view sits in a
 * RelativeLayout, the strings asset is loaded, and the first settle yields only the automatic
 * restore's response. After destroy, both shared instances are gone.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;

import java.util.List;

public class KanjiActivityTest extends GameTest {

	@Test
	public void startInitializesWrappersAndRestoresThroughTheEngine() throws InterruptedException {
		assertSame(activity, BfgLibWrapper.sharedInstance().getRootController());
		assertSame(activity, MgAndroidTools.sharedInstance().getRootController());
		assertTrue(activity.getSurfaceView().getParent() instanceof RelativeLayout);
		assertEquals("Kanji", BfgStringsWrapper.stringFromKey("mgl/app_title"));
		// Billing initialized, product information arrived for the settings' product, and the
		// automatic restore failed, as the store answers unpaid.
		assertEquals(List.of("2017 0 0"), settle());
		assertTrue(logged("MARIAGLORUM-IAP").contains("initialize called: com.telvator.kanji.unlock"));

		// The activity is destroyed here, so the base class's @After skips its own teardown.
		controller.pause().stop().destroy();
		assertNull(BfgLibWrapper.sharedInstance());
		assertNull(MgAndroidTools.sharedInstance());
	}
}
