/*
 * Drives the chats list on the home screen. Accounts are made through the API and one is signed
 * in; other users, played with actAs, create dialogs and send messages. The tests check each row's
 * name, last message, unread count and online status, how rows reorder as messages arrive, paging
 * and the empty view. One test builds OneToOneChatAdapter directly to check its ordering and its
 * avatar loading. privateDialog and startDialog create dialogs through QuickBlox as whichever chat
 * user is logged in.
 */
package com.braredex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.adapter.OneToOneChatAdapter;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.ui.adapter.QuickbloxChatAdapter;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J22: the chats list, from the drawer of the home screen. */
public class ChatsListTest extends ChatTestBase {

    @Test
    public void listsTheDialogsAndFollowsNewMessages() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        JsonObject ben = newAccount("Ben", "user");
        JsonObject cat = newAccount("Cat", "user");
        signIn(ann);
        String[] withBen = new String[1];
        // The one-element array carries Ben's dialog id out of the lambda.
        actAs(ben, () -> withBen[0] = startDialog(ann, "Hi from Ben"));
        actAs(cat, () -> {
            startDialog(ann, "Hi from Cat");
            // Cat logs out before the switch back to Ann, so Cat shows as offline while Ben shows
            // as online.
            QBChatService.getInstance().logout();
        });

        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvChats));
        RecyclerView chats = home.findViewById(R.id.fragment_one_to_one_chat_rvPosts);
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2);
        // Cat's dialog was created last, so it sorts first; each dialog has one unread message.
        assertRow(row(chats, 0), "Cat", "Hi from Cat", "1", R.drawable.shape_offline);
        assertRow(row(chats, 1), "Ben", "Hi from Ben", "1", R.drawable.shape_online);

        String[] sent = new String[1];
        actAs(ben, () -> {
            QBChatDialog dialog = dialog(withBen[0]);
            dialog.sendMessage(text("Still there?"));
            // Index 1 of the history is the second message, the one just sent.
            sent[0] = QBRestChatService.getDialogMessages(dialog, null).perform().get(1).getId();
        });
        // Ben's new message moves his dialog to the top and raises its unread count to 2.
        waitFor(() -> "Still there?".equals(text(row(chats, 0), R.id.row_one_to_one_user_tv_lastmessage)));
        assertRow(row(chats, 0), "Ben", "Still there?", "2", R.drawable.shape_online);
        // The incoming message must also be stored in the app's local database.
        assertTrue(BraredexApp.getInstance().getDatabaseHelper().isMessageAvail(withBen[0], sent[0]));

        click(row(chats, 0).findViewById(R.id.row_one_to_one_user_rl_item));
        ChatActivity chat = next(home, ChatActivity.class);
        StickyListHeadersListView messages = chat.findViewById(R.id.fragment_quickblox_chat_slv_messages);
        waitFor(() -> messages.getAdapter() != null);
        // The opened chat shows both of Ben's messages.
        assertEquals(2, ((QuickbloxChatAdapter) messages.getAdapter()).getCount());
    }

    @Test
    public void noDialogsShowTheEmptyView() throws Exception {
        signIn(newAccount("Dan", "user"));
        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvChats));
        // The empty view belongs to the fragment shown in the home container.
        View empty = shown(home, R.id.activity_home_flContainer).requireView().findViewById(R.id.layout_empty_view_ll_main);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.fragment_one_to_one_chat_rvPosts)).getAdapter().getItemCount());
    }

    @Test
    public void morePagesOfDialogsStayListedAfterReturningFromAChat() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        signIn(ann);
        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Arrays.asList(qbId(newAccount("Ben", "user")), qbId(newAccount("Cat", "user"))));
        // 301 group dialogs make the list load several pages; the count is checked once paging has
        // settled.
        for (int i = 0; i < 301; i++) {
            QBRestChatService.createChatDialog(request).perform();
        }
        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvChats));
        RecyclerView chats = home.findViewById(R.id.fragment_one_to_one_chat_rvPosts);
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(301, chats.getAdapter().getItemCount());

        click(row(chats, 0).findViewById(R.id.row_one_to_one_user_rl_item));
        // Returning from the chat with RESULT_OK must keep all 301 rows rather than dropping back
        // to the first page.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(301, chats.getAdapter().getItemCount());
    }

    @Test
    public void aDialogAnotherUserCreatesJoinsTheList() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        signIn(ann);
        actAs(newAccount("Ben", "user"), () -> startDialog(ann, "Hi from Ben"));
        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvChats));
        RecyclerView chats = home.findViewById(R.id.fragment_one_to_one_chat_rvPosts);
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 1);

        actAs(newAccount("Cat", "user"), () -> {
            QBChatDialog request = new QBChatDialog();
            request.setOccupantsIds(Collections.singletonList(qbId(ann)));
            QBChatMessage notice = new QBChatMessage();
            notice.setRecipientId(qbId(ann));
            notice.setProperty("dialog_id", QBRestChatService.createChatDialog(request).perform().getDialogId());
            // A system message carrying "dialog_id" tells Ann about Cat's new dialog; the list
            // fetches it and puts it first.
            QBChatService.getInstance().getSystemMessagesManager().sendSystemMessage(notice);
        });
        waitFor(() -> chats.getAdapter().getItemCount() == 2);
        assertEquals("Cat", text(row(chats, 0), R.id.row_one_to_one_user_tv_name));
    }

    @Test
    public void undatedDialogsSortLastAndAvatarsStayOnTheirDialogs() throws Exception {
        signIn(newAccount("Eve", "user"));
        HomeActivity home = start(HomeActivity.class, null);
        QBChatDialog newer = privateDialog("http://img/newer", 2000L);
        QBChatDialog undated = privateDialog("http://img/undated", null);
        QBChatDialog older = privateDialog("http://img/older", 1000L);
        ArrayList<QBChatDialog> dialogs = new ArrayList<>(Arrays.asList(newer, undated, older));
        OneToOneChatAdapter adapter = new OneToOneChatAdapter(home, dialogs);
        // The constructor sorts the passed list in place, newest update first and undated last:
        // 2000, null, 1000 becomes newer, older, undated.
        assertEquals(Arrays.asList(newer, older, undated), dialogs);

        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(adapter);
        // Binding row 0 loads newer's photo from its user's website.
        row(list, 0);
        // Setting newer's time to 0 puts it after older when updateList sorts again; its photo
        // must stay with it and not pass to older, now first.
        newer.setUpdatedAt(new Date(0));
        adapter.updateList(dialogs);
        settle();
        assertEquals("http://img/newer", newer.getPhoto());
        assertNull(older.getPhoto());
    }

    /** A private dialog, without a photo, with a new chat user whose website holds the photo URL. */
    private static QBChatDialog privateDialog(String photo, Long updatedAt) throws Exception {
        // A unique email lets a new chat user be signed up on every call.
        QBUser user = new QBUser(uniqueEmail("photo"), "secret123");
        user.setWebsite(photo);
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        // The new user's id becomes the dialog's recipient, so the adapter finds that user's
        // website.
        dialog.setRecipientId(QBUsers.signUp(user).perform().getId());
        dialog.setUpdatedAt(updatedAt == null ? null : new Date(updatedAt));
        return dialog;
    }

    /** As the chat user signed in now: a private dialog with the account, and a first message in it. */
    private static String startDialog(JsonObject with, String message) throws Exception {
        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Collections.singletonList(qbId(with)));
        QBChatDialog dialog = dialog(QBRestChatService.createChatDialog(request).perform().getDialogId());
        dialog.sendMessage(text(message));
        return dialog.getDialogId();
    }

    private static void assertRow(View row, String name, String lastMessage, String unread, int statusDrawable) {
        assertEquals(name, text(row, R.id.row_one_to_one_user_tv_name));
        assertEquals(lastMessage, text(row, R.id.row_one_to_one_user_tv_lastmessage));
        // The unread count must be visible, not only set.
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_one_to_one_user_tv_unread_count).getVisibility());
        assertEquals(unread, text(row, R.id.row_one_to_one_user_tv_unread_count));
        // The status dot is checked by the drawable resource its background was created from.
        assertEquals(statusDrawable, shadowOf(row.findViewById(R.id.row_one_to_one_user_iv_status).getBackground()).getCreatedFromResId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
