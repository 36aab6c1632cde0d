/*
 * Keeps a process-wide in-memory cache of QuickBlox users keyed by user ID and mirrors each user
 * into the app's local contact database. getUsersFromDialogs collects occupant and last-sender IDs
 * from chat dialogs and fetches those users in one request. It then hands them to putUsers, which
 * caches users not yet present and writes a ContactModel row for every user. ID lookups read only
 * the cache, so they return null until a user has been put.
 */
package com.braredex.chat.utils.qb;

import android.text.TextUtils;
import android.util.SparseArray;

import com.braredex.BraredexApp;
import com.braredex.chat.models.ContactModel;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.braredex.chat.utils.chat.Const.DEFUALT_STATUS;
import static com.braredex.chat.utils.chat.Const.KEY_PROFILE;
import static com.braredex.chat.utils.chat.Const.KEY_STATUS;

public class QbUsersHolder {
    /**
     * Keyed by QBUser.getId() and filled only through putUser.
     */
    private SparseArray<QBUser> qbUserSparseArray;
    private static QbUsersHolder instance;

    public static synchronized QbUsersHolder getInstance() {
        QbUsersHolder localInstance = instance;
        if (localInstance == null) {
            synchronized (QbUsersHolder.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new QbUsersHolder();
                }
            }
        }
        return localInstance;
    }

    private QbUsersHolder() {
        qbUserSparseArray = new SparseArray<>();
    }

    public void putUsers(List<QBUser> users) {
        for (QBUser qbUser : users) {
            // An ID that is already cached keeps its earlier QBUser object. The database row below
            // is still rewritten from the new object's fields.
            if (getUserById(qbUser.getId()) == null) {
                putUser(qbUser);
            }
            String userProfile = "";
            String userStatus = "";

            // JSONException is thrown if either key is missing, and status then falls back to the
            // default. If KEY_STATUS alone is missing, the profile read just before the failure is
            // kept.
            if (qbUser.getCustomData() != null) {
                try {
                    JSONObject customData = new JSONObject(qbUser.getCustomData());
                    userProfile = customData.getString(KEY_PROFILE);
                    userStatus = customData.getString(KEY_STATUS);
                } catch (JSONException e) {
                    userStatus = DEFUALT_STATUS;
                    e.printStackTrace();
                }
            } else {
                userStatus = DEFUALT_STATUS;
            }

            // Without a profile in the custom data, the website field serves as the profile.
            if (TextUtils.isEmpty(userProfile)) {
                userProfile = qbUser.getWebsite();
            }

            // The numeric ID becomes the string contact key, for example 42 becomes "42". This is
            // the same key used in the existence check below.
            ContactModel contactModel = new ContactModel("" + qbUser.getId(), qbUser.getLogin(), qbUser.getFullName(), userStatus, userProfile, false);

            // Inserts when no contact row exists for this ID and overwrites the row otherwise.
            if (!BraredexApp.getInstance().getDatabaseHelper().isContactAvail("" + qbUser.getId())) {
                BraredexApp.getInstance().getDatabaseHelper().insertUser(contactModel);
            } else {
                BraredexApp.getInstance().getDatabaseHelper().updateUser(contactModel);
            }
        }
    }

    public void putUser(QBUser user) {
        qbUserSparseArray.put(user.getId(), user);
    }

    public QBUser getUserById(int id) {
        return qbUserSparseArray.get(id);
    }

    /**
     * IDs not in the cache are skipped, so the result may be shorter than ids, in the same order.
     */
    public List<QBUser> getUsersByIds(List<Integer> ids) {
        List<QBUser> users = new ArrayList<>();
        for (Integer id : ids) {
            QBUser user = getUserById(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public void getUsersFromDialogs(ArrayList<QBChatDialog> qbChatDialogs) {
        List<QBUser> users = null;

        ArrayList<Integer> usersIDs = new ArrayList<>();
        // Each dialog contributes all its occupants plus its last message sender. For example,
        // three dialogs of two occupants each give nine IDs.
        for (QBChatDialog dialog : qbChatDialogs) {
            usersIDs.addAll(dialog.getOccupants());
            usersIDs.add(dialog.getLastMessageUserId());
        }

        // The page size equals the number of collected IDs and page 1 is requested, so all
        // requested users come back in a single page.
        QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder(usersIDs.size(), 1);

        try {
            users = QBUsers.getUsersByIDs(usersIDs, pagedRequestBuilder).perform();
        } catch (QBResponseException e) {
            e.printStackTrace();
        }

        // users stays null when the request threw, which leaves both the cache and the database
        // untouched.
        if (users != null) {
            getInstance().putUsers(users);
        }

    }
}
