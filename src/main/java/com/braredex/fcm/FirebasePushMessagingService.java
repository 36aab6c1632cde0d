/*
 * Receives push messages through the QuickBlox FCM listener and turns them into local
 * notifications. Messages with a notification payload and no notification_type entry are shown
 * only to logged-in users, via sendNotification: it broadcasts a badge refresh and builds a
 * notification that opens the app with the message data. Data-only messages are treated as chat
 * pushes and passed to sendQuickBloxPushNotification with their dialog id and text. Both builders
 * open HomeActivity or LoginActivity depending on login state, create their channel on Android O
 * and later, and use the current time as the notification id. updateFCMToken repeats the token
 * upload of FirebaseInstanceIDService.
 */
package com.braredex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.model.SettingsModel;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;
import com.quickblox.core.helper.Lo;
import com.quickblox.messages.services.fcm.QBFcmPushListenerService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebasePushMessagingService extends QBFcmPushListenerService {

    private static final String TAG = FirebasePushMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The superclass handler runs first, before either branch below.
        super.onMessageReceived(remoteMessage);

        Log.e("FCM", "----------------onMessageReceived FROM SERVER ------------------------");
        Log.e("FCM", "" + remoteMessage.getData());

        if (remoteMessage.getNotification() != null) {
            // A notification message carrying notification_type is not shown here, and none is
            // shown while logged out.
            if ((remoteMessage.getData().get(NotificationConstant.NOTIFICATION_TYPE) == null) && Preference.getInstance().isLoggedIn())
                sendNotification(remoteMessage.getData(), remoteMessage.getNotification());
        } else {
            // Any message without a notification payload is taken as a chat push; "message" and
            // "dialog_id" are read from its data and either may be null.
            String from = remoteMessage.getFrom();
            Map<String, String> data = remoteMessage.getData();
            String message = data.get("message");
            String dialogId = data.get("dialog_id");

            Lo.g(TAG + "data: " + data);
            Lo.g(TAG + "From: " + from);
            Lo.g(TAG + "Message: " + message);

            // The type passed is a non-empty constant, so the chat extras are always attached to
            // the intent.
            sendQuickBloxPushNotification(dialogId, message,"message_private_chat");
        }
    }

    private void sendNotification(Map<String, String> messageBody, RemoteMessage.Notification notification) {
        Log.e(TAG, "postType  " + messageBody.get(NotificationConstant.POST_TYPE));
        Log.e(TAG, "postId    " + messageBody.get(NotificationConstant.POST_ID));
        Log.e(TAG, "BADGE_COUNTS    " + messageBody.get(NotificationConstant.BADGE_COUNTS));
        Log.e(TAG, "---------------------------------");

        // The broadcast carries no extras, so listeners for the "notification" action learn only
        // that a push arrived; it is sent before the null check on the payload below.
        Intent updateBadgeIntent = new Intent("notification");
        LocalBroadcastManager.getInstance(FirebasePushMessagingService.this).sendBroadcast(updateBadgeIntent);

        // The notification body becomes the expanded text of the local notification.
        if (notification != null)
            generateLocalNotification(messageBody, notification.getBody(), HomeActivity.class);
    }

    /**
     * Generate local notification
     *
     * @param messageBody
     * @param notificationBody
     * @param notificationTask
     */
    private void generateLocalNotification(Map<String, String> messageBody, String notificationBody, Class<?> notificationTask) {
        // The (int) cast keeps the low 32 bits of the millisecond clock, so the id can be negative
        // and differs between notifications posted in different milliseconds.
        int uniqueId = (int) System.currentTimeMillis();
        // Both entries are added to messageBody itself, so the caller's map changes too before it
        // is copied into the intent.
        messageBody.put(NotificationConstant.CURRENT_TIME_MILLISECONDS, String.valueOf(System.currentTimeMillis()));
        messageBody.put(NotificationConstant.NOTIFICATION_ID, String.valueOf(uniqueId));

        Intent intent;
        if (Preference.getInstance().isLoggedIn())
            intent = new Intent(this, HomeActivity.class);
        else
            intent = new Intent(this, LoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A HashMap copy is stored because putExtra accepts a Serializable and the Map interface
        // is not one.
        intent.putExtra("BUNDLE_KEY_NOTIFICATION", new HashMap<>(messageBody));
        intent.putExtra("BUNDLE_IS_FROM_PUSH_NOTIFICATION", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this method share
        // one PendingIntent, whose extras are replaced by those of the latest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = getString(R.string.notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Notification Channel for oreo and above devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationBuilder.setAutoCancel(true);

        // Posting with uniqueId as the id keeps earlier notifications instead of replacing them.
        if (notificationManager != null)
            notificationManager.notify(uniqueId, notificationBuilder.build()); /*Notification ID*/
    }

    /**
     * Sends the stored token only when logged in, online, not yet marked sent and not empty; the
     * flag turns true only on a success status, and network failures are ignored so a later call
     * retries.
     */
    public static void updateFCMToken() {
        try {
            final Preference mPreference = Preference.getInstance();

            //Check if user is logged in
            if (mPreference.isLoggedIn() && NetworkUtils.isNetworkAvailable(BraredexApp.getInstance()) && !mPreference.isFCMTokenUpdated() && !(TextUtils.isEmpty(Preference.FCMPreference.getFcmToken()))) {

                //Preparing request body
                RequestBody body = WSRequest.getFCMTokenRequest(Preference.FCMPreference.getFcmToken());

                Call<ResponseBody> call = WSUtils.getClient().addUpdateDeviceId(WSUtils.getHeaders(), body);   //API call
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        JSONObject jsonResponse = WSUtils.getResponseJSON(response);                            //JSON Object response

                        if (jsonResponse != null) {

                            SettingsModel settings = new Gson().fromJson(jsonResponse.optJSONObject("settings").toString(), SettingsModel.class);

                            // A non-success status leaves the flag false.
                            if ((settings != null) && (settings.getStatus() == WSConstants.WS_STATUS_SUCCESS))
                                mPreference.setFCMTokenUpdated(true);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) { }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Chat push notifications
    private void sendQuickBloxPushNotification(String dialogId, String message,String type) {
        // Same 32-bit truncation of the clock as in generateLocalNotification, used here both as
        // the notification id and as the PendingIntent request code.
        int uniqueId = (int) System.currentTimeMillis();

        // Chat pushes use a fixed channel, "channel-01", with high importance, separate from the
        // channel used by generateLocalNotification.
        String notifyGlobal = "channel-" + "01";

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel Name";
            NotificationChannel notificationChannel = new NotificationChannel(notifyGlobal, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notifyGlobal);
        notificationBuilder.setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 1000)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWhen(System.currentTimeMillis());
        Intent intent;
        if (Preference.getInstance().isLoggedIn())
            intent = new Intent(this, HomeActivity.class);
        else
            intent = new Intent(this, LoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chat extras are added only for a non-empty type.
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("BUNDLE_CHAT_TYPE", type);
            intent.putExtra("dialog", dialogId);
            intent.putExtra("BUNDLE_IS_FROM_PUSH_NOTIFICATION", true);
        }  //from chat notification
        // Using uniqueId as the request code with FLAG_ONE_SHOT gives each chat notification its
        // own PendingIntent that can be sent once, unlike the shared one in
        // generateLocalNotification.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_ONE_SHOT));
        // Posting also requires a logged-in user, while the channel above is created either way.
        if (notificationManager != null && Preference.getInstance().isLoggedIn()) {
            notificationManager.notify(uniqueId, notificationBuilder.build()); /*Notification ID*/
        }

    }
}
