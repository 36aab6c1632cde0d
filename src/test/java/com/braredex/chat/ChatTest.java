/*
 * Drives the chat screens end to end under Robolectric. Each test makes accounts through the app's
 * API and signs one of them in to chat. It plays the other side with actAs, then checks what the
 * signed-in user's screens show. The private and group tests walk from the connections list
 * through the profile detail screen to the intent that opens ChatActivity; the other tests start
 * ChatActivity directly with a serialized dialog under the "dialog" extra. The helpers at the end
 * open the attachment picker, answer the gallery, pay for premium and find a named row across
 * pages that load later.
 */
package com.braredex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.ui.adapter.QuickbloxChatAdapter;
import com.braredex.chat.ui.fragment.QuickBloxChatFragment;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.dialog.ChatAttachmentPickerDialog;
import com.braredex.fragment.ImageViewerFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J23: a chat, opened from a matched profile. */
public class ChatTest extends ChatTestBase {

    @Test
    public void privateChatFromAMatchedProfile() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        JsonObject ben = newAccount("Ben", "user");
        connect(ann, ben);
        signIn(ann);
        // The empty action only logs Ben in to chat and switches back to Ann; the presence check
        // further down expects Ben to show as online in Ann's roster.
        actAs(ben, () -> { });

        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvConnections));
        RecyclerView people = home.findViewById(R.id.fragment_connections_rvDiscover);
        // Exactly one row is expected because connect made Ben Ann's only connection.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        click(row(people, 0).findViewById(R.id.row_discover_cvParent));
        ProfileDetailFragment profile = details(home);
        click(profile.requireView().findViewById(R.id.fragment_profile_detail_ibChat));

        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Peeking leaves the started intent queued, so the chat activity can still be taken from
        // it further down.
        QBChatDialog created = (QBChatDialog) shadowOf(home).peekNextStartedActivity().getSerializableExtra("dialog");
        assertEquals(QBDialogType.PRIVATE, created.getType());
        assertTrue(created.getOccupants().contains(qbId(ben)));
        // Saving the new dialog id on the connection happens asynchronously, so the test waits
        // until the interest list reports it under "dialg_id".
        waitFor(() -> created.getDialogId().equals(connectionOf(ann).get("dialg_id").getAsString()));
        // Ben writes first, so the chat opens with a history of exactly one message.
        actAs(ben, () -> dialog(created.getDialogId()).sendMessage(text("Hi Ann")));

        ChatActivity chat = next(home, ChatActivity.class);
        StickyListHeadersListView messages = chat.findViewById(R.id.fragment_quickblox_chat_slv_messages);
        waitFor(() -> messages.getAdapter() != null);
        QuickbloxChatAdapter adapter = (QuickbloxChatAdapter) messages.getAdapter();
        assertEquals("Hi Ann", only(adapter.getList()).getBody());
        assertEquals("Ben", ((TextView) chat.findViewById(R.id.toolbar_tvTitle)).getText().toString());
        assertEquals(QBPresence.Type.online, ChatHelper.getInstance().getChatRoster().getPresence(qbId(ben)).getType());

        ((EditText) chat.findViewById(R.id.fragment_quickblox_chat_et_message)).setText("Hello Ben");
        click(chat.findViewById(R.id.fragment_quickblox_chat_btn_send));
        // No wait is needed here, because the sent message joins the adapter as soon as send is
        // clicked: "Hi Ann" at 0 and "Hello Ben" at 1.
        assertEquals(2, adapter.getCount());
        QBChatMessage sent = adapter.getItem(1);
        assertEquals("Hello Ben", sent.getBody());
        // The delivered ids fill in only once Ben's client acknowledges the markable message.
        waitFor(() -> sent.getDeliveredIds().contains(qbId(ben)));
        actAs(ben, () -> {
            // A message carrying only the id is enough for Ben to mark "Hello Ben" as read.
            QBChatMessage read = new QBChatMessage();
            read.setId(sent.getId());
            dialog(created.getDialogId()).readMessage(read);
        });
        waitFor(() -> sent.getReadIds().contains(qbId(ben)));
        // The read receipt updates the existing item and does not add a row, so the count stays at
        // 2.
        assertEquals(2, adapter.getCount());

        // Each pick uploads asynchronously and adds a row once it is sent: the image is row 2 and
        // the video is row 3.
        attach(chat, R.id.dialog_chat_attachment_picker_btn_image, file("photo.jpg"));
        waitFor(() -> adapter.getCount() == 3);
        attach(chat, R.id.dialog_chat_attachment_picker_btn_video, file("clip.mp4"));
        waitFor(() -> adapter.getCount() == 4);
        QBAttachment image = adapter.getItem(2).getAttachments().iterator().next();
        assertEquals("image", image.getType());
        // The image attachment's URL must resolve to a path that exists on the device.
        assertTrue(new File(Uri.parse(image.getUrl()).getPath()).exists());
        assertEquals("video", adapter.getItem(3).getAttachments().iterator().next().getType());
        // The server holds all four messages, the two texts and the two attachments.
        assertEquals(4, QBRestChatService.getDialogMessagesCount(created.getDialogId()).perform().intValue());

        // Passing null as the convert view makes the adapter build a fresh row for position 2, the
        // image.
        View imageRow = adapter.getView(2, null, messages.getWrappedList());
        View preview = imageRow.findViewById(R.id.row_chat_message_ivAttachment);
        assertEquals(View.VISIBLE, preview.getVisibility());
        click(preview);
        // The preview opens the image viewer in the chat's main container; popping it restores the
        // chat fragment that later steps look up.
        assertTrue(shown(chat, R.id.activity_chat_container_main) instanceof ImageViewerFragment);
        chat.getSupportFragmentManager().popBackStackImmediate();

        View textRow = adapter.getView(1, null, messages.getWrappedList());
        // A long click on Ann's own "Hello Ben" row asks for confirmation, and the positive button
        // deletes the message.
        assertTrue(textRow.findViewById(R.id.row_chat_message_rlMain).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The deletion applies both locally and on the server: the count goes from 4 to 3.
        assertEquals(3, adapter.getCount());
        assertEquals(3, QBRestChatService.getDialogMessagesCount(created.getDialogId()).perform().intValue());
    }

    @Test
    public void groupChatWithAnAttorney() throws Exception {
        // All three accounts are premium, so opening the group raises no premium warning, which is
        // checked at the end.
        JsonObject ann = premium(newAccount("Ann", "user"));
        JsonObject ben = premium(newAccount("Ben", "user"));
        // The nanoTime suffix makes the full name unique, so rowNamed matches this attorney and no
        // other one listed.
        JsonObject attorney = premium(newAccount("Atticus" + System.nanoTime(), "attorney"));
        // The attorney marks its own profile complete with its own token.
        api("addEditProfile/" + id(attorney), "{\"is_profile_complete\":\"1\"}", attorney.get("token").getAsString());
        connect(ann, ben);
        signIn(ann);

        HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.layout_drawer_tvConnections));
        RecyclerView people = home.findViewById(R.id.fragment_connections_rvDiscover);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        click(row(people, 0).findViewById(R.id.row_discover_cvParent));
        ProfileDetailFragment profile = details(home);
        click(profile.requireView().findViewById(R.id.fragment_profile_detail_btnTalkAttorney));
        RecyclerView attorneys = home.findViewById(R.id.fragment_attorney_list_rvAttorney);
        click(rowNamed(attorneys, attorney.get("full_name").getAsString()).findViewById(R.id.row_attorney_rlParent));
        // The attorney profile's scroll view turns visible only after its data has loaded, so the
        // chat button is not clicked before that.
        waitFor(() -> shown(home, R.id.activity_home_flContainer).getView()
                .findViewById(R.id.fragment_attorney_profile_svData).getVisibility() == View.VISIBLE);
        click(shown(home, R.id.activity_home_flContainer).getView().findViewById(R.id.fragment_attorney_profile_ibChat));

        // Unlike the private chat, the group chat is started for a result.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        QBChatDialog group = (QBChatDialog) shadowOf(home).peekNextStartedActivityForResult().intent.getSerializableExtra("dialog");
        assertEquals(QBDialogType.GROUP, group.getType());
        // The three occupants are Ann, Ben and the attorney.
        assertEquals(3, group.getOccupants().size());
        // The group dialog id has to reach both the DiscoverModel held by the profile screen and
        // the server connection under "grp_dialg_id".
        waitFor(() -> group.getDialogId().equals(profile.getDiscoverModel().getGroupDialogId()));
        assertEquals(group.getDialogId(), connectionOf(ann).get("grp_dialg_id").getAsString());

        // Taking the intent consumes it from the queue; start then runs ChatActivity with it.
        ChatActivity chat = start(ChatActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        StickyListHeadersListView messages = chat.findViewById(R.id.fragment_quickblox_chat_slv_messages);
        waitFor(() -> messages.getAdapter() != null);
        QuickbloxChatAdapter adapter = (QuickbloxChatAdapter) messages.getAdapter();
        ((EditText) chat.findViewById(R.id.fragment_quickblox_chat_et_message)).setText("Hello both");
        click(chat.findViewById(R.id.fragment_quickblox_chat_btn_send));
        // A new group has no history, so the sent message is the only row.
        waitFor(() -> adapter.getCount() == 1);
        settle();
        assertEquals("Hello both", only(adapter.getList()).getBody());
        // No snackbar text means the premium check passed for the attorney.
        assertEquals(null, snackbar(chat));
    }

    @Test
    public void historyPagesOfAHundredAndReceiptsAfterAnEarlierPage() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        JsonObject ben = newAccount("Ben", "user");
        signIn(ann);
        // The one-element array lets the lambda hand the dialog id out.
        String[] dialogId = new String[1];
        actAs(ben, () -> {
            QBChatDialog request = new QBChatDialog();
            request.setOccupantsIds(Collections.singletonList(qbId(ann)));
            QBChatDialog dialog = dialog(QBRestChatService.createChatDialog(request).perform().getDialogId());
            // 101 messages is one more than the page of 100 that the chat loads first.
            for (int i = 1; i <= 101; i++) {
                QBChatMessage message = text("Message " + i);
                // Increasing send dates fix the order: "Message 1" is the earliest and "Message
                // 101" the latest.
                message.setDateSent(1700000000L + i);
                dialog.sendMessage(message);
            }
            dialogId[0] = dialog.getDialogId();
        });

        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("dialog", dialog(dialogId[0])));
        StickyListHeadersListView messages = chat.findViewById(R.id.fragment_quickblox_chat_slv_messages);
        waitFor(() -> messages.getAdapter() != null);
        QuickbloxChatAdapter adapter = (QuickbloxChatAdapter) messages.getAdapter();
        // The first page holds the 100 latest messages, "Message 2" to "Message 101", so "Message
        // 1" is left for the next page.
        assertEquals(100, adapter.getCount());
        assertEquals("Message 2", adapter.getItem(0).getBody());
        // The one header is the load-more row, shown while older messages remain.
        assertEquals(1, messages.getWrappedList().getHeaderViewsCount());

        click(chat.findViewById(R.id.header_fragment_chat_tv_loadmore));
        // Loading more prepends the single remaining message and removes the header, since no
        // older messages are left.
        waitFor(() -> adapter.getCount() == 101);
        assertEquals("Message 1", adapter.getItem(0).getBody());
        assertEquals(0, messages.getWrappedList().getHeaderViewsCount());

        ((EditText) chat.findViewById(R.id.fragment_quickblox_chat_et_message)).setText("Caught up");
        click(chat.findViewById(R.id.fragment_quickblox_chat_btn_send));
        // The sent message is the last item; its delivered ids may still be null before Ben's
        // receipt arrives, hence the null check.
        waitFor(() -> adapter.getItem(adapter.getCount() - 1).getDeliveredIds() != null
                && adapter.getItem(adapter.getCount() - 1).getDeliveredIds().contains(qbId(ben)));
        // The 101 loaded messages plus the one just sent.
        assertEquals(102, adapter.getCount());
    }

    @Test
    public void groupChatChecksTheAttorneyAccount() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        JsonObject ben = newAccount("Ben", "user");
        // The attorney never pays, so the group chat must warn that it cannot reply.
        JsonObject attorney = newAccount("Atticus", "attorney");
        connect(ann, ben);
        signIn(ann);
        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Arrays.asList(qbId(ben), qbId(attorney)));
        String groupId = QBRestChatService.createChatDialog(request).perform().getDialogId();
        // Recording the group with "attorney_id" on Ann's connection is what lets the chat screen
        // check the attorney's account.
        api("addQBDialogId", "{\"int_id\":\"" + id(ben) + "\",\"grp_dialg_id\":\"" + groupId
                + "\",\"attorney_id\":\"" + id(attorney) + "\"}", ann.get("token").getAsString());

        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("dialog", dialog(groupId)));
        waitFor(() -> snackbar(chat) != null);
        assertEquals("The attorney has not upgraded to premium yet, so they cannot reply in this chat.", snackbar(chat));

        // With an expired access token, the chat's API call fails; the screen finishes, opens
        // LoginActivity and clears the logged-in state.
        Preference.getInstance().setAccessToken("expired");
        ChatActivity expired = start(ChatActivity.class, new Intent().putExtra("dialog", dialog(groupId)));
        waitFor(expired::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Preference.getInstance().isLoggedIn());
    }

    /** A rotation while an attachment is uploaded. */
    @Test
    public void aRotationWhileAnAttachmentIsUploadedTakesItsDialogAlong() throws Exception {
        JsonObject ben = newAccount("Ben", "user");
        signIn(newAccount("Ann", "user"));
        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Collections.singletonList(qbId(ben)));
        String dialogId = QBRestChatService.createChatDialog(request).perform().getDialogId();
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("dialog", dialog(dialogId)));
        StickyListHeadersListView messages = chat.findViewById(R.id.fragment_quickblox_chat_slv_messages);
        waitFor(() -> messages.getAdapter() != null);
        // gallery opens the picker and returns the gallery's answer undelivered, and
        // rotateWhileSending receives it as a Runnable.
        rotateWhileSending(chat, gallery(chat, R.id.dialog_chat_attachment_picker_btn_image, file("photo.jpg")));
    }

    /** The connection with the other user as the account sees it in its interest list. */
    private static JsonObject connectionOf(JsonObject account) {
        try {
            // The first entry of page 1 is used; the accounts passed here have a single
            // connection.
            return api("getInterestList", "{\"page\":1}", account.get("token").getAsString())
                    .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        } catch (IOException e) {
            // The IOException is rethrown unchecked so the method can be called inside waitFor
            // lambdas, which cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /** Picks the file in the chat's attachment picker, answering the gallery as the user would. */
    private static void attach(ChatActivity chat, int button, File file) {
        // Delivering the gallery answer starts the upload, and settle lets it run.
        gallery(chat, button, file).run();
        settle();
    }

    /** Opens the gallery from the chat's attachment picker: its answer with the file, yet to be delivered. */
    private static Runnable gallery(ChatActivity chat, int button, File file) {
        // The picker dialog is a child of QuickBloxChatFragment, found by the tag it is shown
        // under: the picker class's simple name.
        click(chat.findViewById(R.id.fragment_quickblox_chat_btn_attachment));
        QuickBloxChatFragment fragment = (QuickBloxChatFragment) shown(chat, R.id.activity_chat_container_main);
        DialogFragment picker = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(ChatAttachmentPickerDialog.class.getSimpleName());
        click(picker.requireView().findViewById(button));
        // Taking the gallery request consumes it, so the next attach sees only its own request.
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        // The answer is RESULT_OK with the file's URI as data, as a gallery returns a chosen item.
        return () -> shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Pays through the API stand-in's checkout; answers the account's login data after it. */
    private static JsonObject premium(JsonObject account) throws IOException {
        String token = account.get("token").getAsString();
        // The nanoTime suffix gives every checkout its own nonce.
        api("checkout", "{\"nonce\":\"nonce-" + System.nanoTime() + "\",\"amount\":\"9.99\"}", token);
        // Logging in again with the account's email returns login data that reflects the payment.
        return api("login", "{\"email\":\"" + account.get("email").getAsString()
                + "\",\"password\":\"secret123\"}", null).getAsJsonObject("data");
    }

    /** The row of the list that shows the name, scrolling on so that further pages load. */
    private static View rowNamed(RecyclerView list, String name) {
        // Each round settles, scans the bound rows for the name, scrolls to the last row so the
        // next page loads, and idles 100 ms; after 20 rounds it fails.
        for (int tries = 0; tries < 20; tries++) {
            settle();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                View row = row(list, i);
                TextView text = row.findViewById(R.id.row_attorney_tvName);
                if (text != null && name.equals(text.getText().toString())) {
                    return row;
                }
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no row " + name);
    }

    private static String snackbar(Activity activity) {
        // The text view exists in the decor view only while a snackbar is shown, so null means
        // there is none.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static File file(String name) throws IOException {
        MimeTypeMap types = MimeTypeMap.getSingleton();
        // The extension mappings let the app tell the image from the video by the file's
        // extension.
        shadowOf(types).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(types).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Read permission is granted so the app can open the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is arbitrary; only a file of that name has to exist.
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }
}
