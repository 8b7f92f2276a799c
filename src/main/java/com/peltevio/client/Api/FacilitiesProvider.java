/*
 * Gives the UI one entry point for facility data, creating task objects that run requests through
 * a single shared ApiClient, so all of them share its LastConnectSuccessful flag. Bounds requests
 * go through a blocking queue drained by a background thread that StartEndlessQueueChecker starts:
 * it runs one GetFacilitiesTask at a time and waits for each to finish. Newer bounds requests
 * discard pending ones, so only the latest viewport is fetched. StopEndlessQueueChecker ends that
 * thread by queueing an exit item. Other operations start their task at once and report through
 * callbacks or a returned task.
 */
package com.peltevio.client.Api;

import android.location.Location;
import android.net.ConnectivityManager;

import com.peltevio.client.Api.AsyncOperations.CreateFacilityTask;
import com.peltevio.client.Api.AsyncOperations.FacilityAddResult;
import com.peltevio.client.Api.AsyncOperations.GetFacilitiesTask;
import com.peltevio.client.Api.AsyncOperations.GetFacilityFullDetailsTask;
import com.peltevio.client.Api.AsyncOperations.GetLocationByIpTask;
import com.peltevio.client.Api.AsyncOperations.SearchFacilitiesTask;
import com.peltevio.client.Api.AsyncOperations.TagsDownloadTask;
import com.peltevio.client.Api.AsyncOperations.TagsDownloadedCallback;
import com.peltevio.client.Api.Callbacks.FacilitiesListCallback;
import com.peltevio.client.Api.Callbacks.FacilityLoadCallback;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.customservices.Logger;

import data.context.Repository;
import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;

import entities.GetFacilitiesQueueItem;
import entities.QueueItem;
import entities.SearchFacilitiesQueueItem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

import org.h2.util.StringUtils;
import org.json.JSONException;

public class FacilitiesProvider {
    private ApiClient apiClient;
    private final ConnectivityManager connectivityManager = (ConnectivityManager) PeltevioApplication.getAppContext().getSystemService(PeltevioApplication.CONNECTIVITY_SERVICE);

    /**
     * Holds at most one pending GetFacilitiesQueueItem, plus any exit item, because
     * GetFacilitiesForBounds prunes older bounds before adding.
     */
    private LinkedBlockingQueue<QueueItem> getBoundsQueue;
    public FacilitiesProvider(){
        apiClient=new ApiClient();
        getBoundsQueue=new LinkedBlockingQueue<QueueItem>();
    }

