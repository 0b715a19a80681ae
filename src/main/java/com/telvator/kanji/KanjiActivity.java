/*
 * Builds the screen as a full-size GL view inside a RelativeLayout, then initializes the SDK
 * manager, MgAndroidTools and BfgLibWrapper in that order. After that it passes start, pause,
 * resume, activity results and destroy on to them. Other code reaches the GL view through
 * getSurfaceView(), and shutdownApp() ends the activity.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.telvator.bfglib.bfgManager;

/**
 * The game's activity: it holds the engine's GL view in a RelativeLayout and forwards its
 * lifecycle to the publisher SDK and the wrappers.
 */
public class KanjiActivity extends Activity {
	private KanjiGLSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wrappers reach the view, so it must exist before they are initialized.
		surfaceView = new KanjiGLSurfaceView(this);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		bfgManager.initializeWithActivity(this, savedInstanceState);
		MgAndroidTools.initializeWithActivity(this, savedInstanceState);
		BfgLibWrapper.initializeWithActivity(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		BfgLibWrapper.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView needs its own onPause and onResume called from the activity's, which stops
		// and restarts its GL thread.
		surfaceView.onPause();
		BfgLibWrapper.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
		BfgLibWrapper.resume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleResult returns true when it consumed the result, and only otherwise does the
		// platform's default handling run.
		if (!BfgLibWrapper.handleResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The wrappers are torn down before super.onDestroy(). KanjiActivityTest expects both
		// shared instances to be null afterwards.
		BfgLibWrapper.destroy();
		MgAndroidTools.destroy();
		super.onDestroy();
	}

	public KanjiGLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void shutdownApp() {
		// finish() only asks the platform to end the activity. isFinishing() is already true on
		// return, which ReportingAndToolsTest checks.
		finish();
	}
}
