/*
 * Handler called with the facility to navigate to after a suggestion click.
 */
package com.peltevio.client.MapsApi;

import data.context.entities.FacilityInfo;

public interface SuggestionClickHandler {

    void NavigateToFacility(FacilityInfo facilityInfo);
}
