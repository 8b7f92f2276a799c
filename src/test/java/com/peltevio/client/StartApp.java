/*
 * Starts MainActivity and waits until the map has more than one marker and the loading menu item
 * is hidden. It then prints the action bar title, the search hint, the drawer entries, and every
 * visible marker with its position and snippet. It asserts nothing; the output is meant to be
 * read.
 */
package com.peltevio.client;

import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.peltevio.client.Activities.MainActivity;

import org.junit.Test;

/**
 * The app's start in its host (README): Robolectric builds PeltevioApplication and MainActivity from
 * the manifest, with the server stand-in running, and this prints what the main screen shows.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void showMainScreen() {
        MainActivity activity = startMainActivity();
        runUntil(() -> map().getMarkers().size() > 1 && !menu(activity).findItem(R.id.loadingMenuItem).isVisible());
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Search hint: " + activity.GetSearchViewActionBarItem().getQueryHint());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            System.out.println("Drawer entry: " + drawer.getAdapter().getItem(i));
        for (Marker marker : map().getMarkers())
            if (marker.isVisible())
                System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + ", "
                        + marker.getPosition().longitude + (marker.getSnippet() == null ? "" : " (" + marker.getSnippet() + ")"));
    }
}
