/*
 * Shared setup for the chat tests, built on AppTest. It makes connections through the API and
 * signs an account in to chat the way the app does. actAs plays another user by switching the
 * single QBChatService login to the other account and back. The rest fetches dialogs bound for
 * chat, builds markable text messages, wraps callbacks so errors fail the test, and clicks and
 * binds list rows.
 */
package com.braredex.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braredex.AppTest;
import com.braredex.chat.utils.chat.ChatHelper;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the chat job tests: accounts, connections, chat logins and playing another user. */
abstract class ChatTestBase extends AppTest {
    /**
     * A Runnable that may throw, so actAs bodies can call perform() directly.
     */
    interface Action {
        void run() throws Exception;
    }

    static int qbId(JsonObject account) {
        return account.get("quickbloxId").getAsInt();
    }

    /** An accepted connection between the two accounts, made through the API. */
    static void connect(JsonObject from, JsonObject to) throws IOException {
        // One account sends the request and the other accepts it, using the field names the API
        // expects.
        api("sendRequest", "{\"crush_id\":\"" + id(to) + "\"}", from.get("token").getAsString());
        api("acceptRejectRequest", "{\"ids\":[\"" + id(from) + "\"],\"req_status\":\"accepted\"}",
                to.get("token").getAsString());
    }

    /** Stores the session and logs in to chat the way LoginFragment does after a web login. */
    static void signIn(JsonObject account) {
        storeSession(account);
        ChatHelper.getInstance().QBlogin(RuntimeEnvironment.getApplication());
        // Checking the user id keeps a still-open login of another account from passing the wait.
        waitFor(() -> QBChatService.getInstance().isLoggedIn()
                && QBChatService.getInstance().getUser().getId() == qbId(account));
    }

    /** Logs the other account in to chat, lets it act, then switches back to the signed-in one. */
    static void actAs(JsonObject other, Action action) throws Exception {
        // The id to switch back to is taken before the switch; the password comes from the stored
        // preferences, not from the account object.
        int me = QBChatService.getInstance().getUser().getId();
        chatLogin(qbId(other), other.get("qbPassword").getAsString());
        // If the action throws, the switch back is skipped and the test ends logged in as the
        // other account.
        action.run();
        chatLogin(me, com.braredex.util.Preference.getInstance().getString("qb_user_password", ""));
    }

    private static void chatLogin(int id, String password) {
        // The login is by id, so no login name is set.
        QBUser user = new QBUser(null, password);
        user.setId(id);
        // The one-element array lets the callback lambda flag completion; a login error fails
        // instead through the callback's AssertionError.
        boolean[] done = {false};
        QBChatService.getInstance().login(user, callback(v -> done[0] = true));
        waitFor(() -> done[0]);
    }

    /** The dialog as the chat user signed in now sees it, bound for chat. */
    static QBChatDialog dialog(String dialogId) throws QBResponseException {
        QBChatDialog dialog = QBRestChatService.getChatDialogById(dialogId).perform();
        // Binding to the chat service is what lets sendMessage and readMessage work on the fetched
        // dialog.
        dialog.initForChat(QBChatService.getInstance());
        return dialog;
    }

    static QBChatMessage text(String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        // Markable asks receivers for delivery and read receipts, which the receipt checks wait
        // on.
        message.setMarkable(true);
        return message;
    }

    static <T> QBEntityCallback<T> callback(Consumer<T> onSuccess) {
        return new QBEntityCallback<T>() {
            @Override
            public void onSuccess(T result, Bundle params) {
                onSuccess.accept(result);
            }

            @Override
            public void onError(QBResponseException e) {
                // Any QuickBlox error fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        };
    }

    /** Lets the debounce windows of the screens pass, then clicks. */
    static void click(View view) {
        // One second of idling lets any click debounce window elapse before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        settle();
    }

    /** The row view the list's adapter binds for the position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for each call, so the row does not depend on what
        // the list has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
