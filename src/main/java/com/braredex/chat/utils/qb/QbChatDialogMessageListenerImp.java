package com.braredex.chat.utils.qb;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

/**
 * Both callbacks do nothing, so a subclass can override only the one it needs.
 */
public class QbChatDialogMessageListenerImp implements QBChatDialogMessageListener {
    @Override
    public void processMessage(final String s, final QBChatMessage qbChatMessage, Integer senderId) {
    }

    @Override
    public void processError(String s, QBChatException e, QBChatMessage qbChatMessage, Integer senderId) {

    }

}
