/*
 * Fetches page 1, up to 100 users, from QuickBlox and stores them in the shared QbUsersHolder. It
 * then sends a local REFRESH_ADAPTER broadcast so listeners can refresh. Users past the first 100
 * are not requested.
 */
package com.braredex.chat.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braredex.BraredexApp;
import com.braredex.chat.utils.qb.QbUsersHolder;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class RetriveUserService  extends IntentService {
    public RetriveUserService() {
        // The class simple name becomes the IntentService worker thread name.
        super(RetriveUserService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
        pagedRequestBuilder.setPage(1);
        pagedRequestBuilder.setPerPage(100);
        ArrayList<QBUser> qbUsers;
        try {
            // This call blocks, which is allowed because IntentService runs onHandleIntent on its
            // worker thread.
            qbUsers = QBUsers.getUsers(pagedRequestBuilder).perform();
            QbUsersHolder.getInstance().putUsers(qbUsers);
            // Sent only after putUsers, so receivers see the updated holder. A QBResponseException
            // skips both storing and broadcasting.
            LocalBroadcastManager.getInstance(BraredexApp.getInstance().getApplicationContext()).sendBroadcast(new Intent("REFRESH_ADAPTER"));
        } catch (QBResponseException e) {
            e.printStackTrace();
        }
    }
}
