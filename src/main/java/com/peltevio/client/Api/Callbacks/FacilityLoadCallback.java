/*
 * Callback interface notified once a facility has been loaded.
 */
package com.peltevio.client.Api.Callbacks;

import data.context.entities.FacilityInfo;

/**
 * Receives a single FacilityInfo.
 */
public interface FacilityLoadCallback {

    void OnFacilityLoadCallback(FacilityInfo facilityInfo);
}
