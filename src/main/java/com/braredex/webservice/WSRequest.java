/*
 * Builds the request payloads for the web service calls. Most builders fill an org.json JSONObject
 * with one endpoint's fields and pass its text to getRequestBodyFromString, which wraps it in an
 * OkHttp RequestBody typed with WSConstants.MIME_TYPE_TEXT. One builder returns a plain map
 * instead. Optional fields are added only when TextUtils.isEmpty is false, so null and "" both
 * leave the key out. Some builders read app state through Preference: the stored FCM value and the
 * user type. The remaining methods wrap files as multipart form parts for image, video and generic
 * uploads, and return null when there is nothing to send.
 */
package com.braredex.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.braredex.util.Preference;
import com.braredex.util.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSRequest {

    private static String TAG = "WSRequest";

    /**
     * device_type is fixed to android and device_id comes from the stored FCM value. fbId and
     * password are put only when non-empty, so a caller can send either one without the other. On
     * a JSONException the trace is printed and null is returned, as in every JSON builder here, so
     * callers must handle a null body.
     */
    public static RequestBody getRegistrationRequest(String fbId,String fullName,String email,String password,String userType) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("full_name",fullName);
            jsonObject.put("email",email);
            jsonObject.put("user_type",userType);
            // Org.json's put removes the key when the value is null, so if no FCM value is stored
            // the payload has no device_id at all.
            jsonObject.put("device_id", Preference.FCMPreference.getFcmToken());
            jsonObject.put("device_type","android");

            if (!TextUtils.isEmpty(fbId)) {
                jsonObject.put("fbId", fbId);
            }

            if (!TextUtils.isEmpty(password)) {
                jsonObject.put("password", password);
            }

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Email and password are put unconditionally, but a null argument still just drops its key
     * rather than failing, because put with a null value removes the mapping.
     */
    public static RequestBody getLoginRequest(String email,String password) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("device_id", Preference.FCMPreference.getFcmToken());
            jsonObject.put("device_type","android");
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getForgotPasswordRequest(String email) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The two password keys are camelCase while user_id is snake_case; the keys must stay exactly
     * as written for the server to match them.
     */
    public static RequestBody getChangePasswordRequest(String oldPassword,String newPassword,String userId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oldPassword", oldPassword);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("user_id", userId);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getAddRatingReviewRequest(String attorneyId,String star,String review) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("attorney_id", attorneyId);
            jsonObject.put("star", star);
            jsonObject.put("review", review);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * amount is stored as a JSON number. put widens the float to double, so 9.99f is written as
     * 9.989999771118164, and NaN or infinity makes put throw, which ends in a null return. Unlike
     * registration and login, deviceType comes from the caller here.
     */
    public static RequestBody getcheckoutForPaypal(String nonce,float amount,String deviceType) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nonce", nonce);
            jsonObject.put("amount", amount);
            jsonObject.put("device_type",deviceType);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * page and limit are sent as the strings given, not parsed into numbers, the same as in the
     * other paged builders.
     */
    public static RequestBody getAttorneyRattings(String id,String page,String limit) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",id);
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only device_id, taking the token from the argument rather than from Preference as
     * registration and login do.
     */
    public static RequestBody getFCMTokenRequest(String fcmToken) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id",fcmToken);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * page and limit are always sent, while each filter from citizenOf to userType is added only
     * when non-empty. Example: with only ageRange "18-25" set, the body holds just page, limit and
     * age_range.
     */
    public static RequestBody getDiscoverListRequest(String page,String limit,String citizenOf,String education,
                                                     String ageRange,String wantChild,String iSmoke,String iDrink,String userType) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);

            if (!TextUtils.isEmpty(citizenOf)) {
                jsonObject.put("citizen_of", citizenOf);
            }

            if (!TextUtils.isEmpty(education)) {
                jsonObject.put("education", education);
            }

            if (!TextUtils.isEmpty(ageRange)) {
                jsonObject.put("age_range", ageRange);
            }

            if (!TextUtils.isEmpty(wantChild)) {
                jsonObject.put("want_child", wantChild);
            }

            if (!TextUtils.isEmpty(iSmoke)) {
                jsonObject.put("i_smoke", iSmoke);
            }

            if (!TextUtils.isEmpty(iDrink)) {
                jsonObject.put("i_drink", iDrink);
            }

            if (!TextUtils.isEmpty(userType)) {
                jsonObject.put("user_type", userType);
            }

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same two-field page and limit body as getAttorneyClientListRequest.
     */
    public static RequestBody getInterestListRequest(String page,String limit) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * country and state are sent under the keys country_id and state_id; experience follows the
     * same non-empty rule.
     */
    public static RequestBody getAttorneyListRequest(String page,String limit,String country,String state,String experience) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);

            if (!TextUtils.isEmpty(country)) {
                jsonObject.put("country_id", country);
            }
            if (!TextUtils.isEmpty(state)) {
                jsonObject.put("state_id", state);
            }

            if (!TextUtils.isEmpty(experience)) {
                jsonObject.put("experience", experience);
            }

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getAttorneyClientListRequest(String page,String limit) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getSendRequest(String crushId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("crush_id", crushId);
            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The key for grpDialogId depends on attorneyId. Example: attorneyId "" gives {"dialg_id":
     * grpDialogId, "int_id": intId}. A non-empty attorneyId gives grp_dialg_id and attorney_id
     * instead. int_id is put in both cases.
     */
    public static RequestBody getAddDialogIdRequest(String intId,String grpDialogId,String attorneyId) {

        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(attorneyId)) {
                jsonObject.put("grp_dialg_id", grpDialogId);
                jsonObject.put("attorney_id", attorneyId);
            } else {
                jsonObject.put("dialg_id", grpDialogId);
            }
            jsonObject.put("int_id", intId);

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored user type picks the key for newMatch. Only an exact, case-sensitive "attorney"
     * writes new_clients; any other value writes new_match. new_message is sent in both cases.
     */
    public static RequestBody getUserDashboardSettingRequest(String newMatch,String newMessage) {

        try {
            JSONObject jsonObject = new JSONObject();
            if (Preference.getInstance().getUserType().equals("attorney")) {
                jsonObject.put("new_clients",newMatch);
            } else {
                jsonObject.put("new_match",newMatch);
            }

            jsonObject.put("new_message",newMessage);

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only new_clients, the same key as the attorney branch of
     * getUserDashboardSettingRequest, without new_message.
     */
    public static RequestBody getAttorneyDashboardSettingRequest(String newClients) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("new_clients",newClients);

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getReportAbuseRequest(String userId,String reason) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("abuser_id",userId);
            jsonObject.put("report",reason);

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty idList leaves ids out, while req_status is always put. Otherwise the list
     * becomes a JSON array in list order, e.g. ["4","7"].
     */
    public static RequestBody getAcceptRejectRequest(List<String> idList,String status) {

        try {
            JSONObject jsonObject = new JSONObject();

            if (idList != null && idList.size() > 0) {
                jsonObject.put("ids",new JSONArray(idList));
            }

            jsonObject.put("req_status",status);

            return getRequestBodyFromString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a plain map rather than a RequestBody, holding only page and limit.
     */
    public static Map<String, String> getQuestionSuggestionRequest(String page,String limit, String userId) {

        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("limit",limit);
        return map;
    }

    /**
     * Shared by every JSON builder above, so changing WSConstants.MIME_TYPE_TEXT changes the media
     * type of all of them.
     */
    public static RequestBody getRequestBodyFromString(String valString) {
        return RequestBody.create(MediaType.parse(WSConstants.MIME_TYPE_TEXT), valString);
    }

    /**
     * Returns null when the file is null or absent on disk, so callers must drop a null part
     * before sending. The form-data filename is the file's own name.
     */
    public static MultipartBody.Part getImageMultiPart(String partName, File file) {

        if (file != null && file.exists()) {

            RequestBody requestBody = RequestBody.create(MediaType.parse(WSConstants.MIME_TYPE_IMAGE), file);

            return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);

        } else {

            return null;
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns an array of the list's size
     * whose slots line up with list positions. Paths starting with http are resolved through
     * ImageLoader.getCacheImage; anything else is opened as a local path.
     */
    public static MultipartBody.Part[] getImageMultiPart(Context context, String partName, ArrayList<String> valImageList) {

        if (valImageList != null && valImageList.size() > 0) {

            MultipartBody.Part[] filePartsArr = new MultipartBody.Part[valImageList.size()];
            // Stops at the first empty path; remaining entries stay null
            for (int i = 0; i < valImageList.size() && !TextUtils.isEmpty(valImageList.get(i)); i++) {
                File file;
                if (valImageList.get(i).startsWith("http")){
                    file = ImageLoader.getCacheImage(context, valImageList.get(i));
                }else {
                    file = new File(valImageList.get(i));
                }

                RequestBody requestBody = RequestBody.create(MediaType.parse(WSConstants.MIME_TYPE_IMAGE), file);

                // A file name ending in .0 is replaced by the current time in milliseconds plus
                // .jpg, giving the part an image extension. Any other name is kept.
                filePartsArr[i] = MultipartBody.Part.createFormData(partName,
                        file.getName().endsWith(".0")? System.currentTimeMillis()+".jpg" : file.getName(), requestBody);
            }
            return filePartsArr;
        } else {
            return null;
        }
    }


    /**
     * Same null-or-missing rule as the single image part, but typed with
     * WSConstants.MIME_TYPE_VIDEO.
     */
    public static MultipartBody.Part getVideoMultiPart(String partName, File file) {

        if (file != null && file.exists()) {

            RequestBody requestBody = RequestBody.create(MediaType.parse(WSConstants.MIME_TYPE_VIDEO), file);

            return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);

        } else {

            return null;
        }
    }

    /**
     * The part's media type is the literal multipart/form-data rather than a WSConstants value.
     */
    public static MultipartBody.Part getFileMultiPart(String partName, File file) {

        if (file != null && file.exists()) {

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            return MultipartBody.Part.createFormData(partName, file.getName(),requestBody);

        } else {

            return null;
        }
    }


}
