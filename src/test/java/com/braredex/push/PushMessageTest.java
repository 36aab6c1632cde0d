/*
 * Tests what happens when a push arrives: it is delivered straight to
 * FirebasePushMessagingService, and the one notification it posts is captured, along with the
 * intent it would open. That intent is then given to HomeActivity in two ways: as the intent of a
 * fresh start, and through newIntent to an activity that is already running. The test then checks
 * which fragment or chat is shown. The chat tests log in to QuickBlox and create a real dialog
 * first, so the push can refer to an existing dialog id. Pushes received while logged out, or with
 * a notification_type, must post nothing.
 */
package com.braredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.fcm.FirebasePushMessagingService;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.NotificationListFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J24: a push delivered to FirebasePushMessagingService posts a notification that opens Home where it belongs. */
public class PushMessageTest extends AppTest {

    @Test
    public void notificationPushOpensTheNotificationList() throws Exception {
        loggedInWithProfile("Nora");
        // post also asserts that exactly one notification was posted.
        Intent tapped = post(notificationMessage("Ann sent you a request."));

        HomeActivity home = start(HomeActivity.class, tapped);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof NotificationListFragment);

        // The second path: an already running HomeActivity starts on HomeFragment and switches to
        // the notification list only when it receives the tapped intent.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(shown(running.get(), R.id.activity_home_flContainer) instanceof HomeFragment);
        running.newIntent(tapped);
        assertTrue(shown(running.get(), R.id.activity_home_flContainer) instanceof NotificationListFragment);
    }

    @Test
    public void chatPushOpensThatChat() throws Exception {
        JsonObject me = loggedInWithProfile("Carl");
        JsonObject other = newAccount("Dina", "user");
        // BraredexApp logs a stored session in to chat at its start; the session is stored after it here.
        ChatHelper.getInstance().QBlogin(RuntimeEnvironment.getApplication());
        // Dialog creation and the lookup triggered by the push both need a logged-in chat service,
        // so the test waits for that first.
        waitFor(() -> QBChatService.getInstance().isLoggedIn());
        // Both participants come from the accounts' quickbloxId values, so the dialog the push
        // names really exists.
        String dialogId = createDialog(me.get("quickbloxId").getAsInt(), other.get("quickbloxId").getAsInt());

        Intent tapped = post(new RemoteMessage.Builder("chat@push").addData("message", "Dina: hello")
                .addData("dialog_id", dialogId).build());

        HomeActivity home = start(HomeActivity.class, tapped);
        assertOpened(home, dialogId);

        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the running activity finish its startup work before the new intent arrives, so the
        // chat start that follows is caused by the push alone.
        settle();
        running.newIntent(tapped);
        assertOpened(running.get(), dialogId);
    }

    @Test
    public void chatPushWithoutAKnownDialogStaysHome() throws Exception {
        loggedInWithProfile("Eve");
        ChatHelper.getInstance().QBlogin(RuntimeEnvironment.getApplication());
        waitFor(() -> QBChatService.getInstance().isLoggedIn());

        // A chat push without a dialog_id still posts a notification, but opening it must leave
        // Home showing and show no dialog at all.
        HomeActivity home = start(HomeActivity.class, post(new RemoteMessage.Builder("chat@push")
                .addData("message", "hello").build()));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // Clears the first notification so that post's single-notification check sees only the
        // second one.
        notifications().cancelAll();
        home = start(HomeActivity.class, post(new RemoteMessage.Builder("chat@push")
                .addData("message", "hello").addData("dialog_id", "no-such-dialog").build()));
        // With an unknown dialog id a dialog is shown while the lookup runs; the test waits for it
        // to be dismissed and then confirms no chat was started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pushesPostNothingWhenLoggedOutOrTyped() throws Exception {
        // The account is created but its session is not stored yet, so both deliveries below
        // happen while logged out.
        JsonObject me = newAccount("Olga", "user");
        deliver(notificationMessage("Hi"));
        deliver(new RemoteMessage.Builder("chat@push").addData("message", "hi").addData("dialog_id", "d1").build());

        storeSession(me);
        Bundle typed = notificationBundle("Fare started.");
        // A notification_type on an otherwise ordinary notification push must also post nothing,
        // even when logged in.
        typed.putString("notification_type", "fare_start");
        deliver(new RemoteMessage(typed));
        assertEquals(0, shadowOf(notifications()).size());
    }

    // ---- helpers

    private static JsonObject loggedInWithProfile(String name) throws Exception {
        JsonObject data = newAccount(name, "user");
        api("addEditProfile/" + data.get("_id").getAsString(), "{\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        data.addProperty("is_profile_complete", true);
        storeSession(data);
        return data;
    }

    /**
     * Builds the data bundle that a notification push is read from by RemoteMessage: the body
     * under the notification keys, and postType request, which the first test shows leads to the
     * notification list.
     */
    private static Bundle notificationBundle(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server@push");
        bundle.putString("gcm.notification.e", "1");
        bundle.putString("gcm.notification.body", body);
        bundle.putString("postType", "request");
        return bundle;
    }

    private static RemoteMessage notificationMessage(String body) {
        return new RemoteMessage(notificationBundle(body));
    }

    private static void deliver(RemoteMessage message) {
        // setupService runs the service through onCreate, then the message is handed to
        // onMessageReceived directly, without going through Firebase.
        Robolectric.setupService(FirebasePushMessagingService.class).onMessageReceived(message);
    }

    private static NotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the message and returns the intent its one posted notification opens. */
    private static Intent post(RemoteMessage message) {
        deliver(message);
        Notification notification = only(shadowOf(notifications()).getAllNotifications());
        // The shadow keeps the intent that the notification's PendingIntent wraps, which is what a
        // tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String createDialog(int me, int other) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setOccupantsIds(Arrays.asList(me, other));
        AtomicReference<QBChatDialog> created = new AtomicReference<>();
        // The creation is asynchronous: success stores the dialog, and waitFor polls until it is
        // set.
        QBRestChatService.createChatDialog(dialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog result, Bundle args) {
                created.set(result);
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> created.get() != null);
        return created.get().getDialogId();
    }

    private static void assertOpened(HomeActivity home, String dialogId) {
        // The chat is started only after the dialog is loaded asynchronously, so the test waits
        // for the start to appear before taking it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The dialog travels as a serializable extra named "dialog"; its id must match the one the
        // push carried.
        assertEquals(dialogId, ((QBChatDialog) chat.getSerializableExtra("dialog")).getDialogId());
    }
}
