/*
 * Stand-in for the Google Maps CameraUpdate (Google Play services): where a camera move ends.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
