/*
 * Wraps a facility for the clustering library, and its position is rebuilt from the facility's
 * coordinates on each call. DisplayedAsCategory is set while the item is clustered.
 */
package entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import data.context.entities.FacilityInfo;

import java.util.List;

public class FacilityMarkerInfo implements ClusterItem {
    public Marker Marker;
    public List<Integer> Categories;
    public String DisplayedAsCategory;
    public FacilityInfo FacilityInfo;
    public boolean ShouldShowInfoWindow;

    @Override
    public LatLng getPosition() {
        return new LatLng(FacilityInfo.Latitude, FacilityInfo.Longitude);
    }
}
