/*
 * Starts the main screen through startMainActivity and checks three map rules.
 * FacilityMarkerManager keeps one entry per facility id and removes entries by category.
 * NavigateToFacility ends with an info window even when the target has no marker yet. The short
 * details panel hides an empty description and then hides itself. Each test waits with runUntil
 * for a named marker before using the manager, so the first facilities are on the map.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.peltevio.client.Activities.MainActivity;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;
import data.context.repositories.FacilityRepository;

import entities.FacilityMarkerInfo;
import entities.FacilityMarkerManager;

import java.util.Arrays;

import org.junit.Test;

/** The rules behind the markers and the short details panel. */
public class MapRulesTest extends AppTestBase {

    @Test
    public void markerManagerKnowsEachFacilityOnceAndDropsWhatLeavesTheRegion() {
        startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        FacilityMarkerManager markers = PeltevioApplication.getMapManager().facilityMarkerManager;
        int known = markers.FacilityMarkers.size();
        // Id 1 is already known, so only id 700 should add an entry, appended at index known. Its
        // categories string "1;4;" is expected to parse to [1, 4], with the trailing separator
        // adding nothing.
        markers.AddFacilities(Arrays.asList(facility(1, "Sparkle Wash again", "1", 60.167), facility(700, "Twin", "1;4;", 60.3)));
        assertEquals(known + 1, markers.FacilityMarkers.size());
        FacilityMarkerInfo twin = markers.FacilityMarkers.get(known);
        assertEquals(Arrays.asList(1, 4), twin.Categories);

        // The box spans latitudes 60.16 to 60.168 and longitudes 24.9 to 25.0. facility() fixes
        // the longitude at 24.95, so id 1 at latitude 60.167 lies inside and the twin at 60.3 lies
        // outside.
        markers.RefreshMarkersOnMap(Categories.CarWash, new LatLngBounds(new LatLng(60.16, 24.9), new LatLng(60.168, 25.0)));
        // The twin carries two categories and is expected to take the category this refresh was
        // given.
        assertEquals(Categories.CarWash, twin.DisplayedAsCategory);
        assertFalse(markers.ContainsFacilityId(12));
        assertTrue(markers.ContainsFacilityId(1));
        // Removing the gas station markers must drop the twin while id 1 stays.
        markers.RemoveMarkersForCategory(Categories.GasStation);
        assertFalse(markers.ContainsFacilityId(700));
        assertTrue(markers.ContainsFacilityId(1));
    }

    @Test
    public void highlightWaitsForAFacilityNotOnTheMapYet() throws Exception {
        startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        FacilityMarkerManager markers = PeltevioApplication.getMapManager().facilityMarkerManager;
        // Moving to an empty area and waiting for the manager's list to empty makes sure facility
        // 1 has no marker when navigation starts.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.10, 24.80), 15));
        runUntil(() -> markers.FacilityMarkers.isEmpty());
        PeltevioApplication.getMapManager().NavigateToFacility(new FacilityRepository().GetById(1L));
        runUntil(() -> map().getInfoWindow() != null);
        assertEquals("Sparkle Wash", MapJobsTest.text(map().getInfoWindow(), R.id.title));

        // a facility inside a cluster has no marker of its own until the zoom splits the cluster
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.10, 24.80), 15));
        runUntil(() -> markers.FacilityMarkers.isEmpty());
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.169, 24.945), 13));
        runUntil(() -> visibleMarker("12 facilities") != null);
        PeltevioApplication.getMapManager().NavigateToFacility(new FacilityRepository().GetById(2L));
        // The title is checked too, because the Sparkle Wash info window opened above could
        // already satisfy a plain non-null check.
        runUntil(() -> map().getInfoWindow() != null && "Bubble Bay".equals(MapJobsTest.text(map().getInfoWindow(), R.id.title)));
    }

    @Test
    public void shortDetailsHideAMissingDescription() {
        MainActivity activity = startMainActivity();
        map().tapMarker(PeltevioApplication.getMapManager().YourPositionMarker);
        PeltevioApplication.getMapManager().ChangeCategory(Categories.GasStation);
        runUntil(() -> visibleMarker("City Petrol") != null);
        map().tapMarker(visibleMarker("City Petrol"));
        View panel = activity.findViewById(R.id.shortDetailsPanel);
        // City Petrol is expected to have no description, so the field is removed from the layout
        // (GONE) rather than left blank.
        assertEquals(View.GONE, panel.findViewById(R.id.description).getVisibility());
        map().tapMarker(visibleMarker("Harbour Fuel"));
        // Tapping another marker reuses the same panel, so the field must come back as VISIBLE
        // with the new text.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.description).getVisibility());
        assertEquals("Fuel by the harbour", MapJobsTest.text(panel, R.id.description));
        map().tapMap(new LatLng(60.17, 24.95));
        // A tap on the map hides the panel with INVISIBLE, not GONE, so the panel keeps its space
        // in the layout.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    /**
     * Builds a FacilityInfo in memory with a fixed longitude of 24.95, so only the latitude
     * decides whether it falls inside the bounds used above. Categories keep their raw
     * semicolon-separated form.
     */
    private static FacilityInfo facility(long id, String name, String categories, double latitude) {
        FacilityInfo facility = new FacilityInfo();
        facility.Id = id;
        facility.Name = name;
        facility.Categories = categories;
        facility.Latitude = latitude;
        facility.Longitude = 24.95;
        return facility;
    }
}
