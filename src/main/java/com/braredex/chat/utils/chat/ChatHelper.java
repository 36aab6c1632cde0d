/*
 * Wraps the QuickBlox REST and chat services behind one lazily created singleton. QBlogin opens
 * the chat session that joining, leaving and the roster act on. Dialog, user and history calls
 * hand their results straight to the caller's callback, except getUsersFromDialog, which caches
 * the users in QbUsersHolder first. The roster is kept in a field, created by roasterList or on
 * the first getChatRoster, and its presence changes reach the app as local broadcasts.
 */
package com.braredex.chat.utils.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braredex.BraredexApp;
import com.braredex.chat.service.RetriveUserService;
import com.braredex.chat.service.UpdateContactService;
import com.braredex.chat.utils.qb.QbUsersHolder;
import com.braredex.util.Preference;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Chat login, dialogs, history and roster on top of the QuickBlox chat service. Callbacks arrive
 * on the main thread.
 */
public class ChatHelper {
    private static final String TAG = ChatHelper.class.getSimpleName();

    /**
     * Page size for loadChatHistory: skip 0 gives the 100 newest messages, skip 100 the next 100
     * older ones, and so on.
     */
    private static final int CHAT_HISTORY_ITEMS_PER_PAGE = 100;
    private static final String CHAT_HISTORY_ITEMS_SORT_FIELD = "date_sent";

    private static ChatHelper instance;

    private QBRoster chatRoster;

    /**
     * Synchronized so that two threads asking at the same time still share one instance. The
     * instance lives as long as the process.
     */
    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * Looks up the QuickBlox user stored at the web login, saves it, then logs in to chat with the
     * stored password. Once the chat login completes, the contact services refresh the contacts.
     * Fire and forget: errors are only logged.
     */
    public void QBlogin(Context context) {
        // The application context outlives any activity, so the callbacks that start services
        // later do not hold on to the caller's activity.
        final Context appContext = context.getApplicationContext();
        Preference preference = Preference.getInstance();
        // Missing stored values give empty strings rather than null.
        final QBUser qbUser = new QBUser(preference.getString("PREFERENCE_QB_USER_EMAIL", ""),
                preference.getString("qb_user_password", ""));
        QBUsers.getUserByLogin(qbUser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle bundle) {
                Preference.getInstance().saveQbUser(user);
                // The lookup gives the id; the chat login also needs the password it does not carry.
                qbUser.setId(user.getId());
                QBChatService.getInstance().login(qbUser, new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid, Bundle bundle) {
                        // The services start only after the chat login succeeds. An error at
                        // either earlier step starts nothing, and the caller is not told.
                        appContext.startService(new Intent(appContext, RetriveUserService.class));
                        appContext.startService(new Intent(appContext, UpdateContactService.class));
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        Log.e(TAG, "Chat login error: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "User lookup error: " + e.getMessage());
            }
        });
    }

    public void getDialogById(String dialogId, QBEntityCallback<QBChatDialog> callback) {
        // The dialog comes from the server, not from QbDialogHolder, so this also works for a
        // dialog that is not cached. DialogsManager adds it to the holder afterwards.
        QBRestChatService.getChatDialogById(dialogId).performAsync(callback);
    }

    /**
     * Two users give a private dialog, more give a group. The dialog is named after every user but
     * the current one.
     */
    public void createDialogWithSelectedUsers(ArrayList<QBUser> users, QBEntityCallback<QBChatDialog> callback) {
        // Every passed user becomes an occupant, including the current user if present, but only
        // the others give names. Example: the current user plus A and B gives a GROUP named "A,
        // B"; the current user plus A gives a PRIVATE dialog named "A".
        ArrayList<Integer> occupantIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (QBUser user : users) {
            occupantIds.add(user.getId());
            if (user.getId().intValue() != Preference.getInstance().getQbUserId()) {
                names.add(user.getFullName());
            }
        }

        QBChatDialog dialog = new QBChatDialog();
        // The count includes the current user when the caller passes them in, so two users means
        // one other person.
        dialog.setType(users.size() > 2 ? QBDialogType.GROUP : QBDialogType.PRIVATE);
        dialog.setOccupantsIds(occupantIds);
        dialog.setName(TextUtils.join(", ", names));
        QBRestChatService.createChatDialog(dialog).performAsync(callback);
    }

