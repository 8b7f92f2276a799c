/*
 * Tests the main screen's map against the ApiServer's data. It covers loading a category into
 * markers and clustering them on zoom-out, and switching category from the drawer. It also covers
 * the short-details panel and info window a marker tap shows, location updates moving the position
 * marker and the distance origin, and the locate-me item. Loading runs off the main thread, so
 * tests wait on visible markers or camera state with runUntil.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peltevio.client.Activities.DetailsActivity;
import com.peltevio.client.Activities.MainActivity;

import data.context.entities.FacilityInfo;
import data.context.repositories.FacilityRepository;

import org.junit.Test;

/** The main screen's map. */
public class MapJobsTest extends AppTestBase {

    @Test
    public void browseLoadsTheCategoryIntoMarkersAndClustersThem() throws Exception {
        MainActivity activity = startMainActivity();
        // Both markers of the current category show, while a facility of another category must
        // not.
        runUntil(() -> visibleMarker("Sparkle Wash") != null && visibleMarker("Quick Shine") != null);
        assertNull(visibleMarker("Harbour Fuel"));
        // Loaded facilities are also stored, so id 1 is in the local database.
        FacilityInfo stored = new FacilityRepository().GetById(1L);
        assertEquals("Sparkle Wash", stored.Name);
        // The test waits for the loading item to be hidden, which marks the end of loading.
        runUntil(() -> !menu(activity).findItem(R.id.loadingMenuItem).isVisible());

        // zooming out (the user's pinch) puts the twelve car washes into one cluster
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.169, 24.945), 13));
        // The cluster marker's title counts its members.
        runUntil(() -> visibleMarker("12 facilities") != null);
    }

    @Test
    public void drawerEntrySwitchesCategoryTitleAndSearchHint() throws Exception {
        MainActivity activity = startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening the drawer without animation sets its title at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("Choose a category", activity.getActionBar().getTitle());

        ListView entries = activity.findViewById(R.id.left_drawer);
        // Position 1 is the second drawer entry; the title and search hint checked below show it
        // is the car-services category.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        // the drawer's closing animation settles (the device draws its frames)
        drawer.closeDrawer(GravityCompat.START, false);
        // The new category's markers appear and the car-wash markers leave.
        runUntil(() -> visibleMarker("Kallio Auto Repair") != null && visibleMarker("Brake Masters") != null);
        assertNull(visibleMarker("Sparkle Wash"));
        assertEquals("Car services", activity.getActionBar().getTitle());
        assertEquals("Search car services", activity.GetSearchViewActionBarItem().getQueryHint());
    }

    @Test
    public void markerTapShowsShortDetailsAndInfoWindowThatOpenDetails() throws Exception {
        MainActivity activity = startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        map().tapMarker(visibleMarker("Sparkle Wash"));

        View panel = activity.findViewById(R.id.shortDetailsPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Sparkle Wash", text(panel, R.id.title));
        assertEquals("Hand wash and wax in the centre", text(panel, R.id.description));
        assertEquals("3.5", text(panel, R.id.facilityRating));
        assertEquals("2", text(panel, R.id.userWasHereCount));
        // The distance is measured from the start position, shown with one decimal and km.
        assertEquals("0.2 km", text(panel, R.id.distance));
        assertEquals("Sparkle Wash", text(map().getInfoWindow(), R.id.title));
        assertEquals("Esplanadi 1, Helsinki", text(map().getInfoWindow(), R.id.address));

        // A tap on the panel opens details with the facility id and the current category's title
        // as extras.
        panel.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("FacilityId", 0));
        assertEquals("Car washes", details.getStringExtra("DisplayAsCategory"));

        // the position marker shows only its title
        map().tapMarker(PeltevioApplication.getMapManager().YourPositionMarker);
        assertEquals("You are here", text(map().getInfoWindow(), R.id.title));
        assertEquals(View.GONE, map().getInfoWindow().findViewById(R.id.address).getVisibility());
    }

    @Test
    public void locationUpdateMovesThePositionAndTheOriginOfDistances() throws Exception {
        MainActivity activity = startMainActivity();
        Marker position = PeltevioApplication.getMapManager().YourPositionMarker;
        // With the user rows cleared, the marker starts at latitude 60.169.
        assertEquals(60.169, position.getPosition().latitude, 1e-9);
        Location fix = new Location("network");
        fix.setLatitude(60.1800);
        fix.setLongitude(24.9600);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches the registered listener through the shadow location manager; that
        // listener moves the marker and becomes the distance origin.
        shadowOf(PeltevioApplication.getLocationManager()).simulateLocation(fix);
        runUntil(() -> position.getPosition().latitude == 60.18);
        assertEquals(24.96, position.getPosition().longitude, 1e-9);

        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        map().tapMarker(visibleMarker("Sparkle Wash"));
        // Distances are now measured from the new fix: 0.2 km from the start point, 1.7 km from
        // here.
        assertEquals("1.7 km", text(activity.findViewById(R.id.shortDetailsPanel), R.id.distance));

        // closing the main screen ends its location updates
        mainScreen.pause().stop().destroy();
        // Destroying the screen must unregister every location listener it added.
        assertTrue(shadowOf(PeltevioApplication.getLocationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locateMeMovesTheMapBackToThePosition() throws Exception {
        MainActivity activity = startMainActivity();
        LatLng position = PeltevioApplication.getMapManager().YourPositionMarker.getPosition();
        // Moves the camera away first so the return can be seen; the wait confirms the move before
        // locate-me is used.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.10, 24.80), 15));
        runUntil(() -> map().getCameraPosition().target.latitude == 60.10);
        assertTrue(menu(activity).performIdentifierAction(R.id.locateMeMenuItem, 0));
        runUntil(() -> map().getCameraPosition().target == position);
        // Locate-me moves only the target, so the zoom set above stays at 15.
        assertEquals(15, map().getCameraPosition().zoom, 0);
    }

    /**
     * Shared with DetailsTest. It reads the text of a TextView found by id under the parent; a
     * missing id gives a NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
