/*
 * Exposes static helpers backed by one shared instance: device facts, saving a wallpaper image to
 * external storage, a loading spinner over the GL view, and keeping the screen on.
 * initializeWithActivity must run first, since it creates the instance, stores the activity and
 * takes the KanjiActivity surface view that most helpers reach through sharedInstance() or glView.
 * Saving a wallpaper copies the image into a package-named folder, deletes the source, then
 * registers the copy with the media store. Spinner calls post to the UI thread and add or remove
 * one ProgressBar in the GL view's parent. destroy clears only the instance; glView and the
 * spinner static remain.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class MgAndroidTools
{
    private static final String TAG = "MARIAGLORUM";
	private Activity rootController;
    
    /**
     * Null before initializeWithActivity and after destroy; helpers that call sharedInstance()
     * then throw NullPointerException.
     */
    private static MgAndroidTools z_sharedInstance;
    
    private String packageName;
	    
	// spinner
	private static ProgressBar loadingSpinnerView = null;
	
    /**
     * Set only on the first initialization and not cleared by destroy, so it can outlive the
     * instance.
     */
    private static KanjiGLSurfaceView glView;
    
    public static MgAndroidTools sharedInstance()
    {
    	return z_sharedInstance;
    }
    
    public static void initializeWithActivity(Activity controller, Bundle savedInstanceState)
    {
    	// Later calls are ignored until destroy runs, so a new activity does not replace the
    	// stored one.
    	if (z_sharedInstance == null)
    	{
    		z_sharedInstance = new MgAndroidTools();
    		
    		z_sharedInstance.rootController = controller;
    		
    		// The controller must be a KanjiActivity or this cast throws ClassCastException before
    		// setup runs.
    		glView = ((KanjiActivity)controller).getSurfaceView();
    		z_sharedInstance.setup(controller, savedInstanceState);
    	}
    }
    
    public static void destroy()
    {
		if (z_sharedInstance != null)
		{
			z_sharedInstance.shutdown();
		}
		// Cleared even when no instance existed, so destroy is safe to call twice.
		z_sharedInstance = null;
    }
    
    private void shutdown()
    {
    	
    }
    
    private void setup(Activity controller, Bundle savedInstanceState)
    {
    	ApplicationInfo applicationInfo = controller.getApplicationInfo();
    	packageName = applicationInfo.packageName;
    	

    }
    
    public Activity getRootController()
    {
        return rootController;
    }

	public static void shutdownApp()
	{
		// Requires prior initialization, and the stored activity must be a KanjiActivity.
		KanjiActivity kanjiActivity = (KanjiActivity) sharedInstance().getRootController();
		kanjiActivity.shutdownApp();
	}
		
    public static String getCurrentLanguage()
    {
    	// Returns only the language code such as "en", without the region.
    	return Locale.getDefault().getLanguage();
    }
    
    public static String getDeviceModel() 
    {
    	return Build.MODEL;
	}
    
    public static String getPackageName()
    {
    	return sharedInstance().packageName;
    }
    
	public static int getDpi() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		
		WindowManager wm = sharedInstance().getRootController().getWindowManager();
		
		if (wm != null) 
		{
			Display display = wm.getDefaultDisplay();
			
			if (display != null) 
			{
				display.getMetrics(metrics);
				
				// Converts the density scale to dots per inch against the 160 baseline, e.g.
				// density 2.0 gives 320 and 1.5 gives 240; -1 means no window manager or display.
				return (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
			} 
			else 
			{
				return -1;
			}
		} 
		else 
		{
			return -1;
		}
	}

	public static boolean isTablet()
	{
		Context context = sharedInstance().getRootController().getApplicationContext();
		// Masks out the size bits of screenLayout; large or xlarge counts as a tablet, small and
		// normal do not.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);		
	}   
	
	public static void saveWallpaper(String imageFilePath) {
		try {
			Context context = sharedInstance().getRootController().getApplicationContext();
			// Null means the copy failed, in which case nothing is added to the gallery.
			String savedFilePath = saveWallpaperImage(imageFilePath);
			if (savedFilePath != null) {
				addImageToGallery(savedFilePath, context);
				Log.v(TAG, "Wallpaper has been saved " + savedFilePath);
			}
		} catch ( Exception e) {
			// Any failure, including a missing instance, is logged and swallowed; the caller gets
			// no result.
			Log.v(TAG, "Unable to save wallpaper. " + e.getMessage(), e);
		}
		
	}
	
    private static String saveWallpaperImage(String imagePath) {
        File srcFile = new File(imagePath);        
        String rootFolder = Environment.getExternalStorageDirectory().toString();
        // Target is the external storage root plus "/Mariaglorum/" and the package name; the
        // mkdirs result is ignored, so a failed create shows up later as a copy exception.
        File destFolder = new File(rootFolder + "/Mariaglorum/" + getPackageName());
        destFolder.mkdirs();
        String filename = srcFile.getName();
        String savedFilePath = destFolder + "/" + filename;
        
        File destFile = new File(destFolder, filename);
        // Remove destination file if it exists
        if (destFile.exists()) {
            Log.v(TAG, "saveWallpaperImage: Destination file exists: " + savedFilePath);
            // An existing file with the same name is replaced.
            destFile.delete();
        }
        
        // Copy image to the new location.
        try {
            copyFileUsingStream(srcFile, destFile);
            // Remove source file
            srcFile.delete();
            Log.v(TAG, "saveWallpaperImage: Image has been saved to: " + savedFilePath );
        } catch (Exception e) {
            Log.v(TAG, "saveWallpaperImage: Unable to save image." + e.getMessage(), e);
            savedFilePath = null;
        }
        
        return savedFilePath;
        
    }


    private static void copyFileUsingStream(File source, File dest) throws IOException {
        
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, ending the loop; data moves in chunks of at most
            // 1024 bytes.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
    
    private static void addImageToGallery(final String filePath, final Context context) {
        
        ContentValues values = new ContentValues();
        
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The entry is always recorded as JPEG, whatever the file holds.
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        // The media store row points at the copied file by absolute path.
        values.put(MediaStore.MediaColumns.DATA, filePath);
        
        context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }
	
	public static void startLoadingAnim()
	{
		// Requires initialization; otherwise accessing rootController throws before the null
		// checks.
		if (z_sharedInstance.rootController != null && glView != null)
		{
			z_sharedInstance.rootController.runOnUiThread(new Runnable() {
		
				public void run() {
					
					try {
						
						if (loadingSpinnerView == null)
						{
							// The GL view's parent must be a RelativeLayout; a failed cast is
							// caught and logged below.
							RelativeLayout glViewParent = (RelativeLayout) glView.getParent();
							Log.d("Kanji", "startLoadingAnim");
							loadingSpinnerView = new ProgressBar(z_sharedInstance.rootController, null, android.R.attr.progressBarStyleLarge);
							loadingSpinnerView.setIndeterminate(true);
							
							RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Centers the spinner over the parent at its natural size.
							layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							
							glViewParent.addView(loadingSpinnerView, layoutParameters);
						}
					} catch (Exception ex) {
						Log.e("Kanji", "exception in startLoadingAnim: " + ex.toString());
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
	public static void stopLoadingAnim()
	{
		if (z_sharedInstance.rootController != null && glView != null)
		{
			z_sharedInstance.rootController.runOnUiThread(new Runnable() {
		
				public void run() {
					
					try {
						
						if (loadingSpinnerView != null)
						{
							RelativeLayout glViewParent = (RelativeLayout) glView.getParent();
							Log.d("Kanji", "stopLoadingAnim");
							glViewParent.removeView(loadingSpinnerView);
							// Reset so the next start creates a fresh spinner.
							loadingSpinnerView = null;
						}
					} catch (Exception ex) {
						Log.e("Kanji", "exception in stopLoadingAnim: " + ex.toString());
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
	public static void reportEvent(String eventId, String eventArg1, int eventArg2, int reserved)
	{
		// eventArg2 is sent as a decimal string under the key "arg2".
		MgReporting.reportEvent(eventId, "arg1", eventArg1, "arg2", Integer.toString(eventArg2));
	}
	
	public static void disableIdleTimer(int disable) {
		if (glView != null) {
			
			// Only 1 keeps the screen on; any other value, such as 0 or 2, turns it off.
			if (disable == 1) {
				glView.setKeepScreenOn(true);
			} else {
				glView.setKeepScreenOn(false);
			}
			
		}
	} 
	
	/**
	 * Implemented in native code through JNI.
	 */
	public static native void onMgAndroidToolsMethodResponse(MgAndroidTools mgTools, int requestId, int responseType, int intArg);
    
}
