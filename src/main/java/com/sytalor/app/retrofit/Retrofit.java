/*
 * Static entry point for every server call. Each method builds what the endpoint needs: a "Bearer
 * " header, form fields, or a nested map that Gson turns into the JSON body. It then hands the
 * request to a RestApi proxy and returns at once, so results arrive only through the callback. The
 * proxies are cached per base URL in a map that all callers share. The survey id in the
 * initializeSurvey answer is the id that uploadSurveyData, setLegalExceptions, sendSurveyToEmail
 * and deleteSurveys take.
 */
package com.sytalor.app.retrofit;

import android.content.Context;
import android.location.Location;
import android.util.Base64;
import android.util.Log;

import com.sytalor.app.R;
import com.sytalor.app.fragments.TemplateSettingsFragment;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.models.Survey;
import com.sytalor.app.retrofit.createsurvey.BuildingItemsAttributes;
import com.sytalor.app.retrofit.createsurvey.SurveyPreambleAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;

/**
 * The app's client of the company server (R.string.server_url) and the weather service
 * (R.string.weather_url). Callbacks run on the main thread.
 */
public class Retrofit {

    /**
     * Reads the server URL on each call, but createApi hands back the cached proxy after the first
     * call.
     */
    private static RestApi getApi(Context context) {
        return createApi(context.getString(R.string.server_url));
    }

    // one adapter (and its HTTP threads) per base URL, not one per call
    private static final Map<String, RestApi> apis = new HashMap<>();

    /**
     * Synchronized so that the lookup and the put happen as one step, and two threads can't both
     * build an adapter for the same URL.
     */
    private static synchronized RestApi createApi(String endpoint) {
        RestApi api = apis.get(endpoint);
        if (api == null) {
            // BASIC logging writes each request's method and URL and the response's status and
            // timing, not the bodies.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            api = restAdapter.create(RestApi.class);
            apis.put(endpoint, api);
        }
        return api;
    }

    /**
     * Turns "abc" into "Bearer abc". A null token becomes "Bearer null", which the server answers
     * with a 401.
     */
    private static String bearer(String accessToken) {
        return "Bearer " + accessToken;
    }

    public static void login(Context context, String email, String password, Callback<LoginResponse> callback) {
        // The fixed grant type "password" makes /oauth/token check the email and password
        // directly.
        getApi(context).login("password", email, password, callback);
    }

    public static void registerNewUser(Context context, String name, String email, String password,
                                       Callback<RegistrationResponse> callback) {
        getApi(context).registerNewUser(name, email, password, callback);
    }

    public static void getUserProfile(Context context, String accessToken, Callback<UserProfile> callback) {
        getApi(context).getUserProfile(bearer(accessToken), callback);
    }

    public static void updateUserProfile(Context context, String accessToken, String name, String email,
                                         Boolean allowCompanyView, Callback<UserProfile> callback) {
        getApi(context).updateUserProfile(bearer(accessToken), name, email, allowCompanyView, callback);
    }

    public static void forgotPassword(Context context, String email, Callback<Response> callback) {
        getApi(context).forgotPassword(email, callback);
    }

    public static void getSurveys(Context context, String accessToken, Callback<List<Survey>> callback) {
        getApi(context).getSurveys(bearer(accessToken), callback);
    }

    public static void deleteSurveys(Context context, String surveyId, String accessToken, Callback<Response> callback) {
        getApi(context).deleteSurvey(surveyId, bearer(accessToken), callback);
    }

    public static void sendSurveyToEmail(Context context, String surveyId, String accessToken, Callback<Response> callback) {
        getApi(context).sendSurveyToEmail(surveyId, bearer(accessToken), callback);
    }

