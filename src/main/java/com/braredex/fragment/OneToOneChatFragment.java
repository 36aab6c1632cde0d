/*
 * Shows the signed-in user's chat dialogs in a pull-to-refresh list, fetched page by page from the
 * QuickBlox REST chat service with the most recently updated first. initializeComponent builds the
 * adapter over listChatDialog, registers chat-message, system-message and dialog-manager listeners
 * plus a local broadcast receiver, then starts the first load; onDestroyView sets isDestroy and
 * unregisters them. getUserData appends each page to the shared list and QbDialogHolder and calls
 * itself until the reported total is reached, while AsyncLoadQbUser fetches each page's users off
 * the main thread and then redraws. Most entry points check isDestroy and isAdded first, so
 * callbacks that arrive after the view is gone do nothing.
 */
package com.braredex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.adapter.OneToOneChatAdapter;
import com.braredex.chat.managers.DialogsManager;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.chat.utils.chat.Const;
import com.braredex.chat.utils.qb.QbChatDialogMessageListenerImp;
import com.braredex.chat.utils.qb.QbDialogHolder;
import com.braredex.chat.utils.qb.QbUsersHolder;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBIncomingMessagesManager;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OneToOneChatFragment extends BaseFragment implements OneToOneChatAdapter.onItemClick, DialogsManager.ManagingDialogsCallbacks, Observer {

    /**
     * Request code for the ChatActivity launch; onActivityResult matches it to reload the dialogs
     * from the first page.
     */
    public static final int TARGET_FRAGMENT_REQUEST_CODE = 1;
    private RecyclerView rvFriend;
    private OneToOneChatAdapter chatContactAdapter;
    private SwipeRefreshLayout swipeContainer;
    private HomeActivity homeActivity;
    private QBChatDialogMessageListener allDialogsMessagesListener;
    private SystemMessagesListener systemMessagesListener;
    private QBIncomingMessagesManager incomingMessagesManager;
    private ChangeBroadcastReceiver changeBroadcastReceiver;
    private QBSystemMessagesManager systemMessagesManager;
    /**
     * The same list instance is handed to the adapter in setAdapter, so clear/addAll here change
     * what the adapter shows once it is notified; it stays null until setAdapter runs.
     */
    private ArrayList<QBChatDialog> listChatDialog;
    private String TAG = OneToOneChatFragment.class.getSimpleName();

    /**
     * Number of dialogs received so far in the current paging run; compared with the server's
     * total_entries to decide whether another page is needed.
     */
    private int loadedChatContactCount = 0;
    /**
     * Offset for the next request; it grows by recordlimit per non-empty page, not by the number
     * of dialogs received. Example with 650 dialogs: skips 0, 300, 600 load counts 300, 600, 650,
     * and the loop stops.
     */
    private int skipPagination = 0;
    private int recordlimit = 300;
    /**
     * Set in onDestroyView and cleared in initializeComponent; every async callback checks it
     * before touching views.
     */
    private boolean isDestroy = false;
    /**
     * Shared by both click handlers, so a click on either one starts the debounce window for the
     * other.
     */
    private long lastClickedTime = 0;

    public OneToOneChatFragment() {

    }

    @Override
    protected int defineLayoutResource() {
        // Cached here because registerQbChatListeners and unregisterQbChatListeners reach the
        // DialogsManager through it; the cast requires the host to be a HomeActivity.
        homeActivity = (HomeActivity) getActivity();
        return R.layout.fragment_one_to_one_chat;
    }

    @Override
    protected void initializeComponent(View view) {
        rvFriend = view.findViewById(R.id.fragment_one_to_one_chat_rvPosts);
        swipeContainer = view.findViewById(R.id.fragment_one_to_one_chat_swipe_refresh);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // A pull-to-refresh clears the list and reloads from the first page.
        swipeContainer.setOnRefreshListener(() -> loadData());
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        setTitle(R.string.menu_chats);
        setProgressBarVisible(true);
        setHasOptionsMenu(true);
        isDestroy = false;
        allDialogsMessagesListener = new AllDialogsMessageListener();
        systemMessagesListener = new SystemMessagesListener();
        changeBroadcastReceiver = new ChangeBroadcastReceiver();
        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroyView removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeBroadcastReceiver, new IntentFilter("PRESENCE_CHANGE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeBroadcastReceiver, new IntentFilter("REFRESH_ADAPTER"));
        registerQbChatListeners();
        // Emptied here and repopulated page by page in getUserData.
        QbDialogHolder.getInstance().clear();
        // Must run before loadData, which clears listChatDialog and notifies chatContactAdapter;
        // both objects are created in setAdapter.
        setAdapter();
        loadData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Preventing multiple clicks, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        // The only case does nothing; past the debounce check a click has no effect.
        switch (v.getId()) {
            case R.id.fragment_one_to_one_chat_swipe_refresh: {

            }
            break;

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again after being hidden.
        if (isAdded() && !hidden) {
            loadData();
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if (isAdded() && !isDestroy) {
            loadData();
        }
    }


    @Override
    public void onClick(QBChatDialog qbChatDialog) {

        Utils.hideSoftKeyBoard(getActivity(), getView());
// Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - lastClickedTime < Const.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        if (qbChatDialog != null && !isDestroy && isAdded()) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            // ChatActivity receives the dialog serialized under the key "dialog".
            bundle.putSerializable("dialog", qbChatDialog);
            intent.putExtras(bundle);
            startActivityForResult(intent, TARGET_FRAGMENT_REQUEST_CODE);
        }

    }


    @Override
    public void onDialogCreated(QBChatDialog chatDialog) {
        if (!isDestroy && isAdded()) {
            // Resets paging so the whole list is fetched again from the first page, and loads the
            // users of the new dialog separately.
            loadedChatContactCount = 0;
            skipPagination = 0;
            getUserData();
            ArrayList<QBChatDialog> chatDialogs = new ArrayList<>();
            chatDialogs.add(chatDialog);
            new AsyncLoadQbUser(chatDialogs).execute();
            Log.e(TAG, "New Dialog Create");

        }
    }

    @Override
    public void onDialogUpdated(String dialogId) {
        if (!isDestroy && isAdded()) {
            // Only redraws the current list; no new request is made.
            updateDialogsAdapter();
            Log.e(TAG, " Dialog Update");
        }
    }

    @Override
    public void onNewDialogLoaded(QBChatDialog qbChatDialog) {
        if (!isDestroy && isAdded()) {
            updateDialogsAdapter();
            ArrayList<QBChatDialog> chatDialogs = new ArrayList<>();
            chatDialogs.add(qbChatDialog);
            new AsyncLoadQbUser(chatDialogs).execute();
            Log.e(TAG, " Dialog Loaded");
        }
    }

    private void loadData() {
        if (!isDestroy && isAdded()) {
            setProgressBarVisible(false);
            setEmptyView(false);
            // The list is emptied and the adapter told before the fetch, so no old rows stay on
            // screen while pages arrive.
            listChatDialog.clear();
            chatContactAdapter.notifyDataSetChanged();
            loadedChatContactCount = 0;
            skipPagination = 0;
            // When offline, the empty view is shown and no request is made.
            if (NetworkUtils.isOnline(getActivity(), true, true)) {
                getUserData();
            } else {
                setProgressBarVisible(false);
                setEmptyView(true);
            }
        }
    }

    private void registerQbChatListeners() {
        incomingMessagesManager = QBChatService.getInstance().getIncomingMessagesManager();
        systemMessagesManager = QBChatService.getInstance().getSystemMessagesManager();

        if (incomingMessagesManager != null) {
            // The listener fields are already set in initializeComponent, so the fallback is used
            // only if they were not.
            QBChatDialogMessageListener allDialogsMessageListener = allDialogsMessagesListener != null
                    ? allDialogsMessagesListener : new AllDialogsMessageListener();
            incomingMessagesManager.addDialogMessageListener(allDialogsMessageListener);
        }

        if (systemMessagesManager != null) {
            QBSystemMessageListener systemMessageListener = systemMessagesListener != null
                    ? systemMessagesListener : new SystemMessagesListener();
            systemMessagesManager.addSystemMessageListener(systemMessageListener);
        }

        // Paired with removeManagingDialogsCallbackListener in unregisterQbChatListeners, which
        // delivers onDialogCreated, onDialogUpdated and onNewDialogLoaded here.
        homeActivity.getDialogsManager().addManagingDialogsCallbackListener(this);
    }

    private void unregisterQbChatListeners() {
        if (incomingMessagesManager != null) {
            incomingMessagesManager.removeDialogMessageListrener(allDialogsMessagesListener);
        }

        if (systemMessagesManager != null) {
            systemMessagesManager.removeSystemMessageListener(systemMessagesListener);
        }

        homeActivity.getDialogsManager().removeManagingDialogsCallbackListener(this);
    }


    @Override
    public void update(Observable observable, Object o) {
        if (!isDestroy && isAdded()) {
            getView();
            loadData();
        }
    }

    /**
     * Resets the progress and empty views first, then pushes the list; an empty list leaves the
     * adapter's current rows untouched.
     */
    private void updateDialogsAdapter() {
        manageViewsAfterAPICall();
        if (listChatDialog != null && listChatDialog.size() > 0) {
            chatContactAdapter.updateList(listChatDialog);
        }
    }

    private void setAdapter() {
        listChatDialog = new ArrayList<>();
        chatContactAdapter = new OneToOneChatAdapter(getActivity(), listChatDialog);
        chatContactAdapter.setOnItemClickListner(this);
        rvFriend.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFriend.setItemAnimator(new DefaultItemAnimator());
        rvFriend.setAdapter(chatContactAdapter);

        ChatHelper.getInstance().roasterList();

    }

    private void getUserData() {

        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // Pages of recordlimit dialogs at the current offset, newest updated_at first.
        requestBuilder.setLimit(recordlimit);
        requestBuilder.setSkip(skipPagination);
        requestBuilder.sortDesc("updated_at");
        setEmptyView(false);
        setProgressBarVisible(true);
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> chatDialogs, Bundle params) {
                if (!isDestroy && isAdded()) {
                    // Total number of dialogs on the server, read from the response params and
                    // used to end the paging loop.
                    int totalEntries = params.getInt("total_entries");

                    loadedChatContactCount += chatDialogs.size();
                    skipPagination += recordlimit;

                    if (chatDialogs.size() > 0) {
                        // The first page (skip 0, now advanced by one page) replaces the shown
                        // list; later pages are added to it.
                        if (skipPagination == recordlimit) {
                            listChatDialog.clear();
                        }
                        listChatDialog.addAll(chatDialogs);
                        QbDialogHolder.getInstance().addDialogs(chatDialogs);
                        updateDialogsAdapter();
                        // Users for this page are fetched in the background; the adapter is
                        // redrawn again when that finishes.
                        new AsyncLoadQbUser(chatDialogs).execute();
                        // Request the next page until every dialog has been loaded
                        if (loadedChatContactCount < totalEntries) {
                            getUserData();
                        } else {
                            manageViewsAfterAPICall();
                        }
                    } else {
                        manageViewsAfterAPICall();
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
                // Only isDestroy is checked here; manageViewsAfterAPICall itself checks isAdded
                // before touching views.
                if (!isDestroy) {
                    manageViewsAfterAPICall();
                }
            }
        });

    }


    /**
     * Hides the progress bar, shows the empty view only when the list exists and is empty, stops
     * any refresh spinner and enables pull-to-refresh again.
     */
    private void manageViewsAfterAPICall() {
        if (!isDestroy && isAdded()) {
            setProgressBarVisible(false);
            if (null != listChatDialog) {
                if (listChatDialog.size() > 0) {
                    setEmptyView(false);
                } else {
                    setEmptyView(true);
                }
            }
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            swipeContainer.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads after returning from ChatActivity without clearing the list first; the first
        // page replaces the old rows because of the skipPagination == recordlimit check in
        // getUserData.
        if (!isDestroy && isAdded()) {
            if (requestCode == TARGET_FRAGMENT_REQUEST_CODE) {
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    loadedChatContactCount = 0;
                    skipPagination = 0;
                    getUserData();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before the listeners are removed, so any callback still in flight sees the flag and
        // returns.
        isDestroy = true;
        if (getActivity() != null) {
            unregisterQbChatListeners();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeBroadcastReceiver);
        }
    }

    /**
     * Receives messages for all dialogs and passes each new one from another user to the
     * DialogsManager once.
     */
    private class AllDialogsMessageListener extends QbChatDialogMessageListenerImp {
        @Override
        public void processMessage(final String dialogId, final QBChatMessage qbChatMessage, Integer senderId) {
            if (!isDestroy && isAdded()) {
                // Ignores messages sent by the current user and all messages while no user id is
                // stored (0).
                if (Preference.getInstance().getQbUserId() != 0 && senderId != Preference.getInstance().getQbUserId()) {
                    // The database acts as a seen-set keyed by dialog id and message id: the first
                    // delivery is recorded and forwarded, and repeats only redraw the list.
                    if (!BraredexApp.getInstance().getDatabaseHelper().isMessageAvail(dialogId, qbChatMessage.getId())) {
                        BraredexApp.getInstance().getDatabaseHelper().insertmsg(dialogId, qbChatMessage.getId());
                        homeActivity.getDialogsManager().onGlobalMessageReceived(dialogId, qbChatMessage);
                    }
                    chatContactAdapter.notifyDataSetChanged();
                    updateDialogsAdapter();
                }
            }
        }
    }

    /**
     * Forwards system messages to the DialogsManager; processError does nothing.
     */
    private class SystemMessagesListener implements QBSystemMessageListener {

        @Override
        public void processMessage(QBChatMessage qbChatMessage) {
            if (!isDestroy && isAdded()) {
                homeActivity.getDialogsManager().onSystemMessageReceived(qbChatMessage);
            }
        }

        @Override
        public void processError(QBChatException e, QBChatMessage qbChatMessage) {

        }
    }


    private class ChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroy && isAdded()) {
                // Both actions only redraw the rows from the data already in the list; nothing is
                // fetched.
                if (intent.getAction().equalsIgnoreCase("PRESENCE_CHANGE")
                        || intent.getAction().equalsIgnoreCase("REFRESH_ADAPTER")) {
                    chatContactAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches the users of the given dialogs through QbUsersHolder on a background thread, then
     * redraws the list on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncLoadQbUser extends AsyncTask<Void, Void, Void> {
        ArrayList<QBChatDialog> chatDialogArrayList;

        AsyncLoadQbUser(ArrayList<QBChatDialog> chatDialogArrayList) {
            this.chatDialogArrayList = chatDialogArrayList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            QbUsersHolder.getInstance().getUsersFromDialogs(chatDialogArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter and fragment state are checked again because the view may have been
            // destroyed while the users were loading.
            if (chatContactAdapter != null && !isDestroy && isAdded()) {
                chatContactAdapter.notifyDataSetChanged();
            }
        }
    }


}
