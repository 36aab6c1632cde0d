/*
 * Checks that the stored push token reaches the server's addUpdateDeviceId call once per token,
 * only with a logged-in session, and that a send the server rejects is sent again. A
 * java.util.logging handler on the logger named after OkHttpClient collects each logged HTTP
 * message. deviceIdReplies then counts the reply lines for that endpoint, so the assertions count
 * real round trips. Each test first stores a token as a refresh would. It then drives
 * FirebaseInstanceIDService.updateFCMToken or a HomeActivity start and checks the
 * isFCMTokenUpdated flag against that count.
 */
package com.braredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braredex.AppTest;
import com.braredex.activity.HomeActivity;
import com.braredex.fcm.FirebaseInstanceIDService;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J24: the device token reaches the server once through addUpdateDeviceId. The token itself comes from the
 * push service outside (FirebaseInstanceId needs a FirebaseApp whose instance-id component the served class
 * path can't build), so each test stores it as FirebaseInstanceIDService.onTokenRefresh does with what the
 * service hands it, and goes on from there.
 */
public class PushTokenTest extends AppTest {

    /** The app's HTTP log lines (request and reply lines of each call). */
    private final List<String> httpLog = new CopyOnWriteArrayList<>();
    /**
     * Only publish matters here; the collected lines live in memory, so flush and close have
     * nothing to do.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            httpLog.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void watchHttp() {
        // Loggers are shared across the process by name, so the handler is added per test and
        // removed afterwards; otherwise old tests' handlers would keep collecting into their own
        // lists.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
    }

    @After
    public void stopWatching() {
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
    }

    @Test
    public void refreshedTokenIsSentOnceAcrossHomeStarts() throws Exception {
        storeSession(profiled(newAccount("Tara", "user")));
        tokenRefreshed("token-tara");

        // Waiting for the flag means the first reply has come back before HomeActivity starts, so
        // the start sees the token as sent and does not send it again: the count stays at 1.
        FirebaseInstanceIDService.updateFCMToken();
        waitFor(() -> Preference.getInstance().isFCMTokenUpdated());
        start(HomeActivity.class, null);
        assertEquals(1, deviceIdReplies());
    }

    @Test
    public void tokenWaitsForALoginAndARejectedSendIsRetried() throws Exception {
        JsonObject data = profiled(newAccount("Uma", "user"));
        tokenRefreshed("token-uma");
        FirebaseInstanceIDService.updateFCMToken();
        // With no session stored, the send is not made at all, so no reply line appears.
        settle();
        assertEquals(0, deviceIdReplies());

        storeSession(data);
        // A token the server refuses still produces a reply line, so the count reaches 1, but the
        // flag stays false and marks the token as still unsent.
        Preference.getInstance().setAccessToken("expired");
        FirebaseInstanceIDService.updateFCMToken();
        waitFor(() -> deviceIdReplies() == 1);
        settle();
        assertFalse(Preference.getInstance().isFCMTokenUpdated());

        // Storing the session again replaces the refused access token, so the HomeActivity start
        // retries the send: one refused reply plus one accepted reply gives 2.
        storeSession(data);
        start(HomeActivity.class, null);
        waitFor(() -> Preference.getInstance().isFCMTokenUpdated());
        assertEquals(2, deviceIdReplies());
    }

    /** What onTokenRefresh stores from the token the push service hands it. */
    private static void tokenRefreshed(String token) {
        Preference.FCMPreference.setFcmToken(token);
        // Clearing the flag marks this token as not yet on the server, which is what makes
        // updateFCMToken or a home start send it.
        Preference.getInstance().setFCMTokenUpdated(false);
    }

    /**
     * Marks the profile complete on the server and in the local object as well, since the tests
     * pass that object to storeSession.
     */
    private static JsonObject profiled(JsonObject data) throws Exception {
        api("addEditProfile/" + data.get("_id").getAsString(), "{\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        data.addProperty("is_profile_complete", true);
        return data;
    }

    private int deviceIdReplies() {
        int replies = 0;
        for (String line : httpLog) {
            // Only lines starting with "<-- " are replies, so a call is counted once and not also
            // for its request line; a call that never got a reply is not counted.
            if (line.startsWith("<-- ") && line.contains("addUpdateDeviceId")) {
                replies++;
            }
        }
        return replies;
    }
}