    /**
     * Each call starts another consumer thread; queued bounds are only processed after this has
     * been called.
     */
    public void StartEndlessQueueChecker(){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true){
                        // take blocks until an item is available, so the thread idles without
                        // polling.
                        QueueItem getFacilitiesQueueItem=getBoundsQueue.take();

                        if(getFacilitiesQueueItem.ShouldExit){
                            return;
                        }

                        try {
                            GetFacilitiesTask task=new GetFacilitiesTask(apiClient);
                            // The cast relies on GetFacilitiesForBounds being the only producer of
                            // non-exit items.
                            task.execute((GetFacilitiesQueueItem) getFacilitiesQueueItem);
                            // Waiting on get serializes requests; meanwhile newer bounds replace
                            // pending ones, and an ExecutionException is logged without stopping
                            // the loop.
                            task.get();
                        } catch (ExecutionException e) {
                            Logger.LogError(e);
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.LogError(e);
                }
            }
        });
        thread.start();

    }

    public void StopEndlessQueueChecker(){
        // The exit item joins the tail, so any pending bounds item ahead of it is still fetched
        // before the thread returns.
        getBoundsQueue.add(new QueueItem(true));
    }

    public void GetFacilitiesForBounds(String category, double lat1, double lng1, double lat2, double lng2, FacilitiesListCallback callback) {
        GetFacilitiesQueueItem queueItem=new GetFacilitiesQueueItem();
        queueItem.Category=category;
        queueItem.Callback=callback;
        queueItem.Lat1=lat1;
        queueItem.Lat2=lat2;
        queueItem.Lng1=lng1;
        queueItem.Lng2=lng2;

        if(getBoundsQueue.size()>0){
            // Older bounds are dropped, but an exit item queued by StopEndlessQueueChecker stays.
            for(QueueItem item : getBoundsQueue){
                if(!item.ShouldExit){
                    // LinkedBlockingQueue's iterator is weakly consistent, so removing while
                    // iterating does not throw, and removing an item the consumer has just taken
                    // does nothing.
                    getBoundsQueue.remove(item);
                }
            }
        }
        getBoundsQueue.add(queueItem);
    }

    /**
     * Holds only the most recently started search task; each call overwrites it.
     */
    SearchFacilitiesTask task;
    /**
     * Returns null without starting a task for a null or empty key; otherwise it returns the
     * running task so the caller can wait on or cancel it.
     */
    public SearchFacilitiesTask SearchFacilities(String category, double latitude, double longitude, String searchKey) throws SQLException, IOException, JSONException, ExecutionException, InterruptedException {
        double preSearchParametersKoef=0.2d;
        if(StringUtils.isNullOrEmpty(searchKey)){
            return null;
        }

        SearchFacilitiesQueueItem queueItem=new SearchFacilitiesQueueItem();
        queueItem.Category=category;
        // The pre-search box spans 0.2 degrees each way, e.g. latitude 50.0 and longitude 30.0
        // give 49.8 to 50.2 and 29.8 to 30.2.
        queueItem.Lat1=latitude-preSearchParametersKoef;
        queueItem.Lat2=latitude+preSearchParametersKoef;
        queueItem.Lng1=longitude-preSearchParametersKoef;
        queueItem.Lng2=longitude+preSearchParametersKoef;
        queueItem.InitialLatitude=latitude;
        queueItem.InitialLongitude=longitude;
        queueItem.SearchKey=searchKey;

        task=new SearchFacilitiesTask(apiClient);
        task.execute(queueItem);
        return task;
    }

    /**
     * Returns the locally stored facility immediately, and null with no request when the
     * repository lacks the id; the server details arrive later through the callback.
     */
    public FacilityInfo GetFullFacilityInfoIncludingServer(long facilityId, FacilityLoadCallback callback) throws SQLException {
        Repository<FacilityInfo, Long> facilityRepository=new Repository<FacilityInfo, Long>(FacilityInfo.class);
        FacilityInfo facilityInfo=facilityRepository.GetById(facilityId);
        if(facilityInfo==null){
            return null;
        }

        GetFacilityFullDetailsTask task=new GetFacilityFullDetailsTask(apiClient, callback);
        task.execute(facilityInfo);
        return facilityInfo;
    }

    public Location GetMyLocationByIp() throws IOException, JSONException, ExecutionException, InterruptedException {
        GetLocationByIpTask getLocationByIpTask=new GetLocationByIpTask(apiClient);
        getLocationByIpTask.execute();
        // Blocks the calling thread until the location task finishes.
        return getLocationByIpTask.get();
    }

    public void CheckAndDownloadAllTags(TagsDownloadedCallback callback) throws ExecutionException, InterruptedException {
        TagsDownloadTask task=new TagsDownloadTask(apiClient, callback);
        task.execute();
    }

    public void CreateNewFacility(
            String name,
            String description,
            String address,
            String phones,
            List<TagInfo> tagInfos,
            double lat,
            double lng,
            FacilityAddResult callback){
        CreateFacilityTask createFacilityTask =new CreateFacilityTask(callback, apiClient);
        // The values are passed positionally, so the task must read them in this order: name,
        // description, address, phones, tags, lat, lng, with lat and lng boxed as Double.
        createFacilityTask.execute(name, description, address, phones, tagInfos, lat, lng);
    }
}
