/*
 * Retrofit service definition: each method names a relative path from WSConstants, which is
 * appended to the base URL of the Retrofit instance. Each returns a Call<ResponseBody> whose raw
 * body callers parse themselves. Headers are passed per call through a map, except in
 * getUserProfile, which takes a single Authorization value. Path placeholders such as {user_id}
 * are filled from @Path arguments, query values from @Query, and body content from a prebuilt
 * RequestBody. Nothing is sent until the returned Call is executed or enqueued.
 */
package com.braredex.webservice;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import static com.braredex.webservice.WSConstants.*;

public interface WSCallback {

    /**
     * The caller-built RequestBody is sent as it is, with no converter involved.
     */
    @POST(WS_METHOD_LOGIN)
    Call<ResponseBody> login(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_USER_FORGOT_PASSWORD)
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> header, @Body RequestBody body);

    /**
     * getEducationList, logout and getUserSettings send only headers, with no body or parameters.
     */
    @GET(WS_METHOD_GET_EDUCATION)
    Call<ResponseBody> getEducationList(@HeaderMap Map<String, String> header);

    @GET(WS_METHOD_LOGOUT)
    Call<ResponseBody> logout(@HeaderMap Map<String, String> header);

    @GET(WS_METHOD_GET_COUNTRY_LIST)
    Call<ResponseBody> getCountryList(@HeaderMap Map<String, String> header, @Path(WS_PARAM_USER_TYPE) String userType);

    /**
     * The path name is country_id, the same string as WS_PARAM_COUNTRY_ID, which names a multipart
     * part in addEditProfile.
     */
    @GET(WS_METHOD_GET_STATE_LIST)
    Call<ResponseBody> getStateList(@HeaderMap Map<String, String> header, @Path(WS_PARAM_COUNTRY_ID_FOR_STATE) String countryId);

    @POST(WS_METHOD_USER_REGISTER)
    Call<ResponseBody> registration(@HeaderMap Map<String, String> header, @Body RequestBody body);


    @POST(WS_METHOD_ADD_UPDATE_DEVICE_ID)
    Call<ResponseBody> addUpdateDeviceId(@HeaderMap Map<String, String> header, @Body RequestBody body);

    /**
     * Takes the Authorization header as one string instead of a header map.
     */
    @GET(WS_METHOD_GET_USER_PROFILE)
    Call<ResponseBody> getUserProfile(@Header(WS_HEADER_AUTHORIZATION) String token, @Path(WS_PARAM_USER_ID) String userId);

    /**
     * Multipart form where each text field is a named RequestBody part, while image and
     * license_photo are MultipartBody.Part values that carry their own field name and file name.
     * Retrofit skips null parts, so fields left null are not sent.
     */
    @Multipart
    @POST(WS_METHOD_ADD_EDIT_PROFILE)
    Call<ResponseBody> addEditProfile(@HeaderMap Map<String, String> header, @Path(WS_PARAM_USER_ID) String userId,
                                      @Part(WS_PARAM_FULL_NAME) RequestBody full_name, @Part(WS_PARAM_USERNAME) RequestBody username,
                                      @Part(WS_PARAM_ABOUT_ME) RequestBody about_me, @Part(WS_PARAM_BIRTHDAY) RequestBody birthday,
                                      @Part(WS_PARAM_LIVE_IN) RequestBody live_in, @Part(WS_PARAM_CITIZEN_OF) RequestBody citizen_of,
                                      @Part(WS_PARAM_EDUCATION) RequestBody education, @Part(WS_PARAM_GENDER) RequestBody gender,
                                      @Part(WS_PARAM_INTERESTED_IN) RequestBody interested_in, @Part(WS_PARAM_HAVE_CHILD) RequestBody have_child,
                                      @Part(WS_PARAM_WANT_CHILD) RequestBody want_child, @Part(WS_PARAM_I_SMOKE) RequestBody i_smoke,
                                      @Part(WS_PARAM_I_DRINK) RequestBody i_drink, @Part(WS_PARAM_COUNTRY_ID) RequestBody country_id,
                                      @Part(WS_PARAM_STATE_ID) RequestBody state_id, @Part(WS_PARAM_IS_PROFILE_COMPLETE) RequestBody is_profile_complete,
                                      @Part(WS_PARAM_FIRM_NAME) RequestBody firm_name, @Part(WS_PARAM_LICENSE_NUMBER) RequestBody license_no,
                                      @Part(WS_PARAM_PAY_PAL_EMAIL) RequestBody paypal_email_address, @Part(WS_PARAM_ATTORNEY_EXPERIANCE) RequestBody experience, @Part MultipartBody.Part image,
                                      @Part MultipartBody.Part license_photo);

    @POST(WS_METHOD_GET_REQUEST_LIST)
    Call<ResponseBody> getRequestedList(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_GET_INTEREST_LIST)
    Call<ResponseBody> getInterestList(@HeaderMap Map<String, String> header, @Body RequestBody body);

    /**
     * Sends up to six image parts; null entries are skipped, so fewer than six can be sent.
     */
    @Multipart
    @POST(WS_METHOD_ADD_UPDATE_IMAGES)
    Call<ResponseBody> addUpdateImages(@HeaderMap Map<String, String> header, @Path(WS_PARAM_USER_ID) String userId, @Part MultipartBody.Part image1, @Part MultipartBody.Part image2,
                                       @Part MultipartBody.Part image3, @Part MultipartBody.Part image4, @Part MultipartBody.Part image5, @Part MultipartBody.Part image6);

    /**
     * Sends a single video part for the user named in the path.
     */
    @Multipart
    @POST(WS_METHOD_UPLOAD_PROFILE_VIDEO)
    Call<ResponseBody> uploadProfileVideo(@HeaderMap Map<String, String> header, @Path(WS_PARAM_USER_ID) String userId, @Part MultipartBody.Part video);

    /**
     * Combines a path user id with a request body.
     */
    @POST(WS_METHOD_DISCOVER_USER)
    Call<ResponseBody> getDiscoverList(@HeaderMap Map<String, String> header, @Path(WS_PARAM_USER_ID) String userId, @Body RequestBody body);

    @POST(WS_METHOD_GET_CRUSH_LIST)
    Call<ResponseBody> getCrushList(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_CHANGE_PASSWORD)
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @GET(WS_METHOD_GET_USER_SETTINGS)
    Call<ResponseBody> getUserSettings(@HeaderMap Map<String, String> header);

    @POST(WS_METHOD_SEND_REQUEST)
    Call<ResponseBody> sendRequest(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_ACCEPT_REJECT_REQUEST)
    Call<ResponseBody> acceptRejectRequest(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_GET_ATTORNEY_LISTS)
    Call<ResponseBody> getAttorneyLists(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_ADD_QBDIALOG_ID)
    Call<ResponseBody> addQBDialogId(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_ATTORNEY_CLIENT_LIST)
    Call<ResponseBody> getAttorneyClientList(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_GET_NOTIFICATION_LISTS)
    Call<ResponseBody> getNotificationLists(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_REPORT_ABUSE)
    Call<ResponseBody> reportAbuse(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_UPDATE_DASHBOARD_SETTINGS)
    Call<ResponseBody> updateDashBoardSettings(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @GET(WS_METHOD_GET_CLIENT_TOKEN_FOR_PAYPAL)
    Call<ResponseBody> getClientToken(@HeaderMap Map<String, String> header);

    @POST(WS_METHOD_CHECKOUT_FOR_PAYPAL)
    Call<ResponseBody> checkoutForPaypal(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_ADD_ATTORNEY_RATING_REVIEW)
    Call<ResponseBody> addAttorneyRattingReview(@HeaderMap Map<String, String> header, @Body RequestBody body);

    @POST(WS_METHOD_ATTORNEY_RATING_LIST)
    Call<ResponseBody> getAttorneyRatingList(@HeaderMap Map<String, String> header, @Body RequestBody body);

    /**
     * A GET whose values go into the user_id and attorney_id query parameters; Retrofit omits a
     * query parameter whose value is null.
     */
    @GET(WS_METHOD_NOTIFY_ATTORNEY)
    Call<ResponseBody> emailNotifyToAttorney(@HeaderMap Map<String, String> header, @Query(WS_PARAM_USER_ID) String userId, @Query(WS_PARAM_ATTORNEY_ID) String attorneyId);

    /**
     * The user id is sent under the query name id, not user_id.
     */
    @GET(WS_METHOD_CHECK_ATTORNEY_TYPE)
    Call<ResponseBody> checkAttorneyAccountType(@HeaderMap Map<String, String> header, @Query(WS_PARAM_ID) String userId);

}
