package com.sytalor.app.retrofit;

import com.sytalor.app.models.Survey;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The server's REST API (base URL R.string.server_url) and the weather service (R.string.weather_url,
 * getWeather only). Calls with a token send it as "Authorization: Bearer <token>"; a missing or bad
 * token is answered 401 {"error":"Invalid token"}. Form calls are application/x-www-form-urlencoded,
 * body calls are JSON.
 */
public interface RestApi {

    /** 200 {"access_token":"abc","token_type":"bearer","expires_in":7200,"created_at":1700000000};
     *  wrong email/password: 401 {"error":"invalid_grant"} */
    @FormUrlEncoded
    @POST("/oauth/token")
    void login(@Field("grant_type") String grantType, @Field("email") String email,
               @Field("password") String password, Callback<LoginResponse> callback);

    /** 201 {"success":true}; taken e-mail: 422 {"message":["Email has already been taken"]} */
    @FormUrlEncoded
    @POST("/users")
    void registerNewUser(@Field("name") String name, @Field("email") String email,
                         @Field("password") String password, Callback<RegistrationResponse> callback);

    /** 200 {"id":1,"name":"Ann","unique_id":"SU-0001","allow_company_view":true,"company":COMPANY or null} */
    @GET("/profile")
    void getUserProfile(@Header("Authorization") String authorization, Callback<UserProfile> callback);

    /** 200 the profile as in GET /profile; bad input (empty name, bad or taken e-mail): 422 {"error":"..."} */
    @FormUrlEncoded
    @PUT("/profile")
    void updateUserProfile(@Header("Authorization") String authorization, @Field("name") String name,
                           @Field("email") String email, @Field("allow_company_view") Boolean allowCompanyView,
                           Callback<UserProfile> callback);

    /** Puts a password reminder for the e-mail into the outbox. 200 {"success":true}; unknown e-mail: 404 {"error":"..."} */
    @FormUrlEncoded
    @POST("/passwords")
    void forgotPassword(@Field("email") String email, Callback<Response> callback);

    /** 200 a JSON array of the user's surveys in the Gson shape of models.Survey (keys = the field names of
     *  models.Survey/General/Preamble; "id" = the server id, "progress":100 = uploaded), e.g.
     *  [{"id":5,"progress":100,"general":{"streetAddress":"1 High St","county":"..","postCode":"..",
     *  "buildingType":"DETACHED","numberOfFloors":2,"includeGarage":true,"includeGarden":true,
     *  "isOutsideParkingAvailable":false},"preamble":{"preamble":"..","weatherCondition":".."}}] */
    @GET("/surveys")
    void getSurveys(@Header("Authorization") String authorization, Callback<List<Survey>> callback);

    /** Deletes the user's survey. 200 {"success":true}; unknown id: 404 {"error":"..."} */
    @DELETE("/surveys/{id}")
    void deleteSurvey(@Path("id") String surveyId, @Header("Authorization") String authorization,
                      Callback<Response> callback);

    /** Puts the survey's e-mail to the user's address into the outbox. 200 {"success":true}; unknown id: 404 */
    @POST("/surveys/{id}/email")
    void sendSurveyToEmail(@Path("id") String surveyId, @Header("Authorization") String authorization,
                           Callback<Response> callback);

    /** Creates a survey. Body: {"survey":{"user_id":"1","company_id":"2","street_address":"..","county":"..",
     *  "postcode":"..","building_type":"DETACHED","number_of_floors":2,"include_garage":true,
     *  "include_garden":true,"outside_parking_available":false,"include_company_logo":true,
     *  "include_header":true,"include_footer":true,
     *  "survey_preamble_attributes":{"preamble":"..","weather_condition":".."}}}
     *  (survey_preamble_attributes is absent when there is no preamble).
     *  200 the new survey in the GET /surveys element shape; only "id" is needed. */
    @POST("/surveys")
    void initializeSurvey(@Header("Authorization") String authorization, @Body Map<String, Object> body,
                          Callback<Survey> callback);

    /** Adds items to a survey. Body: {"survey":{"user_id":"1","company_id":"2","status":"started"|"completed",
     *  "building_items_attributes":[{"building_type":"..","text":"..","description":"..","floor_number":"1",
     *  "building_item_images_attributes":[{"image":"<base64 JPEG>"}]}]}} (keys of
     *  createsurvey.BuildingItemsAttributes / BuildingItemImagesAttributes; the images list may be absent).
     *  200 {"success":true}; unknown survey: 404 */
    @POST("/surveys/{id}/building_items")
    void uploadSurveyData(@Path("id") String surveyId, @Header("Authorization") String authorization,
                          @Body Map<String, Object> body, Callback<Response> callback);

    /** Body: {"legal_exceptions":["<api value>",...]} (values of enums.LegalExceptions.toApiString()).
     *  200 a JSON object, e.g. {"id":5,"legal_exceptions":[...]}; unknown survey: 404 */
    @POST("/surveys/{id}/legal_exceptions")
    void setLegalExceptions(@Path("id") String surveyId, @Header("Authorization") String authorization,
                            @Body Map<String, Object> body, Callback<Response> callback);

    /** Records that the user started surveying an address. 200 {"success":true} */
    @FormUrlEncoded
    @POST("/notifications/start_surveying")
    void sendStartSurveyingNotification(@Header("Authorization") String authorization,
                                        @Field("user_id") String userId, @Field("street_address") String streetAddress,
                                        Callback<Response> callback);

    /** Creates or updates the user's company; "logo" (base64 JPEG) is absent when no new logo was taken.
     *  200 COMPANY: {"id":2,"company_name":"..","street_address":"..","county":"..","postcode":"..",
     *  "company_logo":"http://localhost:8765/companies/2/logo.jpg" or null} (the logo URL serves the image);
     *  empty name: 422 {"error":"..."} */
    @FormUrlEncoded
    @PUT("/company")
    void updateCompany(@Header("Authorization") String authorization, @Field("company_name") String companyName,
                       @Field("street_address") String streetAddress, @Field("county") String county,
                       @Field("postcode") String postcode, @Field("logo") String logo,
                       Callback<Company> callback);

    /** Weather service (R.string.weather_url), units=metric: 200 {"main":{"temp":21.6},"weather":[{"description":"light rain"}]};
     *  no known place near: 404 {"message":"..."} */
    @GET("/weather")
    void getWeather(@Query("lat") double latitude, @Query("lon") double longitude, @Query("units") String units,
                    Callback<WeatherResponse> callback);
}
