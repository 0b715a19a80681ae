/*
 * A GLSurfaceView whose renderer sizes the viewport to the surface and clears the colour buffer
 * each frame. Its setEvent passes a Runnable to its GL thread.
 */
package com.telvator.kanji;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view the engine draws through. Events from the Java layer run on its GL thread.
 */
public class KanjiGLSurfaceView extends GLSurfaceView {

	public KanjiGLSurfaceView(Context context) {
		super(context);
		// Stand-in for the native engine's renderer, which can't be had here: it only clears
		// each frame.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// Without this, the viewport would keep the first surface's size after a resize or
				// rotation.
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
	}

	/**
	 * Hands the event to the GL thread, where the engine runs.
	 */
	public void setEvent(Runnable event) {
		// Queued events run one by one in the order given, so a Runnable queued last runs after
		// all earlier ones. GameTest.settle relies on this.
		queueEvent(event);
	}
}
