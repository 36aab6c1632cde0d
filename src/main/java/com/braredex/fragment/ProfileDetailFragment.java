/*
 * Shows one profile passed in the fragment arguments, either a discover entry or an attorney
 * dashboard entry, and lets the viewer start a chat, report abuse or reach an attorney.
 * initializeComponent binds the views, registers a system message listener with the chat service
 * and fills the views from whichever model the arguments carry; onDestroyView removes that
 * listener again. Every click goes through a debounce in onClick and is then routed to opening a
 * stored chat dialog, creating a new one and posting its id to the web service, showing
 * ReportAbuseDialog, or pushing AttorneyListFragment and sending an email notification. The
 * discoverModel field is shared by all of these click paths and both web calls; the attorney
 * branch hides the three buttons that read it.
 */
package com.braredex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.chat.managers.DialogsManager;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.dialog.ReportAbuseDialog;
import com.braredex.model.AttorneyDashboardModel;
import com.braredex.model.DiscoverModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.DateUtils;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.util.listners.OnSwipeTouchListener;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment is used to show user detail by bundle data.
 */
public class ProfileDetailFragment extends BaseFragment {

    /**
     * Root container; it carries the swipe listener so a downward swipe anywhere on the profile
     * closes the screen.
     */
    private FrameLayout flParent;
    private ImageView ivProfile;
    private TextView tvAbout,tvAge,tvDrink,tvSmoke,tvName,tvBirthYear,tvCountry,tvEducation,tvUserName;
    private TextView tvSeeMore,tvWantChildren,tvHaveChildren ;
    private ImageButton ibChat;
    private Button btnTalkAttorney;
    /**
     * Read once from Preference during setup and compared with "free" when the talk-attorney
     * button is pressed, so a change made while this screen is open is not seen.
     */
    private String loginUserAccountType;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime; it starts at 0, so the
     * first click passes as long as the device has been up longer than MAX_CLICK_INTERVAL.
     */
    private long lastClickedTime = 0;
    /**
     * Set only when the arguments hold BUNDLE_DISCOVER_MODEL; the chat, report abuse and
     * talk-attorney paths, both web calls and getDiscoverModel all read it.
     */
    private DiscoverModel discoverModel;
    /**
     * Set only when the arguments hold the attorney dashboard key and no discover model.
     */
    private AttorneyDashboardModel attorneyDashboardModel;
    /**
     * Chooses which person of the attorney dashboard entry is shown: null shows the crush, any
     * non-null value shows the user.
     */
    private String userType;

