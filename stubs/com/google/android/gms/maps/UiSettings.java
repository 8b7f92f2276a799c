/*
 * Stand-in for the Google Maps UiSettings (Google Play services): the controls the map would draw.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
