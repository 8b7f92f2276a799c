/*
 * Stand-in for the app's API server (MobileApi/...) and for the reverse geocoder
 * (maps/api/geocode/json), which can't be had here. It serves both over HTTP on 127.0.0.1:80 from
 * stubs/apiserver/data.json, computes every answer from that data and from what the app sends, and
 * keeps what the app posts (new facilities, crash reports) in memory for later answers. The app's
 * hosts reach it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final double NEAR_KM = 2;
    private static ApiServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode data;
    private final List<Map<String, String>> errorReports = new ArrayList<Map<String, String>>();

    /** Starts the server once for this JVM and returns it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null)
            running = new ApiServer(new File("stubs/apiserver/data.json"));
        return running;
    }

    private ApiServer(File dataFile) throws IOException {
        data = (ObjectNode) mapper.readTree(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, mapper.createObjectNode().put("Status", "ERROR").put("Message", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The crash reports posted to SubmitAndroidError, each as its form fields. */
    public synchronized List<Map<String, String>> getErrorReports() {
        return new ArrayList<Map<String, String>>(errorReports);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (path) {
            case "/MobileApi/GetServerState":
                reply(exchange, 200, mapper.createObjectNode().put("Status", "OK"));
                break;
            case "/MobileApi/GetAllTags":
                reply(exchange, 200, result(data.get("tags")));
                break;
            case "/MobileApi/GetMobileRequestLocation":
                reply(exchange, 200, requestLocation(exchange.getRemoteAddress().getAddress().getHostAddress()));
                break;
            case "/MobileApi/GetFacilities":
                reply(exchange, 200, result(getFacilities(mapper.readTree(body))));
                break;
            case "/MobileApi/SearchFacilities":
                reply(exchange, 200, searchFacilities(mapper.readTree(body)));
                break;
            case "/MobileApi/GetFacilityInfo":
                reply(exchange, 200, facilityInfo(mapper.readTree(body).path("facilityId").asLong()));
                break;
            case "/MobileApi/CreateNewFacility":
                reply(exchange, 200, createFacility(mapper.readTree(body)));
                break;
            case "/MobileApi/SubmitAndroidError":
                errorReports.add(formFields(body));
                reply(exchange, 200, mapper.createObjectNode().put("Status", "OK"));
                break;
            case "/maps/api/geocode/json":
                reply(exchange, 200, geocode(formFields(exchange.getRequestURI().getRawQuery())));
                break;
            default:
                reply(exchange, 404, mapper.createObjectNode().put("Status", "NOT_FOUND"));
        }
    }

    private ObjectNode requestLocation(String callerAddress) {
        JsonNode location = data.get("callerLocations").get(callerAddress);
        if (location == null)
            return mapper.createObjectNode().put("Status", "UNKNOWN_ADDRESS");
        return mapper.createObjectNode().put("Status", "OK")
                .put("Latitude", location.get("Latitude").asDouble())
                .put("Longitude", location.get("Longitude").asDouble());
    }

    private ArrayNode getFacilities(JsonNode request) {
        double[] bounds = Arrays.stream(request.path("bounds").asText().split(",")).mapToDouble(Double::parseDouble).toArray();
        int category = data.get("categories").path(request.path("category").asText()).asInt(-1);
        List<Long> except = ids(request.path("exceptIds").asText());
        ArrayNode result = mapper.createArrayNode();
        for (JsonNode facility : data.get("facilities")) {
            double lat = facility.get("Latitude").asDouble(), lng = facility.get("Longitude").asDouble();
            if (categoriesOf(facility).contains(category) && !except.contains(facility.get("Id").asLong())
                    && lat >= bounds[0] && lat <= bounds[2] && lng >= bounds[1] && lng <= bounds[3]) {
                ObjectNode item = copy(facility, "Id", "Name", "Rating", "Address", "Phones", "Description", "Latitude", "Longitude");
                item.put("VisitsCount", facility.get("Visits").size());
                StringBuilder categories = new StringBuilder();
                for (int id : categoriesOf(facility))
                    categories.append(categories.length() > 0 ? ";" : "").append(id);
                item.put("CategoriesList", categories.toString());
                result.add(item);
            }
        }
        return result;
    }

    private ObjectNode searchFacilities(JsonNode request) {
        String[] origin = request.path("coordinates").asText().split(",");
        final double lat = Double.parseDouble(origin[0]), lng = Double.parseDouble(origin[1]);
        int category = data.get("categories").path(request.path("category").asText()).asInt(-1);
        String key = request.path("searchKey").asText().toLowerCase();
        List<Long> except = ids(request.path("exceptIds").asText());
        List<Long> tagIds = ids(request.path("searchTagIds").asText());
        List<JsonNode> byName = new ArrayList<JsonNode>(), byTags = new ArrayList<JsonNode>();
        for (JsonNode facility : data.get("facilities")) {
            if (except.contains(facility.get("Id").asLong()))
                continue;
            if (categoriesOf(facility).contains(category) && facility.get("Name").asText().toLowerCase().contains(key))
                byName.add(facility);
            for (JsonNode tag : tagsOf(facility)) {
                if (tagIds.contains(tag.get("Id").asLong())
                        || tag.get("CategoryId").asInt() == category && tag.get("Name").asText().toLowerCase().contains(key)) {
                    byTags.add(facility);
                    break;
                }
            }
        }
        Comparator<JsonNode> nearest = Comparator.comparingDouble(f -> km(lat, lng, f));
        byName.sort(nearest);
        byTags.sort(nearest);
        ObjectNode response = mapper.createObjectNode();
        response.set("Result", shortFacilities(byName));
        response.set("ResultByTags", shortFacilities(byTags));
        return response;
    }

    private ArrayNode shortFacilities(List<JsonNode> facilities) {
        ArrayNode result = mapper.createArrayNode();
        for (JsonNode facility : facilities)
            result.add(copy(facility, "Id", "Name", "Address", "Latitude", "Longitude").set("Tags", tagArray(facility)));
        return result;
    }

    private ObjectNode facilityInfo(long id) {
        JsonNode facility = facility(id);
        if (facility == null)
            return mapper.createObjectNode().put("Status", "NOT_FOUND");
        ObjectNode info = copy(facility, "Id", "Name", "Address", "Phones", "Description", "Latitude", "Longitude", "Rating");
        int total = 0;
        for (String count : new String[] {"VKCommentsCount", "FBCommentsCount", "DisqusCommentsCount"}) {
            info.put(count, facility.path(count).asInt());
            total += facility.path(count).asInt();
        }
        info.put("TotalCommentsCount", total);
        info.set("Tags", tagArray(facility));
        ArrayNode visits = info.putArray("Visits");
        for (JsonNode visit : facility.get("Visits")) {
            ObjectNode item = visits.addObject().put("Id", visit.get("Id").asLong())
                    .put("Date", "/Date(" + visit.get("Date").asLong() + ")/").put("UserId", visit.get("UserId").asLong());
            ArrayNode services = item.putArray("Services");
            for (JsonNode service : visit.get("Services"))
                services.addObject().put("Id", service.get("Id").asLong()).put("Rating", service.get("Rating").asDouble())
                        .set("Tag", tag(service.get("TagId").asLong()));
        }
        ObjectNode response = mapper.createObjectNode().put("Status", "OK");
        response.set("Result", info);
        return response;
    }

    private ObjectNode createFacility(JsonNode request) {
        List<Long> tagIds = ids(request.path("resultTags").asText());
        boolean known = !tagIds.isEmpty();
        for (long tagId : tagIds)
            known &= tag(tagId) != null;
        if (request.path("name").asText().isEmpty() || request.path("address").asText().isEmpty() || !known)
            return mapper.createObjectNode().put("Status", "INVALID");
        long id = 0;
        for (JsonNode facility : data.get("facilities"))
            id = Math.max(id, facility.get("Id").asLong());
        ObjectNode facility = ((ArrayNode) data.get("facilities")).addObject().put("Id", id + 1)
                .put("Name", request.get("name").asText()).put("Address", request.get("address").asText())
                .put("Phones", request.path("phones").asText()).put("Description", request.path("description").asText())
                .put("Latitude", request.path("lat").asDouble()).put("Longitude", request.path("lng").asDouble()).put("Rating", 0);
        ArrayNode tags = facility.putArray("TagIds");
        for (long tagId : tagIds)
            tags.add(tagId);
        facility.putArray("Visits");
        return mapper.createObjectNode().put("Status", "OK");
    }

    /**
     * Google's reverse geocoding returns a list of results, each with a full set of address
     * components and geometry, and it requires a key. This stub ignores any key and returns at
     * most one result: the nearest entry of places within NEAR_KM, carrying only formatted_address
     * and a country component. When latlng is missing or does not have two comma-separated parts,
     * it answers ZERO_RESULTS, where Google answers INVALID_REQUEST.
     */
    private ObjectNode geocode(Map<String, String> query) {
        String[] point = query.getOrDefault("latlng", "").split(",");
        ObjectNode response = mapper.createObjectNode();
        ArrayNode results = response.putArray("results");
        JsonNode nearest = null;
        if (point.length == 2) {
            double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
            for (JsonNode place : data.get("places"))
                if (km(lat, lng, place) <= NEAR_KM && (nearest == null || km(lat, lng, place) < km(lat, lng, nearest)))
                    nearest = place;
        }
        if (nearest == null)
            return response.put("status", "ZERO_RESULTS");
        ObjectNode result = results.addObject().put("formatted_address", nearest.get("formatted_address").asText());
        ObjectNode country = result.putArray("address_components").addObject().put("short_name", nearest.get("country").asText());
        country.putArray("types").add("country").add("political");
        return response.put("status", "OK");
    }

    private List<Integer> categoriesOf(JsonNode facility) {
        List<Integer> categories = new ArrayList<Integer>();
        for (JsonNode tag : tagsOf(facility))
            if (!categories.contains(tag.get("CategoryId").asInt()))
                categories.add(tag.get("CategoryId").asInt());
        return categories;
    }

    private List<JsonNode> tagsOf(JsonNode facility) {
        List<JsonNode> tags = new ArrayList<JsonNode>();
        for (JsonNode id : facility.get("TagIds"))
            tags.add(tag(id.asLong()));
        return tags;
    }

    private ArrayNode tagArray(JsonNode facility) {
        ArrayNode tags = mapper.createArrayNode();
        tags.addAll(tagsOf(facility));
        return tags;
    }

    private JsonNode tag(long id) {
        for (JsonNode tag : data.get("tags"))
            if (tag.get("Id").asLong() == id)
                return tag;
        return null;
    }

    private JsonNode facility(long id) {
        for (JsonNode facility : data.get("facilities"))
            if (facility.get("Id").asLong() == id)
                return facility;
        return null;
    }

    private ObjectNode copy(JsonNode from, String... fields) {
        ObjectNode to = mapper.createObjectNode();
        for (String field : fields)
            to.set(field, from.get(field));
        return to;
    }

    private ObjectNode result(JsonNode result) {
        ObjectNode response = mapper.createObjectNode();
        response.set("Result", result);
        return response;
    }

    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<Long>();
        for (String id : joined.split(","))
            if (!id.trim().isEmpty())
                ids.add(Long.parseLong(id.trim()));
        return ids;
    }

    private static Map<String, String> formFields(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null)
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return fields;
    }

    /** Distance in km on a sphere, from a point to a node with Latitude and Longitude. */
    private static double km(double lat, double lng, JsonNode to) {
        double dLat = Math.toRadians(to.get("Latitude").asDouble() - lat), dLng = Math.toRadians(to.get("Longitude").asDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(to.get("Latitude").asDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
