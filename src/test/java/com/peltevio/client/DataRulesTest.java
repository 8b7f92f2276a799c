/*
 * Feeds a fixed JSON details answer through DaoMapper into a facility stored in the local
 * database. It merges the answer twice, checking tag linking and categories, and that visits and
 * services are not duplicated. A second test checks that tag search by text stays within one
 * category.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.entities.Visit;
import data.context.entities.VisitService;
import data.context.helpers.DaoMapper;
import data.context.repositories.FacilityRepository;
import data.context.repositories.TagRepository;

import java.util.List;

import org.junit.Test;

/** The rules of the local database: mapping the server's answers, and finding tags. */
public class DataRulesTest extends AppTestBase {
    /**
     * Single quotes keep the JSON readable in Java and are swapped for double quotes before
     * parsing, so no value may contain an apostrophe.
     */
    private static final String DETAILS = "{'Id': 500, 'Name': 'Dock Wash', 'Address': null, 'Phones': null,"
            + " 'Description': 'By the dock', 'Latitude': 60.1, 'Longitude': 24.9, 'Rating': 4.5,"
            + " 'VKCommentsCount': 1, 'FBCommentsCount': 2, 'DisqusCommentsCount': 0, 'TotalCommentsCount': 3,"
            + " 'Tags': [{'Id': 1, 'Name': 'Hand wash', 'CategoryId': 1}, {'Id': 10, 'Name': 'Diesel', 'CategoryId': 4},"
            + " {'Id': 2, 'Name': 'Wax polish', 'CategoryId': 1}],"
            + " 'Visits': [{'Id': 70, 'Date': '/Date(86400000)/', 'UserId': 3,"
            + " 'Services': [{'Id': 80, 'Rating': 4, 'Tag': {'Id': 1, 'Name': 'Hand wash', 'CategoryId': 1}}]}]}";

    @Test
    public void fullDetailsLinkTagsAndStoreVisitsOnceWhenMergedAgain() throws Exception {
        JsonNode details = new ObjectMapper().readTree(DETAILS.replace('\'', '"'));
        FacilityRepository facilities = new FacilityRepository();
        FacilityInfo stored = new FacilityInfo();
        stored.Id = 500;
        stored.Name = "Dock Wash";
        facilities.Insert(stored);

        FacilityInfo facility = facilities.GetById(500L);
        DaoMapper.FillFullFacilityInfoFromJsonNode(facility, details);
        // Categories holds the distinct category ids of the tags, in order of first appearance,
        // joined by ';'. Tags with categories 1, 4, 1 give "1;4". A null Address stays null, and
        // VisitsCount counts the one visit.
        assertEquals("1;4", facility.Categories);
        assertNull(facility.Address);
        assertEquals(1, facility.VisitsCount);

        // Merging again onto a fresh copy must not add a second visit or service. Tags keep the
        // JSON order, so the second tag is the category-4 one.
        facility = facilities.GetById(500L);
        DaoMapper.FillFullFacilityInfoFromJsonNode(facility, details);
        assertEquals(3, facility.GetTagsArray().size());
        assertEquals("Diesel", facility.GetTagsArray().get(1).Name);
        assertEquals(1, facility.Visits.size());
        Visit visit = facility.Visits.iterator().next();
        // The number inside the /Date(...)/ form is taken as milliseconds.
        assertEquals(86400000L, visit.Date.getTime());
        VisitService service = visit.Services.iterator().next();
        assertEquals(1, visit.Services.size());
        assertEquals(4.0, service.Rating, 0);
        // The service's tag is linked by id to the stored tag row.
        assertEquals("Hand wash", new TagRepository().GetById(service.Tag.Id).Name);
    }

    @Test
    public void tagsAreFoundByTextWithinTheCategoryOnly() throws Exception {
        TagRepository tags = new TagRepository();
        // FindByText takes the category id as a string. "wash" matches both tags, but only the one
        // in category 4 comes back. The category-4 tag is not found under category 1.
        tags.Insert(new TagInfo(1, "Hand wash", 1));
        tags.Insert(new TagInfo(12, "Car wash at the station", 4));
        List<TagInfo> found = tags.FindByText("wash", "4");
        assertEquals(1, found.size());
        assertEquals(12, found.get(0).Id);
        assertEquals(0, tags.FindByText("Diesel", "1").size());
    }
}
