/*
 * Stand-in for the Google Maps BitmapDescriptor (Google Play services): a marker's image, from the
 * app's resources or from a bitmap.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image the map would draw; a missing resource throws Resources.NotFoundException. */
    Bitmap load(Resources resources) {
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
    }
}
