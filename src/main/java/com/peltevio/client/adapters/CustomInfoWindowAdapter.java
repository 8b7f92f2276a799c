/*
 * Supplies the views GoogleMap shows in a marker's info window. Two layouts are inflated once in
 * the constructor and reused for every marker. getInfoWindow and getInfoContents each pass their
 * own view to Render, which fills its title and address fields from the marker and returns that
 * same view.
 */
package com.peltevio.client.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import entities.FacilityMarkerManager;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View mWindow;
    private final View mContents;
    private FacilityMarkerManager facilityMarkerManager;

    public CustomInfoWindowAdapter(Context context, FacilityMarkerManager markerManager) {
        facilityMarkerManager = markerManager;
        LayoutInflater inflater = LayoutInflater.from(context);
        mWindow = inflater.inflate(R.layout.custom_info_window, null);
        mContents = inflater.inflate(R.layout.custom_info_contents, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Render(marker, mContents);
        return mContents;
    }

    /**
     * Because the views are reused, every branch sets the snippet's visibility, so an address
     * hidden for one marker does not stay hidden for the next.
     */
    private void Render(Marker marker, View view) {

        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        TextView snippetUi = ((TextView) view.findViewById(R.id.address));
        
        // The current-position marker is recognised only by its title matching the localized
        // youAreHere string, and it gets no address line.
        if (marker.getTitle().equals(
                PeltevioApplication.getAppContext().getString(R.string.youAreHere))) {
            titleUi.setText(marker.getTitle());
            snippetUi.setVisibility(View.GONE);
        } else {
            titleUi.setText(marker.getTitle());
            String address = marker.getSnippet();

            if (address != null) {
                SpannableString snippetText = new SpannableString(address);
                snippetUi.setVisibility(View.VISIBLE);
                snippetUi.setText(snippetText);
                
            } else {
                snippetUi.setVisibility(View.GONE);
            }
        }
    }
}
