/*
 * Keeps the list of known facilities and decides which of them are clustered on the Google map for
 * the chosen category. AddFacilities fills FacilityMarkers without showing anything.
 * RefreshMarkersOnMap then drops the displayed markers of that category that lie outside the
 * visible bounds, and hands the ones not yet displayed to the clustering library for drawing. A
 * marker counts as displayed once DisplayedAsCategory is set, and removal takes it out of both the
 * clustering and FacilityMarkers. A highlight request waits in facilityToHighlight until a
 * matching marker is added.
 */
package entities;

import android.content.Context;

import com.peltevio.client.MapsApi.FacilityMarkerRenderer;
import com.peltevio.client.customservices.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FacilityMarkerManager extends ClusterManager<FacilityMarkerInfo> {

    public List<FacilityMarkerInfo> FacilityMarkers;
    private GoogleMap googleMap;
    private FacilityInfo facilityToHighlight;

    public FacilityMarkerManager(GoogleMap map, Context context){
        super(context, map);
        this.googleMap = map;
        FacilityMarkers = new LinkedList<>();
        FacilityMarkerRenderer markerRenderer = new FacilityMarkerRenderer(context, map, this);
        this.setRenderer(markerRenderer);

        // ClusterManager is itself an info window click listener, so clicks on the map's info
        // windows reach it.
        this.googleMap.setOnInfoWindowClickListener(this);
    }
    /**
     * Removal runs first, so a marker dropped for leaving the bounds is gone from FacilityMarkers
     * and is not added back here; it returns only after AddFacilities sees that facility again.
     */
    public void RefreshMarkersOnMap(final String category, LatLngBounds latLngBounds){
        RemoveMarkersOutOfBounds(latLngBounds, category);
        List<FacilityMarkerInfo> facilityMarkerInfos = GetFacilityMarkersFor(category);
        final List<FacilityMarkerInfo> facilityMarkersToAdd = new LinkedList<>();
        for (FacilityMarkerInfo facilityMarkerInfo : facilityMarkerInfos){
            // A marker already shown under another category is only relabeled, so it is never
            // added to the clustering twice.
            if (facilityMarkerInfo.DisplayedAsCategory == null){
                facilityMarkersToAdd.add(facilityMarkerInfo);
                facilityMarkerInfo.DisplayedAsCategory = category;
            }else if(facilityMarkerInfo.DisplayedAsCategory != category){
                facilityMarkerInfo.DisplayedAsCategory = category;
            }
        }
        addMarkersToMap(facilityMarkersToAdd);
    }
    /**
     * Facilities whose Id is already known are skipped. Categories must be non-null: "3;5" becomes
     * [3, 5], and empty pieces such as the one from "" are dropped.
     */
    public void AddFacilities(List<FacilityInfo> facilities){
        for (final FacilityInfo facilityInfo : facilities) {
            final FacilityMarkerInfo info = new FacilityMarkerInfo();
            if (!ContainsFacilityId(facilityInfo.Id)){
                info.Categories = new ArrayList<>();
                for (String c : facilityInfo.Categories.split(";"))
                {
                    if (c != null && c.length() > 0)
                        info.Categories.add(Integer.parseInt(c));
                }
                info.FacilityInfo = facilityInfo;
                FacilityMarkers.add(info);
            }
        }
    }

    public boolean ContainsFacilityId(long id) {
        for (FacilityMarkerInfo info : FacilityMarkers){
            if (info.FacilityInfo.Id == id)
                return true;
        }
        return false;
    }
    public void RemoveMarkersForCategory(String categoryName){
        try {
            // An unknown category name fails inside GetFacilityMarkersFor and is only logged here.
            List<FacilityMarkerInfo> facilityMarkerInfos = GetFacilityMarkersFor(categoryName);
            for (FacilityMarkerInfo facilityMarkerInfo : facilityMarkerInfos){
                RemoveMarker(facilityMarkerInfo);
            }
        }catch (Exception e){
            Logger.LogError(e);
        }
    }
    public void RemoveMarkersOutOfBounds(LatLngBounds latLngBounds, String categoryName){
        try {
            List<FacilityMarkerInfo> facilityMarkerInfos = new LinkedList<>();
            // GetFacilityMarkersFor returns a new list, so RemoveMarker can change FacilityMarkers
            // while these loops run. Only displayed markers are checked against the bounds.
            for (FacilityMarkerInfo info : GetFacilityMarkersFor(categoryName)){
                if (info.DisplayedAsCategory != null)
                    facilityMarkerInfos.add(info);
            }
            for (FacilityMarkerInfo facilityMarkerInfo : facilityMarkerInfos){
                if (!latLngBounds.contains(facilityMarkerInfo.getPosition())){
                    RemoveMarker(facilityMarkerInfo);
                }
            }
        } catch (Exception e) {

            Logger.LogError(e);
        }
    }

    private void addMarkersToMap(List<FacilityMarkerInfo> facilityMarkersToAdd) {
        addItems(facilityMarkersToAdd);
        // cluster() re-renders after the additions. The pending highlight is cleared only when a
        // newly added marker matches it.
        cluster();
        if (facilityToHighlight != null){
            for (FacilityMarkerInfo info : facilityMarkersToAdd){
                if (info.FacilityInfo.Id == facilityToHighlight.Id){
                    info.ShouldShowInfoWindow = true;
                    facilityToHighlight = null;
                    return;
                }
            }
        }
    }

    private void RemoveMarker(FacilityMarkerInfo facilityMarkerInfo) {
        // ClusterManager.removeItem does not re-cluster, so the marker is hidden at once.
        if (facilityMarkerInfo.Marker != null)
            facilityMarkerInfo.Marker.setVisible(false);
        removeItem(facilityMarkerInfo);
        FacilityMarkers.remove(facilityMarkerInfo);
    }

    private List<FacilityMarkerInfo> GetFacilityMarkersFor(String categoryName) {
        List<FacilityMarkerInfo> markers = new LinkedList<>();
        // A name with no id makes the unboxing to int throw NullPointerException, which
        // RefreshMarkersOnMap does not catch.
        final int categoryId = Categories.IdsByName().get(categoryName);
        for (FacilityMarkerInfo info : FacilityMarkers){
            if(info.Categories.contains(categoryId)){
                markers.add(info);
            }
        }
        return markers;
    }
    /**
     * With no markers yet, the request is kept and applied when that facility's marker is added. A
     * known facility not rendered yet shows its info window once its marker is rendered.
     */
    public void HighlightFacilityOnMap(FacilityInfo info){
        if (FacilityMarkers.isEmpty()){
            this.facilityToHighlight = info;
        }else{
            for (FacilityMarkerInfo markerInfo : FacilityMarkers){
                if (markerInfo.FacilityInfo.Id == info.Id){
                    if(markerInfo.Marker != null)
                        markerInfo.Marker.showInfoWindow();
                    else
                        markerInfo.ShouldShowInfoWindow = true;
                    return;
                }
            }
            // Not on the map yet: highlight once its marker gets added
            this.facilityToHighlight = info;
        }
    }
    public FacilityInfo GetFacilityInfoFromMarker(Marker marker){
        for (FacilityMarkerInfo markerInfo : FacilityMarkers){
            // Markers are matched by id; entries with no marker yet are skipped, and null is
            // returned when nothing matches.
            if (markerInfo.Marker != null && markerInfo.Marker.getId().equals(marker.getId())){
                return markerInfo.FacilityInfo;
            }
        }
        return null;
    }

}
