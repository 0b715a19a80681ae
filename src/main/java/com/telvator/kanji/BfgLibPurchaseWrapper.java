/*
 * Connects the app to the shared bfgPurchase billing service for one product, set by initialize,
 * and reports purchase and restore outcomes back to BfgLibWrapper. The lifecycle methods
 * (initialize, start, pause, resume, handleResult, destroy) forward to the service, while setup
 * subscribes this object to named notifications whose handlers drive the rest.
 * Billing-initialization success starts a product-information request, and the product-information
 * handler replays a pending purchase and then restores the configured product. Handlers share
 * flags for billing availability and acquired product information, one pending request, and a
 * record of revoked products. Each outcome is sent as a response Runnable passed to
 * BfgLibWrapper.setEvent.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import java.util.Hashtable;

public class BfgLibPurchaseWrapper
{
    private static final String TAG = "MARIAGLORUM-IAP";	
	/**
	 * Set by initialize; the no-argument getInfo, beginPurchase and restorePurchase use it, and
	 * the success handlers compare incoming product ids against it, ignoring case.
	 */
	private String purchaseProductId;
	/**
	 * Stays false until the billing-initialization-succeeded notification; while false, getInfo
	 * returns false and an app-resume notification does not resume the service.
	 */
	private boolean billingAvailable = false;
	/**
	 * At most one pending request is held. beginPurchase and restorePurchase set it when getInfo
	 * returns false, and every purchase and restore result handler clears it.
	 */
	private String purchaseInProgressProductId;
	private int purchaseInProgressActionId;
	/**
	 * A single flag for all product ids: once any product-information notification arrives,
	 * getInfo returns true for every id. Only the product-information-failed handler resets it.
	 */
	private boolean productInformationAcquired = false;
	/**
	 * Used as a set, with each product id stored as both key and value; isRevoked consults it to
	 * block restores.
	 */
	private Hashtable<String,String> revokedProducts;
	
	/**
	 * Values for purchaseInProgressActionId; NONE means no request is pending.
	 */
	public static final int BFPURCHASE_ACTION_NONE = 0;
	public static final int BFPURCHASE_ACTION_PURCHASE = 1;
	public static final int BFPURCHASE_ACTION_RESTORE = 2;
	
    public BfgLibPurchaseWrapper()
    {
        purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
        revokedProducts = new Hashtable<String,String>();
    }

	/**
	 * setup runs before setupService, so any notification the service posts while setting up finds
	 * this object already registered.
	 */
	public void initialize(Activity controller, String productId)
	{
		Log.v(TAG, "initialize called: " + productId );
		purchaseProductId = productId;
		
		setup();
		bfgPurchase.sharedInstance().setupService(controller);
	}
	
	public void start()
	{
		Log.v(TAG, "start called");
		// The result is only logged; a failure changes no state here.
		boolean success = bfgPurchase.sharedInstance().startUsingService();
		if (!success)
		{
			Log.v(TAG, "startUsingService FAILED");			
		}
		else
		{
			Log.v(TAG, "startUsingService OK ");
		}
	}
		
	public void pause()
	{
		Log.v(TAG, "stop called");		
		// Undone by resume; both forward straight to the service.
		bfgPurchase.sharedInstance().stopUsingService();
	}
	
	public void resume()
	{
		Log.v(TAG, "resume called");		
		bfgPurchase.sharedInstance().resumeUsingService();
	}	
	
	public boolean handleResult(int requestCode, int resultCode, Intent data)
	{
		Log.v(TAG, "handleResult called.");
		// Returns the service's answer unchanged, so the Activity's onActivityResult can pass its
		// arguments here and learn whether the service consumed them.
		return bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data);
	}
	
	public void destroy()
	{
		Log.v(TAG, "destroy called");
		
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if (nc != null)
		{
			// Drops the registrations made in setup, so no handler below runs after this.
			nc.removeObserver(this);
		}
		
		try
		{
			// An IllegalStateException is logged and ignored, so the clearing of revokedProducts
			// below still runs.
			bfgPurchase.sharedInstance().cleanupService();
		}
		catch(IllegalStateException err)
		{
			Log.v(TAG, "bfgPurchase has already been cleaned up!");
		}
		
		revokedProducts.clear();
		// Once this is null, isRevoked returns false through its null check.
		revokedProducts = null;
	}
	
	private void setup()
	{
	    // The second argument of each call names the handler method on this object, so these
	    // strings must stay in step with the method names below.
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_gotuserid", "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation_failed", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_revoked", "NOTIFICATION_PURCHASE_REVOKED", null);	    
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_cancelled", "NOTIFICATION_PURCHASE_CANCELLED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed", "bfg_app_resume", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_playhaven_virtual_good_promotion", "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null);
	    
	    // The two billing-initialization results set billingAvailable; success also requests
	    // product information.
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_succeeded", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
	    NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_failed", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
	}

	/**
	 * Called after returning to the foreground.
	 */
	public void notification_application_resumed(NSNotification notification)
	{
	    Log.v(TAG, "notification_application_resumed called.");
	    // Before billing has initialized, a return to the foreground does nothing.
	    if (billingAvailable)
	    {
		    bfgPurchase.sharedInstance().resumeUsingService();	
	    }
	}
	
	public void notification_gotuserid(NSNotification notification)
	{
		// Only logs; no state changes.
		Log.v(TAG, "notification_gotuserid called: "+ notification.getObject()); 	
	}
	
	/**
	 * Called when product information is received.
	 */
	public void notification_productinformation(NSNotification notification)
	{
	    // Set first so the replayed beginPurchase below passes its getInfo check instead of
	    // queuing itself as pending again.
	    productInformationAcquired = true;

	    // The lookup always uses the configured product, whatever id the notification carries;
	    // price and description are only logged.
	    Hashtable<String,Object> pinfo =  bfgPurchase.sharedInstance().productInformation(purchaseProductId);
	    String price = (String)pinfo.get("price");
	    String description = (String)pinfo.get("description");
	    Log.v(TAG, String.format("Notification Product Information: '%s'\n\tDesc:\t'%s'\n\tPrice:\t'%s'", 
        				           (String)notification.getObject(), description, price));

	    // begin any purchase that was attempted while product info wasn't loaded
	    if (purchaseInProgressProductId != null)
	    {
    	    // Only a pending purchase is replayed. A pending restore is just cleared, because the
    	    // restore below already covers the configured product.
    	    if (purchaseInProgressActionId == BfgLibPurchaseWrapper.BFPURCHASE_ACTION_PURCHASE)
    	    {
        	    // The replay runs the full beginPurchase checks again: connection, then
        	    // canStartPurchase.
        	    beginPurchase(purchaseInProgressProductId);
    	    }
    	    
    	    purchaseInProgressProductId = null;
    	    purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
	    }

	    // restore purchase, after the pending request is read: its results clear that request
	    bfgPurchase.sharedInstance().restorePurchase(purchaseProductId);
	}
		
	public void notification_productinformation_failed(NSNotification notification)
	{
		Log.v(TAG, "notification_productinformation_failed called: "+ (String) notification.getObject()); 	 
		// Resetting the flag makes the next getInfo request the information again.
		productInformationAcquired = false;
		// The pending request is dropped only when its id matches the failed one ignoring case:
		// pending "Gem" with a failure for "gem" clears it, but a failure for "coin" leaves it.
		if (purchaseInProgressProductId != null && purchaseInProgressProductId.equalsIgnoreCase((String) notification.getObject()))
		{
		    purchaseInProgressProductId = null;
		    purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
		}
	}
		
	public void notification_askuser(NSNotification notification) 
	{
		Log.v(TAG, "notification_askuser called."); 	
		Activity controller = bfgManager.getParentViewController();
		// completePurchase runs on the UI thread of the parent activity, for the product id
		// carried by the notification.
		controller.runOnUiThread( new Runnable() {
		    @Override
		    public void run() {
			    bfgPurchase.sharedInstance().completePurchase((String)notification.getObject());	    
		    }
		});
	}
		    
	/**
	 * Verifies the product id that succeeded is the product this manager has been configured with.
	 * A mismatch indicates a failure.
	 */
	public void notification_purchase_succeeded(NSNotification notification)
	{
	    String productId = (String)notification.getObject();
		Log.v(TAG, "notification_purchase_succeeded called: "+ productId); 	
		// Pending state is cleared before the comparison, so either branch ends the pending
		// request.
		purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
		// With configured "full_unlock", a success for "FULL_UNLOCK" reports success, while one
		// for "bonus_pack" reports failure.
		if (productId.equalsIgnoreCase(purchaseProductId))
		{
            onPurchaseSucceeded();
		}
		else
		{
		    onPurchaseFailed();
		}
	}
	
	/**
	 * handles event callbacks for purchase success
	 */
	private void onPurchaseSucceeded()
	{ 	
        // Purchase success and failure both report code 2016 and differ only in the last argument,
        // 1 here and 0 in onPurchaseFailed. Restores use 2017 the same way.
        BfgLibWrapper.setEvent(new Runnable()
        {
            @Override
            public void run()
            {
                BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(),
                                2016,
                                0, 1);
            }
        });
	}
		
	public void notification_purchase_failed(NSNotification notification)
	{
		// The notification's contents are not read; any purchase failure is reported the same way.
		Log.v(TAG, "notification_purchase_failed called"); 	
		purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
	    onPurchaseFailed();
	}
	
	/**
	 * handles event callbacks for purchase failure
	 */
	private void onPurchaseFailed()
	{
	    BfgLibWrapper.setEvent(new Runnable()
        {
            @Override
            public void run()
            {
                BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), 
        							  2016,
        							  0, 0);
            }
        });
	}
	
	/**
	 * Remembers the configured product as revoked and reports the purchase as unsuccessful.
	 */
	public void notification_purchase_revoked(NSNotification notification)
	{
		Log.v(TAG, "notification_purchase_revoked called"); 	
		purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
		
		// The configured product is recorded, not the notification's object, so later restores of
		// the configured product fail through isRevoked.
		if ( !revokedProducts.containsKey(purchaseProductId) )
		{
		    revokedProducts.put(purchaseProductId, purchaseProductId);
		}
	    onPurchaseFailed();
	}
	
	private boolean isRevoked()
	{
	    // Only the configured product is checked. The result is false when no product is set or
	    // after destroy has nulled the map.
	    return revokedProducts != null && purchaseProductId != null
	            ? revokedProducts.containsKey(purchaseProductId)
	            : false;
	}

	/**
	 * A cancel indicates a failure.  A purchase has not been made.
	 */
	public void notification_purchase_cancelled(NSNotification notification)
	{
		// Cancellation goes through the same failure callback, so the receiver cannot tell a
		// cancel from a failure.
		Log.v(TAG, "notification_purchase_cancelled called"); 	
	    purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
	    onPurchaseFailed();
	}
			
	public void notification_restore_succeeded(NSNotification notification)
	{
	    String productId = (String)(String)notification.getObject();
		Log.v(TAG, "notification_restore_succeeded called: "+ productId);
		purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
		// Same case-insensitive check as purchase success; a restore for another product is
		// reported as a restore failure.
		if (productId.equalsIgnoreCase(purchaseProductId))
		{
		    onRestoreSucceeded();
		}
		else
		{
		    onRestoreFailed();
		}
	}
	
	/**
	 * handles event callbacks for restore success
	 */
	private void onRestoreSucceeded()
	{
	    BfgLibWrapper.setEvent(new Runnable()
	    {
	        @Override
	        public void run()
	        {	           
	            // Code 2017 with last argument 1 marks a restore success; onRestoreFailed sends 0.
	            BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), 
                                         2017, 
                                         0, 1);
	        }
	    });	    
	}
	
	public void notification_restore_failed(NSNotification notification)
	{
		Log.v(TAG, "notification_restore_failed called.");
		// Clears any pending request, including one recorded by restorePurchase.
		purchaseInProgressProductId = null;
		purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_NONE;
	    onRestoreFailed();
	}
		
	/**
	 * handles event callbacks for restore failure
	 */
	private void onRestoreFailed()
	{	    
	    BfgLibWrapper.setEvent(new Runnable()
        {
            @Override
            public void run()
            {
                BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), 
                                             2017,
                                             0, 0);
            }
        });
	}
	
	// When play haven offers a virtual good smart ad
    public void notification_playhaven_virtual_good_promotion(NSNotification notification)
    {
        // The notification object must be a Hashtable holding "purchaseProductID"; its value is
        // read through toString.
        Hashtable<String,Object> info = (Hashtable<String,Object>)notification.getObject();
        final String pID = info.get("purchaseProductID").toString();
        Log.v(TAG,"notification_playhaven_virtual_good_promotion called; purchase productID: " + pID);
        
        // Goes straight to the service, skipping beginPurchase's checks and the pending state. The
        // result arrives through the purchase notifications, where an id other than the configured
        // product is reported as failure.
        bfgManager.getParentViewController().runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                bfgPurchase.sharedInstance().acquireProductInformation(pID);
                bfgPurchase.sharedInstance().beginPurchase(pID);
            }
        });
        
    }
	
	public void notification_billing_init_succeeded(NSNotification notification)
	{
		Log.v(TAG, "notification_billing_init_succeeded called.");
		billingAvailable = true;
		// The return value is ignored; the request is for the configured product.
		getInfo();
	}
	
	public void notification_billing_init_failed(NSNotification notification)
	{
		Log.v(TAG, "notification_billing_init_failed called.");
		// While this stays false, getInfo returns false, so beginPurchase and restorePurchase
		// record a pending request and report failure.
		billingAvailable = false;
	}
	
	/**
	 * Use configured productId
	 */
	public boolean getInfo()
	{
	    return getInfo(purchaseProductId);
	}
	
	/**
	 * Gets product information for a productId if it has not been successfully obtained already.
	 */
	public boolean getInfo(final String productid)
	{
		boolean result = false;
		Log.v(TAG, "getInfo: "+productid); 		
		// Checked first, so once information has arrived the answer is true even if billing later
		// fails or the connection drops.
		if ( productInformationAcquired )
		{
			Log.v(TAG, "getInfo: previously succeeded "+productid); 
			result = true;
		}
		else if ( !billingAvailable )
		{
			Log.v(TAG, "getInfo: billing is not available: "+productid);
			result = false;			
		}
		else if( !BfgLibWrapper.checkForInternetConnection() )
		{
			Log.v(TAG, "getInfo: no connection"+productid);
			result = false;
		}
		else
		{
            try
            {
                // The request is only posted to the UI thread. true means it was posted, not that
                // information arrived; the outcome comes through the product-information
                // notifications. Any exception while posting yields false.
                bfgManager.getParentViewController().runOnUiThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        bfgPurchase.sharedInstance().acquireProductInformation(productid);
                    }
                });
                
                result = true;
                
                if (result)
                {
                    Log.v(TAG, "getInfo succeeded");  
                }
                else
                {
                    Log.v(TAG, "getInfo failed"); 
                }
            }
            catch(Exception err)
            {
                Log.v(TAG, "getInfo failed with error", err);
                result = false;
            }
		}
		
		return result;
	}

	/**
	 * Get/create product information as needed, then purchase.
	 */
	public void beginPurchase()
	{
	    beginPurchase(purchaseProductId);
	}

	/**
	 * Get/create product information as needed, then purchase the given product id.
	 */
	public void beginPurchase(final String productid) {
		Log.v(TAG, "beginPurchase: "+productid);
		
		// The first failing check reports a purchase failure at once, and no request reaches the
		// service.
		if (!BfgLibWrapper.bfgManagerCheckForInternetConnection(true)) {
			Log.v(TAG, "beginPurchase no connection: "+productid);
			onPurchaseFailed();
		} else if (!getInfo(productid)) {
			Log.v(TAG, "No product information for product: "+productid);
			purchaseInProgressProductId = productid;
			purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_PURCHASE;
			onPurchaseFailed();
		}
		else if ( !bfgPurchase.sharedInstance().canStartPurchase(productid) )
		{
		    Log.v(TAG, "beginPurchase can't start purchase: "+productid);
            onPurchaseFailed();      
		} 
		else {		
			Log.v(TAG, "beginPurchase: call "+productid);
			
			// The purchase starts on the UI thread; its boolean is only logged, and the outcome
			// arrives through the purchase notifications.
			bfgManager.getParentViewController().runOnUiThread(new Runnable() {
				@Override
				public void run() {									
					boolean result = bfgPurchase.sharedInstance().beginPurchase(productid);
					if (!result) {
						Log.v(TAG, "beginPurchase failed");
					} else {
						Log.v(TAG, "beginPurchase succeeded");																
					}
				}
			});
		}		
	}

    /**
     * Get/create product information as needed, then restore purchase.
     */    
    public void restorePurchase()
    {
        restorePurchase(purchaseProductId);
    }
    
    /**
     * Get/create product information as needed, then restore the given product id.
     */
    public void restorePurchase(final String productid) {
        Log.v(TAG, "restorePurchase: "+productid);
        // Checks run in order: connection, revocation, then product information. The revocation
        // check looks at the configured product, not productid.
        if (!BfgLibWrapper.bfgManagerCheckForInternetConnection(true)) {
			Log.v(TAG, "restorePurchase no connection: "+productid);
			onRestoreFailed();
		}
		else if (isRevoked()) {
			Log.v(TAG, "Purchase was revoked previously for product: "+productid);
			onRestoreFailed();
		}
        else if ( !getInfo(productid))
        {
            Log.v(TAG, "No product information for product: "+productid);
            // Recorded as pending, with a restore failure reported now.
            purchaseInProgressProductId = productid;
            purchaseInProgressActionId = BfgLibPurchaseWrapper.BFPURCHASE_ACTION_RESTORE;
            onRestoreFailed();
        }
        else
        {
            Log.v(TAG, "restorePurchase: call  "+productid);
            // The outcome arrives through the restore-succeeded or restore-failed notification.
            bfgPurchase.sharedInstance().restorePurchase(productid);
        }
    }
}
