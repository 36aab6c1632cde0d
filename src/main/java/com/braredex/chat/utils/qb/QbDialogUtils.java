/*
 * Derives a dialog's display name from its occupants. The opponent id is the first occupant other
 * than the current user stored in Preference, and that user's cached record, if any, names a
 * private dialog.
 */
package com.braredex.chat.utils.qb;

import android.text.TextUtils;

import com.braredex.util.Preference;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

public class QbDialogUtils {

    /**
     * The first occupant that is not the current user, for any dialog type. A dialog whose only
     * occupant is the current user gives -1, never null.
     */
    public static Integer getOpponentIdForPrivateDialog(QBChatDialog dialog) {
        // Example: occupants [7, 12, 15] with current user 7 give 12; occupants [7] give -1.
        Integer opponentId = -1;
        for (Integer userId : dialog.getOccupants()) {
            if (userId.intValue() != Preference.getInstance().getQbUserId()) {
                opponentId = userId;
                break;
            }
        }
        return opponentId;
    }

    /**
     * A private dialog is named after the opponent once QbUsersHolder has loaded them. A group
     * dialog, or an opponent not loaded yet, gives the dialog's own name.
     */
    public static String getDialogName(QBChatDialog dialog) {
        if (dialog.getType() == QBDialogType.PRIVATE) {
            // The opponent must already be in QbUsersHolder, for example through
            // ChatHelper.getUsersFromDialog, because nothing is fetched here.
            QBUser opponent = QbUsersHolder.getInstance().getUserById(getOpponentIdForPrivateDialog(dialog));
            if (opponent != null && !TextUtils.isEmpty(opponent.getFullName())) {
                return opponent.getFullName();
            }
        }
        return dialog.getName();
    }
}
