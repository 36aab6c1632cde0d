/*
 * Provides the shared web-service plumbing: a lazily built Retrofit implementation of WSCallback,
 * header maps carrying the stored access token, and parsing of any reply into a JSONObject.
 * Replies that fail to read or parse are replaced by a locally built object with the same
 * "settings" shape. Callers can therefore read settings.status and settings.message on every path.
 * A helper also cancels a running AsyncTask.
 */
package com.braredex.webservice;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braredex.util.Preference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WSUtils {

    /**
     * Set by the first getClient call and reused from then on, since the field is static.
     */
    private static WSCallback wsCallback;

    /**
     * The first call builds the OkHttp client with the WSConstants timeouts in seconds and the
     * Gson converter. Later calls return that same instance, so client settings take effect only
     * in that first build.
     */
    public static WSCallback getClient() {
        if (wsCallback == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(WSConstants.WS_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            httpClient.readTimeout(WSConstants.WS_READ_TIMEOUT, TimeUnit.SECONDS);
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Only request line and status are logged; headers and bodies carry tokens and passwords
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            httpClient.addInterceptor(logging);

            Retrofit retrofit = new Retrofit.Builder()
                    // replies reach the callbacks on the main thread, as Retrofit does on a device
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .baseUrl(WSConstants.WS_BASE_API_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            wsCallback = retrofit.create(WSCallback.class);
        }
        return wsCallback;
    }

    /**
     * The access token is re-read from Preference on every call, so a newly stored or cleared
     * token applies to the next request. It is sent exactly as stored, with no prefix, and left
     * out when empty.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(WSConstants.WS_HEADER_CONTENT_TYPE, WSConstants.WS_HEADER_CONTENT_TYPE_JSON);

        if (!TextUtils.isEmpty(Preference.getInstance().getAccessToken())) {
            headers.put(WSConstants.WS_HEADER_AUTHORIZATION, Preference.getInstance().getAccessToken());
        }

        return headers;
    }

    /**
     * Same token rule as getHeaders. With no explicit Content-Type, OkHttp takes it from the
     * request body, which multipart bodies need for their boundary.
     */
    public static Map<String, String> getHeadersWithoutContentType() {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(Preference.getInstance().getAccessToken())) {
            headers.put(WSConstants.WS_HEADER_AUTHORIZATION, Preference.getInstance().getAccessToken());
        }
        return headers;
    }

    /**
     * The success body is read first, then the error body. Each can be read only once. An empty
     * body, invalid JSON, or JSON without a "settings" object all become the generic error object.
     */
    public static JSONObject getResponseJSON(Response<ResponseBody> response) {
        JSONObject settings;

        try {
            String response_string = "";
            ResponseBody responseBody = response.body();
            ResponseBody errorBody = response.errorBody();

            if (responseBody != null) {
                response_string = responseBody.string();
            } else if (errorBody != null) {
                response_string = errorBody.string();
            }

            JSONObject jsonObject = new JSONObject(response_string);
            if (jsonObject.optJSONObject("settings") == null) {
                // The empty JSONException only marks the case: any non-IO exception selects the
                // generic message rather than the network one.
                jsonObject = getErrorResponse(new JSONException(""));
            }

            return jsonObject;
        } catch (JSONException | IOException exception) {
            exception.printStackTrace();
            settings = getErrorResponse(exception);
        }

        return settings;
    }

    /**
     * Builds {"settings":{"status":0,"statusCode":400,"message":...}}. status and statusCode are
     * fixed, so the real HTTP code is not carried over.
     */
    private static JSONObject getErrorResponse(Exception exception) {
        try {
            String message = "Sorry, Something Went Wrong: Please try again later.";
            if (exception instanceof IOException) {
                message = "Network error! Try after sometime.";
            }

            JSONObject settingJSON = new JSONObject();
            settingJSON.put("status", 0);
            settingJSON.put("statusCode", 400);
            settingJSON.put("message", message);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("settings", settingJSON);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only a task in the RUNNING state is cancelled, with thread interruption allowed. Null,
     * pending or finished tasks are left alone.
     */
    public static boolean cancelAsyncTask(AsyncTask asyncTask) {
        if (asyncTask != null) {
            if (asyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                asyncTask.cancel(true);
            }
        }
        return false;
    }
}
