/*
 * Fetches the device's location from the API by its IP address on a background thread; a
 * JSONException is logged and the task yields null instead.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.location.Location;
import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.customservices.Logger;

import org.json.JSONException;

public class GetLocationByIpTask extends AsyncTask<Void, Void, Location> {

    private ApiClient apiClient;

    public GetLocationByIpTask(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    protected Location doInBackground(Void... params) {
        try {
            return apiClient.GetMyLocationByIp();
        } catch (JSONException e) {
            Logger.LogError(e);
        }

        // Reached only after a JSONException; other exceptions from the call are not caught here.
        return  null;
    }
}
