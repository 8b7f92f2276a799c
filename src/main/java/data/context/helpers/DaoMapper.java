/*
 * Turns JSON nodes from a server response into ORMLite entities and stores any tags it has not
 * seen before. The short and full facility readers share one private tag linker. It finds the tags
 * already linked with a join query, inserts missing TagInfo rows, adds TagRef links and rebuilds
 * the facility's semicolon-separated Categories. The full reader also merges Visits and their
 * Services by Id, so reading the same data again adds no duplicates. The four repositories are
 * static and built once when the class loads, and every SQLException met here is logged rather
 * than thrown.
 */
package data.context.helpers;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.peltevio.client.customservices.DataResourceLocalization;
import com.peltevio.client.customservices.Logger;
import com.j256.ormlite.stmt.QueryBuilder;

import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.entities.TagRef;
import data.context.entities.Visit;
import data.context.entities.VisitService;
import data.context.repositories.FacilityRepository;
import data.context.repositories.TagRefRepository;
import data.context.repositories.TagRepository;
import data.context.repositories.VisitRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;

public class DaoMapper {
    static TagRepository tagRepository;
    static FacilityRepository facilityRepository;
    static TagRefRepository tagRefRepository;
    static VisitRepository visitRepository;
    static{
        // The repositories are built in this order; if one constructor throws, that field and the
        // ones after it stay null and the error is only logged.
        try {
            tagRepository = new TagRepository();
            facilityRepository = new FacilityRepository();
            tagRefRepository = new TagRefRepository();
            visitRepository = new VisitRepository();
        } catch (SQLException e) {
            Logger.LogError(e);
        }
    }

