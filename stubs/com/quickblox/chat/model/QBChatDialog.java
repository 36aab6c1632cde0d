// Stand-in for the chat SDK's QBChatDialog, written from the app's calls. It is Serializable: the chat service
// binding is transient, so a deserialized copy must be bound again with initForChat. Listeners and messages
// are routed by dialog id and by the user the dialog was bound for, never by object identity.
package com.quickblox.chat.model;

import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QBChatDialog implements Serializable {
    private String dialogId;
    private QBDialogType type;
    private String name;
    private String photo;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private Integer recipientId;
    private String lastMessage;
    private Integer lastMessageUserId;
    private Integer unreadMessageCount;
    private Date updatedAt;

    private transient QBChatService chatService;
    private transient Integer chatUserId;
    private transient boolean joined;

    public QBChatDialog() {
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /** The dialog's own list: callers may change it; the server keeps its own. */
    public List<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupants = new ArrayList<>(occupantsIds);
    }

    /** The other occupant for a private dialog; 0 for group dialogs. */
    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Binds this object to the chat of the user signed in now. Group dialogs count as joined when that
     * user is logged in to chat.
     */
    public void initForChat(QBChatService chatService) {
        this.chatService = chatService;
        this.chatUserId = InMemoryServer.currentUserId();
        this.joined = type != QBDialogType.PRIVATE && InMemoryServer.isOnline(chatUserId);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        checkInit();
        InMemoryServer.addDialogMessageListener(chatUserId, dialogId, listener);
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        InMemoryServer.removeDialogMessageListener(chatUserId, dialogId, listener);
    }

    public void addMessageSentListener(QBChatDialogMessageSentListener listener) {
        checkInit();
        InMemoryServer.addMessageSentListener(chatUserId, dialogId, listener);
    }

    public void removeMessageSentListener(QBChatDialogMessageSentListener listener) {
        InMemoryServer.removeMessageSentListener(chatUserId, dialogId, listener);
    }

    public boolean isJoined() {
        return joined;
    }

    /** Joins a group dialog; fails when the bound user is not logged in to chat. */
    public void join(final QBEntityCallback<Void> callback) {
        checkInit();
        final boolean online = InMemoryServer.isOnline(chatUserId);
        joined = online;
        if (callback != null) {
            InMemoryServer.post(new Runnable() {
                @Override
                public void run() {
                    if (online) {
                        callback.onSuccess(null, new Bundle());
                    } else {
                        callback.onError(new QBResponseException(0, "Chat is not logged in"));
                    }
                }
            });
        }
    }

    public void leave() {
        // The joined flag is never read by sendMessage or by delivery. Leaving therefore neither
        // blocks sending nor stops messages reaching the listeners, as leaving a group does in the
        // SDK.
        joined = false;
    }

    /**
     * Sends as the bound user: sets the message's id and sender (and dateSent, in seconds, when
     * unset), stores it and delivers it. Throws IllegalStateException when that user is not logged in to chat.
     */
    public void sendMessage(QBChatMessage message) {
        checkInit();
        InMemoryServer.sendMessage(chatUserId, dialogId, message);
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        checkInit();
        if (!InMemoryServer.isOnline(chatUserId)) {
            throw new SmackException.NotConnectedException();
        }
        InMemoryServer.markRead(chatUserId, dialogId, message.getId());
    }

    private void checkInit() {
        if (chatService == null) {
            throw new IllegalStateException("Dialog is not initialised for chat: call initForChat first");
        }
    }
}