    public void addConnectionListener(ConnectionListener listener) {
        QBChatService.getInstance().addConnectionListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        QBChatService.getInstance().removeConnectionListener(listener);
    }

    /**
     * Fetches the chat roster and listens to it. Every presence change is broadcast as
     * PRESENCE_CHANGE, which redraws the chats list.
     */
    public void roasterList() {
        // Each call creates the roster again in mutual subscription mode and adds the listener to
        // the new one.
        chatRoster = QBChatService.getInstance().getRoster(QBRoster.SubscriptionMode.mutual, subscriptionListener);
        chatRoster.addRosterListener(rosterListener);
    }

    /**
     * The roster is fetched on first use, so it is there even when roasterList has not run yet.
     */
    public QBRoster getChatRoster() {
        if (chatRoster == null) {
            roasterList();
        }
        return chatRoster;
    }

    /**
     * Subscribes to the user's presence, so it shows in the roster.
     */
    public void addtoRoaster(Integer userId) {
        getChatRoster().subscribe(userId);
    }

    public void join(QBChatDialog chatDialog, QBEntityCallback<Void> callback) {
        chatDialog.join(callback);
    }

    public void leaveChatDialog(QBChatDialog chatDialog) {
        chatDialog.leave();
    }

    /**
     * Loads the dialog's occupants into QbUsersHolder before the callback gets them.
     */
    public void getUsersFromDialog(QBChatDialog dialog, final QBEntityCallback<ArrayList<QBUser>> callback) {
        List<Integer> userIds = dialog.getOccupants();
        // The page size is the occupant count and the page is 1, so all occupants come back in a
        // single page.
        QBUsers.getUsersByIDs(userIds, new QBPagedRequestBuilder(userIds.size(), 1)).performAsync(new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle bundle) {
                // The users are cached before the callback runs, so the callback and
                // QbDialogUtils.getDialogName can already find them.
                QbUsersHolder.getInstance().putUsers(users);
                callback.onSuccess(users, bundle);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * One page of 100 messages starting at skip, newest first.
     */
    public void loadChatHistory(QBChatDialog dialog, int skip, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBMessageGetBuilder messageGetBuilder = new QBMessageGetBuilder();
        messageGetBuilder.setSkip(skip);
        messageGetBuilder.setLimit(CHAT_HISTORY_ITEMS_PER_PAGE);
        // Messages are sorted descending by date_sent, so a larger skip reaches further into the
        // past.
        messageGetBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD);
        QBRestChatService.getDialogMessages(dialog, messageGetBuilder).performAsync(callback);
    }

    /**
     * Both listeners are instance fields, set when the singleton is built, so they are ready
     * before roasterList hands them to the roster.
     */
    private QBSubscriptionListener subscriptionListener = new QBSubscriptionListener() {
        @Override
        public void subscriptionRequested(int userId) {
        }
    };

    private QBRosterListener rosterListener = new QBRosterListener() {
        @Override
        public void entriesDeleted(Collection<Integer> userIds) {
        }

        @Override
        public void entriesAdded(Collection<Integer> userIds) {
        }

        @Override
        public void entriesUpdated(Collection<Integer> userIds) {
        }

        @Override
        public void presenceChanged(QBPresence presence) {
            // The broadcast carries no data, so receivers must read the new presence from the
            // roster themselves.
            LocalBroadcastManager.getInstance(BraredexApp.getInstance().getApplicationContext()).sendBroadcast(new Intent(Const.PRESENCE_CHANGE));
        }
    };
}
