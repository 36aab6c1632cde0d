/*
 * Keeps the cached dialog list in step with chat traffic. An incoming message either updates a
 * cached dialog in place or, for an unknown id, fetches the dialog through ChatHelper. A system
 * message about a new dialog fetches and caches it, and sendSystemMessageAboutCreatingDialog is
 * the sending side that produces those system messages for the other occupants. Each change then
 * goes to every registered ManagingDialogsCallbacks, which read the current state back from the
 * shared QbDialogHolder singleton. Events are not stored, so a listener registered late misses
 * earlier ones.
 */
package com.braredex.chat.managers;

import android.os.Bundle;
import android.util.Log;

import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.chat.utils.qb.QbDialogHolder;
import com.braredex.util.Preference;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps QbDialogHolder up to date from incoming chat and system messages, and tells the
 * registered callbacks what changed.
 */
public class DialogsManager {
    private static final String TAG = DialogsManager.class.getSimpleName();

    /**
     * The system message about a new dialog carries only the dialog's id under this property.
     */
    private static final String PROPERTY_DIALOG_ID = "dialog_id";

    /**
     * A listener that removes itself, or adds another, while being notified does not break the
     * loop, since each loop walks a snapshot of the set. Adding the same listener twice keeps one
     * entry.
     */
    private Set<ManagingDialogsCallbacks> managingDialogsCallbackListener = new CopyOnWriteArraySet<>();

    /**
     * A dialog in the holder gets the message as its last one. A dialog not loaded yet is fetched
     * and added to the holder.
     */
    public void onGlobalMessageReceived(String dialogId, QBChatMessage chatMessage) {
        // QbDialogHolder.updateDialog needs the dialog to be cached already, so this check must
        // come first.
        if (QbDialogHolder.getInstance().hasDialogWithId(dialogId)) {
            QbDialogHolder.getInstance().updateDialog(dialogId, chatMessage);
            // Listeners only get the id and read the updated dialog back from the holder.
            notifyListenersDialogUpdated(dialogId);
        } else {
            ChatHelper.getInstance().getDialogById(dialogId, new QBEntityCallback<QBChatDialog>() {
                @Override
                public void onSuccess(QBChatDialog chatDialog, Bundle bundle) {
                    // The dialog is cached before listeners hear of it, so they can look it up by
                    // id at once.
                    QbDialogHolder.getInstance().addDialog(chatDialog);
                    notifyListenersNewDialogLoaded(chatDialog);
                }

                @Override
                public void onError(QBResponseException e) {
                    Log.e(TAG, "Dialog load error: " + e.getMessage());
                }
            });
        }
    }

    /**
     * A system message tells about a dialog created by another occupant: the dialog is fetched by
     * its id and added to the holder.
     */
    public void onSystemMessageReceived(QBChatMessage systemMessage) {
        ChatHelper.getInstance().getDialogById(systemMessage.getProperty(PROPERTY_DIALOG_ID), new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog chatDialog, Bundle bundle) {
                QbDialogHolder.getInstance().addDialog(chatDialog);
                notifyListenersDialogCreated(chatDialog);
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "Dialog load error: " + e.getMessage());
            }
        });
    }

    /**
     * Sends every occupant but the current user a system message with the new dialog's id. Nothing
     * is sent without a system messages manager.
     */
    public void sendSystemMessageAboutCreatingDialog(QBSystemMessagesManager systemMessagesManager, QBChatDialog dialog) {
        if (systemMessagesManager == null) {
            return;
        }
        // Example: occupants [5, 8, 9] with current user 8 send two messages, to 5 and to 9.
        // intValue() compares the numbers, not the Integer objects.
        for (Integer recipientId : dialog.getOccupants()) {
            if (recipientId.intValue() != Preference.getInstance().getQbUserId()) {
                QBChatMessage systemMessage = new QBChatMessage();
                systemMessage.setRecipientId(recipientId);
                systemMessage.setProperty(PROPERTY_DIALOG_ID, dialog.getDialogId());
                systemMessagesManager.sendSystemMessage(systemMessage);
            }
        }
    }

    public void addManagingDialogsCallbackListener(ManagingDialogsCallbacks listener) {
        managingDialogsCallbackListener.add(listener);
    }

    public void removeManagingDialogsCallbackListener(ManagingDialogsCallbacks listener) {
        managingDialogsCallbackListener.remove(listener);
    }

    /**
     * The three notifiers differ only in the callback they call. Each runs the listeners one after
     * another on the caller's thread, in the order they were added.
     */
    private void notifyListenersDialogCreated(QBChatDialog chatDialog) {
        for (ManagingDialogsCallbacks listener : managingDialogsCallbackListener) {
            listener.onDialogCreated(chatDialog);
        }
    }

    private void notifyListenersDialogUpdated(String dialogId) {
        for (ManagingDialogsCallbacks listener : managingDialogsCallbackListener) {
            listener.onDialogUpdated(dialogId);
        }
    }

    private void notifyListenersNewDialogLoaded(QBChatDialog chatDialog) {
        for (ManagingDialogsCallbacks listener : managingDialogsCallbackListener) {
            listener.onNewDialogLoaded(chatDialog);
        }
    }

    /**
     * onDialogCreated is for a dialog announced by another occupant, onNewDialogLoaded for one
     * first seen through a message, and onDialogUpdated for a cached one with a new last message.
     */
    public interface ManagingDialogsCallbacks {

        void onDialogCreated(QBChatDialog chatDialog);

        void onDialogUpdated(String dialogId);

        void onNewDialogLoaded(QBChatDialog chatDialog);
    }
}
