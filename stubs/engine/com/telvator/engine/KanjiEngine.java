/*
 * Stand-in for the native Kanji engine's launcher. main starts KanjiActivity under Robolectric and,
 * as the engine does, calls the static entry points named on its command line in order
 * (Class.method or Class.method:arg1,arg2), running the main looper and the GL thread's events
 * after each, then prints what came back. Besides entry points it takes: offline, online,
 * press:positive, press:negative, type:<text>, promote:<productId>, pause, resume and destroy.
 */
package com.telvator.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.kanji.KanjiActivity;
import com.telvator.kanji.KanjiGLSurfaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KanjiEngine {
	private static final String ARGS = "kanji.engine.args";

	private ActivityController<KanjiActivity> controller;
	private KanjiActivity activity;
	private NetworkInfo network;
	private boolean paused;
	private boolean destroyed;
	private Dialog shownDialog;
	private String screen = "";

	public static void main(String[] args) {
		System.setProperty(ARGS, String.join("\n", args));
		Result result = JUnitCore.runClasses(KanjiEngine.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		controller = Robolectric.buildActivity(KanjiActivity.class).setup();
		activity = controller.get();
		network = connectivity().getActiveNetworkInfo();
		settle();
		for (String word : System.getProperty(ARGS, "").split("\n")) {
			if (!word.isEmpty()) {
				System.out.println("> " + word);
				step(word);
				settle();
			}
		}
	}

	private void step(String word) throws Exception {
		String[] parts = word.split(":", 2);
		String argument = parts.length > 1 ? parts[1] : null;
		switch (parts[0]) {
			case "offline" -> shadowOf(connectivity()).setActiveNetworkInfo(null);
			case "online" -> shadowOf(connectivity()).setActiveNetworkInfo(network);
			case "press" -> ((AlertDialog) shownDialog).getButton("positive".equals(argument) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			case "type" -> findField(shownDialog.getWindow().getDecorView()).setText(argument);
			case "promote" -> {
				Hashtable<String,Object> info = new Hashtable<String,Object>();
				info.put("purchaseProductID", argument);
				NSNotificationCenter.defaultCenter().postNotification("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", info);
			}
			case "pause" -> {
				controller.pause();
				paused = true;
			}
			case "resume" -> {
				controller.resume();
				paused = false;
			}
			case "destroy" -> destroy();
			default -> call(parts[0], argument);
		}
	}

	/**
	 * Calls the public static method of that name in com.telvator.kanji, taking the one without
	 * parameters when no argument is given.
	 */
	private void call(String name, String argument) throws Exception {
		String[] classAndMethod = name.split("\\.");
		for (Method method : Class.forName("com.telvator.kanji." + classAndMethod[0]).getMethods()) {
			if (method.getName().equals(classAndMethod[1]) && Modifier.isStatic(method.getModifiers())
					&& (method.getParameterCount() == 0) == (argument == null)) {
				Class<?>[] types = method.getParameterTypes();
				String[] values = argument == null ? new String[0] : argument.split(",", types.length);
				Object[] arguments = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					arguments[i] = types[i] == int.class ? Integer.valueOf(values[i]) : types[i] == boolean.class ? Boolean.valueOf(values[i]) : values[i];
				}
				try {
					Object result = method.invoke(null, arguments);
					if (method.getReturnType() != void.class) {
						System.out.println("returned: " + result);
					}
				}
				catch (InvocationTargetException e) {
					System.out.println("threw: " + e.getCause());
				}
				return;
			}
		}
		throw new IllegalArgumentException("No entry point " + name);
	}

	private void destroy() {
		if (!paused) {
			controller.pause();
		}
		controller.stop().destroy();
		destroyed = true;
	}

	/**
	 * Runs the main looper, waits for the events it handed to the GL thread, then prints what
	 * changed.
	 */
	private void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.isFinishing() && !destroyed) {
			destroy();
		}
		KanjiGLSurfaceView surfaceView = activity.getSurfaceView();
		if (!destroyed) {
			CountDownLatch done = new CountDownLatch(1);
			surfaceView.queueEvent(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
			shownDialog = dialog;
			System.out.println("dialog: " + describe(dialog));
		}

		Map<Intent,Integer> requestCodes = new IdentityHashMap<Intent,Integer>();
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			requestCodes.put(started.intent, started.requestCode);
		}
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			Integer requestCode = requestCodes.get(intent);
			System.out.println("started: " + describe(intent) + (requestCode == null || requestCode < 0 ? "" : " for result " + requestCode));
		}

		List<String> over = new ArrayList<String>();
		ViewGroup parent = (ViewGroup) surfaceView.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) != surfaceView) {
				over.add(parent.getChildAt(i).getClass().getSimpleName());
			}
		}
		String now = "screen: views over the GL view " + over + ", keep screen on " + surfaceView.getKeepScreenOn();
		if (!now.equals(screen)) {
			screen = now;
			System.out.println(now);
		}
	}

	private static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog alert) {
			text.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage()).append(" | buttons");
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					text.append(" [").append(button.getText()).append("]");
				}
			}
		}
		return text.append(shadowOf(dialog).isCancelable() ? " | cancelable" : " | not cancelable").toString();
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			text.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			text.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				text.append(' ').append(key).append('=').append(value instanceof Intent inner ? "[" + describe(inner) + "]" : value);
			}
		}
		return text.toString();
	}

	private static EditText findField(View view) {
		if (view instanceof EditText field) {
			return field;
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText field = findField(group.getChildAt(i));
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	private ConnectivityManager connectivity() {
		return activity.getSystemService(ConnectivityManager.class);
	}
}
