/*
 * Uploads up to six profile pictures in the background and keeps one status-bar notification
 * updated as it goes. onHandleWork reads a map from picture slot to file path out of the intent
 * and posts an ongoing "uploading" notification. It then passes the map to callAddUpdateImages,
 * which builds a single multipart request and enqueues it. The asynchronous callback rewrites that
 * same notification with a success or failure message. createNotification must run before
 * updateNotification, because it sets the builder and notificationManager fields that
 * updateNotification reuses.
 */
package com.braredex.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.Preference;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploadService extends JobIntentService {

    /**
     * Differs from VideoUploadService's job ID of 101.
     */
    public static final int JOB_ID = 100;
    /**
     * Each post and update uses this ID, so every update replaces the earlier notification instead
     * of adding another.
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * Both fields stay null until createNotification runs, and the network callback reads them
     * later.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    protected void onHandleWork(@NonNull Intent intentExtra) {

        // Nothing happens unless the intent has extras holding Constants.BUNDLE_PROFILE_IMAGE_MAP:
        // no notification is posted and no request is sent.
        if (intentExtra.getExtras() != null && intentExtra.getExtras().containsKey(Constants.BUNDLE_PROFILE_IMAGE_MAP)) {
            // The sender must put a HashMap<String, String> in as a Serializable. Its keys are
            // slot names such as "profile_pic_1" and its values are file paths.
            HashMap<String, String> imageMap = (HashMap<String, String>) intentExtra.getExtras().getSerializable(Constants.BUNDLE_PROFILE_IMAGE_MAP);
            // A null or empty map is skipped, so nothing is shown when there is nothing to upload.
            if (imageMap != null && imageMap.size() > 0) {
                createNotification(getString(R.string.app_name), getString(R.string.title_notification_image_uploading));
                callAddUpdateImages(imageMap);
            }
        }
    }

    private void callAddUpdateImages(HashMap<String, String> profileImageMap) {

        // A slot gets a part, named after its key, only when the map holds a non-empty path for
        // it; otherwise the slot is null. For example, a map holding only "profile_pic_2" and
        // "profile_pic_5" gives two parts and four nulls. Keys other than these six are ignored.
        MultipartBody.Part photos1 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_1")) ? WSRequest.getImageMultiPart("profile_pic_1", new File(profileImageMap.get("profile_pic_1"))) : null;
        MultipartBody.Part photos2 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_2")) ? WSRequest.getImageMultiPart("profile_pic_2", new File(profileImageMap.get("profile_pic_2"))) : null;
        MultipartBody.Part photos3 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_3")) ? WSRequest.getImageMultiPart("profile_pic_3", new File(profileImageMap.get("profile_pic_3"))) : null;
        MultipartBody.Part photos4 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_4")) ? WSRequest.getImageMultiPart("profile_pic_4", new File(profileImageMap.get("profile_pic_4"))) : null;
        MultipartBody.Part photos5 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_5")) ? WSRequest.getImageMultiPart("profile_pic_5", new File(profileImageMap.get("profile_pic_5"))) : null;
        MultipartBody.Part photos6 = !TextUtils.isEmpty(profileImageMap.get("profile_pic_6")) ? WSRequest.getImageMultiPart("profile_pic_6", new File(profileImageMap.get("profile_pic_6"))) : null;

        // The user ID is read from stored preferences when the request is sent, not taken from the
        // intent.
        Call<ResponseBody> profileRequest = WSUtils.getClient().addUpdateImages(WSUtils.getHeadersWithoutContentType(), Preference.getInstance().getUserId(), photos1, photos2, photos3, photos4, photos5, photos6);
        // enqueue returns at once. Only onResponse or onFailure, running later, moves the
        // notification out of its ongoing state.
        profileRequest.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                JSONObject response_obj = WSUtils.getResponseJSON(response);
                if (response_obj != null) {
                    // Success requires the "settings" object to parse into a SettingsModel whose
                    // status equals WSConstants.WS_STATUS_SUCCESS; any other reply shows the
                    // failure text.
                    SettingsModel settingsModel = new Gson().fromJson(response_obj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        updateNotification(getString(R.string.title_notification_image_uploaded));
                    } else {
                        updateNotification(getString(R.string.title_notification_image_upload_fail));
                    }
                } else {
                    updateNotification(getString(R.string.title_notification_image_upload_fail));
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                updateNotification(getString(R.string.title_notification_image_upload_fail));
            }
        });

    }


    /**
     * Marks the upload as finished. It changes the text, lets the user swipe the notification away
     * or clear it with a tap, switches to the upload-done icon, and re-posts under
     * NOTIFICATION_ID. Because the same builder is reused, the title and colour set earlier carry
     * over.
     */
    private void updateNotification(String title) {
        builder.setContentText(title);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Builds the shared builder and manager and posts the first notification. The channel's ID and
     * its name are both the app's package name.
     */
    @SuppressLint("WrongConstant")
    private void createNotification(String title, String message) {
        String channelId = BraredexApp.getInstance().getPackageName();
        builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        builder.setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary)).setAutoCancel(true)
                .setOngoing(true);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8.0 on, a notification needs a registered channel. Registering an ID that
        // already exists does not create a second channel, so this can run on every upload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    BraredexApp.getInstance().getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
