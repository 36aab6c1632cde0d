/*
 * Do-nothing implementation of the QuickBlox dialog message listener. Both callbacks have empty
 * bodies, so incoming messages and errors are ignored unless a subclass overrides them.
 */
package com.braredex.chat.utils.qb;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class QbChatDialogMessageListenerImp implements QBChatDialogMessageListener {
    @Override
    public void processMessage(final String dialogId, final QBChatMessage qbChatMessage, Integer senderId) {
    }

    @Override
    public void processError(String dialogId, QBChatException e, QBChatMessage qbChatMessage, Integer senderId) {

    }

}