    /**
     * Sends the system message after a new dialog is created and receives incoming system messages
     * through SystemMessagesListener.
     */
    private DialogsManager dialogsManager;
    /**
     * May be null when the chat service hands none back, so both registration and removal check it
     * first.
     */
    private QBSystemMessagesManager systemMessagesManager;
    /**
     * One final instance, so the listener removed in onDestroyView is the same object that was
     * added in initializeComponent.
     */
    private final SystemMessagesListener systemMessagesListener = new SystemMessagesListener();
    /**
     * A downward swipe is turned into a back press on the host activity, closing this profile the
     * same way the back button would.
     */
    final OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        public void onSwipeDown() {
            super.onSwipeDown();
            getActivity().onBackPressed();
        }
    };

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_profile_detail;
    }

    /**
     * Binds every view, makes this fragment the click handler for five views, registers for chat
     * system messages and then fills the screen from the arguments. If the arguments hold neither
     * model key, no model is set and the views keep their layout defaults.
     */
    @Override
    protected void initializeComponent(View view) {
        flParent = view.findViewById(R.id.fragment_profile_detail_flParent);
        tvName = view.findViewById(R.id.fragment_profile_detail_tvName);
        tvCountry = view.findViewById(R.id.fragment_profile_detail_tvCountry);
        tvAge = view.findViewById(R.id.fragment_profile_detail_tvAge);
        tvUserName = view.findViewById(R.id.fragment_profile_detail_tvUserName);
        tvAbout = view.findViewById(R.id.fragment_profile_detail_tvAbout);
        tvWantChildren = view.findViewById(R.id.fragment_profile_detail_tvWantChildren);
        tvSmoke = view.findViewById(R.id.fragment_profile_detail_tvSmoke);
        tvEducation = view.findViewById(R.id.fragment_profile_detail_tvEducation);
        tvHaveChildren = view.findViewById(R.id.fragment_profile_detail_tvHaveChildren);
        tvDrink = view.findViewById(R.id.fragment_profile_detail_tvDrink);
        tvBirthYear = view.findViewById(R.id.fragment_profile_detail_tvBirthYear);
        tvSeeMore = view.findViewById(R.id.fragment_profile_detail_tvSeeMore);
        ibChat = view.findViewById(R.id.fragment_profile_detail_ibChat);
        ivProfile = view.findViewById(R.id.fragment_profile_detail_ivProfile);
        btnTalkAttorney = view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney);

        flParent.setOnTouchListener(swipeTouchListener);
        view.findViewById(R.id.fragment_profile_detail_btnReportAbuse).setOnClickListener(this);
        btnTalkAttorney.setOnClickListener(this);
        ibChat.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);

        dialogsManager = new DialogsManager();
        // The listener is added only when the chat service hands back a system messages manager;
        // otherwise system messages are not forwarded. onDestroyView removes it again.
        systemMessagesManager = QBChatService.getInstance().getSystemMessagesManager();

        if (systemMessagesManager != null) {
            systemMessagesManager.addSystemMessageListener(systemMessagesListener);
        }
        // Stored for the talk-attorney check in onClick, where either this value or the viewed
        // profile being "free" blocks the action.
        loginUserAccountType = Preference.getInstance().getAccountType();
        // The discover key is tested first, so when both keys are present the discover model wins
        // and the attorney branch is skipped.
        if(getArguments()!= null && getArguments().containsKey("BUNDLE_DISCOVER_MODEL")) {
            discoverModel = getArguments().getParcelable("BUNDLE_DISCOVER_MODEL");
            setProfileDataForUser();
        } else if(getArguments()!= null && getArguments().containsKey("BUNDLE_ATTORNEY_DESHBOARD_MODEL")) {
            attorneyDashboardModel = getArguments().getParcelable("BUNDLE_ATTORNEY_DESHBOARD_MODEL");
           userType = getArguments().getString("BUNDLE_USER_TYPE");

            // Hides the talk, report and chat controls, since their handlers all read
            // discoverModel, which this branch leaves unset.
            view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_profile_detail_btnReportAbuse).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_profile_detail_ibChat).setVisibility(View.GONE);
            setProfileDataForAttorney();
        }
    }

    /**
     * super.onClick runs before the debounce, so base class handling is never throttled. A click
     * arriving sooner than MAX_CLICK_INTERVAL milliseconds after the last accepted one is dropped
     * without updating lastClickedTime, so a burst of taps cannot push the window forward.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL){
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.fragment_profile_detail_ibChat:
                // A stored dialog id means a private chat already exists and is reopened;
                // otherwise a new dialog is created with the viewed user.
                if(!TextUtils.isEmpty(discoverModel.getDialogId())) {
                    openChatScreen(discoverModel.getDialogId());
                } else {
                    createChatDialog();
                }
                break;
            case R.id.fragment_profile_detail_btnReportAbuse:
                // The report dialog receives the viewed profile's id under BUNDLE_USER_ID.
                Bundle args = new Bundle();
                args.putString("BUNDLE_USER_ID", discoverModel.getId());
                ReportAbuseDialog reportAbuseDialog = new ReportAbuseDialog();
                reportAbuseDialog.setArguments(args);
                reportAbuseDialog.show(getFragmentManager(), ReportAbuseDialog.class.getSimpleName());
                break;
            // Tapping either the text or the See more label expands the about text to 20 lines and
            // hides the label; nothing collapses it again.
            case R.id.fragment_profile_detail_tvAbout:
            case R.id.fragment_profile_detail_tvSeeMore:
                tvAbout.setMaxLines(20);
                tvSeeMore.setVisibility(View.GONE);
                break;
            case R.id.fragment_profile_detail_btnTalkAttorney:
                // Blocked when either side, the viewed profile or the logged-in user, has a free
                // account; only when both are non-free do the group dialog checks run.
                if(discoverModel.getAcc_type().equals("free") || loginUserAccountType.equals("free")) {
                    showNonPremiumDialog();
                } else {
                    // With a group dialog id, a premium attorney opens the group chat directly,
                    // while any other attorney account type pushes the attorney list and emails
                    // the attorney. Without a group dialog id but with a chat id, the list is
                    // pushed with no email; with neither, a generic error is shown.
                    if (!TextUtils.isEmpty(discoverModel.getGroupDialogId())) {
                        if (discoverModel.getAttorney_acc_type().equals("premium")) {
                            openChatScreen(discoverModel.getGroupDialogId());
                        } else {
                            if (discoverModel != null && !TextUtils.isEmpty(discoverModel.getQuickbloxId())) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModel);
                                AttorneyListFragment attorneyListFragment = new AttorneyListFragment();
                                attorneyListFragment.setArguments(bundle);
                                addFragment(R.id.activity_home_flContainer, this, attorneyListFragment, false);

                                // The attorney list has already been added at this point; only the
                                // email notification depends on the online check.
                                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                                    notifyToAttorney();
                                }

                            }
                        }
                    } else if (discoverModel != null && !TextUtils.isEmpty(discoverModel.getQuickbloxId())) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModel);
                        AttorneyListFragment attorneyListFragment = new AttorneyListFragment();
                        attorneyListFragment.setArguments(bundle);
                        addFragment(R.id.activity_home_flContainer, this, attorneyListFragment, false);
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                }
                break;
        }
    }

    /**
     * Sends the viewed user's id and attorney id to the email notification endpoint. A success
     * status does nothing, an unauthorized status logs the user out, any other status shows the
     * server's message, and a missing JSON body or network failure shows the generic error.
     */
    private void notifyToAttorney() {
        WSUtils.getClient()
                .emailNotifyToAttorney(WSUtils.getHeaders(), discoverModel.getUser_id(), discoverModel.getAttorney_id())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // and getView are no longer usable, so late results are dropped.
                        if (!ProfileDetailFragment.this.isAdded()) {
                            return;
                        }
                        JSONObject jsonObject = WSUtils.getResponseJSON(response);
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            // Only the nested settings object is parsed; its status decides
                            // between success, logout and an error message.
                            SettingsModel settingsModel = gson.fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                //empty
                            } else {
                                if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                                    logoutAndOpenLogin();
                                } else {
                                    Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                                }
                            }
                        } else {
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!ProfileDetailFragment.this.isAdded()) {
                            return;
                        }
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });
    }

    /**
     * Tells the user the attorney feature needs a premium account on both sides. The dialog is not
     * cancelable, so back presses and outside touches do not close it; only the OK button does.
     */
    private void showNonPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.alert_non_premium_dialog));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Fills the views from discoverModel. Chat and talk-attorney show only when the request status
     * is exactly "accepted"; an empty status or any other value hides both. Boolean fields are
     * shown as the yes or no string.
     */
    private void setProfileDataForUser() {
        if (!TextUtils.isEmpty(discoverModel.getRequestStatus()) && discoverModel.getRequestStatus().equals("accepted")) {
            ibChat.setVisibility(View.VISIBLE);
            btnTalkAttorney.setVisibility(View.VISIBLE);
        } else {
            ibChat.setVisibility(View.GONE);
            btnTalkAttorney.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(getActivity(), ivProfile, discoverModel.getProfileUrl(), R.drawable.ic_user_placeholder);
        tvName.setText(discoverModel.getFullName());
        tvUserName.setText(discoverModel.getUsername());
        tvCountry.setText(discoverModel.getLiveIn());
        tvAge.setText(discoverModel.getAge());
        tvAbout.setText(discoverModel.getAboutMe());
        tvWantChildren.setText(discoverModel.isWantChild() ? getString(R.string.yes) : getString(R.string.no));
        tvHaveChildren.setText(discoverModel.isHaveChild() ? getString(R.string.yes) : getString(R.string.no));
        tvSmoke.setText(discoverModel.isISmoke() ? getString(R.string.yes) : getString(R.string.no));
        tvDrink.setText(discoverModel.isIDrink() ? getString(R.string.yes) : getString(R.string.no));
        tvEducation.setText(discoverModel.getEducation());
        // The pattern strings read an ISO-style timestamp ending in Z and write a four-digit year;
        // on ParseException the birth year view keeps whatever text it had.
        try {
            tvBirthYear.setText(DateUtils.formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy", discoverModel.getBirthday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs after the about text is set, because the See more decision depends on how that text
        // is laid out.
        showSeeMore(tvAbout, tvSeeMore);
    }

    /**
     * Fills the same views from the attorney dashboard entry, taking the crush when userType is
     * null and the user otherwise. Age is converted with toString before display, and the birthday
     * is turned into a year as in setProfileDataForUser.
     */
    private void setProfileDataForAttorney() {
        if(userType == null) {
            ImageLoader.loadImage(getActivity(), ivProfile, attorneyDashboardModel.getCrush().getProfileUrl(), R.drawable.ic_user_placeholder);

            tvName.setText(attorneyDashboardModel.getCrush().getFullName());
            tvUserName.setText(attorneyDashboardModel.getCrush().getUsername());
            tvCountry.setText(attorneyDashboardModel.getCrush().getLiveIn());
            tvAge.setText(attorneyDashboardModel.getCrush().getAge().toString());
            tvAbout.setText(attorneyDashboardModel.getCrush().getAboutMe());
            tvWantChildren.setText(attorneyDashboardModel.getCrush().getWantChild() ? getString(R.string.yes) : getString(R.string.no));
            tvHaveChildren.setText(attorneyDashboardModel.getCrush().getHaveChild() ? getString(R.string.yes) : getString(R.string.no));
            tvSmoke.setText(attorneyDashboardModel.getCrush().getISmoke() ? getString(R.string.yes) : getString(R.string.no));
            tvDrink.setText(attorneyDashboardModel.getCrush().getIDrink() ? getString(R.string.yes) : getString(R.string.no));
            tvEducation.setText(attorneyDashboardModel.getCrush().getEducation());
            try {
                tvBirthYear.setText(DateUtils.formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy", attorneyDashboardModel.getCrush().getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            ImageLoader.loadImage(getActivity(), ivProfile, attorneyDashboardModel.getUser().getProfileUrl(), R.drawable.ic_user_placeholder);
            tvName.setText(attorneyDashboardModel.getUser().getFullName());
            tvUserName.setText(attorneyDashboardModel.getUser().getUsername());
            tvCountry.setText(attorneyDashboardModel.getUser().getLiveIn());
            tvAge.setText(attorneyDashboardModel.getUser().getAge().toString());
            tvAbout.setText(attorneyDashboardModel.getUser().getAboutMe());
            tvWantChildren.setText(attorneyDashboardModel.getUser().getWantChild() ? getString(R.string.yes) : getString(R.string.no));
            tvHaveChildren.setText(attorneyDashboardModel.getUser().getHaveChild() ? getString(R.string.yes) : getString(R.string.no));
            tvSmoke.setText(attorneyDashboardModel.getUser().getISmoke() ? getString(R.string.yes) : getString(R.string.no));
            tvDrink.setText(attorneyDashboardModel.getUser().getIDrink() ? getString(R.string.yes) : getString(R.string.no));
            tvEducation.setText(attorneyDashboardModel.getUser().getEducation());
            try {
                tvBirthYear.setText(DateUtils.formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy", attorneyDashboardModel.getUser().getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Called after the text is set in either branch, so the label reflects whichever about
        // text is now shown.
        showSeeMore(tvAbout, tvSeeMore);
    }
    /**
     * Shows the See more label when the last laid-out line of the text is ellipsized; for example,
     * an about text longer than the view's line limit leaves an ellipsis on the last visible line,
     * so the count is above 0 and the label appears. This relies on the layout giving the text
     * view a line limit with ellipsizing; without those the count stays 0 and the label is hidden.
     */
    private void showSeeMore(final TextView tvDescription, final TextView tvSeeMore) {
        Layout layout = tvDescription.getLayout();
        if(layout != null){
            int ellipsisCount = layout.getEllipsisCount(layout.getLineCount()-1);
            if(ellipsisCount > 0){
                tvSeeMore.setVisibility(View.VISIBLE);
            }else{
                tvSeeMore.setVisibility(View.GONE);
            }
        }else{
            //if layout is null then do following code.
            ViewTreeObserver vto = tvDescription.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Layout layout = tvDescription.getLayout();
                    int ellipsisCount = layout.getEllipsisCount(layout.getLineCount()-1);

                    if(ellipsisCount > 0){
                        tvSeeMore.setVisibility(View.VISIBLE);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                    }
                    // Removed after its first run so the check is not repeated on every later
                    // layout pass of the view tree.
                    tvDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }


    /**
     * Returns null when the screen was opened with an attorney dashboard entry instead of a
     * discover entry.
     */
    public DiscoverModel getDiscoverModel() {
        return discoverModel;
    }

    /**
     * Pairs with the registration in initializeComponent, so each view creation adds one listener
     * and each view destruction removes it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (systemMessagesManager != null) {
            systemMessagesManager.removeSystemMessageListener(systemMessagesListener);
        }
    }

    /**
     * Creates a private chat between the logged-in user and the viewed profile, then opens it. On
     * success it sends a system message and push notification, updates the roster, stores the
     * dialog id on the server when online, and starts ChatActivity; on error it only logs and
     * closes the progress dialog.
     */
    private void createChatDialog() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(mProgressDialog);
        // The progress dialog is shown only while the activity is not finishing; the later dismiss
        // calls still run either way.
        if (!getActivity().isFinishing()) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        final ArrayList<QBUser> users = new ArrayList<>();
        // Occupant list: the logged-in chat user first, then a user built from the viewed
        // profile's chat id, photo URL and full name.
        users.add(Preference.getInstance().getQbUser());
        QBUser user = new QBUser();
        if(discoverModel.getQuickbloxId() != null) {
            user.setId(Integer.parseInt(discoverModel.getQuickbloxId()));
            user.setWebsite(discoverModel.getProfileUrl());
            user.setFullName(discoverModel.getFullName());
            users.add(user);
        } else {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            mProgressDialog.dismiss();
            return;
        }

        ChatHelper.getInstance().createDialogWithSelectedUsers(users, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle args) {
                dialogsManager.sendSystemMessageAboutCreatingDialog(systemMessagesManager, dialog);
                Utils.sendPushNotification(getString(R.string.lbl_start_chat), dialog.getOccupants(), dialog.getDialogId(), "Private");

                ChatHelper.getInstance().roasterList();
                ChatHelper.getInstance().addtoRoaster(dialog.getRecipientId());
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // A null group dialog id records only the new private dialog id for the viewed
                    // profile on the server.
                    callAddQBDialogId(dialog.getDialogId(), null);
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle mBundle = new Bundle();
                // The created dialog is passed to ChatActivity as a Serializable extra under the
                // key dialog.
                mBundle.putSerializable("dialog", dialog);
                intent.putExtras(mBundle);
                startActivity(intent);
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(ProfileDetailFragment.class.getSimpleName(), "Dialog Error");
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Loads an existing dialog by id and opens ChatActivity with it, using the same extra key as
     * createChatDialog. On error it only logs and closes the progress dialog, so the user stays on
     * the profile.
     */
    private void openChatScreen(String dialogId) {
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(mProgressDialog);
        if (!getActivity().isFinishing()) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        ChatHelper.getInstance().getDialogById(dialogId, new QBEntityCallback<QBChatDialog>() {
                    @Override
                    public void onSuccess(final QBChatDialog dialog, Bundle bundle) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("dialog", dialog);
                        intent.putExtras(mBundle);
                        startActivity(intent);

                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.e(ProfileDetailFragment.class.getSimpleName(), "Dialog Error");
                        mProgressDialog.dismiss();
                    }

                }
        );
    }

    /**
     * Posts the viewed profile's id with a private and a group dialog id, where null leaves that
     * id out of the request as WSRequest builds it. The response is handled as in
     * notifyToAttorney: success is silent, unauthorized logs out, other failures show a snackbar.
     */
    private void callAddQBDialogId(String qbDialogId, String groupDialogId) {
        RequestBody request = WSRequest.getAddDialogIdRequest(discoverModel.getId(), qbDialogId, groupDialogId);
        WSUtils.getClient()
                .addQBDialogId(WSUtils.getHeaders(), request)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!ProfileDetailFragment.this.isAdded()){
                            return;
                        }
                        JSONObject jsonObject = WSUtils.getResponseJSON(response);
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            SettingsModel settingsModel = gson.fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                            } else {
                                if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                                    logoutAndOpenLogin();
                                } else {
                                    Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                                }
                            }
                        } else {
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!ProfileDetailFragment.this.isAdded()){
                            return;
                        }
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });

    }

    /**
     * Forwards each incoming chat system message to dialogsManager; processing errors are received
     * but ignored.
     */
    private class SystemMessagesListener implements QBSystemMessageListener {
        @Override
        public void processMessage(final QBChatMessage qbChatMessage) {
            dialogsManager.onSystemMessageReceived(qbChatMessage);
        }

        @Override
        public void processError(QBChatException e, QBChatMessage qbChatMessage) {

        }
    }
}
