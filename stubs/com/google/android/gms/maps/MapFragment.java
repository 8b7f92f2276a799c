/*
 * Stand-in for the Google Maps MapFragment (Google Play services): an android.app.Fragment that the
 * layouts name in a <fragment>, holding one stand-in GoogleMap. It draws no tiles.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * This never returns null. The real getMap gives null until the fragment's view is ready.
     */
    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap(getActivity().getResources());
        return map;
    }
}
