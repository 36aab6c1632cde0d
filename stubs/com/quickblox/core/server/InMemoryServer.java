// Stand-in for the chat SDK's server side: one process-wide, thread-safe in-memory store that the stand-in's
// requests act on (users, the signed-in user, chat logins, dialogs, messages, receipts, presence). Callbacks
// and listeners are told on the main thread. Listeners belong to the chat of one user; a message is delivered
// by dialog id to the listeners of the dialog's occupants who are logged in to chat.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class InMemoryServer {
    private static final Object LOCK = new Object();

    private static final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private static int lastUserId = 0;
    private static Integer currentUserId;
    private static final List<QBSessionManager.QBSessionListener> sessionListeners = new ArrayList<>();

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Set<Integer>> rosterEntries = new HashMap<>();
    private static final Map<String, QBChatDialog> dialogs = new LinkedHashMap<>();
    private static final Map<String, List<StoredMessage>> messages = new HashMap<>();

    /** One user's chat: whether it is logged in, and the listeners registered for it. */
    private static class Channel {
        boolean online;
        final List<QBChatDialogMessageListener> incoming = new ArrayList<>();
        final List<QBSystemMessageListener> system = new ArrayList<>();
        final List<QBMessageStatusListener> statuses = new ArrayList<>();
        final List<QBRosterListener> roster = new ArrayList<>();
        final Map<String, List<QBChatDialogMessageListener>> dialogListeners = new HashMap<>();
        final Map<String, List<QBChatDialogMessageSentListener>> sentListeners = new HashMap<>();
    }

    private static class StoredMessage {
        final QBChatMessage message;
        final Set<Integer> deletedFor = new HashSet<>();

        StoredMessage(QBChatMessage message) {
            this.message = message;
        }
    }

    private InMemoryServer() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- users and the signed-in user

    public static QBUser signUp(QBUser user) throws QBResponseException {
        synchronized (LOCK) {
            if (isEmpty(user.getLogin()) || isEmpty(user.getPassword())) {
                throw new QBResponseException(422, "login and password are required");
            }
            if (findByLogin(user.getLogin()) != null) {
                throw new QBResponseException(422, "login has already been taken");
            }
            QBUser stored = new QBUser(user.getLogin(), user.getPassword());
            stored.setId(++lastUserId);
            stored.setFullName(user.getFullName());
            stored.setWebsite(user.getWebsite());
            stored.setCustomData(user.getCustomData());
            users.put(stored.getId(), stored);
            return publicCopy(stored);
        }
    }

    public static QBUser signIn(String login, String password) throws QBResponseException {
        synchronized (LOCK) {
            QBUser stored = findByLogin(login);
            if (stored == null || !stored.getPassword().equals(password)) {
                throw new QBResponseException(401, "Unauthorized");
            }
            startSession(stored.getId());
            return publicCopy(stored);
        }
    }

    public static QBUser getUser(int id) throws QBResponseException {
        synchronized (LOCK) {
            QBUser stored = users.get(id);
            if (stored == null) {
                throw notFound();
            }
            return publicCopy(stored);
        }
    }

    public static QBUser getUserByLogin(String login) throws QBResponseException {
        synchronized (LOCK) {
            QBUser stored = findByLogin(login);
            if (stored == null) {
                throw notFound();
            }
            return publicCopy(stored);
        }
    }

    /** The user with this id, or null. */
    public static QBUser getKnownUser(Integer id) {
        synchronized (LOCK) {
            QBUser stored = id != null ? users.get(id) : null;
            return stored != null ? publicCopy(stored) : null;
        }
    }

    /** The users with these ids (null and repeated ids skipped), or all users when ids is null; page from 1. */
    public static ArrayList<QBUser> getUsers(Collection<Integer> ids, int page, int perPage) {
        synchronized (LOCK) {
            List<QBUser> found = new ArrayList<>();
            if (ids == null) {
                found.addAll(users.values());
            } else {
                for (Integer id : new LinkedHashSet<>(ids)) {
                    if (id != null && users.containsKey(id)) {
                        found.add(users.get(id));
                    }
                }
            }
            ArrayList<QBUser> result = new ArrayList<>();
            for (QBUser stored : page(found, (Math.max(page, 1) - 1) * Math.max(perPage, 0), perPage)) {
                result.add(publicCopy(stored));
            }
            return result;
        }
    }

    public static Integer currentUserId() {
        synchronized (LOCK) {
            return currentUserId;
        }
    }

    public static void addSessionListener(QBSessionManager.QBSessionListener listener) {
        synchronized (LOCK) {
            sessionListeners.add(listener);
        }
    }

    // ---- chat logins and presence

    public static void chatLogin(QBUser user) throws QBResponseException {
        synchronized (LOCK) {
            QBUser stored = user.getId() != null ? users.get(user.getId()) : findByLogin(user.getLogin());
            if (stored == null || !stored.getPassword().equals(user.getPassword())) {
                throw new QBResponseException(401, "Unauthorized");
            }
            if (!stored.getId().equals(currentUserId)) {
                startSession(stored.getId());
            }
            Channel channel = channel(stored.getId());
            if (!channel.online) {
                channel.online = true;
                tellPresence(stored.getId(), QBPresence.Type.online);
            }
        }
    }

    public static void chatLogout(Integer userId) {
        synchronized (LOCK) {
            Channel channel = userId != null ? channels.get(userId) : null;
            if (channel != null && channel.online) {
                channel.online = false;
                tellPresence(userId, QBPresence.Type.offline);
            }
        }
    }

    /** Forgets the user's chat and every listener registered for it. */
    public static void dropChannel(Integer userId) {
        synchronized (LOCK) {
            chatLogout(userId);
            channels.remove(userId);
        }
    }

    public static boolean isOnline(Integer userId) {
        synchronized (LOCK) {
            Channel channel = userId != null ? channels.get(userId) : null;
            return channel != null && channel.online;
        }
    }

    /** Mutual subscription: each user enters the other's roster; the owner's roster listeners are told. */
    public static void subscribe(Integer ownerId, final int userId) {
        // Subscription is made mutual at once here; in XMPP, which the real chat uses, a
        // subscription request waits until the other user approves it.
        synchronized (LOCK) {
            if (ownerId == null || ownerId == userId || !users.containsKey(userId)) {
                return;
            }
            entriesOf(userId).add(ownerId);
            if (entriesOf(ownerId).add(userId)) {
                for (final QBRosterListener listener : channel(ownerId).roster) {
                    post(() -> listener.entriesAdded(Collections.singletonList(userId)));
                }
            }
        }
    }

    /** Null for an unknown user. */
    public static QBPresence getPresence(int userId) {
        synchronized (LOCK) {
            if (!users.containsKey(userId)) {
                return null;
            }
            return new QBPresence(userId, isOnline(userId) ? QBPresence.Type.online : QBPresence.Type.offline);
        }
    }

    // ---- listener registration, per user

    public static void addIncomingListener(int userId, QBChatDialogMessageListener listener) {
        synchronized (LOCK) {
            addOnce(channel(userId).incoming, listener);
        }
    }

    public static void removeIncomingListener(int userId, QBChatDialogMessageListener listener) {
        synchronized (LOCK) {
            if (channels.containsKey(userId)) {
                channels.get(userId).incoming.remove(listener);
            }
        }
    }

    public static void addSystemListener(int userId, QBSystemMessageListener listener) {
        synchronized (LOCK) {
            addOnce(channel(userId).system, listener);
        }
    }

    public static void removeSystemListener(int userId, QBSystemMessageListener listener) {
        synchronized (LOCK) {
            if (channels.containsKey(userId)) {
                channels.get(userId).system.remove(listener);
            }
        }
    }

    public static void addStatusListener(int userId, QBMessageStatusListener listener) {
        synchronized (LOCK) {
            addOnce(channel(userId).statuses, listener);
        }
    }

    public static void removeStatusListener(int userId, QBMessageStatusListener listener) {
        synchronized (LOCK) {
            if (channels.containsKey(userId)) {
                channels.get(userId).statuses.remove(listener);
            }
        }
    }

    public static void addRosterListener(Integer userId, QBRosterListener listener) {
        synchronized (LOCK) {
            if (userId != null) {
                addOnce(channel(userId).roster, listener);
            }
        }
    }

    public static void removeRosterListener(Integer userId, QBRosterListener listener) {
        synchronized (LOCK) {
            if (userId != null && channels.containsKey(userId)) {
                channels.get(userId).roster.remove(listener);
            }
        }
    }

    public static void addDialogMessageListener(Integer userId, String dialogId, QBChatDialogMessageListener listener) {
        synchronized (LOCK) {
            if (userId != null) {
                addOnce(listFor(channel(userId).dialogListeners, dialogId), listener);
            }
        }
    }

    public static void removeDialogMessageListener(Integer userId, String dialogId, QBChatDialogMessageListener listener) {
        synchronized (LOCK) {
            Channel channel = userId != null ? channels.get(userId) : null;
            if (channel != null) {
                listFor(channel.dialogListeners, dialogId).remove(listener);
            }
        }
    }

    public static void addMessageSentListener(Integer userId, String dialogId, QBChatDialogMessageSentListener listener) {
        synchronized (LOCK) {
            if (userId != null) {
                addOnce(listFor(channel(userId).sentListeners, dialogId), listener);
            }
        }
    }

    public static void removeMessageSentListener(Integer userId, String dialogId, QBChatDialogMessageSentListener listener) {
        synchronized (LOCK) {
            Channel channel = userId != null ? channels.get(userId) : null;
            if (channel != null) {
                listFor(channel.sentListeners, dialogId).remove(listener);
            }
        }
    }

    // ---- dialogs

    /**
     * Creates a dialog of the signed-in user with the given occupants (the signed-in user is added). The type
     * is the given one, or PRIVATE for 2 occupants and GROUP otherwise; a private dialog that already exists
     * for the same 2 users is answered instead.
     */
    public static QBChatDialog createDialog(QBChatDialog request) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            LinkedHashSet<Integer> occupants = new LinkedHashSet<>();
            for (Integer id : request.getOccupants()) {
                if (id != null) {
                    occupants.add(id);
                }
            }
            occupants.add(me);
            for (Integer id : occupants) {
                if (!users.containsKey(id)) {
                    throw new QBResponseException(404, "User " + id + " not found");
                }
            }
            QBDialogType type = request.getType() != null ? request.getType()
                    : occupants.size() == 2 ? QBDialogType.PRIVATE : QBDialogType.GROUP;
            if (type == QBDialogType.PRIVATE) {
                if (occupants.size() != 2) {
                    throw new QBResponseException(422, "A private dialog has exactly 2 occupants");
                }
                for (QBChatDialog existing : dialogs.values()) {
                    if (existing.getType() == QBDialogType.PRIVATE
                            && new HashSet<>(existing.getOccupants()).equals(occupants)) {
                        return viewOf(existing, me);
                    }
                }
            }
            QBChatDialog dialog = new QBChatDialog();
            dialog.setDialogId(newId());
            dialog.setType(type);
            dialog.setName(request.getName());
            dialog.setPhoto(request.getPhoto());
            dialog.setOccupantsIds(new ArrayList<>(occupants));
            dialog.setUpdatedAt(new Date());
            dialogs.put(dialog.getDialogId(), dialog);
            messages.put(dialog.getDialogId(), new ArrayList<StoredMessage>());
            return viewOf(dialog, me);
        }
    }

    public static QBChatDialog getDialog(String dialogId) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            return viewOf(dialogOf(dialogId, me), me);
        }
    }

    /**
     * The signed-in user's dialogs of the type (all types for null): newest update first when a descending
     * sort is asked, otherwise in creation order; then skip and limit. Puts the count before paging in
     * "total_entries".
     */
    public static ArrayList<QBChatDialog> getDialogs(QBDialogType type, QBRequestGetBuilder builder,
                                                    Bundle params) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            if (builder == null) {
                builder = new QBRequestGetBuilder();
            }
            List<QBChatDialog> found = new ArrayList<>();
            for (QBChatDialog dialog : dialogs.values()) {
                if (dialog.getOccupants().contains(me) && (type == null || type == dialog.getType())) {
                    found.add(dialog);
                }
            }
            if (builder.getSortDesc() != null) {
                Collections.reverse(found);
                Collections.sort(found, (a, b) -> b.getUpdatedAt().compareTo(a.getUpdatedAt()));
            }
            params.putInt("total_entries", found.size());
            ArrayList<QBChatDialog> result = new ArrayList<>();
            for (QBChatDialog dialog : page(found, builder.getSkip(), builder.getLimit())) {
                result.add(viewOf(dialog, me));
            }
            return result;
        }
    }

    // ---- messages

    /**
     * Stores the message of the sender in the dialog and delivers it (see QBChatDialog.sendMessage): to the
     * dialog listeners and incoming-messages listeners of the other occupants logged in to chat, and for
     * group dialogs back to the sender's too. Those occupants are recorded as delivered and the sender's
     * status listeners told; the sender's message-sent listeners are told.
     */
    public static void sendMessage(Integer senderId, final String dialogId, final QBChatMessage message) {
        synchronized (LOCK) {
            if (!isOnline(senderId)) {
                throw new IllegalStateException("Chat is not logged in");
            }
            QBChatDialog dialog = dialogs.get(dialogId);
            if (dialog == null || !dialog.getOccupants().contains(senderId)) {
                throw new IllegalStateException("Not an occupant of dialog " + dialogId);
            }
            if (message.getId() == null) {
                message.setId(newId());
            }
            message.setSenderId(senderId);
            if (message.getDateSent() == 0) {
                message.setDateSent(System.currentTimeMillis() / 1000);
            }
            QBChatMessage stored = copy(message);
            stored.setDeliveredIds(new ArrayList<Integer>());
            stored.setReadIds(new ArrayList<Integer>());
            // Stored whatever setSaveToHistory was given, unlike the real service, which adds a
            // message to the dialog's history only when it is marked save-to-history.
            messages.get(dialogId).add(new StoredMessage(stored));
            dialog.setLastMessage(stored.getBody());
            dialog.setLastMessageUserId(senderId);
            dialog.setUpdatedAt(new Date());

            // Any logged-in occupant gets the message here, even for group dialogs; in the real
            // chat a group dialog's messages reach only occupants who have joined it.
            for (Integer occupant : dialog.getOccupants()) {
                Channel channel = channels.get(occupant);
                if (channel == null || !channel.online) {
                    continue;
                }
                if (occupant.equals(senderId)) {
                    if (dialog.getType() != QBDialogType.PRIVATE) {
                        deliver(channel, dialogId, copy(stored));
                    }
                    continue;
                }
                deliver(channel, dialogId, copy(stored));
                // Delivery is recorded and told by this server for every message, whatever
                // isMarkable says; in the real chat the receiving client sends delivered and read
                // receipts, and only for markable messages.
                stored.getDeliveredIds().add(occupant);
                tellStatus(senderId, stored.getId(), dialogId, occupant, false);
            }
            Channel senderChannel = channels.get(senderId);
            for (final QBChatDialogMessageSentListener listener : listFor(senderChannel.sentListeners, dialogId)) {
                post(() -> listener.processMessageSent(dialogId, message));
            }
        }
    }

    /**
     * Sends the system message from the sender to the system-message listeners of its recipient, when the
     * recipient is logged in to chat. Sets the message's id, sender and (when unset) dateSent.
     */
    public static void sendSystemMessage(Integer senderId, QBChatMessage message) {
        synchronized (LOCK) {
            if (!isOnline(senderId)) {
                throw new IllegalStateException("Chat is not logged in");
            }
            if (message.getId() == null) {
                message.setId(newId());
            }
            message.setSenderId(senderId);
            if (message.getDateSent() == 0) {
                message.setDateSent(System.currentTimeMillis() / 1000);
            }
            Channel channel = message.getRecipientId() != null ? channels.get(message.getRecipientId()) : null;
            if (channel != null && channel.online) {
                for (final QBSystemMessageListener listener : channel.system) {
                    final QBChatMessage received = copy(message);
                    post(() -> listener.processMessage(received));
                }
            }
        }
    }

    /**
     * The dialog's messages the signed-in user has not deleted, by dateSent: newest first when a descending
     * sort is asked, otherwise oldest first; then skip and limit.
     */
    public static ArrayList<QBChatMessage> getMessages(String dialogId, QBRequestGetBuilder builder) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            dialogOf(dialogId, me);
            if (builder == null) {
                builder = new QBRequestGetBuilder();
            }
            List<QBChatMessage> found = new ArrayList<>();
            for (StoredMessage stored : messages.get(dialogId)) {
                if (!stored.deletedFor.contains(me)) {
                    found.add(stored.message);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(a.getDateSent(), b.getDateSent()));
            if (builder.getSortDesc() != null) {
                Collections.reverse(found);
            }
            ArrayList<QBChatMessage> result = new ArrayList<>();
            for (QBChatMessage message : page(found, builder.getSkip(), builder.getLimit())) {
                result.add(copy(message));
            }
            return result;
        }
    }

    public static int countMessages(String dialogId) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            dialogOf(dialogId, me);
            int count = 0;
            for (StoredMessage stored : messages.get(dialogId)) {
                if (!stored.deletedFor.contains(me)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Deletes the messages for the signed-in user, or for everyone when forceDelete. */
    public static void deleteMessages(Set<String> messageIds, boolean forceDelete) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            for (QBChatDialog dialog : dialogs.values()) {
                if (!dialog.getOccupants().contains(me)) {
                    continue;
                }
                List<StoredMessage> list = messages.get(dialog.getDialogId());
                for (StoredMessage stored : new ArrayList<>(list)) {
                    if (messageIds.contains(stored.message.getId())) {
                        if (forceDelete) {
                            list.remove(stored);
                        } else {
                            stored.deletedFor.add(me);
                        }
                    }
                }
            }
        }
    }

    /** Sets the text (when given, and the signed-in user sent the message) and marks it read (when asked). */
    public static void updateMessage(String messageId, String dialogId, String text, boolean markRead) throws QBResponseException {
        synchronized (LOCK) {
            int me = signedIn();
            dialogOf(dialogId, me);
            StoredMessage stored = find(dialogId, messageId);
            if (stored == null) {
                throw notFound();
            }
            if (text != null && stored.message.getSenderId().equals(me)) {
                stored.message.setBody(text);
            }
            if (markRead) {
                markRead(me, dialogId, messageId);
            }
        }
    }

    /** Records the reader in the message's read ids and tells the sender's status listeners, once. */
    public static void markRead(Integer readerId, String dialogId, String messageId) {
        synchronized (LOCK) {
            StoredMessage stored = find(dialogId, messageId);
            if (stored == null || readerId == null || readerId.equals(stored.message.getSenderId())
                    || stored.message.getReadIds().contains(readerId)) {
                return;
            }
            stored.message.getReadIds().add(readerId);
            tellStatus(stored.message.getSenderId(), messageId, dialogId, readerId, true);
        }
    }

    // ---- helpers (called with LOCK held)

    private static void startSession(final int userId) {
        currentUserId = userId;
        for (final QBSessionManager.QBSessionListener listener : sessionListeners) {
            post(() -> listener.onSessionCreated(new QBSession(userId)));
        }
    }

    private static void tellPresence(int userId, QBPresence.Type type) {
        final QBPresence presence = new QBPresence(userId, type);
        // Presence goes to every logged-in user's roster listeners here, whether or not the user
        // is in their roster; in XMPP presence is sent only to subscribed contacts.
        for (Map.Entry<Integer, Channel> entry : channels.entrySet()) {
            if (entry.getKey() != userId && entry.getValue().online) {
                for (final QBRosterListener listener : entry.getValue().roster) {
                    post(() -> listener.presenceChanged(presence));
                }
            }
        }
    }

    private static void tellStatus(Integer senderId, final String messageId, final String dialogId,
                                   final Integer userId, final boolean read) {
        Channel channel = channels.get(senderId);
        if (channel == null || !channel.online) {
            return;
        }
        for (final QBMessageStatusListener listener : channel.statuses) {
            post(() -> {
                if (read) {
                    listener.processMessageRead(messageId, dialogId, userId);
                } else {
                    listener.processMessageDelivered(messageId, dialogId, userId);
                }
            });
        }
    }

    private static void deliver(Channel channel, final String dialogId, final QBChatMessage message) {
        final Integer senderId = message.getSenderId();
        List<QBChatDialogMessageListener> listeners = new ArrayList<>(listFor(channel.dialogListeners, dialogId));
        listeners.addAll(channel.incoming);
        for (final QBChatDialogMessageListener listener : listeners) {
            post(() -> listener.processMessage(dialogId, message, senderId));
        }
    }

    /** The stored dialog, 404 when it is unknown or the user is not an occupant. */
    private static QBChatDialog dialogOf(String dialogId, int userId) throws QBResponseException {
        QBChatDialog dialog = dialogs.get(dialogId);
        if (dialog == null || !dialog.getOccupants().contains(userId)) {
            throw notFound();
        }
        return dialog;
    }

    /** A copy as the user sees it: their unread count; for a private dialog the other user as recipient and name. */
    private static QBChatDialog viewOf(QBChatDialog dialog, int viewerId) {
        QBChatDialog view = copy(dialog);
        int unread = 0;
        for (StoredMessage stored : messages.get(dialog.getDialogId())) {
            QBChatMessage message = stored.message;
            if (!stored.deletedFor.contains(viewerId) && !message.getSenderId().equals(viewerId)
                    && !message.getReadIds().contains(viewerId)) {
                unread++;
            }
        }
        view.setUnreadMessageCount(unread);
        view.setRecipientId(0);
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (Integer occupant : dialog.getOccupants()) {
                if (occupant != viewerId) {
                    QBUser other = users.get(occupant);
                    view.setRecipientId(occupant);
                    view.setName(isEmpty(other.getFullName()) ? other.getLogin() : other.getFullName());
                }
            }
        }
        return view;
    }

    private static StoredMessage find(String dialogId, String messageId) {
        List<StoredMessage> list = messages.get(dialogId);
        if (list != null) {
            for (StoredMessage stored : list) {
                if (stored.message.getId().equals(messageId)) {
                    return stored;
                }
            }
        }
        return null;
    }

    private static int signedIn() throws QBResponseException {
        if (currentUserId == null) {
            throw new QBResponseException(401, "Unauthorized");
        }
        return currentUserId;
    }

    private static QBUser findByLogin(String login) {
        for (QBUser stored : users.values()) {
            if (stored.getLogin().equalsIgnoreCase(login)) {
                return stored;
            }
        }
        return null;
    }

    private static QBUser publicCopy(QBUser stored) {
        QBUser user = new QBUser(stored.getLogin(), null);
        user.setId(stored.getId());
        user.setFullName(stored.getFullName());
        user.setWebsite(stored.getWebsite());
        user.setCustomData(stored.getCustomData());
        return user;
    }

    private static Channel channel(int userId) {
        Channel channel = channels.get(userId);
        if (channel == null) {
            channel = new Channel();
            channels.put(userId, channel);
        }
        return channel;
    }

    private static Set<Integer> entriesOf(int userId) {
        Set<Integer> entries = rosterEntries.get(userId);
        if (entries == null) {
            entries = new LinkedHashSet<>();
            rosterEntries.put(userId, entries);
        }
        return entries;
    }

    private static <T> List<T> listFor(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private static <T> void addOnce(List<T> list, T item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /** Items from skip, at most limit of them (all when limit is 0 or less). */
    private static <T> List<T> page(List<T> list, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), list.size());
        int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
        return new ArrayList<>(list.subList(from, to));
    }

    private static QBResponseException notFound() {
        return new QBResponseException(404, "Entity you are looking for was not found");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
