/*
 * Shows one QuickBlox chat dialog, taken from the fragment arguments under "dialog", and lets the
 * user send text and uploaded image, video or file attachments to it. Start-up is a chain of
 * asynchronous calls. It looks up the stored user, attaches listeners to the dialog and joins a
 * public group if needed. It then fetches the message count and the occupants, and loads history
 * pages that advance by an offset of 100 into the adapter. Incoming messages, delivery and read
 * receipts, and roster presence arrive through listeners that update the shared message list, the
 * adapter and the toolbar. The isDestroy flag is set when the view is destroyed and makes most
 * late callbacks return early, and releaseChat detaches the listeners at that point.
 */
package com.braredex.chat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.ui.adapter.QuickbloxChatAdapter;
import com.braredex.chat.utils.TimeUtils;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.chat.utils.chat.Const;
import com.braredex.chat.utils.qb.QbChatDialogMessageListenerImp;
import com.braredex.chat.utils.qb.QbDialogUtils;
import com.braredex.chat.utils.qb.VerboseQbChatConnectionListener;
import com.braredex.dialog.ChatAttachmentPickerDialog;
import com.braredex.fragment.BaseFragment;
import com.braredex.fragment.ImageViewerFragment;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.webservice.WSUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.chat.request.QBMessageUpdateBuilder;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Views register this fragment as their click listener, so their taps arrive in onClick. Once the
 * first history page loads, the adapter is also given this fragment for file opening and item
 * clicks.
 */
public class QuickBloxChatFragment extends BaseFragment implements QuickbloxChatAdapter.OnFileOpenListener, QuickbloxChatAdapter.ItemClickInterface {
    private ImageButton btnSend;
    private LinearLayout llContainer;
    private EditText etMessage;

    private View view;
    /**
     * messagesArrayList first holds the latest loaded page and, after a further page, the
     * adapter's whole list; the status listeners search it by message id. unShownMessages buffers
     * messages that arrive before the adapter exists.
     */
    private ArrayList<QBChatMessage> messagesArrayList, unShownMessages;
    private QuickbloxChatAdapter quickbloxChatAdapter;
    private StickyListHeadersListView slvMessage;
    private ViewGroup myHeader;
    private QBChatDialog qbChatDialog;
    private ProgressBar pbLoadMore;
    /**
     * skipPagination is the history offset for the next request and grows by 100 per request.
     * totalMessageCount is the server-side count fetched before the first page, and it decides
     * whether the load-more header stays.
     */
    private int skipPagination = 0, totalMessageCount = 0;


    private Context context;
    private ChatActivity chatActivity;
    private ChatMessageListener chatMessageListener;
    private ConnectionListener chatConnectionListener;
    private ImageButton ibAttachment, ibBack;
    /**
     * Reset to false when the layout is requested and set to true in onDestroyView. Asynchronous
     * callbacks test it so they do not touch views that are gone.
     */
    private boolean isDestroy = false;
    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds. onClick and onOpen share it,
     * so a tap in one can block the other for the interval.
     */
    private long mLastClickTime = 0;
    private TextView tvTitle, tvSubTitle;
    private ImageView ivUser;
    /**
     * Attachment kind for the upload: image, video or file, taken from the MIME type. It keeps its
     * last value when the MIME type is null, and it is read when the upload finishes rather than
     * when it starts.
     */
    private String filetype = "";
    /**
     * Cached avatar URL of the other occupant, taken from that user's website field. Once set,
     * toolbar refreshes use it instead of fetching the user again.
     */
    private String occupantsUserImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected int defineLayoutResource() {
        // A new view starts live again; this pairs with the flag set in onDestroyView.
        isDestroy = false;
        return R.layout.fragment_quickblox_chat;
    }

    @Override
    protected void initializeComponent(View view) {
        if (context != null) {
            // The host must be a ChatActivity; any other host makes this cast throw
            // ClassCastException.
            chatActivity = (ChatActivity) context;
        }
        // The dialog is read from the arguments only while the field is empty, so a dialog
        // replaced in onActivityResult survives a recreated view.
        if (qbChatDialog == null) {
            qbChatDialog = (QBChatDialog) getArguments().getSerializable("dialog");
            if (qbChatDialog == null) {
                // finish only schedules the end of the activity. This method keeps running with a
                // null dialog, and initComponent checks for that case later.
                chatActivity.finish();
            }
        }

        tvTitle = view.findViewById(R.id.toolbar_tvTitle);
        tvSubTitle = view.findViewById(R.id.toolbar_tvSubTitle);
        ivUser = view.findViewById(R.id.toolbar_ivUser);
        ibBack = view.findViewById(R.id.toolbar_ibBack);

        // Offline, login is skipped, so initComponent never runs for this view and only the back
        // button gets a listener.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            qbLogin(view);
        }

