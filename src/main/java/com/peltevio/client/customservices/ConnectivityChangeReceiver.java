/*
 * Forwards connectivity broadcasts to the single handler set with setChangeHandler. Broadcasts
 * without extras, without the network info extra, or arriving before a handler is set are ignored.
 */
package com.peltevio.client.customservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.peltevio.client.PeltevioApplication;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	private final ConnectivityManager connectivityManager = (ConnectivityManager) PeltevioApplication
			.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	ConnectionStateChangeEvent connectionStateChangeEvent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey(ConnectivityManager.EXTRA_NETWORK_INFO)) {
				if (connectionStateChangeEvent != null) {
					// The currently active network is reported when there is one. Otherwise, for
					// example when there is no active connection, the NetworkInfo carried in the
					// broadcast is passed on instead.
					NetworkInfo currentNwkInfo = connectivityManager
							.getActiveNetworkInfo();
					NetworkInfo info = (NetworkInfo) extras
							.get(ConnectivityManager.EXTRA_NETWORK_INFO);

					if (currentNwkInfo != null) {
						connectionStateChangeEvent
								.StateChangedCallback(currentNwkInfo);
					} else {
						connectionStateChangeEvent
								.StateChangedCallback(info);
					}

				}
			}
		}
	}

	public void setChangeHandler(ConnectionStateChangeEvent handler) {
		connectionStateChangeEvent = handler;
	}

}
