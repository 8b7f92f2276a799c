/*
 * Stand-in for the Google Maps UiSettings (Google Play services). The stand-in draws no controls,
 * so these settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