        ibBack.setOnClickListener(this);
    }

    /**
     * Group dialogs use the dialog photo; other types use the cached occupant image or fetch it.
     * The title becomes tappable only for private dialogs whose title text is already non-empty
     * here. When the image must be fetched first, setupToolbar has not yet set the title, so no
     * listener is added.
     */
    protected void initToolbar() {
        if (qbChatDialog.getType() == QBDialogType.GROUP) {
            setupToolbar(qbChatDialog, true, qbChatDialog.getPhoto(), false);
        } else {
            if (occupantsUserImage != null && !TextUtils.isEmpty(occupantsUserImage)) {
                setupToolbar(qbChatDialog, true, occupantsUserImage, true);
            } else {
                loadUserImage(qbChatDialog);
            }

            if (qbChatDialog.getType() == QBDialogType.PRIVATE && !TextUtils.isEmpty(tvTitle.getText().toString().trim())) {
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileClick(qbChatDialog.getRecipientId());
                    }
                });
            }
        }
    }

    /**
     * With a non-empty URL the image is loaded; with an empty URL the placeholder is shown
     * whatever isGroupChatImg is. The image is only touched when isOnline is true, and every call
     * site in this class passes true. The subtitle is the time since the dialog's last update, not
     * a presence state.
     */
    public void setupToolbar(QBChatDialog qbChatDialog, boolean isOnline, String imgUrl, boolean isGroupChatImg) {
        if (!isDestroy) {
            if (isOnline) {
                if (!isDestroy) {
                    if (!TextUtils.isEmpty(imgUrl)) {
                        ImageLoader.loadRoundedImage(getActivity(), ivUser, imgUrl, R.drawable.ic_user_placeholder);
                    } else if (isGroupChatImg) {
                        ImageLoader.loadRoundedImage(getActivity(), ivUser, "", R.drawable.ic_user_placeholder);
                    } else {
                        ImageLoader.loadRoundedImage(getActivity(), ivUser, "", R.drawable.ic_user_placeholder);
                    }
                }
            }
            tvTitle.setText(qbChatDialog.getName());

            tvSubTitle.setText(TimeUtils.getTimeAgo(qbChatDialog.getUpdatedAt().getTime()));
        }
    }

    /**
     * Runs once the user lookup has succeeded or failed. The view must be stored before
     * initChatConnectionListener, which finds its root layout in it. initForChat ties the dialog
     * to the chat service before listeners are added and messages are sent.
     */
    private void initComponent(View view) {
        if (qbChatDialog != null) {
            this.view = view;


            llContainer = view.findViewById(R.id.fragment_quickblox_chat_ll_send_container);
            btnSend = view.findViewById(R.id.fragment_quickblox_chat_btn_send);
            ibAttachment = view.findViewById(R.id.fragment_quickblox_chat_btn_attachment);
            pbLoadMore = view.findViewById(R.id.fragment_quickblox_chat_pb_loadmore);
            slvMessage = view.findViewById(R.id.fragment_quickblox_chat_slv_messages);
            // Stacking from the bottom anchors short lists to the bottom edge, where new messages
            // appear.
            slvMessage.setStackFromBottom(true);
            etMessage = view.findViewById(R.id.fragment_quickblox_chat_et_message);

            qbChatDialog.initForChat(QBChatService.getInstance());

            // Add message listeners
            chatMessageListener = new ChatMessageListener();

            qbChatDialog.addMessageListener(chatMessageListener);

            // Both listener fields are initialized with the fragment, so these null checks pass.
            // The status listener is still skipped when the service has no statuses manager.
            if (qbChatDialogMessageSentListener != null) {
                qbChatDialog.addMessageSentListener(qbChatDialogMessageSentListener);
            }

            if (QBChatService.getInstance().getMessageStatusesManager() != null && qbMessageStatusListener !=null) {
                QBChatService.getInstance().getMessageStatusesManager().addMessageStatusListener(qbMessageStatusListener);
            }

            // The header is added here, so it already exists when loadChatHistory later sets the
            // adapter.
            loadListviewHeader();

            initChatConnectionListener();

            btnSend.setOnClickListener(this);
            ibAttachment.setOnClickListener(this);

            // Offline, listeners and the toolbar are set up, but no history or occupants load
            // until a reconnect rejoins a group.
            if (NetworkUtils.isOnline(getActivity(), true, true)) {
                initChat();
            }

            // The account-type check runs only for dialogs with more than two occupants, for
            // example three or more in a group.
            if (qbChatDialog.getOccupants().size() > 2 && NetworkUtils.isOnline(getActivity(), true, true)) {
                checkAttorneyType(qbChatDialog.getDialogId());
            }

            initToolbar();
        } else {
            chatActivity.finish();
        }
    }

    /**
     * Asks the app's web service about the dialog. Status 1 is accepted silently, and 0 shows the
     * server's message unless its status code is 500. Status 2 logs the user out, and anything
     * else, including an unreadable body, shows a generic error.
     */
    private void checkAttorneyType(String dialogId) {
        WSUtils.getClient().checkAttorneyAccountType(WSUtils.getHeaders(), dialogId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A response arriving after the fragment is detached is dropped, since getString
                // and getView need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                JSONObject jsonResponse = WSUtils.getResponseJSON(response);
                if (jsonResponse != null) {
                    SettingsModel settingsModel = new Gson().fromJson(jsonResponse.optJSONObject("settings").toString(),
                            SettingsModel.class);

                    if (settingsModel != null && settingsModel.getStatus() == 1) {
                    } else if (settingsModel != null && settingsModel.getStatus() == 0) {
                        if (settingsModel.getStatusCode()!= 500)
                            Utils.showSnackBar(getActivity(), getView(), false, settingsModel.getMessage());
                    } else if (settingsModel != null && settingsModel.getStatus() == 2) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A second tap within Constants.MAX_CLICK_INTERVAL of the last accepted one is ignored,
        // whichever button it hits.
        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.toolbar_ibBack:
                getActivity().finish();
                break;

            case R.id.fragment_quickblox_chat_btn_send:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // Input that is only whitespace trims to empty and is not sent, and the field
                    // keeps its text in that case.
                    String messageText = etMessage.getText().toString().trim();
                    if (!TextUtils.isEmpty(messageText)) {
                        sendChatMessage(messageText, null);
                        etMessage.setText("");
                    }
                }
                break;

            case R.id.fragment_quickblox_chat_btn_attachment:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    showCameraDialog();
                }
                break;

            case R.id.toolbar_ibFilter:
                setUpGroupViewEditFragment();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before initComponent has run, the listener is still null and nothing is added; it is
        // registered from the next resume on. Exceptions from ChatHelper are logged and ignored.
        try {
            if (chatConnectionListener != null)
                ChatHelper.getInstance().addConnectionListener(chatConnectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Removal mirrors the add in onResume, so the helper does not keep this listener while
            // the fragment is paused.
            if (chatConnectionListener != null)
                ChatHelper.getInstance().removeConnectionListener(chatConnectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the user record for the stored login. Success saves the record and marks the app
     * logged in. Either outcome then goes on to initComponent while the fragment is attached and
     * its view is live.
     */
    private void qbLogin(final View view) {
        Preference preferenceUtil = Preference.getInstance();
        QBUser loginUser = new QBUser(preferenceUtil.getString("PREFERENCE_QB_USER_EMAIL", ""),
                preferenceUtil.getString("qb_user_password", ""));
        setProgressBarVisible(true);
        QBUsers.getUserByLogin(loginUser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                if (!isAdded() || view == null || isDestroy) {
                    return;
                }
                ChatHelper.getInstance().roasterList();
                // The saved user is read later by the status listeners, loadUserImage and
                // isIncoming, so it must be stored before initComponent.
                Preference.getInstance().saveQbUser(qbUser);
                Preference.getInstance().setLoggedIn(true);

                try {
                    // Carbons failures are only logged, and the chat screen still opens.
                    QBChatService.getInstance().enableCarbons();
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    e.printStackTrace();
                }

                initComponent(view);
            }

            public void onError(QBResponseException e) {
                String errorMessage = "";
                // Status 404 and any unlisted status give the generic error; only
                // Const.STATUS_CODE_0 shows the exception's own message.
                if (e.getHttpStatusCode() == Const.STATUS_CODE_404) {
                    errorMessage = getString(R.string.alert_common_error);
                }
                else if (e.getHttpStatusCode() == Const.STATUS_CODE_0) {
                    errorMessage = e.getMessage();
                } else {
                    errorMessage = getString(R.string.alert_common_error);
                }
                if (getView() != null) {
                    Utils.showSnackBar(getActivity(), getView(), true, errorMessage);
                }

                // A failed lookup still builds the chat screen, so listeners and history loading
                // are tried anyway.
                if (isAdded() && view != null && !isDestroy) {
                    initComponent(view);
                }

                Log.e("onError", "Error message " + errorMessage);
            }
        });
    }

    /**
     * When the adapter exists, the message is appended and the list scrolls to the end. Before the
     * first history page, it is parked in unShownMessages and merged when the adapter is created.
     * Null messages are dropped either way.
     */
    public void showMessage(QBChatMessage message) {
        if (!isAdded() || isDestroy) {
            return;
        }

        if (quickbloxChatAdapter != null && message != null) {
            quickbloxChatAdapter.add(message);
            scrollMessageListDown();
        } else {
            if (unShownMessages == null) {
                unShownMessages = new ArrayList<>();
            }

            if (message != null)
                unShownMessages.add(message);
        }
    }

    /**
     * The header is inflated without a parent and added as a non-selectable row. Tapping load more
     * removes it and shows the spinner, and loadChatHistory adds it back if the server still holds
     * more messages than the adapter shows.
     */
    private void loadListviewHeader() {
        myHeader = (ViewGroup) chatActivity.getLayoutInflater().inflate(R.layout.header_fragment_chat, null);
        slvMessage.addHeaderView(myHeader, null, false);

        TextView tvLoadMore = myHeader.findViewById(R.id.header_fragment_chat_tv_loadmore);
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slvMessage.removeHeaderView(myHeader);
                pbLoadMore.setVisibility(View.VISIBLE);

                loadChatHistory();
            }
        });
    }

    /**
     * Builds one message holding either a text body or a single attachment, never both, and marks
     * it for history and read receipts. Private messages are added to the list right away; other
     * types appear only through ChatMessageListener. A push notification follows, labelled with
     * the dialog type. Any exception shows an error and calls joinGroupChat, whatever the dialog
     * type.
     */
    private void sendChatMessage(String messageText, QBAttachment attachment) {
        try {
            QBChatMessage chatMessage = new QBChatMessage();

            if (attachment != null) {
                chatMessage.addAttachment(attachment);
            } else {
                // Cleared here as well as in onClick; attachment sends leave typed text untouched.
                etMessage.setText("");
                chatMessage.setBody(messageText);
            }

            chatMessage.setSaveToHistory(true);
            chatMessage.setMarkable(true);

            ArrayList<Integer> notificationUserArrayList = new ArrayList<Integer>(1);

            Log.e("chatMessage", "PreferenceUtils qbChat userid " + Preference.getInstance().getQbUserId());
            notificationUserArrayList.add(Preference.getInstance().getQbUserId());

            chatMessage.setProperty("send_to_chat", "1");
            chatMessage.setProperty("save_to_history", "1");

            // The sent date is in seconds, so milliseconds are divided by 1000; for example
            // 1,234,567 ms becomes 1,234.
            chatMessage.setDateSent(Calendar.getInstance().getTimeInMillis() / 1000);

            // For a group that is not yet joined this only warns. sendMessage below is still
            // called, and if it throws, the catch rejoins the group.
            if (QBDialogType.PRIVATE.equals(qbChatDialog.getType()) || qbChatDialog.isJoined()) {
            } else {
                Utils.showSnackBar(getActivity(), getView(), true, "You're still joining a group chat, please wait a bit");
            }

            Log.e("chatMessage", "qbChatDialog.isJoined()" + qbChatDialog.isJoined());
            qbChatDialog.sendMessage(chatMessage);
            if (QBDialogType.PRIVATE.equals(qbChatDialog.getType())) {
                showMessage(chatMessage);
            }

            // attachment.getType() is the filetype set in sendAttachment, so image and video pick
            // their own texts. A file or an empty type falls to the last branch. A text body
            // "hello" gives " - hello".
            if (qbChatDialog.getType() == QBDialogType.GROUP) {
                if (attachment != null) {
                    if (attachment.getType().equalsIgnoreCase("image")) {
                        Utils.sendPushNotification(" - sent you image", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Group");
                    } else if (attachment.getType().equalsIgnoreCase("video")) {
                        Utils.sendPushNotification(" - sent you video", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Group");
                    } else {
                        Utils.sendPushNotification(" - sent you file", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Group");
                    }
                } else {
                    Utils.sendPushNotification(" - " + chatMessage.getBody(), qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Group");
                }
            } else {
                if (attachment != null) {
                    if (attachment.getType().equalsIgnoreCase("image")) {
                        Utils.sendPushNotification(" - sent you image", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Private");
                    } else if (attachment.getType().equalsIgnoreCase("video")) {
                        Utils.sendPushNotification(" - sent you video", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Private");
                    } else {
                        Utils.sendPushNotification(" - sent you file", qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Private");
                    }
                } else {
                    Utils.sendPushNotification(" - " + chatMessage.getBody(), qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), "Private");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            joinGroupChat();
        }
    }

    /**
     * Group and private dialogs go straight to loading users; only public groups join first, and a
     * successful join continues with loadDialogUsers. Other dialog types load nothing.
     */
    private void initChat() {
        switch (qbChatDialog.getType()) {
            case GROUP:
                loadDialogUsers();
                break;
            case PUBLIC_GROUP:
                joinGroupChat();
                break;
            case PRIVATE:
                loadDialogUsers();
                break;

            default:
                break;
        }
    }

    /**
     * Success continues the start-up chain. Failure hides the progress bar and shows an error
     * without retrying.
     */
    private void joinGroupChat() {

        ChatHelper.getInstance().join(qbChatDialog, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle b) {
                if (isDestroy || !isAdded()) {
                    return;
                }
                loadDialogUsers();
            }

            @Override
            public void onError(QBResponseException e) {
                if (isDestroy || !isAdded()) {
                    return;
                }

                setProgressBarVisible(false);
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * The send bar is hidden when loading fails and shown again when a history page arrives.
     */
    private void isChatDisplay(boolean isDisplay) {
        if (llContainer != null) {
            if (isDisplay) {
                llContainer.setVisibility(View.VISIBLE);
            } else {
                llContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs three steps in order: the message count, then the occupants, then the first history
     * page. The count must be known before loadChatHistory decides whether to keep the load-more
     * header. The list stays hidden until a page arrives or a step fails.
     */
    private void loadDialogUsers() {
        try {
            setProgressBarVisible(true);
            slvMessage.setVisibility(View.GONE);
            QBRestChatService.getDialogMessagesCount(qbChatDialog.getDialogId()).performAsync(new QBEntityCallback<Integer>() {
                @Override
                public void onSuccess(Integer count, Bundle bundle) {
                    if (isDestroy) {
                        return;
                    }

                    // Saved before history loads; for example, a count of 250 with a first page of
                    // 100 keeps the header.
                    totalMessageCount = count;

                    ChatHelper.getInstance().getUsersFromDialog(qbChatDialog, new QBEntityCallback<ArrayList<QBUser>>() {

                        @Override
                        public void onSuccess(ArrayList<QBUser> result, Bundle b) {
                            if (isDestroy || !isAdded()) {
                                return;
                            }

                            setChatNameToActionBar();
                            loadChatHistory();

                            // Presence is checked once for the opponent id from QbDialogUtils and
                            // once for the dialog's recipient id, and roasterList then listens for
                            // later changes.
                            ChatHelper.getInstance().addtoRoaster(QbDialogUtils.getOpponentIdForPrivateDialog(qbChatDialog));
                            isUserAvailable(QbDialogUtils.getOpponentIdForPrivateDialog(qbChatDialog));
                            roasterList();

                            isUserAvailable(qbChatDialog.getRecipientId());
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            if (isDestroy || !isAdded()) {
                                return;
                            }

                            isChatDisplay(false);
                            setProgressBarVisible(false);
                            slvMessage.setVisibility(View.VISIBLE);

                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

                            // A failed occupant fetch restarts the whole chain, count included, at
                            // once. A failed count request stops without a retry.
                            loadDialogUsers();
                        }
                    });
                }

                @Override
                public void onError(QBResponseException e) {
                    if (isDestroy || !isAdded()) {
                        return;
                    }

                    isChatDisplay(false);
                    setProgressBarVisible(false);
                    slvMessage.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same image choice as initToolbar, without the title listener. It runs after the
     * occupants load and when the fragment is shown again.
     */
    private void setChatNameToActionBar() {
        if (isDestroy || !isAdded()) {
            return;
        }

        if (qbChatDialog.getType() == QBDialogType.GROUP) {
            setupToolbar(qbChatDialog, true, qbChatDialog.getPhoto(), false);
        } else {
            if (occupantsUserImage != null && !TextUtils.isEmpty(occupantsUserImage)) {
                setupToolbar(qbChatDialog, true, occupantsUserImage, true);
            } else {
                loadUserImage(qbChatDialog);
            }
        }
    }

    /**
     * Requests the page at the current offset and advances the offset by 100 at once, before any
     * answer arrives; onError takes the 100 back. For example, the first call asks for offset 0
     * and leaves 100, and a failure restores 0 so load more retries the same page. The first page
     * creates the adapter, and later pages go to addList.
     */
    private void loadChatHistory() {
        ChatHelper.getInstance().loadChatHistory(qbChatDialog, skipPagination, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                if (isDestroy || !isAdded()) {
                    return;
                }
                messagesArrayList = messages;
                // Reversed in place, so the callback's list, the adapter's data and markAsRead all
                // see the same reversed order.
                Collections.reverse(messagesArrayList);

                isChatDisplay(true);

                setEmptyView(false);
                setProgressBarVisible(false);
                slvMessage.setVisibility(View.VISIBLE);
                pbLoadMore.setVisibility(View.GONE);

                // Every message on the page is marked read, own messages included.
                markAsRead(messagesArrayList);

                if (quickbloxChatAdapter == null) {
                    quickbloxChatAdapter = new QuickbloxChatAdapter(context, qbChatDialog, messagesArrayList);
                    quickbloxChatAdapter.setItemClickInterface(QuickBloxChatFragment.this);
                    quickbloxChatAdapter.setOnFileOpenListener(QuickBloxChatFragment.this);

                    // For example, 80 messages in total with 80 on the first page remove the
                    // header, while 250 in total keep it for the next page.
                    if (totalMessageCount <= messagesArrayList.size()) {
                        slvMessage.removeHeaderView(myHeader);
                    }

                    // Messages that arrived before the adapter existed are merged now, skipping
                    // any already in the page. The check uses the list's contains, so it relies on
                    // QBChatMessage.equals.
                    if (unShownMessages != null && !unShownMessages.isEmpty()) {
                        List<QBChatMessage> chatList = quickbloxChatAdapter.getList();
                        for (QBChatMessage message : unShownMessages) {
                            if (!chatList.contains(message)) {
                                quickbloxChatAdapter.add(message);
                            }
                        }
                    }

                    slvMessage.setAdapter(quickbloxChatAdapter);
                    slvMessage.setAreHeadersSticky(false);
                    slvMessage.setDivider(null);
                } else {
                    quickbloxChatAdapter.addList(messagesArrayList);

                    // The header returns while the adapter shows fewer than the server total, for
                    // example 200 of 250.
                    if (totalMessageCount > quickbloxChatAdapter.getCount()) {
                        slvMessage.addHeaderView(myHeader);
                    } else {
                        slvMessage.removeHeaderView(myHeader);
                    }

                    slvMessage.setSelection(messages.size());
                    slvMessage.smoothScrollToPosition(messagesArrayList.size());
                    // The status listeners work on the whole shown list, not only this page.
                    messagesArrayList = (ArrayList<QBChatMessage>) quickbloxChatAdapter.getList();
                }
            }

            @Override
            public void onError(QBResponseException e) {
                if (isDestroy || !isAdded()) {
                    return;
                }

                setEmptyView(true);
                setProgressBarVisible(false);
                slvMessage.setVisibility(View.VISIBLE);
                pbLoadMore.setVisibility(View.GONE);

                // Undo the page offset advanced when the request was made
                skipPagination = skipPagination - 100;

                isChatDisplay(false);
            }
        });
        skipPagination += 100;
    }

    /**
     * Selects the last row so a newly added message is in view.
     */
    private void scrollMessageListDown() {
        slvMessage.setSelection(slvMessage.getCount() - 1);
    }

    /**
     * Uses the stored view, so initComponent must set it first. On reconnect the offset goes back
     * to 0 for every dialog type. Only group dialogs also drop the adapter and rejoin, which
     * reloads the first page into a fresh adapter.
     */
    private void initChatConnectionListener() {
        chatConnectionListener = new VerboseQbChatConnectionListener(
                view.findViewById(R.id.fragment_chat_layout_root)) {
            @Override
            public void reconnectionSuccessful() {
                super.reconnectionSuccessful();

                if (isDestroy || !isAdded()) {
                    return;
                }

                skipPagination = 0;
                switch (qbChatDialog.getType()) {
                    case GROUP:
                        quickbloxChatAdapter = null;
                        // Posted to the UI thread because joinGroupChat's callbacks update views,
                        // and connection callbacks can arrive on another thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                joinGroupChat();
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onOpen(QBAttachment qbAttachment) {
        Utils.hideSoftKeyBoard(getActivity(), getView());

        if (SystemClock.elapsedRealtime() - mLastClickTime < Const.MAX_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try {
            if (qbAttachment.getUrl() != null && qbAttachment.getType().equalsIgnoreCase("image") && !TextUtils.isEmpty(qbAttachment.getUrl())) {
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> imageStringList = new ArrayList<String>(10);
                    imageStringList.add(qbAttachment.getUrl());
                    bundle.putStringArrayList("BUNDLE_IMAGE_LIST", imageStringList);

                    ImageViewerFragment fragment = new ImageViewerFragment();
                    fragment.setArguments(bundle);
                    addFragment(R.id.activity_chat_container_main, this, fragment, false);
                }
            } else if (qbAttachment.getUrl() != null && qbAttachment.getType().equalsIgnoreCase("video") && !TextUtils.isEmpty(qbAttachment.getUrl())) {
                Utils.openVideoPlayerApp(getActivity(), qbAttachment.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteMessage(Set<String> ids) {
        if (isDestroy || !isAdded()) {
            return;
        }

        QBRestChatService.deleteMessages(ids, false).performAsync(new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                Log.e("deleteMessage", "onSuccess called");
                quickbloxChatAdapter.notifyDataSetChanged();
                quickbloxChatAdapter.notifyDataSetInvalidated();
            }

            @Override
            public void onError(QBResponseException e) {
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                Log.e("deleteMessage", "onError:" + e.getMessage());
            }
        });
    }

    private QBRosterListener qbRosterListener;

    /**
     * Gets the mutual-subscription roster from the chat service and reacts only to presence of the
     * private opponent. Ids are compared as strings, so user 42 matches opponent 42. Subscription
     * requests and entry changes are ignored.
     */
    public void roasterList() {
        // A reload replaces the listener added by the previous one.
        if (chatRoster != null) {
            chatRoster.removeRosterListener(qbRosterListener);
        }
        qbRosterListener = new QBRosterListener() {
            @Override
            public void presenceChanged(QBPresence presence) {

                if (presence.getUserId().toString()
                        .equalsIgnoreCase(QbDialogUtils.getOpponentIdForPrivateDialog(qbChatDialog).toString())) {
                    userpresencechange(presence);
                }
            }

            @Override
            public void entriesAdded(Collection<Integer> userId) {
            }

            @Override
            public void entriesDeleted(Collection<Integer> userId) {
            }

            @Override
            public void entriesUpdated(Collection<Integer> userId) {
            }

        };
        QBSubscriptionListener subscriptionListener = new QBSubscriptionListener() {
            @Override
            public void subscriptionRequested(int userId) {

            }
        };
        chatRoster = QBChatService.getInstance().getRoster(QBRoster.SubscriptionMode.mutual, subscriptionListener);
        chatRoster.addRosterListener(qbRosterListener);
    }

    private QBRoster chatRoster;

    /**
     * Reads the current presence from ChatHelper's roster, not the one kept in chatRoster. If
     * there is no stored presence, nothing changes.
     */
    public void isUserAvailable(int userId) {
        QBPresence presence = ChatHelper.getInstance().getChatRoster().getPresence(userId);

        if (presence == null) {
            return;
        }

        userpresencechange(presence);
    }

    /**
     * Online and other presence types run the same toolbar refresh, so the toolbar does not show
     * presence itself. The subtitle stays the dialog's last-update time.
     */
    private void userpresencechange(QBPresence presence) {
        if (isDestroy || !isAdded()) {
            return;
        }

        if (presence.getType() == QBPresence.Type.online) {

            if (qbChatDialog.getType() == QBDialogType.GROUP) {
                setupToolbar(qbChatDialog, true, qbChatDialog.getPhoto(), false);
            } else {
                if (occupantsUserImage != null && !TextUtils.isEmpty(occupantsUserImage)) {
                    setupToolbar(qbChatDialog, true, occupantsUserImage, true);
                } else {
                    loadUserImage(qbChatDialog);
                }
            }
        } else {
            if (qbChatDialog.getType() == QBDialogType.GROUP) {
                setupToolbar(qbChatDialog, true, qbChatDialog.getPhoto(), false);
            } else {
                if (occupantsUserImage != null && !TextUtils.isEmpty(occupantsUserImage)) {
                    setupToolbar(qbChatDialog, true, occupantsUserImage, true);
                } else {
                    loadUserImage(qbChatDialog);
                }
            }
        }
    }

    /**
     * Each callback ignores receipts from the logged-in user and finds the first message with the
     * id, ignoring case. It adds the sender to that message's delivered or read ids once, then
     * pushes the whole list to the adapter. A receipt for a message not in the list only triggers
     * the refresh. For example, user 7 reading message ab12 whose read ids are null leaves them as
     * [7].
     */
    QBMessageStatusListener qbMessageStatusListener = new QBMessageStatusListener() {
        @Override
        public void processMessageDelivered(String messageId, String dialogId, Integer userId) {
            if (isDestroy || !isAdded()) {
                return;
            }

            if (messageId != null && !TextUtils.isEmpty(messageId)) {
                if (messagesArrayList != null && messagesArrayList.size() > 0) {
                    if (!Preference.getInstance().getQbUser().getId().equals(userId)) {
                        for (int i = 0; i < messagesArrayList.size(); i++) {
                            if (messagesArrayList.get(i).getId().equalsIgnoreCase(messageId)) {
                                // A list that already holds the id is left alone, so repeated
                                // receipts add no duplicates.
                                if (messagesArrayList.get(i).getDeliveredIds() != null && !messagesArrayList.get(i).getDeliveredIds().contains(userId)) {
                                    messagesArrayList.get(i).getDeliveredIds().add(userId);
                                } else if (messagesArrayList.get(i).getDeliveredIds() == null) {
                                    ArrayList<Integer> deliveredIds = new ArrayList<Integer>();
                                    deliveredIds.add(userId);
                                    messagesArrayList.get(i).setDeliveredIds(deliveredIds);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (quickbloxChatAdapter != null) {
                if (messagesArrayList != null && messagesArrayList.size() > 0) {
                    quickbloxChatAdapter.updateList(messagesArrayList);
                }
                quickbloxChatAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void processMessageRead(String messageId, String dialogId, Integer userId) {
            if (isDestroy || !isAdded()) {
                return;
            }

            if (messageId != null && !TextUtils.isEmpty(messageId)) {
                if (messagesArrayList != null && messagesArrayList.size() > 0) {
                    if (!Preference.getInstance().getQbUser().getId().equals(userId)) {
                        for (int i = 0; i < messagesArrayList.size(); i++) {
                            if (messagesArrayList.get(i).getId().equalsIgnoreCase(messageId)) {
                                if (messagesArrayList.get(i).getReadIds() != null && !messagesArrayList.get(i).getReadIds().contains(userId)) {
                                    messagesArrayList.get(i).getReadIds().add(userId);
                                } else if (messagesArrayList.get(i).getReadIds() == null) {
                                    ArrayList<Integer> readIds = new ArrayList<Integer>();
                                    readIds.add(userId);
                                    messagesArrayList.get(i).setReadIds(readIds);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (quickbloxChatAdapter != null) {
                if (messagesArrayList != null && messagesArrayList.size() > 0) {
                    quickbloxChatAdapter.updateList(messagesArrayList);
                }
                quickbloxChatAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Markable incoming messages get a read receipt before display. A receipt that cannot be sent
     * is ignored, and the message is still shown.
     */
    public class ChatMessageListener extends QbChatDialogMessageListenerImp {
        @Override
        public void processMessage(final String dialogId, final QBChatMessage qbChatMessage, Integer senderId) {
            if (isDestroy || !isAdded()) {
                return;
            }

            if (qbChatMessage.isMarkable()) {
                try {
                    qbChatDialog.readMessage(qbChatMessage);
                } catch (XMPPException e) {
                } catch (SmackException.NotConnectedException e) {
                }

            }

            showMessage(qbChatMessage);
        }
    }

    /**
     * When a message is sent the adapter redraws. When sending fails, the adapter is set on the
     * list again and redrawn.
     */
    QBChatDialogMessageSentListener qbChatDialogMessageSentListener = new QBChatDialogMessageSentListener() {
        @Override
        public void processMessageSent(String dialogId, QBChatMessage qbChatMessage) {

            if (isDestroy || !isAdded()) {
                return;
            }

            if (quickbloxChatAdapter != null) {
                quickbloxChatAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void processMessageFailed(String dialogId, QBChatMessage qbChatMessage) {

            if (isDestroy || !isAdded()) {
                return;
            }
            if (quickbloxChatAdapter != null) {
                slvMessage.setAdapter(quickbloxChatAdapter);
                quickbloxChatAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Opens the picker as a child dialog, and its choice comes back through imageSelector.
     */
    private void showCameraDialog() {
        final ChatAttachmentPickerDialog cameraImagePicker = new ChatAttachmentPickerDialog();
        cameraImagePicker.setImageSelector(imageSelector);
        cameraImagePicker.show(getChildFragmentManager(), ChatAttachmentPickerDialog.class.getSimpleName());
    }

    /**
     * Drops empty paths and files that do not exist. Images are always sent, and videos only when
     * Utils.isBigFile returns false; otherwise the 32 MB message appears. Any other action is
     * ignored.
     */
    final ChatAttachmentPickerDialog.ImageSelector imageSelector = new ChatAttachmentPickerDialog.ImageSelector() {
        @Override
        public void onImageSelected(String path, String selectedAction) {
            if (isDestroy || !isAdded() || TextUtils.isEmpty(path) || !new File(path).exists()) {
                return;
            }

            if (selectedAction.equals("TYPE_IMAGE")) {
                File filePath = new File(path);
                if (filePath.exists()) {
                    sendAttachment(filePath);
                }
            } else if (selectedAction.equals("TYPE_VIDEO")) {
                File filePath = new File(path);
                if (filePath.exists()) {
                    if (!Utils.isBigFile(filePath)) {
                        sendAttachment(filePath);
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, "File size must be less than 32 MB");
                    }
                }
            }
        }
    };

    /**
     * Uploads the file as public content behind a progress dialog, then sends a chat message whose
     * attachment carries the upload's uid and private URL. The type comes from the MIME prefix:
     * video/mp4 gives video and application/pdf gives file.
     */
    private void sendAttachment(File file) {
        String mimeType = Utils.getMimeType(file.getPath());
        if (mimeType != null && mimeType.startsWith("image")) {
            filetype = "image";
        } else if (mimeType != null && mimeType.startsWith("video")) {
            filetype = "video";
        } else if (mimeType != null) {
            filetype = "file";
        }

        Boolean fileIsPublic = true;
        final ProgressDialog progressDialog = showProgressDialog();

        QBProgressCallback progressCallback = new QBProgressCallback() {
            @Override
            public void onProgressUpdate(int progress) {
                Log.e(QuickBloxChatFragment.class.getSimpleName(), "Percentage " + progress);
                // Progress arrives as a percentage and the dialog max is 100, so a value of 40
                // fills 40 percent.
                progressDialog.setProgress(progress);
            }
        };

        QBContent.uploadFileTask(file, fileIsPublic, "tag_1", progressCallback).performAsync(new QBEntityCallback<QBFile>() {
            @Override
            public void onSuccess(QBFile qbFile, Bundle bundle) {
                if (isDestroy || !isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                // filetype is read here, when the upload finishes, so it holds whatever the latest
                // sendAttachment call set.
                QBAttachment attachment = new QBAttachment(filetype);
                attachment.setId(qbFile.getUid().toString());
                attachment.setUrl(qbFile.getPrivateUrl());
                sendChatMessage(null, attachment);
            }

            @Override
            public void onError(QBResponseException ex) {
                if (isDestroy || !isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                ex.printStackTrace();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }


        });
    }

    /**
     * A horizontal bar from 0 to 100 that touching outside cannot dismiss. dismissWithView
     * receives it before it is shown.
     */
    private ProgressDialog showProgressDialog() {
        ProgressDialog progress = new ProgressDialog(context);
        dismissWithView(progress);
        progress.setMax(100);
        progress.setMessage(getString(R.string.loading));
        progress.setTitle(getString(R.string.app_name));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        return progress;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (isDestroy || !isAdded()) {
            return;
        }

        // Rebuilds the toolbar each time the fragment becomes visible again.
        if (!hidden) {
            setChatNameToActionBar();
        }
    }

    /**
     * Fetches every occupant except the logged-in user; for example, occupants 5 and 9 with
     * current user 5 fetch only 9. With several others, each response overwrites the cached image
     * and the last one to arrive wins.
     */
    private void loadUserImage(QBChatDialog dialog) {
        List<Integer> occupantIdsList = dialog.getOccupants();
        QBUser currentUser = Preference.getInstance().getQbUser();
        for (Integer userID : occupantIdsList) {
            if (currentUser.getId().intValue() != userID) {
                loadoccupantsUserImage(dialog, userID);
            }
        }
    }

    /**
     * The user's website field is used as the image URL and cached in occupantsUserImage. Failures
     * are only logged and leave the toolbar as it was.
     */
    private void loadoccupantsUserImage(final QBChatDialog dialog, int id) {
        QBUsers.getUser(id).performAsync(new QBEntityCallback<QBUser>() {

            @Override
            public void onSuccess(QBUser user, Bundle arg1) {

                if (isDestroy || !isAdded()) {
                    return;
                }

                occupantsUserImage = user.getWebsite();
                setupToolbar(dialog, true, user.getWebsite(), true);
            }

            @Override
            public void onError(QBResponseException e) {

                Log.e("getUserById", "QBResponseException:" + e.getMessage());
            }
        });
    }

    /**
     * True when the message has a sender id that differs from the logged-in user's; a null sender
     * counts as not incoming.
     */
    private boolean isIncoming(QBChatMessage qbChatMessage) {
        QBUser qbUser = Preference.getInstance().getQbUser();
        return qbChatMessage.getSenderId() != null && !qbChatMessage.getSenderId().equals(qbUser.getId());
    }

    /**
     * For each message, sends an XMPP read receipt, then a REST update that keeps the text and
     * marks it read, with no callback. An exception on any message ends the loop, so later
     * messages stay unmarked.
     */
    private void markAsRead(ArrayList<QBChatMessage> qbChatMessages) {
        try {
            for (QBChatMessage chatMessage : qbChatMessages) {
                qbChatDialog.readMessage(chatMessage);

                QBMessageUpdateBuilder messageUpdateBuilder = new QBMessageUpdateBuilder();
                messageUpdateBuilder.updateText(chatMessage.getBody()).markRead();

                QBRestChatService.updateMessage(chatMessage.getId(), qbChatDialog.getDialogId(), messageUpdateBuilder).performAsync(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDestroy || !isAdded()) {
            return;
        }

        // Only REQUEST_UPDATE_GROUP is handled: the returned dialog replaces the field, and a
        // missing extra leaves the old one in place.
        switch (requestCode) {
            case Constants.REQUEST_UPDATE_GROUP:
                try {
                    qbChatDialog = (QBChatDialog) data.getExtras().getSerializable("dialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProfileClick(int position) {

    }

    private void setUpGroupViewEditFragment() {


    }

    /**
     * Removes the roster, status, message and sent listeners. Only group-type dialogs are left.
     */
    private void releaseChat() {
        // Each step is guarded, so a partial start-up, such as an offline open with no roster, can
        // still be released.
        try {
            if (chatRoster != null) {
                chatRoster.removeRosterListener(qbRosterListener);
            }
            if (QBChatService.getInstance().getMessageStatusesManager() != null) {
                QBChatService.getInstance().getMessageStatusesManager().removeMessageStatusListener(qbMessageStatusListener);
            }
            if (qbChatDialog != null && chatMessageListener != null) {
                qbChatDialog.removeMessageListrener(chatMessageListener);
                qbChatDialog.removeMessageSentListener(qbChatDialogMessageSentListener);
                // Every non-private type, public groups included, leaves the dialog through
                // ChatHelper; private dialogs are not left.
                if (!QBDialogType.PRIVATE.equals(qbChatDialog.getType())) {
                    ChatHelper.getInstance().leaveChatDialog(qbChatDialog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before releaseChat, so callbacks arriving during or after the release return early.
        isDestroy = true;
        setProgressBarVisible(false);
        releaseChat();
    }
}
