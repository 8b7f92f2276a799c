package com.peltevio.client.Api.Callbacks;

import data.context.entities.FacilityInfo;

/**
 * Receives a single FacilityInfo, despite the plural parameter name.
 */
public interface FacilityLoadCallback {

    void OnFacilityLoadCallback(FacilityInfo facilities);
}
