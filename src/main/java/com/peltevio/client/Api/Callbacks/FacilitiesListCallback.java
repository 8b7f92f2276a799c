/*
 * Callback that receives a list of facilities to fill in.
 */
package com.peltevio.client.Api.Callbacks;

import data.context.entities.FacilityInfo;

import java.util.List;

public interface FacilitiesListCallback {

    void FillFacilities(List<FacilityInfo> facilities);
}
