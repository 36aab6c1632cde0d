/*
 * Tests how chat contacts are cached in QbUsersHolder and the app's DatabaseHelper, and how
 * RetriveUserService and UpdateContactService refresh them. Signing in starts both services. Their
 * intents are captured and later run by hand with Robolectric, so each refresh happens at a chosen
 * point. Users handed to the holder, whether from dialogs or directly, are expected in the
 * database too. The update service is expected to overwrite stale rows and send two local
 * broadcasts in a set order.
 */
package com.braredex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braredex.BraredexApp;
import com.braredex.chat.database.DatabaseHelper;
import com.braredex.chat.models.ContactModel;
import com.braredex.chat.service.RetriveUserService;
import com.braredex.chat.service.UpdateContactService;
import com.braredex.chat.utils.qb.QbUsersHolder;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J25: the chat contacts, kept in QbUsersHolder and the local database, refreshed by the two services. */
public class ChatContactsTest extends ChatTestBase {

    @Test
    public void contactsAreKeptAndRefreshedOnceTheChatLoginCompletes() throws Exception {
        JsonObject ann = newAccount("Ann", "user");
        JsonObject ben = newAccount("Ben", "user");
        signIn(ann);
        // Services are read back in the order they were started: retrieval first, then update.
        Intent retrieve = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RetriveUserService.class.getName(), retrieve.getComponent().getClassName());
        assertEquals(UpdateContactService.class.getName(), update.getComponent().getClassName());

        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Collections.singletonList(qbId(ben)));
        ArrayList<QBChatDialog> dialogs = new ArrayList<>();
        dialogs.add(QBRestChatService.createChatDialog(request).perform());
        // The holder takes the users from the dialog's occupants and also writes them to the
        // database, as the next two checks show.
        QbUsersHolder.getInstance().getUsersFromDialogs(dialogs);
        assertEquals("Ben", QbUsersHolder.getInstance().getUserById(qbId(ben)).getFullName());
        DatabaseHelper database = BraredexApp.getInstance().getDatabaseHelper();
        assertEquals("Ben", database.getConact(String.valueOf(qbId(ben))).getName());

        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // One receiver under two filters records the actions in the order they arrive.
        broadcaster.registerReceiver(receiver, new IntentFilter("REFRESH_ADAPTER"));
        broadcaster.registerReceiver(receiver, new IntentFilter("UPDATE_CONTACT"));

        // Runs the retrieval synchronously. Afterwards every user on the server's first page of
        // 100 must be in both the holder and the database.
        Robolectric.buildIntentService(RetriveUserService.class, retrieve).create().handleIntent();
        QBPagedRequestBuilder firstPage = new QBPagedRequestBuilder();
        firstPage.setPage(1);
        firstPage.setPerPage(100);
        for (QBUser user : QBUsers.getUsers(firstPage).perform()) {
            assertNotNull(QbUsersHolder.getInstance().getUserById(user.getId()));
            assertTrue(database.isContactAvail(String.valueOf(user.getId())));
        }

        // A stale row with a made-up name and login, which the update service must overwrite.
        database.updateUser(new ContactModel(String.valueOf(qbId(ben)), "old@example.com", "Old name", null, null, false));
        Robolectric.buildIntentService(UpdateContactService.class, update).create().handleIntent();
        ContactModel refreshed = database.getConact(String.valueOf(qbId(ben)));
        assertEquals("Ben", refreshed.getName());
        assertEquals(ben.get("email").getAsString(), refreshed.getLogin());
        // Settling lets the local broadcasts reach the receiver before the order is checked.
        settle();
        assertEquals(List.of("REFRESH_ADAPTER", "UPDATE_CONTACT"), broadcasts);
    }

    @Test
    public void aContactsProfileComesFromItsCustomDataElseFromItsWebsite() throws Exception {
        // The custom data is JSON whose USER_PROFILE key gives the profile URL.
        QBUser withProfile = chatUser("{\"USER_PROFILE\":\"http://img/profile\",\"USER_STATUS\":\"Busy\"}");
        // With no custom data, the expected profile is the website set in chatUser.
        QBUser withoutProfile = chatUser(null);
        QbUsersHolder.getInstance().putUsers(List.of(withProfile, withoutProfile));
        DatabaseHelper database = BraredexApp.getInstance().getDatabaseHelper();
        assertEquals("http://img/profile", database.getConact(String.valueOf(withProfile.getId())).getProfile());
        assertEquals("http://img/website", database.getConact(String.valueOf(withoutProfile.getId())).getProfile());
    }

    private static QBUser chatUser(String customData) throws Exception {
        // A unique email per call, signed up on QuickBlox with the website as the fallback
        // profile.
        QBUser user = new QBUser(uniqueEmail("contact"), "secret123");
        user.setWebsite("http://img/website");
        user.setCustomData(customData);
        return QBUsers.signUp(user).perform();
    }
}
