/*
 * Stand-in for the publisher SDK's newsletter sign-up (com.telvator.bfglib), which no registry
 * serves. The sign-up is kept in bfgSettings; the mailing service itself can't be had here.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

public class bfgSplash {
	private static final String NEWSLETTER_SENT = "bfg_newsletter_sent";

	public static void displayNewsletter(Activity activity, String origin) {
		final EditText address = new EditText(activity);
		address.setHint("E-mail address");
		address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Newsletter")
				.setMessage("Sign up for news of our games.")
				.setView(address)
				.setPositiveButton("Sign up", (d, which) -> {
					if (Patterns.EMAIL_ADDRESS.matcher(address.getText().toString().trim()).matches()) {
						bfgSettings.set(NEWSLETTER_SENT, true);
					}
				})
				.setNegativeButton("No thanks", null)
				.create();
		dialog.setOnDismissListener(d -> NSNotificationCenter.defaultCenter().postNotification("BFGSPLASH_NOTIFICATION_COMPLETED", null));
		dialog.show();
	}

	public static boolean getNewsletterSent() {
		return bfgSettings.getBoolean(NEWSLETTER_SENT, false);
	}
}
