/*
 * Loads the facilities of one category inside a latitude/longitude rectangle, first from the local
 * database and then from the server. The local rows go to the queue item's callback at once. If
 * the server answers, facilities it returns that are not already local are saved and appended to
 * that same list, and the callback is called again with it. A callback can therefore see one list
 * object twice, grown the second time. The loading icon is shown at the start and hidden after
 * success and after SQL or JSON errors.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.customservices.Logger;
import com.j256.ormlite.stmt.QueryBuilder;

import data.context.Repository;
import data.context.entities.Categories;
import data.context.entities.FacilityInfo;

import entities.GetFacilitiesQueueItem;

import java.sql.SQLException;
import java.util.List;

import net.hydromatic.linq4j.Enumerable;
import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate2;

import org.json.JSONException;

public class GetFacilitiesTask extends AsyncTask<GetFacilitiesQueueItem, Boolean, Void> {
    ApiClient apiClient;

    public GetFacilitiesTask(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    protected Void doInBackground(GetFacilitiesQueueItem... params) {
        PeltevioApplication.ShowLoadingIcon();
        List<FacilityInfo> fromDB = null;
        try {
            Repository<FacilityInfo, Long> facilityRepository = new Repository<FacilityInfo, Long>(FacilityInfo.class);
            GetFacilitiesQueueItem getFacilitiesQueueItem = params[0];
            // The category name is turned into its id string, which the query then matches as a
            // substring anywhere in the Categories column.
            String categoryId = Categories.IdsStrByName().get(params[0].Category);
            QueryBuilder<FacilityInfo, Long> queryBuilder = facilityRepository.DataContext.queryBuilder();
            // Bounds are strict and ordered: a row matches only when Lat1 < Latitude < Lat2 and
            // Lng1 < Longitude < Lng2, so with Lat1 48.80 and Lat2 48.90 a point at 48.85 passes
            // and one at 48.80 does not.
            queryBuilder.where().like("Categories", "%" + categoryId + "%").and().gt("Latitude", getFacilitiesQueueItem.Lat1).and().lt("Latitude", getFacilitiesQueueItem.Lat2)
                    .and().gt("Longitude", getFacilitiesQueueItem.Lng1).and().lt("Longitude", getFacilitiesQueueItem.Lng2);
            fromDB = facilityRepository.GetAllBy(queryBuilder);
            getFacilitiesQueueItem.Callback.FillFacilities(fromDB);

            if (apiClient.IsServerAvailable()) {
                try {
                    // The ids already held locally are passed along so the server can leave those
                    // facilities out.
                    Enumerable<Long> exceptIds = Linq4j.asEnumerable(fromDB).select(new Function1<FacilityInfo, Long>() {
                        @Override
                        public Long apply(FacilityInfo facilityInfo) {
                            return facilityInfo.Id;
                        }
                    });
                    List<FacilityInfo> facilitiesForBounds = Linq4j.asEnumerable(apiClient.GetFacilitiesForBounds(getFacilitiesQueueItem.Category, getFacilitiesQueueItem.Lat1, getFacilitiesQueueItem.Lng1, getFacilitiesQueueItem.Lat2, getFacilitiesQueueItem.Lng2, exceptIds)).toList();
                    SaveFacilitiesFromServer(facilitiesForBounds, fromDB, facilityRepository);

                    getFacilitiesQueueItem.Callback.FillFacilities(fromDB);
                } catch (JSONException e) {
                    Logger.LogError(e);
                }
            }
        } catch (SQLException e) {
            Logger.LogError(e);
        }
        PeltevioApplication.HideLoadingIcon();
        return null;
    }

    private static void SaveFacilitiesFromServer(List<FacilityInfo> facilitiesForBounds, final List<FacilityInfo> facilitiesFromDB, Repository<FacilityInfo, Long> facilityRepository) throws SQLException {
        // A null server answer leaves both the database and the list unchanged.
        if (facilitiesForBounds != null) {
            List<FacilityInfo> newFacilities = Linq4j
                    .asEnumerable(facilitiesForBounds)
                    .where(new Predicate2<FacilityInfo, Integer>() {
                        @Override
                        public boolean apply(FacilityInfo serverFacility, Integer index) {
                            // Drops any server facility whose Id equals one in the local list, so
                            // facilities the server still sends are neither saved nor listed a
                            // second time.
                            for (final FacilityInfo facilityInfo : facilitiesFromDB) {
                                if (facilityInfo.Id == serverFacility.Id)
                                    return false;
                            }
                            return true;
                        }
                    })
                    .toList();

            facilityRepository.SaveAll(newFacilities);
            // Appending changes the list the callback already received in the first call.
            facilitiesFromDB.addAll(newFacilities);
        }
    }
}
