/*
 * Stand-in for the Google Maps renderer's GoogleMap (Google Play services, which no registry serves
 * and which needs the Play services app on a device). It draws nothing: it keeps the markers and the
 * listeners, moves the camera and tells the OnCameraChangeListener after each move, as the real map
 * does, and builds a marker's info window through the InfoWindowAdapter. Only the members that the
 * app and android-maps-utils 0.3.4 call, plus what the device would do (getMarkers, getInfoWindow, the taps).
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Resources resources;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap(Resources resources) {
        this.resources = resources;
    }

    /**
     * The real addMarker rejects options that have no position. This one adds the marker with a
     * null position.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, resources);
        markers.add(marker);
        return marker;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportCameraChange();
            }
        });
    }

    /** The camera arrives after the animation's duration; then the listener and the callback hear of it. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The real map moves the camera step by step and calls onCancel when a later move cuts the
        // animation short. Here the camera jumps once the delay ends, even if a later move has
        // come first, and onCancel is never called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraPosition = update.position;
                reportCameraChange();
                if (callback != null)
                    callback.onFinish();
            }
        }, durationMs);
    }

    private void reportCameraChange() {
        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChange(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: the window comes from the adapter, its contents when it gives no window. */
    public void showInfoWindow(Marker marker) {
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            // With no adapter, or when both adapter methods return null, no window is kept here.
            // The real map draws its default window with the title and snippet.
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    /** The device's part: the markers on the screen and the info window open now. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    /** The device's part: a finger on the map, on a marker or on a marker's info window. */
    public void tapMap(LatLng point) {
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(point);
    }

    /**
     * When the listener does not consume the click, the real map also centres the camera on the
     * marker. Here the marker only shows its info window.
     */
    public void tapMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    public void tapInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(marker);
    }
}
