// Stand-in for the chat SDK's QBRestChatService, written from the app's calls (plus createChatDialog,
// getChatDialogById and getDialogMessages for the app's ChatHelper). Requests act for the signed-in user.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.chat.request.QBMessageUpdateBuilder;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;

import java.util.ArrayList;
import java.util.Set;

public class QBRestChatService {
    /** The signed-in user's dialogs; the Bundle holds int "total_entries". */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(final QBDialogType type, final QBRequestGetBuilder builder) {
        return new Performer<>(new Performer.Task<ArrayList<QBChatDialog>>() {
            @Override
            public ArrayList<QBChatDialog> run(Bundle params) throws QBResponseException {
                return InMemoryServer.getDialogs(type, builder, params);
            }
        });
    }

    /** A dialog of the signed-in user; 404 when unknown or not theirs. */
    public static Performer<QBChatDialog> getChatDialogById(final String dialogId) {
        return new Performer<>(new Performer.Task<QBChatDialog>() {
            @Override
            public QBChatDialog run(Bundle params) throws QBResponseException {
                return InMemoryServer.getDialog(dialogId);
            }
        });
    }

    /**
     * Creates a dialog with the given occupants (setOccupantsIds) plus the signed-in user, with the given
     * name, photo and type (when the type is unset: PRIVATE for 2 occupants, GROUP otherwise).
     */
    public static Performer<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return new Performer<>(new Performer.Task<QBChatDialog>() {
            @Override
            public QBChatDialog run(Bundle params) throws QBResponseException {
                return InMemoryServer.createDialog(dialog);
            }
        });
    }

    /** The dialog's messages: newest first when builder.sortDesc(...) is set, otherwise oldest first. */
    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog, final QBMessageGetBuilder builder) {
        return new Performer<>(new Performer.Task<ArrayList<QBChatMessage>>() {
            @Override
            public ArrayList<QBChatMessage> run(Bundle params) throws QBResponseException {
                return InMemoryServer.getMessages(dialog.getDialogId(), builder);
            }
        });
    }

    public static Performer<Integer> getDialogMessagesCount(final String dialogId) {
        return new Performer<>(new Performer.Task<Integer>() {
            @Override
            public Integer run(Bundle params) throws QBResponseException {
                return InMemoryServer.countMessages(dialogId);
            }
        });
    }

    public static Performer<Void> deleteMessages(final Set<String> messageIds, final boolean forceDelete) {
        return new Performer<>(new Performer.Task<Void>() {
            @Override
            public Void run(Bundle params) throws QBResponseException {
                InMemoryServer.deleteMessages(messageIds, forceDelete);
                return null;
            }
        });
    }

    public static Performer<Void> updateMessage(final String messageId, final String dialogId, final QBMessageUpdateBuilder builder) {
        return new Performer<>(new Performer.Task<Void>() {
            @Override
            public Void run(Bundle params) throws QBResponseException {
                InMemoryServer.updateMessage(messageId, dialogId, builder.getText(), builder.isMarkRead());
                return null;
            }
        });
    }
}
