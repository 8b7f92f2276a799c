/*
 * Receives the boolean outcome of a facility creation request.
 */
package com.peltevio.client.Api.AsyncOperations;

public interface FacilityAddResult {
    void OnFacilityAdded(boolean result);
}