    public static void initializeSurvey(Context context, String accessToken, Long userId, String companyId,
                                        General general, Preamble preamble,
                                        TemplateSettingsFragment.TemplateSettings templateSettings,
                                        Callback<Survey> callback) {
        Map<String, Object> survey = new HashMap<>();
        // The user id goes as a string, for example 1 becomes "1", and a null id becomes "null".
        survey.put("user_id", String.valueOf(userId));
        survey.put("company_id", companyId);
        survey.put("street_address", general.getStreetAddress());
        survey.put("county", general.getCounty());
        survey.put("postcode", general.getPostCode());
        // General and its building type must both be set, because name() on a null enum throws
        // before any request is sent; the value sent is the constant's name, for example
        // "DETACHED".
        survey.put("building_type", general.getBuildingType().name());
        survey.put("number_of_floors", general.getNumberOfFloors());
        survey.put("include_garage", general.getIncludeGarage());
        survey.put("include_garden", general.getIncludeGarden());
        survey.put("outside_parking_available", general.getIsOutsideParkingAvailable());
        // templateSettings must not be null; its three flags become the include_* keys.
        survey.put("include_company_logo", templateSettings.includeCompanyLogo());
        survey.put("include_header", templateSettings.includeHeader());
        survey.put("include_footer", templateSettings.includeFooter());
        // With no preamble the key is left out entirely, which the API reads as a survey without a
        // preamble.
        if (preamble != null) {
            survey.put("survey_preamble_attributes", new SurveyPreambleAttributes(preamble));
        }

        // The server expects every attribute under a single "survey" key.
        Map<String, Object> body = new HashMap<>();
        body.put("survey", survey);
        getApi(context).initializeSurvey(bearer(accessToken), body, callback);
    }

    public static void uploadSurveyData(Context context, String accessToken, Long userId, String companyId,
                                        String surveyId, String status, List<BuildingItem> buildingItems,
                                        Callback<Response> callback) {
        // Each item becomes one element of building_items_attributes, in list order; an empty list
        // sends an empty array.
        List<BuildingItemsAttributes> buildingItemsAttributes = new ArrayList<>();
        for (BuildingItem buildingItem : buildingItems) {
            buildingItemsAttributes.add(new BuildingItemsAttributes(buildingItem));
        }

        Map<String, Object> survey = new HashMap<>();
        survey.put("user_id", String.valueOf(userId));
        survey.put("company_id", companyId);
        // Callers pass Survey.STATUS_STARTED or Survey.STATUS_COMPLETED.
        survey.put("status", status);
        survey.put("building_items_attributes", buildingItemsAttributes);

        Map<String, Object> body = new HashMap<>();
        body.put("survey", survey);
        getApi(context).uploadSurveyData(surveyId, bearer(accessToken), body, callback);
    }

    public static void setLegalExceptions(Context context, String surveyId, String accessToken,
                                          List<String> legalExceptions, Callback<Response> callback) {
        Map<String, Object> body = new HashMap<>();
        // Gson writes the list as a JSON array of the API strings.
        body.put("legal_exceptions", legalExceptions);
        getApi(context).setLegalExceptions(surveyId, bearer(accessToken), body, callback);
    }

    public static void sendStartSurveyingNotification(Context context, String accessToken, Long userId,
                                                      String streetAddress, Callback<Response> callback) {
        // Form fields are strings, so the user id is converted just as in the JSON bodies.
        getApi(context).sendStartSurveyingNotification(bearer(accessToken), String.valueOf(userId),
                streetAddress, callback);
    }

    /**
     * Saves the company on the server; logo is the new logo picture, or null to keep the one stored.
     */
    public static void updateCompany(Context context, String accessToken, Company company, File logo,
                                     Callback<Company> callback) {
        // Retrofit leaves out a form field whose value is null. A null logo, or one that
        // encodeFile could not read, therefore sends no "logo" field, and the server keeps the
        // stored logo.
        getApi(context).updateCompany(bearer(accessToken), company.getCompanyName(), company.getStreetAddress(),
                company.getCounty(), company.getPostcode(), logo != null ? encodeFile(logo) : null, callback);
    }

    public static void getWeather(Context context, Location location, Callback<WeatherResponse> callback) {
        // The weather service has its own base URL, so it gets a second cached proxy; "metric"
        // makes the temperature come back in degrees Celsius.
        createApi(context.getString(R.string.weather_url))
                .getWeather(location.getLatitude(), location.getLongitude(), "metric", callback);
    }

    /**
     * The file's bytes as Base64 (no line breaks), or null when it cannot be read.
     */
    public static String encodeFile(File file) {
        InputStream inputStream = null;
        try {
            // A missing or unreadable file throws FileNotFoundException, which is an IOException,
            // so the method returns null.
            inputStream = new FileInputStream(file);
            // The buffer is sized to the file's length at the moment it is read.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or the stream ends. If the file shrinks, only the offset bytes
            // actually read are encoded.
            while (offset < bytes.length && (read = inputStream.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            // The encoding turns every 3 bytes into 4 characters, for example a 3-byte file gives
            // a 4-character string.
            return Base64.encodeToString(bytes, 0, offset, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.d("RetrofitTAG", "encodeFile -> " + e.getMessage());
            return null;
        } finally {
            // Runs on both the success path and the error path. A failure to close is ignored
            // because the bytes have already been read by then.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
