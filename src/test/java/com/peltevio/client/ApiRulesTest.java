/*
 * Checks three rules of the client's server access against the ApiServer's data. A facilities
 * query delivers stored rows first and then the server's answer. A details request for an id the
 * server lacks hands back the same object unchanged. A one-letter search asks for nothing.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.peltevio.client.Api.ApiClient;
import com.peltevio.client.Api.AsyncOperations.GetFacilitiesTask;
import com.peltevio.client.customservices.SuggestionsAdapter;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;
import data.context.repositories.FacilityRepository;

import entities.GetFacilitiesQueueItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of talking to the server: what is asked, what is kept, and when nothing is asked. */
public class ApiRulesTest extends AppTestBase {

    @Test
    public void facilitiesComeFromTheDatabaseFirstThenOnlyNewOnesFromTheServer() throws Exception {
        startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        FacilityRepository stored = new FacilityRepository();
        // Deleting facility 5 locally makes it new to the database. The first delivery therefore
        // holds only facility 1, and the server's answer adds facility 5 back.
        stored.Delete(stored.GetById(5L));
        List<List<FacilityInfo>> delivered = new ArrayList<List<FacilityInfo>>();
        GetFacilitiesQueueItem item = new GetFacilitiesQueueItem();
        item.Category = Categories.CarWash;
        // south-west and north-east corners around Sparkle Wash (1) and Clean Car Harbour (5)
        item.Lat1 = 60.1665;
        item.Lng1 = 24.940;
        item.Lat2 = 60.1673;
        item.Lng2 = 24.9452;
        // Each delivered list is copied, so later changes to the task's list cannot alter what was
        // recorded.
        item.Callback = facilities -> delivered.add(new ArrayList<FacilityInfo>(facilities));
        // get() waits for the task's result before the assertions run.
        new GetFacilitiesTask(new ApiClient()).execute(item).get();
        // Expects two deliveries: one row from the database, then two rows with the server's
        // answer, with the restored facility second. That facility is stored again under id 5.
        assertEquals(2, delivered.size());
        assertEquals(1, delivered.get(0).size());
        assertEquals(2, delivered.get(1).size());
        assertEquals("Clean Car Harbour", delivered.get(1).get(1).Name);
        assertEquals("Clean Car Harbour", stored.GetById(5L).Name);
    }

    @Test
    public void unknownFacilityLeavesTheStoredDetailsAsTheyAre() throws Exception {
        startMainActivity();
        FacilityInfo unknown = new FacilityInfo();
        unknown.Id = 9999;
        unknown.Name = "Local only";
        FacilityInfo[] loaded = new FacilityInfo[1];
        // The callback is expected to run before the call returns, receive the same object, and
        // leave its name and tags as they were.
        new ApiClient().GetFullFacilityInfoAsync(unknown, facility -> loaded[0] = facility);
        assertSame(unknown, loaded[0]);
        assertEquals("Local only", unknown.Name);
        assertNull(unknown.Tags);
    }

    @Test
    public void oneLetterSearchesNothing() throws Exception {
        startMainActivity();
        SuggestionsAdapter suggestions = (SuggestionsAdapter) PeltevioApplication.getMainActivity()
                .GetSearchViewActionBarItem().getSuggestionsAdapter();
        // A one-letter query gives an empty cursor. An empty search text makes the provider return
        // null rather than a list.
        assertEquals(0, suggestions.runQuery("w").getCount());
        assertNull(PeltevioApplication.getFacilitiesProvider().SearchFacilities(Categories.CarWash, 60.17, 24.94, ""));
    }
}
