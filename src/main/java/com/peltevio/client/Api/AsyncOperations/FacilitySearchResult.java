/*
 * A plain holder with two public FacilityInfo lists and no behaviour.
 */
package com.peltevio.client.Api.AsyncOperations;

import data.context.entities.FacilityInfo;

import java.util.List;

public class FacilitySearchResult {
    public List<FacilityInfo> ResultByName;
    public List<FacilityInfo> ResultByTag;
}
