/*
 * Stand-in for the Google Maps VisibleRegion (Google Play services): what the camera shows.
 */
package com.google.android.gms.maps.model;

/**
 * This holds only the bounds. The real VisibleRegion also has four corner points.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
