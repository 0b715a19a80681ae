/*
 * Stand-in for the publisher SDK's rating prompts (com.telvator.bfglib), which no registry serves.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class bfgRating {
	private static final bfgRating sharedInstance = new bfgRating();

	public static bfgRating sharedInstance() {
		return sharedInstance;
	}

	/**
	 * Opens the game's page in the store.
	 */
	public void mainMenuRateApp() {
		Activity activity = bfgManager.getParentViewController();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public void mainMenuGiveFeedback(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Feedback")
				.setMessage("Tell us what you think of the game.")
				.setPositiveButton("Close", null)
				.show();
	}

	/**
	 * Asks for a rating; its opening and closing are announced.
	 */
	public void userDidSignificantEvent(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Rate this game")
				.setMessage("Enjoying the game? Please rate it.")
				.setPositiveButton("Rate", (d, which) -> mainMenuRateApp())
				.setNegativeButton("Not now", null)
				.create();
		dialog.setOnShowListener(d -> NSNotificationCenter.defaultCenter().postNotification("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null));
		dialog.setOnDismissListener(d -> NSNotificationCenter.defaultCenter().postNotification("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null));
		dialog.show();
	}
}
