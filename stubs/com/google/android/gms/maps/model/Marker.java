/*
 * Stand-in for the Google Maps Marker (Google Play services): a marker on the stand-in map, with its
 * image loaded from the app's resources as the map would draw it.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private static int count;
    private final String id = "m" + count++;
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options, Resources resources) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        // the image is loaded as the map would draw it, so a missing resource shows at once
        if (options.icon != null)
            options.icon.load(resources);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only the flag changes. GoogleMap.tapMarker does not check it, so a hidden marker still takes
     * taps, which the real map ignores.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
