/*
 * Delivers a facility's details to a FacilityLoadCallback, preferring the server's copy. When the
 * server is reachable, the ApiClient is asked for full details. The wrapping callback first copies
 * the fetched fields into the stored row and then passes the fetched object on. Otherwise the
 * facility given to execute is passed on unchanged, from the worker thread, and JSON errors are
 * only logged.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.Api.Callbacks.FacilityLoadCallback;
import com.peltevio.client.customservices.Logger;

import data.context.Repository;
import data.context.entities.FacilityInfo;

import java.sql.SQLException;

import org.json.JSONException;

public class GetFacilityFullDetailsTask extends AsyncTask<FacilityInfo, Boolean, Void> {

    FacilityLoadCallback callback;
    ApiClient apiClient;
    public GetFacilityFullDetailsTask(ApiClient apiClient, FacilityLoadCallback callback) {
        this.callback = callback;
        this.apiClient = apiClient;
    }

    @Override
    protected Void doInBackground(FacilityInfo... params) {
        try {
            final FacilityInfo facilityInfo = params[0];
            if (apiClient.IsServerAvailable()) {
                apiClient.GetFullFacilityInfoAsync(facilityInfo, new FacilityLoadCallback() {
                    @Override
                    public void OnFacilityLoadCallback(FacilityInfo updatedFacilityInfo) {
                        // The local row is updated before the caller is told, so anything the
                        // caller reads from the database afterwards sees the new values.
                        UpdateFacilityInfoFromServer(updatedFacilityInfo);
                        callback.OnFacilityLoadCallback(updatedFacilityInfo);

                    }
                });
            } else
                callback.OnFacilityLoadCallback(facilityInfo);
        } catch (JSONException e) {
            Logger.LogError(e);
        }
        return null;

    }

    private void UpdateFacilityInfoFromServer(FacilityInfo updatedFacilityInfo) {
        try {
            Repository<FacilityInfo, Long> facilityRepository = new Repository<FacilityInfo, Long>(FacilityInfo.class);
            // Only the fields below are overwritten; coordinates and any other fields keep their
            // stored values.
            FacilityInfo f = facilityRepository.GetById(updatedFacilityInfo.Id);
            f.Address = updatedFacilityInfo.Address;
            f.Description = updatedFacilityInfo.Description;
            f.Name = updatedFacilityInfo.Name;
            f.Tags = updatedFacilityInfo.Tags;
            f.Categories = updatedFacilityInfo.Categories;
            f.Rating = updatedFacilityInfo.Rating;
            f.DisqusCommentsCount = updatedFacilityInfo.DisqusCommentsCount;
            f.FBCommentsCount = updatedFacilityInfo.FBCommentsCount;
            f.TotalCommentsCount = updatedFacilityInfo.TotalCommentsCount;
            f.Phones = updatedFacilityInfo.Phones;
            f.Visits = updatedFacilityInfo.Visits;
            // VisitsCount is derived from the list, so Visits must be non-null.
            f.VisitsCount = updatedFacilityInfo.Visits.size();
            facilityRepository.Update(f);
        } catch (SQLException e) {
            Logger.LogError(e);
        }

    }
}
