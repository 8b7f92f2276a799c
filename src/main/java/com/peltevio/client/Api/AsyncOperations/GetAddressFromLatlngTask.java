/*
 * Turns a map coordinate into a street address and writes it into an EditText, using HTTP
 * geocoding requests made on the AsyncTask worker thread. doInBackground first queries in the
 * language of the device's country and takes the country code from the first result's address
 * components. When that code differs from the device's country and a locale for it exists, it
 * queries again in that country's language. getJsonObject performs each request and yields the
 * first result or null. The address reaches the field only through a runnable posted to the
 * activity's UI thread, and request or parse errors are only logged.
 */
package com.peltevio.client.Api.AsyncOperations;

import android.os.AsyncTask;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.peltevio.client.Activities.AddFacilityActivity;
import com.peltevio.client.customservices.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class GetAddressFromLatlngTask extends AsyncTask<LatLng, Void, String> {
    private EditText txtAddress;
    private AddFacilityActivity addFacilityActivity;

    public GetAddressFromLatlngTask(EditText txtAddress, AddFacilityActivity addFacilityActivity) {
        this.txtAddress = txtAddress;
        this.addFacilityActivity = addFacilityActivity;
    }

    @Override
    protected String doInBackground(LatLng... params) {
        double latitude = params[0].latitude;
        double longitude = params[0].longitude;

        Locale[] languages = Locale.getAvailableLocales();
        // Maps country code to locale; when several locales share a country, the last one listed
        // wins, so the language chosen per country follows the order of getAvailableLocales.
        Map<String, Locale> localesByCountry = new HashMap<String, Locale>(languages.length);
        for (Locale locale : languages) {
            localesByCountry.put(locale.getCountry(), locale);
        }

        try {
            String country = Locale.getDefault().getCountry();
            // The language of the first request comes from the device's country, not from the
            // device's own language setting.
            String language = localesByCountry.get(country).getLanguage();
            JsonNode jo = getJsonObject(latitude, longitude, language);
            // geocoder found no result for these coordinates
            if (jo == null)
                return "";
            // Only the first result's components are scanned; a component can list several types,
            // and only one typed country triggers the address update.
            ArrayNode ja = (ArrayNode) jo.get("address_components");
            for (int i = 0; i < ja.size(); i++) {
                JsonNode jo2 = ja.get(i);
                JsonNode types = jo2.get("types");
                for (int j = 0; j < types.size(); j++) {
                    String type = types.get(j).asText();
                    if (type.equals("country")) {
                        String countryCode = jo2.get("short_name").asText();
                        Locale countryLocale = localesByCountry.get(countryCode);
                        JsonNode result;
                        // re-query in the language of the country the point lies in, when the
                        // device has a locale of that country
                        if (!countryCode.equalsIgnoreCase(country) && countryLocale != null) {
                            language = countryLocale.getLanguage();
                            result = getJsonObject(latitude, longitude, language);
                            // no answer in that language: keep the first query's result
                            if (result == null)
                                result = jo;
                        } else {
                            result = jo;
                        }

                        // The address comes from whichever response was kept: the re-query in the
                        // country's language or the first one.
                        final String address = result.get("formatted_address").asText();

                        // The EditText may only be changed on the UI thread, while this code runs
                        // on the worker thread.
                        addFacilityActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtAddress.setText(address);
                            }
                        });
                    }
                }
            }

        } catch (ClientProtocolException e) {
            Logger.LogError(e);
        } catch (IOException e) {
            Logger.LogError(e);
        } catch (JSONException e) {
            Logger.LogError(e);
        }
        // Reached after success and after a logged error alike, so the returned value carries no
        // information.
        return "";
    }

    /**
     * Formats with an English NumberFormat so the decimal separator is a dot on any device. Up to
     * six fraction digits are kept, so 48.85661 is sent as it is.
     */
    private JsonNode getJsonObject(double latitude, double longitude, String language) throws IOException, JSONException {
        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en"));
        numberFormat.setMaximumFractionDigits(6);
        // The format locale has no effect here, since only already formatted strings are
        // substituted.
        String stringUrl = String.format(Locale.getDefault(), "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true&language=%3$s", numberFormat.format(latitude), numberFormat.format(longitude), language);
        HttpGet httpGet = new HttpGet(stringUrl);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpGet);
        InputStream inputStream = httpResponse.getEntity().getContent();


        BufferedReader fluxEntrant = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder textJSON = new StringBuilder();
        String ligneLue = fluxEntrant.readLine();
        while (ligneLue != null) {
            // Each line gets a space and a newline appended; the JSON parser treats these as
            // whitespace.
            textJSON.append(ligneLue + " \n");
            ligneLue = fluxEntrant.readLine();

        }
        fluxEntrant.close();

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(textJSON.toString());
        JsonNode jsonNode = null;
        JsonNode status = rootNode.get("status");
        // Any status other than OK, compared ignoring case, makes the method return null.
        if ("OK".equalsIgnoreCase(status.asText())) {
            ArrayNode results = (ArrayNode) rootNode.get("results");
            jsonNode = results.get(0);
        }
        return jsonNode;
    }
}
