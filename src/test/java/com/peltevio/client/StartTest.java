/*
 * Checks what the main screen shows right after startMainActivity. It also checks the order in
 * which MapManager picks the user's position: a device fix, then the stored point, then the
 * server's answer by IP, else none. The second test rebuilds that state step by step. It calls
 * Init again after each change to the last known locations or to the stored UserInfo.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.peltevio.client.Activities.MainActivity;
import com.peltevio.client.Api.FacilitiesProvider;
import com.peltevio.client.Api.MapManager;

import data.context.Repository;
import data.context.entities.TagInfo;
import data.context.entities.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start, and where the position marker starts. */
public class StartTest extends AppTestBase {

    @Test
    public void mainScreenShowsCategoryDrawerPositionAndTags() throws Exception {
        MainActivity activity = startMainActivity();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer holds four categories, and the title and search hint follow the first one,
        // Car washes.
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Car washes", drawer.getAdapter().getItem(0));
        assertEquals("Gas stations", drawer.getAdapter().getItem(3));
        assertEquals("Car washes", activity.getActionBar().getTitle());
        assertEquals("Search car washes", activity.GetSearchViewActionBarItem().getQueryHint());

        assertEquals("You are here", PeltevioApplication.getMapManager().YourPositionMarker.getTitle());
        Repository<TagInfo, Long> tags = new Repository<TagInfo, Long>(TagInfo.class);
        // The tag table is polled until it holds 12 rows, rather than read once.
        runUntil(() -> count(tags) == 12);
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("MainActivity"));
    }

    @Test
    public void positionComesFromTheDeviceFixElseTheStoredPointElseTheServer() throws Exception {
        MainActivity activity = startMainActivity();
        MapManager mapManager = PeltevioApplication.getMapManager();
        // Before any device fix, the marker is expected at latitude 60.169.
        assertEquals(60.169, mapManager.YourPositionMarker.getPosition().latitude, 1e-9);

        LocationManager locationManager = PeltevioApplication.getLocationManager();
        Location fix = new Location("network");
        fix.setLatitude(60.18);
        fix.setLongitude(24.96);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        runUntil(() -> mapManager.YourPositionMarker.getPosition().latitude == 60.18);
        // With the network fix cleared, Init still reports 60.18, which is expected to come from
        // the point stored when the fix arrived.
        shadowOf(locationManager).setLastKnownLocation("network", null);
        mapManager.Init(locationManager);
        assertEquals(60.18, mapManager.CurrentLocation.getLatitude(), 1e-9);

        fix.setLatitude(60.2);
        // A GPS last-known fix wins over the stored point.
        shadowOf(locationManager).setLastKnownLocation("gps", fix);
        mapManager.Init(locationManager);
        assertEquals(60.2, mapManager.CurrentLocation.getLatitude(), 1e-9);
        runUntil(() -> mapManager.YourPositionMarker.getPosition().latitude == 60.2);

        // no fix, no stored point and no answer by IP: the map waits for the first location update
        for (String provider : locationManager.getAllProviders())
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        // Deleting every UserInfo row removes the stored point.
        new Repository<UserInfo, Long>(UserInfo.class).DataContext.deleteBuilder().delete();
        // The path is changed only while this FacilitiesProvider is built, so this provider alone
        // targets localhost:1. The path is set back to repairs.example right after.
        PeltevioApplication.ApiServerPath = "localhost:1";
        FacilitiesProvider unreachable = new FacilitiesProvider();
        PeltevioApplication.ApiServerPath = "repairs.example";
        // A new MapManager on the same map with that provider, so the shared manager is left as it
        // was.
        MapManager waiting = new MapManager(activity, map(), unreachable);
        waiting.Init(locationManager);
        assertNull(waiting.CurrentLocation);
    }

    /**
     * Wraps the checked SQLException in an AssertionError, so a database failure fails the test
     * and the call can sit inside the runUntil condition.
     */
    private static long count(Repository<TagInfo, Long> tags) {
        try {
            return tags.DataContext.countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
