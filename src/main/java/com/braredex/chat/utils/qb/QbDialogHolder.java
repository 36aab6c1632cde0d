/*
 * Process-wide cache of dialogs keyed by id. It is filled from loaded lists and by DialogsManager,
 * and a dialog is changed in place when a message arrives. The map keeps the order in which
 * dialogs were first added.
 */
package com.braredex.chat.utils.qb;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the listed dialogs by dialog id. It holds the same instances the chats list shows, so an
 * update made here shows in the list once it is redrawn.
 */
public class QbDialogHolder {
    private Map<String, QBChatDialog> dialogsMap;
    private static QbDialogHolder instance;

    public static synchronized QbDialogHolder getInstance() {
        if (instance == null) {
            instance = new QbDialogHolder();
        }
        return instance;
    }

    private QbDialogHolder() {
        // LinkedHashMap keeps first-insertion order. Putting a dialog again under an existing id
        // replaces the value but keeps its place.
        dialogsMap = new LinkedHashMap<>();
    }

    public void clear() {
        dialogsMap.clear();
    }

    /**
     * A dialog already cached is replaced by the given instance.
     */
    public void addDialogs(List<QBChatDialog> dialogs) {
        for (QBChatDialog dialog : dialogs) {
            addDialog(dialog);
        }
    }

    public void addDialog(QBChatDialog dialog) {
        dialogsMap.put(dialog.getDialogId(), dialog);
    }

    public boolean hasDialogWithId(String dialogId) {
        return dialogsMap.containsKey(dialogId);
    }

    public QBChatDialog getChatDialogById(String dialogId) {
        return dialogsMap.get(dialogId);
    }

    /**
     * The message becomes the dialog's last message, its unread count goes up by one (from 0 when
     * unknown) and it counts as updated now.
     */
    public void updateDialog(String dialogId, QBChatMessage qbChatMessage) {
        // The id must be cached: otherwise the lookup gives null and the next line throws, which
        // is why DialogsManager checks hasDialogWithId first. Example: an unread count of 4
        // becomes 5.
        QBChatDialog updatedDialog = getChatDialogById(dialogId);
        updatedDialog.setLastMessage(qbChatMessage.getBody());
        updatedDialog.setUpdatedAt(new Date());
        updatedDialog.setUnreadMessageCount(updatedDialog.getUnreadMessageCount() != null
                ? updatedDialog.getUnreadMessageCount() + 1 : 1);
    }
}
