/*
 * Bridges the game's native code to the bfglib SDK on Android. A single instance is created by
 * initializeWithActivity and cleared by destroy; it holds the host Activity and an in-app purchase
 * controller, and the static start, pause, resume, handleResult and destroy calls forward activity
 * lifecycle events to that controller. Static entry points post SDK work onto the UI thread
 * through safeRunOnUiThread. Notification observers registered in setup send results back to
 * native code by queuing a Runnable on the game's GL surface view, which calls
 * onBfgSdkMethodResponse with a method code and a data value. Many entry points catch and log
 * exceptions under TAG instead of propagating them.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

public class BfgLibWrapper {
	/**
	 * Log tag shared by every Log.v call in this class.
	 */
	private final static String TAG = "MARIAGLORUM";
	
	//Define the message types from native code.
	public final static int METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD								= 2000;

	/**
	 * Method codes share one numbering with native code and travel as the method argument of
	 * onBfgSdkMethodResponse; of these, the notification handlers below send only the dashboard
	 * and rate-menu codes back.
	 */
	public final static int METHOD_SDK_BFG_ANDROID_GDN_SHOW_SPLASH_NEWSLETTER 						= 2008;
	
	public final static int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU							    = 2010;
	public final static int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_DIRECT							    = 2011;
	public final static int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_FEEDBACK							= 2012;
	
	public final static int METHOD_SDK_BFG_ANDROID_GDN_PURCHASE                                 	= 2016;
	public final static int METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE                         	= 2017;
	
	/**
	 * Data values sent with the dashboard method code: notification_cold_start sends 1 and
	 * notification_main_menu sends 3.
	 */
	public final static int SHOW_DASHBOARD_COLD_START 		= 0x0001;
	public final static int SHOW_DASHBOARD_WARM_START 		= 0x0002;
	public final static int SHOW_DASHBOARD_MAIN_MENU		= 0x0003;

    /**
     * Created in setup and stays null if the constructor throws there; each lifecycle handler
     * checks for null before forwarding.
     */
    private BfgLibPurchaseWrapper purchaseController;
	
	/**
	 * Activity passed to initializeWithActivity; used to post work to the UI thread, to own
	 * dialogs, to start the share chooser, and cast to KanjiActivity in setEvent.
	 */
	private Activity rootController;

    /**
     * Null until initializeWithActivity and again after destroy; most static entry points check it
     * before touching instance state.
     */
    private static BfgLibWrapper z_sharedInstance = null;
	
	/**
	 * Returns null before initialization or after destroy, so callers must check the result before
	 * dereferencing it.
	 */
	public static BfgLibWrapper sharedInstance() {
		return z_sharedInstance;
	}

	/**
	 * Only the first call while no instance exists has any effect; later calls ignore their
	 * activity and bundle until destroy clears the singleton. The instance is published before
	 * setup runs, so an exception thrown from setup's observer registration leaves it assigned.
	 */
	public static void initializeWithActivity(Activity controller, Bundle savedInstanceState) {
        if (z_sharedInstance == null) {
        	z_sharedInstance = new BfgLibWrapper();
        	z_sharedInstance.rootController = controller;
        	z_sharedInstance.setup(controller, savedInstanceState);
        }
    }
	
	/**
	 * Forwards to the purchase controller; does nothing when no instance exists. pause and resume
	 * below follow the same pattern.
	 */
	public static void start() {
        if (z_sharedInstance != null) {
        	z_sharedInstance.handleStart();
        }
	}
	
	public static void pause() {
        if (z_sharedInstance != null) {
        	z_sharedInstance.handlePause();
        }
	}
	
	public static void resume() {
        if (z_sharedInstance != null) {
        	z_sharedInstance.handleResume();
        }
	}
	
	/**
	 * Returns true only when the purchase controller reports that it handled the result; returns
	 * false when there is no instance, no controller, or the controller throws.
	 */
	public static boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (z_sharedInstance != null) {
        	return z_sharedInstance.handleHandleResult(requestCode, resultCode, data);
        }
        return false;
	}
	
	/**
	 * Tears down the controller and observers first, then clears the singleton so a later
	 * initializeWithActivity builds a fresh instance with the new activity.
	 */
	public static void destroy() {
		if (z_sharedInstance != null) {
			z_sharedInstance.handleDestroy();
		}
        z_sharedInstance = null;
	}

    /**
     * Hands the Runnable to the GL surface view rather than running it here, so native callbacks
     * run wherever that view runs its events. The event is dropped when no instance or root
     * activity exists. A root activity that is not a KanjiActivity makes the cast throw
     * ClassCastException, which is not caught here.
     */
    public static void setEvent(Runnable event) {
    	if (BfgLibWrapper.sharedInstance() != null && BfgLibWrapper.sharedInstance().getRootController() != null) {
    		KanjiActivity kanjiActivity = (KanjiActivity) BfgLibWrapper.sharedInstance().getRootController();
    		KanjiGLSurfaceView surfaceView = kanjiActivity.getSurfaceView();
    		surfaceView.setEvent(event);
    	}
    }

    /**
     * Exceptions from the controller are logged and swallowed so lifecycle callers never see them;
     * handlePause, handleResume and handleDestroy do the same.
     */
    private void handleStart() {
        try {
            if (this.purchaseController != null) {
                this.purchaseController.start();
            }
        }
        catch (Exception e) {
            Log.v(TAG, "Unable to start IAP controller", e);
        }
    }
    
    private void handlePause() {
        try {
            if (this.purchaseController != null) {
                this.purchaseController.pause();
            }

        }
        catch (Exception e) {
            Log.v(TAG, "Unable to pause IAP controller", e);
        }
    }
    
    private void handleResume() {
        try {
            if (this.purchaseController != null) {
                this.purchaseController.resume();
            }

        }
        catch (Exception e) {
            Log.v(TAG, "Unable to resume IAP controller", e);
        }
    }
    
	/**
	 * A controller exception falls through to return false, the same answer as having no
	 * controller.
	 */
	private boolean handleHandleResult(int requestCode, int resultCode, Intent data) {
        try {
            if (this.purchaseController != null) {
                return this.purchaseController.handleResult(requestCode, resultCode, data);
            }

        }
        catch (Exception e) {
            Log.v(TAG, "Unable to handleResult IAP controller", e);
        }
		return false;
	}
	
    /**
     * The controller is destroyed before the observers are removed. removeObserver(this)
     * unregisters this instance from the default center, where setup registered it for seven
     * notifications.
     */
    private void handleDestroy() {
        try {
            if (this.purchaseController != null) {
                this.purchaseController.destroy();
            }
        }
        catch (Exception e) {
            Log.v(TAG, "Unable to destroy IAP controller", e);
        }
        
        // The center is null-checked here, although setup calls defaultCenter() without a check.
        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        if (nc != null) {
        	nc.removeObserver(this);
        }

    }
    
	/**
	 * Reads the field through sharedInstance() rather than this, so it throws NullPointerException
	 * when no instance exists. It returns null when creating the controller failed in setup.
	 */
	public BfgLibPurchaseWrapper getPurchaseController() {
        return (BfgLibWrapper.sharedInstance().purchaseController);
	}

	/**
	 * Runs three steps in order: load strings, create the purchase controller, register observers.
	 * The first two are wrapped separately, so a failure in one is logged and the rest still run.
	 * Observer registration is not wrapped, so its exceptions reach initializeWithActivity.
	 */
	private void setup(final Activity controller, Bundle savedInstanceState) {
        
        //------------------------------
        //Load strings.
        //------------------------------
        try {
			BfgStringsWrapper.loadStringFile("mgl.bfgstrings");
		}
        catch (Exception e) {
            // A missing or unreadable strings file is only logged; setup continues with in-app
            // billing.
            Log.v(TAG, "Unable to load mgl.bfgstrings. " + e.getMessage(), e);

		}
        
        //------------------------------
        //Initialize in-app billing.
        //------------------------------
        try {
            this.purchaseController = new BfgLibPurchaseWrapper();
            // The product id is null when the setting is absent and is passed on unchanged to
            // initialize.
            String productId = bfgSettings.getString("iap_default_product_id", null);
            this.purchaseController.initialize(controller, productId);
            // getInfo runs right after initialize on the same controller; an exception from either
            // one leaves the field set to that controller.
            this.purchaseController.getInfo();
        }
        catch (Exception e) {
            Log.v(TAG, "Unable to create IAP controller", e);
        }

        // Each selector string matches a public notification_* method below that takes an
        // NSNotification, so renaming one of those methods requires changing the matching string
        // here.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_cold_start", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_warm_start", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_branding_complete", "BFGBRANDING_NOTIFICATION_COMPLETED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_main_menu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_newsletter_completed", "BFGSPLASH_NOTIFICATION_COMPLETED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_ratingalert_opened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_ratingalert_closed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
	}
	
	public Activity getRootController() {
		return this.rootController;
	}
	
	/**
	 * Drops the task without running it when there is no instance or root activity. The task runs
	 * inside a wrapper that catches its exceptions, so a failing task is logged instead of
	 * crashing the UI thread; the outer catch covers failures while posting. If the caller is
	 * already on the UI thread, Activity.runOnUiThread runs the task immediately.
	 */
	public static void safeRunOnUiThread(final Runnable task) {
    	if (BfgLibWrapper.sharedInstance() != null && BfgLibWrapper.sharedInstance().getRootController() != null) {
	    	try {
	    		BfgLibWrapper.sharedInstance().getRootController().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							task.run();
						}
						catch (Exception e) {
				            Log.v(TAG, "BfgLibWrapper.safeRunOnUiThread.run error: " + e.getMessage(), e);
						}
					}
                });
	    	}
	    	catch (Exception e) {
	            Log.v(TAG, "BfgLibWrapper.safeRunOnUiThread error: " + e.getMessage(), e);
	    	}
    	}
	}

	//Native code
	public static native void onBfgSdkMethodResponse(BfgLibWrapper caller, int method, int success, int data);
	
	/**
	 * Sends method SHOW_DASHBOARD with success 0 and data SHOW_DASHBOARD_COLD_START (1).
	 * sharedInstance() is read when the event runs, so it passes null if destroy ran in between.
	 */
	public void notification_cold_start(NSNotification notification)
	{
        Log.v(TAG, "notification_cold_start called");
        setEvent(new Runnable(){
            @Override public void run() {
            	BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD, 0, BfgLibWrapper.SHOW_DASHBOARD_COLD_START);
            }
        });
	}
	
	public void notification_warm_start(NSNotification notification)
	{
        Log.v(TAG, "notification_warm_start called");
	}

	public void notification_branding_complete(NSNotification notification)
	{
        Log.v(TAG, "notification_branding_complete called");
	}
	
	/**
	 * Same as the cold-start path, but the data is SHOW_DASHBOARD_MAIN_MENU (3).
	 */
	public void notification_main_menu(NSNotification notification)
	{
        Log.v(TAG, "notification_main_menu called");
        setEvent(new Runnable(){
            @Override public void run() {
            	BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD, 0, BfgLibWrapper.SHOW_DASHBOARD_MAIN_MENU);
            }
        });
	}
	
	public void notification_newsletter_completed(NSNotification notification)
	{
        Log.v(TAG, "notification_newsletter_completed called");
	}
	
	/**
	 * Sends method SHOW_RATE_MENU with success 0 and data 1 when the rating alert opens.
	 */
	public void notification_ratingalert_opened(NSNotification notification)
	{
        Log.v(TAG, "notification_ratingalert_opened called");
        setEvent(new Runnable(){
            @Override public void run() {
            	BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU, 0, 1);
            }
        });
	}
	
	public void notification_ratingalert_closed(NSNotification notification)
	{
        Log.v(TAG, "notification_ratingalert_closed called");
        setEvent(new Runnable(){
            @Override public void run() {
            	BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU, 0, 1);
            }
        });
	}

	/**
	 * Convenience overload that uses the generic offline message (showStore false).
	 */
	public static boolean bfgManagerCheckForInternetConnection() {
		return (BfgLibWrapper.bfgManagerCheckForInternetConnection(false));
	}
	
	/**
	 * Returns true right away when the network is reachable. Otherwise it posts the offline alert
	 * and returns false without waiting for the dialog. It also returns false if posting throws.
	 * Because checkForInternetConnection reports true when its own check fails, a failed check
	 * lets the caller proceed.
	 */
	public static boolean bfgManagerCheckForInternetConnection(final boolean showStore) {
		try {
			if (checkForInternetConnection()) {
				return (true);
			}
			
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					BfgLibWrapper.showOfflineAlert(showStore);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.bfgManagerCheckForInternetConnection(boolean) error: " + e.getMessage(), e);
		}
		
		return (false);
	}
	
    /**
     * Runs on the UI thread through bfgManagerCheckForInternetConnection. It builds a
     * non-cancelable dialog from resource strings, so only the OK button closes it. The dialog is
     * skipped when there is no instance or root activity.
     */
    private static void showOfflineAlert(boolean showStore) {
    	if (BfgLibWrapper.sharedInstance() != null && BfgLibWrapper.sharedInstance().getRootController() != null) {
			String strTitle = bfgUtils.getStringFromRes("no_connection_title");
			String strAccept = bfgUtils.getStringFromRes("ok");
			Activity topActivity = BfgLibWrapper.sharedInstance().getRootController();
			if (topActivity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
				String strMessage;
				
				// With showStore false, the message is the generic no_connection string. With
				// showStore true, it is the first store-specific key when getAppstoreName() equals
				// the literal, and the second key for any other name, including null.
				if (showStore) {
					if ("Amazon".equals(bfgPurchase.sharedInstance().getAppstoreName())) {
						strMessage = bfgUtils.getStringFromRes("no_connection_store_amazon");
					} 
					else {
						strMessage = bfgUtils.getStringFromRes("no_connection_store_google");
					}
				} 
				else {
					strMessage = bfgUtils.getStringFromRes("no_connection");
				}
				
				builder.setCancelable(false);
				builder.setTitle(strTitle);
				builder.setMessage(strMessage);
				builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				
				AlertDialog alertView = builder.create();
				// Sets the root activity as the dialog's owner through setOwnerActivity.
				alertView.setOwnerActivity(topActivity);
				alertView.show();
			}
		}
    }
	
	/**
	 * Checks connectivity first. When offline, the user sees the alert and the SDK call is
	 * skipped. showSupport, showPrivacy, showTerms and showWebBrowser follow the same
	 * check-then-post pattern.
	 */
	public static void showMoreGames() {
		try {
			if(bfgManagerCheckForInternetConnection(false)) {	
				safeRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						bfgManager.sharedInstance().showMoreGames();
					}
				});	
			}
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showMoreGames error: " + e.getMessage(), e);
		}
	}

	public static void showSupport() {
		try {
			if(bfgManagerCheckForInternetConnection(false)) {	
				safeRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						bfgManager.sharedInstance().showSupport();
					}
				});	
			}
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showSupport error: " + e.getMessage(), e);
		}
	}

	public static void showPrivacy() {
		try {
			if(bfgManagerCheckForInternetConnection(false)) {	
				safeRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						bfgManager.sharedInstance().showPrivacy();
					}
				});	
			}
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showPrivacy error: " + e.getMessage(), e);
		}
	}

	public static void showTerms() {
		try {
			if(bfgManagerCheckForInternetConnection(false)) {	
				safeRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						bfgManager.sharedInstance().showTerms();
					}
				});	
			}	
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showTerms error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The url is captured as final and passed unchanged to the SDK browser on the UI thread.
	 */
	public static void showWebBrowser(final String url)
	{
		try {
			if(bfgManagerCheckForInternetConnection(false)) {	
				safeRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						bfgManager.sharedInstance().showWebBrowser(url);
					}
				});	
			}
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showWebBrowser error: " + e.getMessage(), e);
		}
	}

	/**
	 * Unlike the show* methods, this has no connectivity check; it only posts the SDK branding
	 * call to the UI thread.
	 */
	public static void startBranding(){
		try{
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgManager.sharedInstance().startBranding();
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.startBranding error: " + e.getMessage(), e);
		}
	}
	
	public static void startAds(){
		try{
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.startAds error: " + e.getMessage(), e);
		}
	}
	
	public static void stopAds(){
		try{
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.stopAds error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The newsletter is shown over the root activity with the literal label "Game". If the
	 * instance is cleared before the task runs, the dereference throws inside the task and
	 * safeRunOnUiThread logs it.
	 */
	public static void showSplashNewsletter() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgSplash.displayNewsletter(BfgLibWrapper.sharedInstance().getRootController(), "Game");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showSplashNewsletter error " + e.getMessage(), e);
		}
	}
	
	/**
	 * Returns false when the SDK call throws, so an error reads the same as "not sent".
	 */
	public static boolean getSplashNewsletterSent(){
		boolean newsletterSent = false;
		
		try {
			newsletterSent = bfgSplash.getNewsletterSent();
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.getNewsletterSent error: " + e.getMessage(), e);
		}
		
		return(newsletterSent);
	}
	
	/**
	 * Runs on the calling thread, not posted to the UI thread. The flag is written only after the
	 * SDK call returns, so a throwing call leaves canShowRate still true.
	 */
	public static void ratingShowDirect() {
		try {
			bfgRating.sharedInstance().mainMenuRateApp();
			bfgSettings.set("mgl_rating_shown", true);
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.ratingShowDirect error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Same flag handling as ratingShowDirect, but the feedback flow is given the root activity.
	 */
	public static void ratingShowFeedback() {
		try {
			bfgRating.sharedInstance().mainMenuGiveFeedback(BfgLibWrapper.sharedInstance().getRootController());
			bfgSettings.set("mgl_rating_shown", true);
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.ratingShowFeedback error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Does not set mgl_rating_shown, so showing the rating menu this way leaves canShowRate
	 * unchanged.
	 */
	public static void ratingShowMenu() {
		try {
			bfgRating.sharedInstance().userDidSignificantEvent(BfgLibWrapper.sharedInstance().getRootController());
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.ratingShowMenu error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The setting defaults to false, so this returns true until ratingShowDirect or
	 * ratingShowFeedback stores true.
	 */
	public static boolean canShowRate() {
		boolean shown = bfgSettings.getBoolean("mgl_rating_shown", false);
		return(!shown);
	}
	
	/**
	 * Reports to both bfgGameReporting and MgReporting on the UI thread. Like every log* method
	 * here, the event is dropped silently when safeRunOnUiThread finds no instance or root
	 * activity.
	 */
	public static void logMainMenuShown() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logMainMenuShown();
					MgReporting.reportEvent("MainMenuShown");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logMainMenuShown error: " + e.getMessage(), e);
		}
	}
	
	public static void logRateMainMenuCanceled() {
	}
	
	public static void logOptionsShown() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logOptionsShown();
					MgReporting.reportEvent("OptionsShown");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logOptionsShown error: " + e.getMessage(), e);
		}
	}
	
	public static void logPurchaseMainMenuShown() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
					MgReporting.reportEvent("PurchaseMainMenuShown");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logPurchaseMainMenuShown error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The paywall id goes only to bfgGameReporting; MgReporting receives just the event name.
	 */
	public static void logPurchasePayWallShown(final String paywallId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logPurchasePayWallShown(paywallId);
					MgReporting.reportEvent("PurchasePayWallShown");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logPurchasePayWallShown error: " + e.getMessage(), e);
		}
	}
	
	public static void logPurchaseMainMenuClosed() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
					MgReporting.reportEvent("PurchaseMainMenuClosed");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logPurchaseMainMenuClosed error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Passes the fixed id "Paywall" to bfgGameReporting; no caller-supplied id is taken.
	 */
	public static void logPurchasePayWallClosed() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logPurchasePayWallClosed("Paywall");
					MgReporting.reportEvent("PurchasePayWallClosed");
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logPurchasePayWallClosed error: " + e.getMessage(), e);
		}
	}
	
	public static void logTellAFriendTapped() {
	}
	
	/**
	 * The id is sent to MgReporting as a decimal string parameter; for example, buttonId 7 becomes
	 * "buttonId"="7".
	 */
	public static void logIAPButtonTapped(final int buttonId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logIAPButtonTapped(buttonId);
					MgReporting.reportEvent("IAPButtonTapped", "buttonId", Integer.toString(buttonId));
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logIAPButtonTapped error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Writes to logcat immediately on the calling thread, then posts the report. It reports to
	 * bfgGameReporting only; the level, mini-game and hint methods below do the same.
	 */
	public static void logGameCompleted() {
		try {
			Log.v(TAG, "logGameCompleted");
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logGameCompleted();
				}
			});
		}
	
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logGameCompleted error: " + e.getMessage(), e);
		}
	}
	
	public static void logLevelStart(final String levelId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logLevelStart(levelId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logLevelStart error: " + e.getMessage(), e);
		}
	}
	
	public static void logLevelFinished(final String levelId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logLevelFinished(levelId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logLevelFinished error: " + e.getMessage(), e);
		}
	}
	
	public static void logMiniGameStart(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logMiniGameStart(minigameId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logMiniGameStart error: " + e.getMessage(), e);
		}
	}
	
	public static void logMiniGameFinished(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logMiniGameFinished(minigameId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logMiniGameFinished error: " + e.getMessage(), e);
		}
	}
	
	public static void logMiniGameSkipped(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logMiniGameSkipped(minigameId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logMiniGameSkipped error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The achievement id is passed unchanged to both reporting paths.
	 */
	public static void logAchievementEarned(final String achievementId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logAchievementEarned(achievementId);
					MgReporting.reportEvent("AchievementEarned", "achievementId", achievementId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logAchievementEarned error: " + e.getMessage(), e);
		}
	}
	
	public static void logGameHintRequested() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logGameHintRequested();
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logGameHintRequested error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Reports only to MgReporting, with no bfgGameReporting call.
	 */
	public static void logEvent(final String eventId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					MgReporting.reportEvent(eventId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logEvent error: " + e.getMessage(), e);
		}
	}
	
	public static void logCustomPlacement(final String placementId) {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					bfgGameReporting.sharedInstance().logCustomPlacement(placementId);
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.logCustomPlacement error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Not wrapped in try; posting errors are caught inside safeRunOnUiThread, and
	 * showTellFriendImpl catches its own.
	 */
	public static void showTellFriend() {
		safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				BfgLibWrapper.showTellFriendImpl();
			}
		});
	}
	
	/**
	 * Fills string templates by plain text replacement. For example, the subject "Get APP_TITLE
	 * for DEVICE_NAME" with app title X becomes "Get X for Android tablet". The URL is built
	 * before the body so that APP_URL in the body receives the filled-in link. A null template
	 * makes replace throw, which the catch logs.
	 */
	private static void showTellFriendImpl(){
		try{
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			
			String deviceShortName = "Android tablet";
			
			String appTitle = BfgStringsWrapper.stringFromKey("mgl/app_title");
			String appId = BfgStringsWrapper.stringFromKey("mgl/app_id");
			String appShort = bfgUtils.lastPartOfBundleIdentifier();
			String subject = BfgStringsWrapper.stringFromKey("mgl/tellafriend_subject");
			subject = subject.replace("APP_TITLE", appTitle);
			subject = subject.replace("DEVICE_NAME", deviceShortName);

			String clickUrl = BfgStringsWrapper.stringFromKey("mgl/tellafriend_url");
			clickUrl = clickUrl.replace("APP_ID", appId);
			clickUrl = clickUrl.replace("APP_SHORT", appShort);
			
			String body = BfgStringsWrapper.stringFromKey("mgl/tellafriend_body");
			body = body.replace("APP_TITLE", appTitle);
			body = body.replace("APP_URL", clickUrl);
			// Turns the template's <br/> markers into newlines, because EXTRA_TEXT is sent as
			// plain text.
			body = body.replace("<br/>", "\n");

			// The message/rfc822 MIME type asks the chooser for apps that handle email messages.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);

			// Opens a chooser titled "Send mail..." for result with request code 1001 on the root
			// activity.
			BfgLibWrapper.sharedInstance().getRootController().startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 1001);
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.showTellFriend error: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs beginPurchase on the UI thread. A null instance or controller at run time throws inside
	 * the task and is logged by safeRunOnUiThread. restorePurchase below works the same way.
	 */
	public static void startPurchase() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					BfgLibWrapper.sharedInstance().getPurchaseController().beginPurchase();
				}
			});
		}
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.startPurchase error: " + e.getMessage(), e);
		}
	}

	public static void restorePurchase() {
		try {
			safeRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					BfgLibWrapper.sharedInstance().getPurchaseController().restorePurchase();
				}
			});
		} 
		catch (Exception e) {
            Log.v(TAG, "BfgLibWrapper.restorePurchase error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Defaults to true and also returns true when the reachability call throws, so an error never
	 * blocks the network features. A reachability value of 0 means not reachable; any other value
	 * counts as connected.
	 */
	public static boolean checkForInternetConnection() {
		boolean result = true;

        try {
        	// 0 means the internet is not reachable
        	result = (bfgReachability.reachabilityForInternetConnection() != 0);
        }
        catch (Exception e) {
        	result = true;
            Log.v(TAG, "BfgLibWrapper.checkForInternetConnection error: " + e.getMessage(), e);
        }
        
        return(result);
	}
}
