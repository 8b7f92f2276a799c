/*
 * Callback that receives the network state after a connectivity change.
 */
package com.peltevio.client.customservices;

import android.net.NetworkInfo;

public interface ConnectionStateChangeEvent {
	public void StateChangedCallback(NetworkInfo networkInfo);
}
