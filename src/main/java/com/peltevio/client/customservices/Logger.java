package com.peltevio.client.customservices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Debug;
import android.util.Log;

import com.peltevio.client.PeltevioApplication;

/**
 * Reports an error three ways: an alert dialog on the main activity, logcat, and a stack trace
 * when a debugger is attached.
 */
public class Logger {
	/**
	 * Logging the error to commandline if there is debugger connected. Also log to Android logcat.
	 * Also show dialog to user
	 * 
	 * @param ex
	 *            exception, which needs logging
	 */
	public static void LogError(final Throwable ex) {
		final String name = "Error";

		// Posted to the UI handler so LogError can be called from background threads, such as the
		// tag filter's worker.
		PeltevioApplication.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PeltevioApplication.getMainActivity());
				StringBuilder builder = new StringBuilder();
				// If the message is null, the dialog shows the text "null".
				builder.append(ex.getMessage());
				if (ex.getCause() != null) {
					// Only one level of cause is shown.
					builder.append("\n" + ex.getCause().getMessage());
				}
				dlgAlert.setMessage(builder.toString());
				dlgAlert.setTitle(name);
				dlgAlert.setCancelable(true);
				dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
					} 
				});
				
				dlgAlert.create().show();
			} 
		});		

		// Logcat gets the full stack trace whether or not the dialog appears.
		Log.e(name, ex.getMessage(), ex);

		if (Debug.isDebuggerConnected()) {
			ex.printStackTrace();
		}
	}
}
