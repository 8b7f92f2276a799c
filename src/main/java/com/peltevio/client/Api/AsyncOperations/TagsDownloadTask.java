/*
 * Fills the local tag table from the server on a background thread, but only when the server is
 * reachable and the table is empty, then notifies the callback.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.customservices.Logger;

import data.context.Repository;
import data.context.entities.TagInfo;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class TagsDownloadTask extends AsyncTask<Void, Boolean, Boolean> {

    private ApiClient apiClient;
    private TagsDownloadedCallback callback;

    public TagsDownloadTask(ApiClient apiClient, TagsDownloadedCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            if(apiClient.IsServerAvailable()){
                Repository<TagInfo, Long> tagRepository = new Repository<>(TagInfo.class);
                try{
                    // Tags are downloaded only while the table holds no rows; existing tags are
                    // never refreshed here.
                    boolean tagContainsData = !tagRepository.GetAll().isEmpty();
                    if(!tagContainsData){
                        try {
                            List<TagInfo> tagInfos = apiClient.GetAllTags();
                            tagRepository.SaveAll(tagInfos);
                        } catch (SQLException e) {
                            Logger.LogError(e);
                        } catch (JSONException e) {
                            Logger.LogError(e);
                        }
                    }
                }
                catch (SQLException ex) {
                    Logger.LogError(ex);
                }
            }

            // The callback fires whether or not a download happened, and it runs on the background
            // thread rather than the UI thread.
            if(this.callback != null)
            {
                this.callback.TagsDownloaded();
            }
        } catch (SQLException e) {
            Logger.LogError(e);
        } catch (Exception e) {
            Logger.LogError(e);
        }

        // Always returns null, so the Boolean result carries no success flag.
        return null;
    }
}
