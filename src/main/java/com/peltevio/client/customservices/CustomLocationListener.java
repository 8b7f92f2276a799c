/*
 * Passes each location fix to the map manager, which updates the position marker. The same fix is
 * also written as CurrentLocation on both the map manager and the suggestions adapter, so later
 * distance and search code on either side reads the newest fix. Status and provider changes are
 * ignored.
 */
package com.peltevio.client.customservices;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.peltevio.client.Api.MapManager;

/**
 * Each new fix moves the position marker and becomes the origin for distances and searches.
 */
public class CustomLocationListener implements LocationListener {
	/**
	 * Both objects are shared with the rest of the app; this listener only writes their
	 * CurrentLocation fields and does not own them.
	 */
	private MapManager mapManager;
	private SuggestionsAdapter suggestionsAdapter;

	public CustomLocationListener(MapManager mapManager, SuggestionsAdapter suggestionsAdapter) {
		this.mapManager = mapManager;
		this.suggestionsAdapter = suggestionsAdapter;
	}

	@Override
	public void onLocationChanged(Location location) {
		mapManager.UpdateUserCurrentLocation(location);
		mapManager.CurrentLocation = location;
		suggestionsAdapter.CurrentLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
