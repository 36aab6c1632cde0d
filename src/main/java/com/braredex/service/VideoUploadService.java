/*
 * Uploads one profile video in the background and reports the result through one status-bar
 * notification. onHandleWork takes a file path from the intent, posts an ongoing "uploading"
 * notification, and calls callUploadProfileVideo. That method sends a multipart request
 * asynchronously, and its callback replaces the notification with a success or failure message.
 * createNotification sets the builder and notificationManager that updateNotification needs, so it
 * must be called first.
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

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoUploadService extends JobIntentService {

    /**
     * Differs from ImageUploadService's job ID of 100. The notification ID below also differs from
     * that service's, so an image upload and a video upload each keep their own notification.
     */
    public static final int JOB_ID = 101;
    private final int NOTIFICATION_ID = 101;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    protected void onHandleWork(@NonNull Intent intentExtra) {

        // An intent without extras, or without the path key, is ignored silently.
        if (intentExtra.getExtras() != null && intentExtra.getExtras().containsKey(Constants.BUNDLE_PROFILE_VIDEO_PATH)) {
            String profileVideoPath = intentExtra.getStringExtra(Constants.BUNDLE_PROFILE_VIDEO_PATH);
            // A null or empty path posts no notification and sends no request.
            if (!TextUtils.isEmpty(profileVideoPath)) {
                createNotification(getString(R.string.app_name), getString(R.string.title_notification_video_uploading));
                callUploadProfileVideo(profileVideoPath);
            }
        }
    }

    private void callUploadProfileVideo(String videoPath) {

        // The file is sent as the part named "video_url". The path is not checked here to confirm
        // that the file exists.
        MultipartBody.Part mediaToUpload = WSRequest.getVideoMultiPart("video_url", new File(videoPath));
        Call<ResponseBody> profileRequest = WSUtils.getClient().uploadProfileVideo(WSUtils.getHeadersWithoutContentType(), Preference.getInstance().getUserId(), mediaToUpload);
        // The callback runs after onHandleWork has returned. Only the callback changes the
        // notification after the first post.
        profileRequest.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                JSONObject response_obj = WSUtils.getResponseJSON(response);
                if (response_obj != null) {
                    // The upload only counts as a success when the "settings" object parses to a
                    // SettingsModel with status WSConstants.WS_STATUS_SUCCESS. A null JSON body or
                    // any other status shows the failure text.
                    SettingsModel settingsModel = new Gson().fromJson(response_obj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        updateNotification(getString(R.string.title_notification_video_uploaded));
                    } else {
                        updateNotification(getString(R.string.title_notification_video_upload_fail));
                    }
                } else {
                    updateNotification(getString(R.string.title_notification_video_upload_fail));
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                updateNotification(getString(R.string.title_notification_video_upload_fail));
            }
        });
    }


    /**
     * Auto-cancel is not set again here; it stays on because createNotification set it on the same
     * builder. Re-posting under NOTIFICATION_ID replaces the ongoing notification.
     */
    private void updateNotification(String title) {
        builder.setContentText(title);
        builder.setOngoing(false);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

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
        // A notification channel is only needed, and only available, from Android 8.0 on.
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
