/*
 * Draws facility markers on a Google Map through the clustering library. Each marker gets an icon
 * for its displayed category, with the facility name as its title and the address as its snippet.
 * A group becomes a single cluster marker only above ten items, and that cluster is titled with
 * the item count.
 */
package com.peltevio.client.MapsApi;

import android.content.Context;

import com.peltevio.client.R;
import com.peltevio.client.customservices.IconsProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import entities.FacilityMarkerInfo;

public class FacilityMarkerRenderer extends DefaultClusterRenderer<FacilityMarkerInfo> {

    private ClusterManager clusterManager;
    private Context context;

    public FacilityMarkerRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        this.clusterManager = clusterManager;
    }

    @Override
    protected void onClusterItemRendered(FacilityMarkerInfo clusterItem, Marker marker) {
        // Stores the drawn marker on the item so code holding the item can reach its marker later.
        clusterItem.Marker = marker;

        marker.setTitle(clusterItem.FacilityInfo.Name);
        marker.setSnippet(clusterItem.FacilityInfo.Address);
        super.onClusterItemRendered(clusterItem, marker);

        // A pending info-window request is served once and then cleared, so later re-renders of
        // the same item do not reopen it.
        if(clusterItem.ShouldShowInfoWindow){
            marker.showInfoWindow();
            clusterItem.ShouldShowInfoWindow = false;
        }
    }

    @Override
    protected void onBeforeClusterItemRendered(FacilityMarkerInfo facilityMarkerInfo, MarkerOptions markerOptions) {
        BitmapDescriptor icon = IconsProvider.GetIconForMarker(facilityMarkerInfo.DisplayedAsCategory);
        markerOptions.icon(icon).title(facilityMarkerInfo.FacilityInfo.Name).snippet(facilityMarkerInfo.FacilityInfo.Address);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Strictly more than ten: a group of 10 is drawn as separate markers, a group of 11 as one
        // cluster.
        return cluster.getSize() > 10;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<FacilityMarkerInfo> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
        // Title is the count plus the plural form chosen for that count, e.g. 12 followed by the
        // facilities quantity string for 12.
        markerOptions.title(cluster.getSize() + " " + this.context.getResources().getQuantityString(R.plurals.facilities, cluster.getSize()));
    }
}
