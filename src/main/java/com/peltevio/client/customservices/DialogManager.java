/*
 * Static helpers that build and show alert dialogs with one or two buttons. Any null listener is
 * swapped for nullClickListener, so the button still appears and pressing it just closes the
 * dialog. The builder uses the context passed in, while button labels other than OK come from the
 * application context's string resources.
 */
package com.peltevio.client.customservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;

public class DialogManager {
	/**
	 * Shared no-op listener; the dialog still dismisses itself after the click.
	 */
	static DialogInterface.OnClickListener nullClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Do nothing
		}
	};

	public static void ShowOKDialog(Context activityContext, String title,
			String message, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activityContext);

		dlgAlert.setMessage(message);
		dlgAlert.setTitle(title);
		if (clickListener == null)
			clickListener = nullClickListener;
		
		// This dialog can be dismissed with the back button, so clickListener may never run.
		dlgAlert.setCancelable(true);
		dlgAlert.setPositiveButton("OK", clickListener);

		dlgAlert.create().show();
	}

	public static void ShowYesNoDialog(Context activity, String title,
			String message, DialogInterface.OnClickListener yesClickListener,
			DialogInterface.OnClickListener noClickListener) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);

		dlgAlert.setMessage(message);
		dlgAlert.setTitle(title);
		// Not cancelable, so the dialog closes only through its yes or no button.
		dlgAlert.setCancelable(false);

		if (noClickListener == null)
			noClickListener = nullClickListener;
		
		if (yesClickListener == null)
			yesClickListener = nullClickListener;
		
		dlgAlert.setPositiveButton(PeltevioApplication.getAppContext().getString(R.string.yes_string),
				yesClickListener);
		dlgAlert.setNegativeButton(PeltevioApplication.getAppContext().getString(R.string.no_string),
				noClickListener);
		
		dlgAlert.create().show();
	}
	
	public static void ShowOKCancelDialog(Context activity, String title,
			String message, DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnClickListener cancelClickListener) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);

		dlgAlert.setMessage(message);
		dlgAlert.setTitle(title);
		// Likewise not cancelable, with OK and Cancel labels taken from resources.
		dlgAlert.setCancelable(false);

		if (okClickListener == null)
			okClickListener = nullClickListener;
		
		if (cancelClickListener == null)
			cancelClickListener = nullClickListener;
		
		dlgAlert.setPositiveButton(PeltevioApplication.getAppContext().getString(R.string.ok_string),
				okClickListener);
		dlgAlert.setNegativeButton(PeltevioApplication.getAppContext().getString(R.string.cancel_string),
				cancelClickListener);
		
		dlgAlert.create().show();
	}
}
