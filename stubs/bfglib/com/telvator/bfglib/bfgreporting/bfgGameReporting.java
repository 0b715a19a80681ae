/*
 * Stand-in for the publisher SDK's game reporting (com.telvator.bfglib.bfgreporting), which no
 * registry serves. The analytics service can't be had here: each event is written to the log.
 */
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

public class bfgGameReporting {
	private static final String TAG = "bfgGameReporting";
	private static final bfgGameReporting sharedInstance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return sharedInstance;
	}

	private void log(String event, Object argument) {
		Log.i(TAG, argument == null ? event : event + " " + argument);
	}

	public void logMainMenuShown() {
		log("logMainMenuShown", null);
	}

	public void logOptionsShown() {
		log("logOptionsShown", null);
	}

	public void logPurchaseMainMenuShown() {
		log("logPurchaseMainMenuShown", null);
	}

	public void logPurchasePayWallShown(String paywallId) {
		log("logPurchasePayWallShown", paywallId);
	}

	public void logPurchaseMainMenuClosed() {
		log("logPurchaseMainMenuClosed", null);
	}

	public void logPurchasePayWallClosed(String paywallId) {
		log("logPurchasePayWallClosed", paywallId);
	}

	public void logIAPButtonTapped(int buttonId) {
		log("logIAPButtonTapped", buttonId);
	}

	public void logGameCompleted() {
		log("logGameCompleted", null);
	}

	public void logLevelStart(String levelId) {
		log("logLevelStart", levelId);
	}

	public void logLevelFinished(String levelId) {
		log("logLevelFinished", levelId);
	}

	public void logMiniGameStart(String minigameId) {
		log("logMiniGameStart", minigameId);
	}

	public void logMiniGameFinished(String minigameId) {
		log("logMiniGameFinished", minigameId);
	}

	public void logMiniGameSkipped(String minigameId) {
		log("logMiniGameSkipped", minigameId);
	}

	public void logAchievementEarned(String achievementId) {
		log("logAchievementEarned", achievementId);
	}

	public void logGameHintRequested() {
		log("logGameHintRequested", null);
	}

	public void logCustomPlacement(String placementId) {
		log("logCustomPlacement", placementId);
	}
}
