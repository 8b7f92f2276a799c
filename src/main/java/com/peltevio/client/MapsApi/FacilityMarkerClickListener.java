/*
 * Listener told which facility's map marker was clicked.
 */
package com.peltevio.client.MapsApi;

import data.context.entities.FacilityInfo;

public interface FacilityMarkerClickListener {

    void onFacilityMarkerClick(FacilityInfo facilityInfo);
}
