/*
 * Base class for the Robolectric tests. Each test starts with an empty response list and a resumed
 * KanjiActivity, and helpers let a test run queued work, cut the network, post notifications and
 * read the log. settle() is the sync point: it drains the main looper, waits on a latch queued
 * behind all earlier GL-thread events, and then takes and clears the responses.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.engine.ShadowBfgLibWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Starts KanjiActivity for each test and destroys it afterwards, so that the wrappers' shared
 * instances are cleared. The store's initialization waits in the main looper until settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<KanjiActivity> controller;
	protected KanjiActivity activity;

	@Before
	public void startActivity() {
		// The response list is static, so leftovers from an earlier test would otherwise appear in
		// this test's first settle().
		ShadowBfgLibWrapper.responses.clear();
		controller = Robolectric.buildActivity(KanjiActivity.class).create().start().resume();
		activity = controller.get();
	}

	@After
	public void destroyActivity() {
		// Skipped when the test has already destroyed the activity itself, so the lifecycle is not
		// driven a second time.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs the main looper, waits for the events it handed to the GL thread and returns the
	 * engine's responses since the last call.
	 */
	protected List<String> settle() throws InterruptedException {
		// Idling first runs pending main-thread work, including any that queues GL-thread events,
		// so the latch below is queued behind those events.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		activity.getSurfaceView().setEvent(done::countDown);
		// If the GL thread does not reach the latch within 10 seconds, the test fails instead of
		// hanging.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The copy and the clear run under the list's own lock. A thread that adds under the same
		// lock cannot slip an entry in between them and have it lost.
		synchronized (ShadowBfgLibWrapper.responses) {
			List<String> responses = new ArrayList<String>(ShadowBfgLibWrapper.responses);
			ShadowBfgLibWrapper.responses.clear();
			return responses;
		}
	}

	protected void goOffline() {
		// With no active network, the reachability check reports no connection.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	protected static void post(String name, Object object) {
		NSNotificationCenter.defaultCenter().postNotification(name, object);
	}

	/** The messages logged under that tag. */
	protected static List<String> logged(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}
}
