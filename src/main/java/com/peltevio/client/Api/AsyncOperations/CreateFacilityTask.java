/*
 * Sends a new facility to the server on a background thread and reports the boolean outcome to a
 * FacilityAddResult. The caller passes seven positional arguments to execute, and the listener is
 * called from the worker thread, not the UI thread.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;

import data.context.entities.TagInfo;

import java.util.List;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;

public class CreateFacilityTask extends AsyncTask<Object, Void, Void> {

    private FacilityAddResult facilityAddResult;
    private ApiClient apiClient;
    public CreateFacilityTask(FacilityAddResult facilityAddResult, ApiClient apiClient){
        this.facilityAddResult = facilityAddResult;
        this.apiClient = apiClient;
    }
    @Override
    protected Void doInBackground(Object... params) {
        // Order is fixed: name, description, address, phones, tag list, latitude, longitude; a
        // value of the wrong type in any slot throws ClassCastException.
        String name = (String)params[0];
        String description = (String)params[1];
        String address = (String)params[2];
        String phones = (String)params[3];
        // Only the tag ids are sent, in the order of the given list.
        List<Long> tags = Linq4j.asEnumerable((List<TagInfo>) params[4]).select(new Function1<TagInfo, Long>() {
            @Override
            public Long apply(TagInfo tagInfo) {
                return tagInfo.Id;
            }
        }).toList();
        // The coordinates must arrive as boxed Double values; a Float fails the cast.
        double latitude = (double)params[5];
        double longitude = (double)params[6];

        boolean result = apiClient.CreateNewFacility(name, description, address, phones, tags, latitude, longitude);
        facilityAddResult.OnFacilityAdded(result);
        return null;
    }
}