    /**
     * Reads the required CategoryId, Id and Name keys and fills LocalizedName by looking up the
     * translation for Name; nothing is stored.
     */
    public static TagInfo GetTagFromJsonNode(JsonNode obj) {
        TagInfo info = new TagInfo();

        info.CategoryId = obj.get("CategoryId").asInt();
        info.Id = obj.get("Id").asInt();
        info.Name = obj.get("Name").asText();
        info.LocalizedName = DataResourceLocalization.GetTranslationForTag(info.Name);

        return info;
    }
    /**
     * Reads the fields a map marker needs, then links tags, which can insert TagInfo and TagRef
     * rows and replaces Categories when any tags exist. Every key read must be present:
     * JsonNode.get returns null for a missing field, and the next call then throws
     * NullPointerException.
     */
    public static FacilityInfo GetShortFacilityFromJsonNode(JsonNode object){
        FacilityInfo facilityInfo =  new FacilityInfo();
        facilityInfo.Id = object.get("Id").asLong();
        facilityInfo.Name =  object.get("Name").asText();
        // A JSON null Address becomes a Java null rather than the text "null" that asText would
        // give.
        facilityInfo.Address = !object.get("Address").isNull() ? object.get("Address").asText() : null;
        facilityInfo.Latitude =  object.get("Latitude").asDouble();
        facilityInfo.Longitude = object.get("Longitude").asDouble();
        FillTagsFromJsonNode(facilityInfo, object);

        return facilityInfo;
    }
    /**
     * Unlike the short reader, Categories comes straight from the CategoriesList text and no tags
     * are linked, so this reader touches no database.
     */
    public static FacilityInfo GetFacilityFromJsonNode(JsonNode object){
        FacilityInfo facilityInfo =  new FacilityInfo();
        facilityInfo.Id = object.get("Id").asLong();
        facilityInfo.Name =  object.get("Name").asText();
        facilityInfo.Rating = object.get("Rating").asDouble();
        facilityInfo.VisitsCount = object.get("VisitsCount").asInt();
        facilityInfo.Address = !object.get("Address").isNull() ? object.get("Address").asText() : null;
        facilityInfo.Phones = !object.get("Phones").isNull() ? object.get("Phones").asText() : null;
        facilityInfo.Description = !object.get("Description").isNull() ? object.get("Description").asText(): null;
        facilityInfo.Latitude =  object.get("Latitude").asDouble();
        facilityInfo.Longitude = object.get("Longitude").asDouble();
        facilityInfo.Categories = object.get("CategoriesList").asText();

        return facilityInfo;
    }
    /**
     * Updates the given entity in place: scalar fields are overwritten, tags are linked and visits
     * are merged.
     */
    public static void FillFullFacilityInfoFromJsonNode(FacilityInfo facilityInfo, JsonNode object)  {
        facilityInfo.Id = object.get("Id").asLong();
        facilityInfo.Name =  object.get("Name").asText();
        facilityInfo.Address = !object.get("Address").isNull() ? object.get("Address").asText() : null;
        facilityInfo.Phones = !object.get("Phones").isNull() ? object.get("Phones").asText() : null;
        facilityInfo.Description = !object.get("Description").isNull() ? object.get("Description").asText(): null;
        facilityInfo.Latitude =  object.get("Latitude").asDouble();
        facilityInfo.Longitude = object.get("Longitude").asDouble();
        facilityInfo.Rating = object.get("Rating").asDouble();
        facilityInfo.VKCommentsCount =  object.get("VKCommentsCount").asInt();
        facilityInfo.FBCommentsCount = object.get("FBCommentsCount").asInt();
        facilityInfo.DisqusCommentsCount = object.get("DisqusCommentsCount").asInt();
        facilityInfo.TotalCommentsCount = object.get("TotalCommentsCount").asInt();
        FillTagsFromJsonNode(facilityInfo, object);

        try {
            JsonNode visitsArray = object.get("Visits");
            int visitsCount = visitsArray.size();
            if (visitsCount > 0){
                if(facilityInfo.Visits == null){
                    // A foreign collection must be assigned before items can be added; one that is
                    // already loaded is kept so stored visits can be matched.
                    facilityRepository.DataContext.assignEmptyForeignCollection(facilityInfo, "Visits");
                }
                // Only a non-empty array replaces the count: three visits give 3, even if some
                // were stored before, while an empty array keeps the old value.
                facilityInfo.VisitsCount = visitsCount;
                for (int i = 0; i < visitsCount; i++) {
                    final JsonNode visitObject =  visitsArray.get(i);
                    long id =  visitObject.get("Id").asLong();
                    Visit visit = null;
                    // A linear search by Id; a visit that is already present is left as it is, so
                    // changes to its date or services are not applied.
                    for (Visit v : facilityInfo.Visits){
                        if (v.Id == id)
                            visit =  v;
                    }
                    if(visit == null){
                        Visit newVisit = new Visit();
                        newVisit.Id = id;
                        newVisit.Date = GetDateFromJsonNode(visitObject.get("Date").asText());
                        newVisit.UserId = visitObject.get("UserId").asInt();

                        JsonNode servicesArray = visitObject.get("Services");
                        int servicesCount = servicesArray.size();
                        // Services are built only for visits that are new to this entity.
                        if (servicesCount > 0 ){
                            if(newVisit.Services == null){
                                visitRepository.DataContext.assignEmptyForeignCollection(newVisit, "Services");
                            }
                            for (int j = 0; j < servicesCount; j++) {
                                JsonNode visitServiceObject =  servicesArray.get(j);
                                long serviceId = visitServiceObject.get("Id").asLong();
                                VisitService service = null;
                                // The collection starts empty, so this only catches the same
                                // service Id appearing twice in one visit's Services array.
                                for (VisitService visitService :newVisit.Services){
                                    if (visitService.Id == serviceId)
                                        service = visitService;
                                }
                                if (service == null){
                                    VisitService newService = new VisitService();
                                    JsonNode tagObject = visitServiceObject.get("Tag");
                                    TagInfo tag = GetTagFromJsonNode(tagObject);
                                    newService.Id = serviceId;
                                    // A stored tag with the same Id is reused; otherwise the tag
                                    // parsed from JSON is inserted first and then referenced.
                                    newService.Tag = tagRepository.GetById(tag.Id);
                                    if(newService.Tag == null){
                                        tagRepository.Insert(tag);
                                        newService.Tag = tag;
                                    }
                                    newService.Rating = visitServiceObject.get("Rating").asDouble();
                                    newVisit.Services.add(newService);
                                }

                            }
                        }
                        // The visit is added only after its services are attached.
                        facilityInfo.Visits.add(newVisit);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.LogError(e);
        }
    }

    /**
     * Links the facility to each tag in "Tags" that it is not linked to yet, inserting missing
     * TagInfo rows. Categories is then rebuilt from all the tags in "Tags".
     */
    private static void FillTagsFromJsonNode(FacilityInfo facilityInfo, JsonNode object) {
        // Tags must be an array: if the key is missing, tags is null and size() throws a
        // NullPointerException, which the SQLException catch does not handle.
        JsonNode tags = object.get("Tags");
        try {

            List<Integer> categoryIds = new ArrayList<>();
            if(facilityInfo.Tags == null){
                facilityRepository.DataContext.assignEmptyForeignCollection(facilityInfo, "Tags");
            }
            final int tagsCount = tags.size();
            if (tagsCount > 0){
                // findValues collects every Id field under Tags at any depth, and these ids feed
                // the IN clause below.
                List<Long> tagIds = Linq4j.asEnumerable(tags.findValues("Id")).select(new Function1<JsonNode, Long>() {
                    public Long apply(JsonNode node) {
                        return node.asLong();
                    }
                }).toList();
                // Selects the TagInfo rows joined to TagRef rows that link them to this facility,
                // which gives the tags already linked among those in the JSON.
                QueryBuilder<TagRef, Long> tagsRefQueryBuilder =   tagRefRepository.DataContext.queryBuilder();
                tagsRefQueryBuilder.where().in("Tag_Id", tagIds).and().eq("Facility_id", facilityInfo.Id);
                QueryBuilder<TagInfo, Long> tagsQueryBuilder =  tagRepository.DataContext.queryBuilder();
                tagsQueryBuilder.join(tagsRefQueryBuilder);

                List<TagInfo> tagInfos =  tagRepository.GetAllBy(tagsQueryBuilder);
                // A JSON tag whose Id is in this list gets no new TagRef.
                List<Long> tagRefs =  Linq4j.asEnumerable(tagInfos).select(new Function1<TagInfo, Long>() {
                    public Long apply(TagInfo tag) {
                        return tag.Id;
                    }
                }).toList();

                for (int tId = 0; tId < tagsCount; tId++) {
                    final JsonNode jsonNode = tags.get(tId);
                    long tagId = jsonNode.get("Id").asInt();
                    int categoryId =  jsonNode.get("CategoryId").asInt();
                    // Each category id is kept once, in first-seen order: tags with categories 3,
                    // 5 and 3 give [3, 5] and later the text "3;5".
                    if (!categoryIds.contains(categoryId))
                        categoryIds.add(categoryId);
                    if (!tagRefs.contains(tagId)){
                        TagInfo tagInfo = tagRepository.GetById(tagId);
                        if (tagInfo == null){
                            tagInfo = GetTagFromJsonNode(jsonNode);
                            tagRepository.Insert(tagInfo);
                        }
                        TagRef tagRef = new TagRef();
                        tagRef.Tag = tagInfo;
                        tagRef.Facility = facilityInfo;
                        // Adding to the ORMLite foreign collection writes the TagRef row through
                        // its DAO.
                        facilityInfo.Tags.add(tagRef);
                    }

                }
                // With no tags at all, Categories is left untouched.
                facilityInfo.Categories = TextUtils.join(";", categoryIds);
            }
        } catch (SQLException e) {
            Logger.LogError(e);
        }
    }
    /**
     * Parses the "/Date(ms)/" form by stripping the wrapper and reading the rest as epoch
     * milliseconds; "/Date(86400000)/" gives one day after the Unix epoch. Any other leftover text
     * makes Long.valueOf throw NumberFormatException, which no caller here catches.
     */
    private static Date GetDateFromJsonNode(String date){
        Calendar calendar = Calendar.getInstance();
        String timeInMillisText = date.replace("/Date(", "").replace(")/", "");
        Long timeInMillis = Long.valueOf(timeInMillisText);
        calendar.setTimeInMillis(timeInMillis);

        return calendar.getTime();
    }
}
