/*
 * Listener told which facility's map info window was clicked.
 */
package com.peltevio.client.MapsApi;

import data.context.entities.FacilityInfo;

public interface FacilityInfoWindowClickListener {

    void onFacilityInfoWindowClick(FacilityInfo facilityInfo);
}
