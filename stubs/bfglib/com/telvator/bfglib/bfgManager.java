/*
 * Stand-in for the publisher SDK's manager (com.telvator.bfglib), which no registry serves. The
 * publisher's screens are web content that can't be had here: each shows a plain dialog naming
 * the screen.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class bfgManager {
	private static final bfgManager sharedInstance = new bfgManager();
	private static Activity parentViewController;

	public static bfgManager sharedInstance() {
		return sharedInstance;
	}

	public static Activity getParentViewController() {
		return parentViewController;
	}

	/**
	 * Keeps the activity and watches its lifecycle until it is destroyed: a resume after a pause
	 * is announced.
	 */
	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		parentViewController = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			private boolean paused;

			@Override
			public void onActivityPaused(Activity a) {
				paused |= a == activity;
			}

			@Override
			public void onActivityResumed(Activity a) {
				if (paused && a == activity) {
					paused = false;
					NSNotificationCenter.defaultCenter().postNotification("bfg_app_resume", null);
					NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == activity) {
					a.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}

	public void showMoreGames() {
		showScreen("More games", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU");
	}

	public void showSupport() {
		showScreen("Support", null);
	}

	public void showPrivacy() {
		showScreen("Privacy policy", null);
	}

	public void showTerms() {
		showScreen("Terms of service", null);
	}

	public void showWebBrowser(String url) {
		parentViewController.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void startBranding() {
		NSNotificationCenter.defaultCenter().postNotification("BFGBRANDING_NOTIFICATION_COMPLETED", null);
		NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
	}

	private void showScreen(String title, final String closedNotification) {
		AlertDialog dialog = new AlertDialog.Builder(parentViewController)
				.setTitle(title)
				.setMessage("The publisher's " + title + " screen.")
				.setPositiveButton("Close", null)
				.create();
		if (closedNotification != null) {
			dialog.setOnDismissListener(d -> NSNotificationCenter.defaultCenter().postNotification(closedNotification, null));
		}
		dialog.show();
	}
}
