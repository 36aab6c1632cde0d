/*
 * Refreshes the stored contacts of the logged-in QuickBlox user on the IntentService worker
 * thread. It reads the contact ids from the database helper and fetches those users from QuickBlox
 * in pages of 100. Each one is written back with its login, full name, and the profile and status
 * parsed from its custom data. A local UPDATE_CONTACT broadcast follows. With no stored contacts,
 * nothing is requested or broadcast.
 */
package com.braredex.chat.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braredex.BraredexApp;
import com.braredex.chat.models.ContactModel;
import com.braredex.util.Preference;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContactService  extends IntentService {

    public UpdateContactService() {
        super(UpdateContactService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UpdateUsers();
    }




    private void UpdateUsers(){
        ArrayList<QBUser> qbUsers=new ArrayList<>();

        // Contacts are looked up by the logged-in user's QuickBlox id converted to text.
        ArrayList<ContactModel> list = BraredexApp.getInstance().getDatabaseHelper().getConactList(Preference.getInstance().getQbUser().getId()+"");

        if (list!=null && list.size()>0){

            QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
            // Page 0 is replaced inside the loop before any request is made.
            pagedRequestBuilder.setPage(0);
            pagedRequestBuilder.setPerPage(100);


            ArrayList<Integer> ids = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                // A stored id that is not numeric throws NumberFormatException here, which the
                // QBResponseException catch does not handle.
                ids.add(Integer.parseInt(list.get(i).getUserid()));


            }
            // With 250 ids, (page - 1) * 100 gives 0, 100 and 200, all below 250, so pages 1 to 3
            // are requested. Page 4 gives 300 and stops the loop.
            try {
                // Pages of 100 are fetched until every stored id is covered.
                for (int page = 1; (page - 1) * 100 < ids.size(); page++) {
                    pagedRequestBuilder.setPage(page);
                    qbUsers.addAll(QBUsers.getUsersByIDs(ids,pagedRequestBuilder).perform());
                }
                if (qbUsers!=null && qbUsers.size()>0){
                    for (int i=0;i<qbUsers.size();i++){
                        QBUser qbUser = qbUsers.get(i);

                        ContactModel contactModel = new ContactModel();
                        contactModel.setUserid(String.valueOf(qbUser.getId()));
                        contactModel.setLogin(qbUser.getLogin());
                        contactModel.setName(qbUser.getFullName());
                        // Without custom data, profile and status stay null. If the JSON is
                        // malformed or USER_PROFILE is missing, neither is set and the error is
                        // logged. If only USER_STATUS is missing, profile is set and status is
                        // left null.
                        if (qbUser.getCustomData()!=null){
                            try {
                                JSONObject customData = new JSONObject(qbUser.getCustomData());
                                contactModel.setProfile(customData.getString("USER_PROFILE"));
                                contactModel.setStatus(customData.getString("USER_STATUS"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        BraredexApp.getInstance().getDatabaseHelper().updateUser(contactModel);
                    }
                }

                // Sent even when no users came back. If any page request throws, control jumps to
                // the catch, so pages already fetched are not written and nothing is broadcast.
                LocalBroadcastManager.getInstance(BraredexApp.getInstance().getApplicationContext()).sendBroadcast(new Intent("UPDATE_CONTACT"));
            } catch (QBResponseException e) {
                e.printStackTrace();
            }

        }
    }
}
