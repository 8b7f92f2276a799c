/*
 * Wraps the server's MobileApi HTTP endpoints: each public method builds a JSON body, sends it as
 * a POST through CreateInstance and one of the GetRequestResult helpers, and maps the returned
 * Jackson tree into FacilityInfo, TagInfo or Location objects through DaoMapper. Every call blocks
 * the calling thread until the response is fully read. The only state shared between calls is the
 * server path and LastConnectSuccessful: request methods set it to false on I/O failure, and only
 * IsServerAvailable ever sets it back to true, re-probing the server only while it is not already
 * true.
 */
package com.peltevio.client.Api;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.peltevio.client.Api.AsyncOperations.FacilitySearchResult;
import com.peltevio.client.Api.Callbacks.FacilityLoadCallback;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.customservices.Logger;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.helpers.DaoMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.hydromatic.linq4j.Enumerable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.h2.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private String apiServerPath;
    /**
     * Ten seconds in milliseconds; it is applied only to the IsServerAvailable probe, not to the
     * HttpClient requests.
     */
    private final int connectTimeout=10*1000;
    /**
     * Three states: null before any probe, false after a failed probe or any request I/O failure,
     * true only after a probe got HTTP 200.
     */
    public Boolean LastConnectSuccessful;
    private final ConnectivityManager connectivityManager;

    public ApiClient(){
        // The path is copied once, so changing PeltevioApplication.ApiServerPath later does not
        // affect an existing instance.
        this.apiServerPath = PeltevioApplication.ApiServerPath;
        connectivityManager=(ConnectivityManager) PeltevioApplication.getAppContext().getSystemService(PeltevioApplication.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the facilities from the response's "Result" array, an empty list when the array is
     * empty, and null on an I/O failure, so callers can tell "nothing here" from "request failed";
     * JSONException from building the body propagates.
     */
    public List<FacilityInfo> GetFacilitiesForBounds(String category, double lat1, double lng1, double lat2, double lng2, Enumerable<Long> currentFacilityIds) throws JSONException {
        final String apiCommand="MobileApi/GetFacilities";

        HttpClient httpclient = new DefaultHttpClient();
        JSONObject params = new JSONObject();

        // Bounds are sent as "lat1,lng1,lat2,lng2"; %s formats each double with its toString, so
        // 10.0, 20.5, 10.4, 20.9 becomes "10.0,20.5,10.4,20.9" independent of locale.
        params.put("bounds", String.format("%1$s,%2$s,%3$s,%4$s", lat1,lng1,lat2,lng2));
        // Translates the UI's localized category name to the server name; an unknown name maps to
        // null, and org.json's put with a null value leaves the key out.
        params.put("category", Categories.NamesByLocalized().get(category));
        // Ids already held by the caller are sent so the server can skip them; an empty sequence
        // joins to an empty string.
        params.put("exceptIds", TextUtils.join(",",currentFacilityIds));

        try{
            HttpPost request = CreateInstance(apiCommand, params);
            ArrayNode result = GetRequestResultArray(httpclient, request);

            List<FacilityInfo> list = new ArrayList<FacilityInfo>();
            if(result.size()>0){
                for(int i=0; i<result.size();i++){
                    FacilityInfo facilityInfo=DaoMapper.GetFacilityFromJsonNode(result.get(i));
                    list.add(facilityInfo);
                }
            }
            return list;
        } catch (UnsupportedEncodingException e) {
            Logger.LogError(e);
            LastConnectSuccessful=false;
        } catch (IOException e) {
            LastConnectSuccessful=false;
        }
        return null;
    }

    /**
     * Runs synchronously despite its name; the callback is always invoked with the same object,
     * filled in place on success and left as passed in when the request fails or the status is not
     * OK.
     */
    public void GetFullFacilityInfoAsync(FacilityInfo facilityInfo, FacilityLoadCallback callback) throws JSONException {
        final String apiCommand="MobileApi/GetFacilityInfo";

        HttpClient httpclient = new DefaultHttpClient();
        JSONObject params = new JSONObject();
        params.put("facilityId", String.valueOf(facilityInfo.Id));

        try{
            HttpPost request = CreateInstance(apiCommand, params);
            JsonNode result = GetRequestResultObject(httpclient, request);

            // Details are applied only when the top-level "Status" is "OK"; the data sits under
            // "Result".
            if(result.get("Status").asText().equals("OK")){
                DaoMapper.FillFullFacilityInfoFromJsonNode(facilityInfo, result.get("Result"));
            }
        } catch (IOException e) {
            LastConnectSuccessful=false;
        }
        callback.OnFacilityLoadCallback(facilityInfo);
    }

    /**
     * Returns true only for an "OK" status; a network failure marks LastConnectSuccessful false,
     * while a JSON error building the body is only logged and yields false.
     */
    public boolean CreateNewFacility(String name, String description, String address, String phones, List<Long> resultTags, double lat, double lng){
        final String apiCommand="MobileApi/CreateNewFacility";

        HttpClient httpclient = new DefaultHttpClient();
        JSONObject params = new JSONObject();
        try{
            params.put("name", name);
            params.put("description", description);
            params.put("address",address);
            params.put("phones",phones);
            // Tag ids go as one comma-separated string, e.g. [3, 7] becomes "3,7", while lat and
            // lng are sent as JSON numbers.
            params.put("resultTags", TextUtils.join(",",resultTags));
            params.put("lat",lat);
            params.put("lng",lng);

            HttpPost request = CreateInstance(apiCommand, params);
            JsonNode result = GetRequestResultObject(httpclient, request);
            if(result.get("Status").asText().equals("OK")){
                return true;
            }
        } catch (IOException e) {
            LastConnectSuccessful=false;
        } catch (JSONException e) {
            Logger.LogError(e);
        }

        return false;
    }

    /**
     * Always returns a non-null result object; its two lists are assigned only when the whole
     * response was parsed, otherwise the object stays as freshly constructed.
     */
    public FacilitySearchResult SearchFacilities(String category, double lat, double lng, String searchKey, List<Long> tagsBySearchQueryIds, Enumerable<Long> currentFacilityIds) throws JSONException {
        final String apiCommand="MobileApi/SearchFacilities";

        HttpClient httpclient = new DefaultHttpClient();
        JSONObject params = new JSONObject();
        FacilitySearchResult searchResult=new FacilitySearchResult();

        params.put("coordinates", String.format("%1$s,%2$s", lat, lng));
        params.put("category", Categories.NamesByLocalized().get(category));
        params.put("searchKey", searchKey);
        params.put("exceptIds", TextUtils.join(",", currentFacilityIds));
        params.put("searchTagIds", TextUtils.join(",", tagsBySearchQueryIds));

        try {
            HttpPost request = CreateInstance(apiCommand, params);
            // Executes directly instead of through GetRequestResultArray because both "Result" and
            // the optional "ResultByTags" are needed from the same response.
            HttpResponse response = httpclient.execute(request);
            JsonNode responseNode=GetJsonNodeFromResponse(response);

            JsonNode resultByName=responseNode.get("Result");

            List<FacilityInfo> facilityInfos=new ArrayList<FacilityInfo>();
            List<FacilityInfo> facilityInfosByTag=new ArrayList<FacilityInfo>();
            int countByName=resultByName.size();
            if(countByName>0){
                for(int i=0; i<countByName;i++){
                    FacilityInfo facilityInfo=DaoMapper.GetShortFacilityFromJsonNode(resultByName.get(i));
                    facilityInfos.add(facilityInfo);
                }
            }

            // "ResultByTags" is optional; when absent, ResultByTag ends up an empty list rather
            // than unset.
            if(responseNode.has("ResultByTags")){
                JsonNode resultByTag=responseNode.get("ResultByTags");
                int countByTags=resultByTag.size();
                if(countByTags>0){
                    for(int i=0; i<countByTags;i++){
                        FacilityInfo facilityInfo=DaoMapper.GetShortFacilityFromJsonNode(resultByTag.get(i));
                        facilityInfosByTag.add(facilityInfo);
                    }
                }
            }

            // Both assignments happen after all parsing, so a failure partway leaves neither list
            // half-filled.
            searchResult.ResultByTag=facilityInfosByTag;
            searchResult.ResultByName=facilityInfos;

        } catch (UnsupportedEncodingException e) {
            Logger.LogError(e);
        } catch (ClientProtocolException e) {
            Logger.LogError(e);
            LastConnectSuccessful=false;
        } catch (IOException e) {
            LastConnectSuccessful=false;
        }

        return searchResult;
    }

    /**
     * Sends no body; returns an empty list rather than null when the request fails.
     */
    public List<TagInfo> GetAllTags() throws JSONException {
        final String apiCommand="MobileApi/GetAllTags";

        HttpClient httpclient = new DefaultHttpClient();
        List<TagInfo> tags=new ArrayList<TagInfo>();

        try {
            HttpPost request = CreateInstance(apiCommand, null);
            ArrayNode resultResponse =GetRequestResultArray(httpclient, request);

            int tagsCount=resultResponse.size();
            for(int i=0;i<tagsCount; i++){
                TagInfo info=DaoMapper.GetTagFromJsonNode(resultResponse.get(i));
                tags.add(info);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.LogError(e);
            LastConnectSuccessful=false;
        } catch (IOException e) {
            LastConnectSuccessful=false;
        }

        return tags;
    }

    /**
     * Once a probe succeeds the cached true is returned without network traffic until some request
     * failure resets the flag.
     */
    public Boolean IsServerAvailable(){
        if(LastConnectSuccessful==null || LastConnectSuccessful==false){
            try {
                // Set to false before checking connectivity so that, with no active network, the
                // method returns false rather than null.
                LastConnectSuccessful=false;
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    //do some connectivity tests
                    URL url = new URL(String.format("http://%1$s/MobileApi/GetServerState", apiServerPath));
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(connectTimeout); // Timeout 10 seconds.
                    urlc.connect();
                    // Only HTTP 200 from GetServerState counts as available; any other code,
                    // including redirects, counts as unavailable.
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        LastConnectSuccessful = true;
                    } else {
                        LastConnectSuccessful = false;
                    }
                    urlc.disconnect();
                }
            }
            catch (IOException e){
                Logger.LogError(e);
                LastConnectSuccessful=false;
            }
        }
        return LastConnectSuccessful;
    }

    /**
     * Returns null when the status is not "OK" or the request fails; the Location carries an empty
     * provider name.
     */
    public Location GetMyLocationByIp() throws JSONException {
        final String apiCommand="MobileApi/GetMobileRequestLocation";

        HttpClient httpclient = new DefaultHttpClient();

        try {
            HttpPost request = CreateInstance(apiCommand, null);
            JsonNode resultResponse =GetRequestResultObject(httpclient, request);

            // Unlike the other endpoints, Latitude and Longitude are read from the top-level
            // object, not from "Result".
            if(resultResponse.get("Status").asText().equals("OK")){
                Location location=new Location("");
                location.setLatitude(resultResponse.get("Latitude").asDouble());
                location.setLongitude(resultResponse.get("Longitude").asDouble());
                return location;
            }
        }catch (UnsupportedEncodingException e) {
            LastConnectSuccessful=false;
            Logger.LogError(e);
        } catch (IOException e) {
            LastConnectSuccessful=false;
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    /////////////////////Inner Methods/////////////////////////////////
    private HttpPost CreateInstance(String apiCommand, JSONObject params) throws UnsupportedEncodingException {
        HttpPost httppost = new HttpPost(String.format("http://%1$s/%2$s", apiServerPath, apiCommand));
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("Accept", "application/json");
        // A null params object produces a POST without a body, as used by GetAllTags and
        // GetMyLocationByIp.
        if(params!=null){
            // The body is encoded as UTF-8; StringEntity is the source of the
            // UnsupportedEncodingException the callers handle.
            httppost.setEntity(new StringEntity(params.toString(), HTTP.UTF_8));
        }
        return httppost;
    }

    private ArrayNode GetRequestResultArray(HttpClient httpclient, HttpPost post) throws IOException, JSONException {
        return GetRequestResultArray(httpclient, post, null);
    }
    /**
     * Returns the array under propertyName, or under "Result" when the name is null or empty; a
     * missing property yields null.
     */
    private ArrayNode GetRequestResultArray(HttpClient httpclient, HttpPost post, String propertyName) throws JSONException, IOException {
        HttpResponse response = httpclient.execute(post);
        JsonNode object = GetJsonNodeFromResponse(response);
        return StringUtils.isNullOrEmpty(propertyName)?(ArrayNode)object.get("Result"):(ArrayNode)object.get(propertyName);
    }

    private JsonNode GetRequestResultObject(HttpClient httpclient, HttpPost post) throws IOException, JSONException {
        HttpResponse response = httpclient.execute(post);
        return GetJsonNodeFromResponse(response);
    }
    /**
     * Reads the whole body into memory and parses it into a Jackson tree; the reader uses the
     * platform default charset.
     */
    private JsonNode GetJsonNodeFromResponse(HttpResponse response) throws IOException, JSONException {
        InputStream inputStream=response.getEntity().getContent();
        BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder=new StringBuilder();

        String ligneLue=bufferedReader.readLine();
        while(ligneLue!=null){
            // Each line break becomes " \n", which JSON treats as whitespace, so the parsed tree
            // is unaffected.
            stringBuilder.append(ligneLue+" \n");
            ligneLue=bufferedReader.readLine();
        }
        // Closing the reader also closes the response content stream.
        bufferedReader.close();

        ObjectMapper mapper=new ObjectMapper();
        return mapper.readTree(stringBuilder.toString());
    }
}
