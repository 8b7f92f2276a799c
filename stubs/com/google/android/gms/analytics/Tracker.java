/*
 * Stand-in for the Google Analytics Tracker (Google Play services): it logs each hit, with the
 * screen name, through android.util.Log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit + " screen " + screenName);
    }
}
