/*
 * Searches facilities for one queued request, first in the local database and then on the server
 * when it is reachable. It builds two local lists: facilities inside the map bounds whose name
 * contains the search key, and facilities linked to tags whose text matches it. Server results for
 * each list are merged in without repeating an Id already present. The name list is then ordered
 * by distance from the request's initial position, while a loading icon is shown during the
 * lookups.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.location.Location;
import android.os.AsyncTask;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.customservices.Logger;
import com.j256.ormlite.stmt.QueryBuilder;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.entities.TagRef;
import data.context.repositories.FacilityRepository;
import data.context.repositories.TagRefRepository;
import data.context.repositories.TagRepository;

import entities.SearchFacilitiesQueueItem;

import java.sql.SQLException;
import java.util.List;

import net.hydromatic.linq4j.Enumerable;
import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate2;

import org.json.JSONException;

public class SearchFacilitiesTask extends AsyncTask<SearchFacilitiesQueueItem, Boolean, FacilitySearchResult> {

    ApiClient apiClient;

    public SearchFacilitiesTask(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    protected FacilitySearchResult doInBackground(final SearchFacilitiesQueueItem... params) {

        // Only the first queued item is used; any further arguments are ignored.
        final SearchFacilitiesQueueItem queueItem = params[0];
        FacilitySearchResult result = new FacilitySearchResult();
        List<FacilityInfo> foundFacilitiesByName = null;
        List<FacilityInfo> foundFacilitiesByTag = null;

        PeltevioApplication.ShowLoadingIcon();

        try {
            FacilityRepository facilityRepository = new FacilityRepository();
            TagRepository tagRepository = new TagRepository();
            TagRefRepository tagRefRepository = new TagRefRepository();


            // Maps the category name to its id string, which the Categories column is then matched
            // against as a substring.
            String categoryId = Categories.IdsStrByName().get(queueItem.Category);

            QueryBuilder<FacilityInfo, Long> facilitiesQueryBuilder = facilityRepository.DataContext.queryBuilder();
            // Bounds use strict comparisons, so Lat1 must be below Lat2 and Lng1 below Lng2 for
            // any row to match, and facilities lying exactly on an edge are left out.
            facilitiesQueryBuilder.where().like("Categories", "%" + categoryId + "%").and()
                    .gt("Latitude", queueItem.Lat1).and().lt("Latitude", queueItem.Lat2).and()
                    .gt("Longitude", queueItem.Lng1).and().lt("Longitude", queueItem.Lng2).and()
                    .like("Name", "%" + queueItem.SearchKey + "%");

            foundFacilitiesByName = facilityRepository.GetAllBy(facilitiesQueryBuilder);
            // Matching tag ids are kept because they drive the tag join below and are also sent to
            // the server.
            List<TagInfo> tags = tagRepository.FindByText(queueItem.SearchKey, categoryId);
            List<Long> tagIds = Linq4j.asEnumerable(tags).select(new Function1<TagInfo, Long>() {
                public Long apply(TagInfo tag) {
                    return tag.Id;
                }
            }).toList();

            //Filter all Ids of tags that we found, and pass them as query to get all facilities with this tags
            QueryBuilder<TagInfo, Long> tagQueryBuilder = tagRepository.DataContext.queryBuilder();
            tagQueryBuilder.where().in("Id", tagIds);
            facilitiesQueryBuilder = facilityRepository.DataContext.queryBuilder();
            QueryBuilder<TagRef, Long> tagRefQueryBuilder = tagRefRepository.DataContext.queryBuilder();
            // Chains facility to TagRef to TagInfo so only facilities referenced by one of the
            // found tags come back; distinct keeps a facility linked to several matched tags from
            // appearing twice.
            tagRefQueryBuilder.join(tagQueryBuilder);
            facilitiesQueryBuilder.join(tagRefQueryBuilder);

            foundFacilitiesByTag = facilityRepository.GetAllBy(facilitiesQueryBuilder.distinct());
            if(apiClient.IsServerAvailable()) {
                // Ids of every facility found locally in either list are passed to the server
                // search together with the tag ids.
                Enumerable<Long> currentFacilityIds = Linq4j.asEnumerable(foundFacilitiesByName).union(Linq4j.asEnumerable(foundFacilitiesByTag)).select(new Function1<FacilityInfo, Long>() {
                    public Long apply(FacilityInfo facility) {
                        return facility.Id;
                    }
                });

                FacilitySearchResult serverResult = apiClient.SearchFacilities(queueItem.Category, queueItem.InitialLatitude,
                        queueItem.InitialLongitude, queueItem.SearchKey, tagIds, currentFacilityIds);

                AppendFacilitiesFromServer(serverResult.ResultByName, foundFacilitiesByName);
                AppendFacilitiesFromServer(serverResult.ResultByTag, foundFacilitiesByTag);
            }
        } catch (SQLException e) {
            Logger.LogError(e);
        } catch (JSONException e) {
            Logger.LogError(e);
        }

        // Runs after both caught exception types, so the icon is also hidden when a lookup fails
        // with one of them.
        PeltevioApplication.HideLoadingIcon();

        // Sorts ascending by straight-line distance in metres from the initial position, so a
        // facility 200 m away comes before one 1.5 km away; the tag list keeps its query order.
        List<FacilityInfo> sortedResult = Linq4j.asEnumerable(foundFacilitiesByName).orderBy(new Function1<FacilityInfo, Float>() {
            public Float apply(FacilityInfo facility) {
                float[] distanceResult = new float[1];
                Location.distanceBetween(facility.Latitude, facility.Longitude, queueItem.InitialLatitude, queueItem.InitialLongitude, distanceResult);
                return distanceResult[0];
            }
        }).toList();

        result.ResultByName = sortedResult;
        result.ResultByTag = foundFacilitiesByTag;
        return result;
    }

    /**
     * Adds to foundSaved each server facility whose Id is not already in it, e.g. saved Ids 1 and
     * 2 with server Ids 2 and 3 append only 3. The filter is turned into a list before anything is
     * added, so entries are checked only against the original contents.
     */
    private static void AppendFacilitiesFromServer(List<FacilityInfo> facilitiesForBounds, final List<FacilityInfo> foundSaved) throws SQLException {

        List<FacilityInfo> newFacilities = Linq4j.asEnumerable(facilitiesForBounds).where(new Predicate2<FacilityInfo, Integer>() {
            public boolean apply(FacilityInfo f, Integer i) {
                for (FacilityInfo s : foundSaved) {
                    if (s.Id == f.Id) return false;
                }
                return true;
            }
        }).toList();

        for(FacilityInfo newFac : newFacilities){
            foundSaved.add(newFac);
        }
    }
}
