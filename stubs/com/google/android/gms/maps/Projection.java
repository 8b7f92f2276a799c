/*
 * Stand-in for the Google Maps Projection (Google Play services). The visible region follows the
 * camera: Web Mercator with 256 px tiles on a fixed 1080 x 1920 px screen.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private static final int WIDTH_PX = 1080;
    private static final int HEIGHT_PX = 1920;
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256 * Math.pow(2, camera.zoom);
        double halfLng = WIDTH_PX / 2.0 / worldPx * 360;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double halfY = HEIGHT_PX / 2.0 / worldPx * 2 * Math.PI;
        // Longitudes are clamped to ±180 here. The real region wraps across the antimeridian.
        LatLng southwest = new LatLng(latitudeOf(y - halfY), Math.max(-180, camera.target.longitude - halfLng));
        LatLng northeast = new LatLng(latitudeOf(y + halfY), Math.min(180, camera.target.longitude + halfLng));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}
