/*
 * Reacts to a new FCM registration token by storing it, marking it as not yet sent, subscribing
 * the device to QuickBlox pushes, and then trying to register it with the app server.
 * updateFCMToken is static and needs no service instance, so it can be called again later. It
 * sends only when the user is logged in, the network is available, the stored flag says unsent and
 * a token exists. Only a success status from the server sets the flag back to true, so a skipped
 * or failed upload is attempted again on the next call.
 */
package com.braredex.fcm;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;
import com.braredex.BraredexApp;
import com.braredex.model.SettingsModel;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;
import com.quickblox.messages.services.SubscribeService;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class that extends {@link FirebaseInstanceIdService} to get FCM token for different app instances.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        // Gets newly generated token
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "FCM Token: " + fcmToken);

        // Save it in preference
        Preference.FCMPreference.setFcmToken(fcmToken);

        //Mark the token as not yet sent to the server
        Preference.getInstance().setFCMTokenUpdated(false);

        // A failed push subscription is printed and does not stop the token upload that follows.
        try {
            SubscribeService.subscribeToPushes(FirebaseInstanceIDService.this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Update FCM token
        updateFCMToken();
    }

    //Update device id to server
    public static void updateFCMToken() {
        // Exceptions from the preferences or the client setup are printed here instead of reaching
        // the caller.
        try {
            final Preference mPreference = Preference.getInstance();

            //Check if user is logged in
            if (mPreference.isLoggedIn() && NetworkUtils.isNetworkAvailable(BraredexApp.getInstance()) && !mPreference.isFCMTokenUpdated() && !(TextUtils.isEmpty(Preference.FCMPreference.getFcmToken()))) {

                //Preparing request body
                RequestBody body = WSRequest.getFCMTokenRequest(Preference.FCMPreference.getFcmToken());

                // enqueue returns at once, so the flag stays false until the reply arrives.
                Call<ResponseBody> call = WSUtils.getClient().addUpdateDeviceId(WSUtils.getHeaders(), body);   //API call
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        JSONObject jsonResponse = WSUtils.getResponseJSON(response);                            //JSON Object response

                        if (jsonResponse != null) {

                            SettingsModel settings = new Gson().fromJson(jsonResponse.optJSONObject("settings").toString(), SettingsModel.class);

                            if ((settings != null) && (settings.getStatus() == WSConstants.WS_STATUS_SUCCESS)) {
                                // This is the only place the flag becomes true; a non-success
                                // status leaves it false.
                                mPreference.setFCMTokenUpdated(true);
                            }
                        }
                    }

                    // Network failures are ignored, leaving the flag false so the next call sends
                    // the token again.
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) { }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
