/*
 * Shows an attorney's profile, either another attorney opened from a list (when the fragment has
 * arguments) or the signed-in user's own profile. initializeComponent binds the views and
 * registers a chat system-message listener, then calls loadData. loadData checks connectivity and
 * calls getAttorneyDetail, whose Retrofit callback fills text, image and rating views and always
 * ends in manageViewsAfterAPICall, which picks the content or the empty state. onClick routes the
 * edit, ratings-list, rate-now and chat buttons; a free account gets a premium dialog instead of
 * rate-now or chat. Chat creation builds a three-member QuickBlox dialog, records its id on the
 * server and opens ChatActivity, and onActivityResult reloads after an edit or goes back after a
 * chat.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.managers.DialogsManager;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.customview.SimpleRatingBar;
import com.braredex.dialog.GetPremiumDialog;
import com.braredex.model.DiscoverModel;
import com.braredex.model.SettingsModel;
import com.braredex.model.UserDetailModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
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

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on BaseFragment for the toolbar title, progress and empty views, addFragment, logout and
 * the base click handling that onClick extends.
 */
public class AttorneyProfileFragment extends BaseFragment {

    /**
     * Time from SystemClock.elapsedRealtime of the last accepted click; onClick compares against
     * it to drop rapid repeat taps.
     */
    private long lastClickedTime = 0;

    private AppCompatImageView ivProfile, ivLicence;
    private ScrollView svData;
    private TextView tvName, tvDescriptionValue, tvStateCountry, tvLicenceNoValue, tvFirmName, tvShow, tvTotalRatings, tvRatingCountInfo, tvRatingReview;
    private AppCompatImageView ivRatingUser1, ivRatingUser2, ivRatingUser3;
    private CardView cvShowRatingList;
    private SimpleRatingBar rbUserRating;
    private AppCompatButton btnRateNow;
    private AppCompatImageButton ibChat;

    /**
     * The id actually requested in getAttorneyDetail; callAddQBDialogId reuses it, so it is only
     * set once a detail fetch has started.
     */
    private String attorneyId;
    /**
     * Filled by the profile response; onClick reads it for the edit, ratings and rate-now screens,
     * and manageViewsAfterAPICall uses its id to decide whether content is shown.
     */
    private UserDetailModel attorneyDetail;
    /**
     * Rating summary parsed from the same response; tvShow clicks read its average rating.
     */
    private UserDetailModel.Review review;

    /**
     * Read from the arguments; a non-null attorneyIdFromList marks a visit to another attorney
     * rather than the user's own profile.
     */
    private String attorneyIdFromList, attorneyImageFromList;
    private DialogsManager dialogsManager;
    private QBSystemMessagesManager systemMessagesManager;
    private SystemMessagesListener systemMessagesListener;

    /**
     * Parsed from the stored price string each time a free account taps rate-now or chat, then
     * passed to GetPremiumDialog.
     */
    private float priceToPay = 0.00f;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_attorney_profile;
    }

    @Override
    protected void initializeComponent(View view) {
        setTitle(R.string.title_profile);
        // The filter button has no use on this screen; getAttorneyDetail sets its visibility again
        // after a successful load.
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.GONE);

        ivProfile = view.findViewById(R.id.fragment_attorney_profile_ivProfile);
        ivLicence = view.findViewById(R.id.fragment_attorney_profile_ivLicence);
        svData = view.findViewById(R.id.fragment_attorney_profile_svData);
        tvName = view.findViewById(R.id.fragment_attorney_profile_tvName);
        tvDescriptionValue = view.findViewById(R.id.fragment_attorney_profile_tvDescriptionValue);
        tvStateCountry = view.findViewById(R.id.fragment_attorney_profile_tvStateCountry);
        tvFirmName = view.findViewById(R.id.fragment_attorney_profile_tvFirmName);
        tvLicenceNoValue = view.findViewById(R.id.fragment_attorney_profile_tvLicenceNoValue);
        tvShow = view.findViewById(R.id.fragment_attorney_profile_tvShow);

        rbUserRating = view.findViewById(R.id.fragment_attorney_profile_rbUserRating);
        tvTotalRatings = view.findViewById(R.id.fragment_attorney_profile_tvTotalRatings);
        tvRatingCountInfo = view.findViewById(R.id.fragment_attorney_profile_tvRatingCountInfo);

        ivRatingUser1 = view.findViewById(R.id.fragment_attorney_profile_ivRatingUser1);
        ivRatingUser2 = view.findViewById(R.id.fragment_attorney_profile_ivRatingUser2);
        ivRatingUser3 = view.findViewById(R.id.fragment_attorney_profile_ivRatingUser3);
        cvShowRatingList = view.findViewById(R.id.fragment_attorney_profile_cvShowRatingList);
        tvRatingReview = view.findViewById(R.id.fragment_attorney_profile_tvRatingReview);

        btnRateNow = view.findViewById(R.id.fragment_attorney_profile_btnRateNow);
        ibChat = view.findViewById(R.id.fragment_attorney_profile_ibChat);

        // The fragment itself is the click listener, so every wired view ends up in onClick.
        tvShow.setOnClickListener(this);
        btnRateNow.setOnClickListener(this);

        dialogsManager = new DialogsManager();
        // The chat service may return no system messages manager; in that case no listener is
        // registered. onDestroyView removes the one registered here.
        systemMessagesManager = QBChatService.getInstance().getSystemMessagesManager();
        if (systemMessagesManager != null) {
            systemMessagesListener = new SystemMessagesListener();
            systemMessagesManager.addSystemMessageListener(systemMessagesListener);
        }

        // Any arguments mean another attorney's profile: rate and chat buttons are shown, and the
        // list image is drawn at once so a picture is visible before the fetch returns.
        if (getArguments() != null) {
            attorneyIdFromList = getArguments().getString("BUNDLE_ATTORNEY_ID");
            attorneyImageFromList = getArguments().getString("BUNDLE_PROFILE_IMAGE");
            btnRateNow.setVisibility(View.VISIBLE);
            ibChat.setVisibility(View.VISIBLE);
            ibChat.setOnClickListener(this);

            ImageLoader.loadRoundedImage(getActivity(), ivProfile, attorneyImageFromList, R.drawable.ic_user_placeholder);
        } else {
            // Own profile: only the toolbar edit button is wired, and the cached profile URL from
            // Preference gives the first image.
            view.findViewById(R.id.toolbar_ibEdit).setOnClickListener(this);
            ImageLoader.loadRoundedImage(getActivity(), ivProfile, Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
        }

        // Starts the first fetch; reloadData and the offline branch use the same entry point.
        loadData();
    }

    private void loadData() {
        // Before each request the content, rating card and review text are hidden, so a reload
        // never shows old data while it waits.
        setProgressBarVisible(true);
        setEmptyView(false);

        svData.setVisibility(View.GONE);
        cvShowRatingList.setVisibility(View.GONE);
        tvRatingReview.setVisibility(View.GONE);

        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            getAttorneyDetail();
        } else {
            // Offline: no request is made and the empty view is shown instead.
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void reloadData() {
        // Runs the base reload first, then repeats the same hide-and-fetch sequence as the first
        // load.
        super.reloadData();
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in initializeComponent; the listener field is set whenever the
        // manager is non-null, so the same object is removed.
        if (systemMessagesManager != null) {
            systemMessagesManager.removeSystemMessageListener(systemMessagesListener);
        }
    }

    //region Custom methods
    private void getAttorneyDetail() {
        // Falls back to the signed-in user's id when no id came from a list.
        if (attorneyIdFromList != null) {
            attorneyId = attorneyIdFromList;
        } else {
            attorneyId = Preference.getInstance().getUserId();
        }

        // Sends the stored access token with the id; the answer is handled asynchronously on the
        // callback below.
        WSUtils.getClient().getUserProfile(Preference.getInstance().getAccessToken(), attorneyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response can arrive after the fragment is detached; returning early avoids
                // getView and getString on a fragment without a host.
                if (!isAdded()) {
                    return;
                }

                final JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    // The nested settings object carries the status code that picks success,
                    // forced logout or an error message.
                    SettingsModel settings = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(), SettingsModel.class);

                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // Visiting another attorney gets a back button and no drawer or edit; the
                        // own profile gets drawer and edit.
                        if (attorneyIdFromList != null) {
                            getView().findViewById(R.id.toolbar_ibEdit).setVisibility(View.GONE);
                            getView().findViewById(R.id.toolbar_ibDrawer).setVisibility(View.GONE);
                            getView().findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
                        } else {
                            getView().findViewById(R.id.toolbar_ibDrawer).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.toolbar_ibEdit).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.toolbar_ibBack).setVisibility(View.GONE);
                            getView().findViewById(R.id.toolbar_ibFilter).setVisibility(View.GONE);
                        }

                        // Profile data and review summary come from separate keys of the same
                        // response and are parsed independently.
                        attorneyDetail = new Gson().fromJson(responseJSON.optJSONObject("data").toString(), UserDetailModel.class);
                        review = new Gson().fromJson(responseJSON.optJSONObject("review").toString(), UserDetailModel.Review.class);

                        if (attorneyDetail != null) {
                            tvName.setText(attorneyDetail.getFullName());
                            tvDescriptionValue.setText(attorneyDetail.getAboutMe());
                            // Joined as state then country, for example "Texas" and "USA" give
                            // "Texas, USA".
                            tvStateCountry.setText(attorneyDetail.getState() + ", " + attorneyDetail.getCountry());
                            tvFirmName.setText(attorneyDetail.getName_of_firm());
                            tvLicenceNoValue.setText(attorneyDetail.getLicense_no());

                            ImageLoader.loadImageWithRoundCorner(getActivity(), ivLicence, attorneyDetail.getLicense_photo(), R.drawable.bg_round_corner_image);
                            ImageLoader.loadRoundedImage(getActivity(), ivProfile, attorneyDetail.getProfileUrl(), R.drawable.ic_user_placeholder);

                            //Set Rating
                            if(review.getAvgRating() != null) {
                                // The rating card and review text are shown only when an average
                                // rating is present; otherwise they stay hidden from loadData.
                                tvRatingReview.setVisibility(View.VISIBLE);
                                cvShowRatingList.setVisibility(View.VISIBLE);

                                // intValue truncates, so an average of 4.7 fills 4 stars on the
                                // bar while the text below reads "4.7/5 Stars".
                                rbUserRating.setRating(review.getAvgRating().intValue());
                                tvTotalRatings.setText(review.getAvgRating() + "/5 Stars");
                                // The count comes from the review's total user field, placed into
                                // a fixed English sentence.
                                tvRatingCountInfo.setText("and " + review.getTotaluser() + " more people have reviewed this attorney");


                                // Chooses how many reviewer avatars to show: an empty second image
                                // leaves only the first, an empty third shows two, otherwise all
                                // three are loaded.
                                if(review.getImage2().equals("")) {
                                    ivRatingUser2.setVisibility(View.GONE);
                                    ivRatingUser3.setVisibility(View.GONE);
                                } else if(review.getImage3().equals("")) {
                                    ImageLoader.loadRoundedImage(getActivity(), ivRatingUser1, review.getImage1(), R.drawable.ic_user_placeholder);
                                    ImageLoader.loadRoundedImage(getActivity(), ivRatingUser2, review.getImage2(), R.drawable.ic_user_placeholder);
                                    ivRatingUser2.setVisibility(View.VISIBLE);
                                    ivRatingUser3.setVisibility(View.GONE);
                                } else {
                                    ivRatingUser2.setVisibility(View.VISIBLE);
                                    ivRatingUser3.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImage(getActivity(), ivRatingUser1, review.getImage1(), R.drawable.ic_user_placeholder);
                                    ImageLoader.loadRoundedImage(getActivity(), ivRatingUser2, review.getImage2(), R.drawable.ic_user_placeholder);
                                    ImageLoader.loadRoundedImage(getActivity(), ivRatingUser3, review.getImage3(), R.drawable.ic_user_placeholder);
                                }
                                // Loads the first avatar in every branch, which is the only place
                                // it is loaded when the second image is empty.
                                ImageLoader.loadRoundedImage(getActivity(), ivRatingUser1, review.getImage1(), R.drawable.ic_user_placeholder);

                            }


                        }
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status clears the session through the base logout and
                        // opens the login screen.
                        logoutAndOpenLogin();
                    } else {
                        // Shows the server's message when settings parsed, else a generic error.
                        Utils.showSnackBar(getActivity(), getView(), true, (settings != null) ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // Runs after every response outcome, success or error, so the progress bar is
                // always hidden.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }

                // A network failure also ends the loading state before the error snackbar.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Content is shown only when attorneyDetail has a non-empty id; because the field is never
     * cleared, a failed reload after an earlier success shows the earlier profile again.
     */
    private void manageViewsAfterAPICall() {
        if (attorneyDetail != null && !TextUtils.isEmpty(attorneyDetail.getId())) {
            setProgressBarVisible(false);
            svData.setVisibility(View.VISIBLE);
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }
    //endregion

    //Region Button Click Listener

    @Override
    public void onClick(View view) {
        // The base handler runs for every click, including ones the debounce below drops.
        super.onClick(view);
        // A tap within Constants.MAX_CLICK_INTERVAL milliseconds of the last accepted one is
        // ignored, and it does not move lastClickedTime forward.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.toolbar_ibEdit:
                // Hands the loaded profile to the edit screen; the target request code
                // REQUEST_REFRESH is the one onActivityResult answers by reloading.
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_USER_PROFILE_MODEL", attorneyDetail);

                EditAttorneyProfileFragment editAttorneyProfileFragment = new EditAttorneyProfileFragment();
                editAttorneyProfileFragment.setArguments(bundle);
                editAttorneyProfileFragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, this, editAttorneyProfileFragment, false);
                break;

            case R.id.fragment_attorney_profile_tvShow:
                // Passes name, id and the truncated average, so 4.7 reaches the list as 4.0.
                Bundle bundleList = new Bundle();
                bundleList.putString("BUNDLE_ATTORNEY_NAME", attorneyDetail.getFullName());
                bundleList.putString("BUNDLE_ATTORNEY_ID", attorneyDetail.getId());
                bundleList.putFloat("BUNDLE_ATTORNEY_RATING", review.getAvgRating().intValue());

                RatingListFragment ratingListFragment = new RatingListFragment();
                ratingListFragment.setArguments(bundleList);
                ratingListFragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, this, ratingListFragment, false);
                break;

            case R.id.fragment_attorney_profile_btnRateNow:
                // Only the exact values "premium" and "free" act; an empty or any other account
                // type makes the button do nothing.
                if(!TextUtils.isEmpty(Preference.getInstance().getAccountType())) {
                    if (Preference.getInstance().getAccountType().equals("premium")) {
                        // Premium accounts open the rating form for this attorney, with
                        // REQUEST_REFRESH so a result reloads the profile.
                        Bundle bundleRate = new Bundle();
                        bundleRate.putString("BUNDLE_ATTORNEY_NAME", attorneyDetail.getFullName());
                        bundleRate.putString("BUNDLE_ATTORNEY_ID", attorneyDetail.getId());
                        GiveRatingFragment giveRatingFragment = new GiveRatingFragment();
                        giveRatingFragment.setArguments(bundleRate);
                        giveRatingFragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
                        addFragment(R.id.activity_home_flContainer, this, giveRatingFragment, false);
                    } else if (Preference.getInstance().getAccountType().equals("free")) {

                        // The stored price string is parsed to a float, for example "9.99" becomes
                        // 9.99f and the message ends "It's only $9.99".
                        priceToPay = Float.parseFloat(Preference.getInstance().getPriceToPay());

                        Bundle bPremium = new Bundle();
                        bPremium.putFloat("BUNDLE_PREMIUM_AMOUNT", priceToPay);
                        bPremium.putString("BUNDLE_PREMIUM_AMOUNT_MESSAGE", "Sorry, you must be a premium user to unlock attorney services. What you waiting for? It's only $" + priceToPay);
                        GetPremiumDialog premiumDialog = new GetPremiumDialog();
                        premiumDialog.setArguments(bPremium);
                        // The dialog is shown through the fragment manager under its class name as
                        // tag.
                        premiumDialog.show(getFragmentManager(), GetPremiumDialog.class.getSimpleName());
                    }
                }
                break;

            case R.id.fragment_attorney_profile_ibChat:
                if(!TextUtils.isEmpty(Preference.getInstance().getAccountType())) {
                    if (Preference.getInstance().getAccountType().equals("premium")) {
                        // Chat needs both a discover model in the arguments and a non-empty
                        // QuickBlox id on the loaded attorney; without either, the tap does
                        // nothing.
                        if (getArguments() != null && getArguments().containsKey("BUNDLE_DISCOVER_MODEL")) {
                            if (attorneyDetail != null && !TextUtils.isEmpty(attorneyDetail.getQuickbloxId())) {
                                DiscoverModel discoverModel = getArguments().getParcelable("BUNDLE_DISCOVER_MODEL");
                                createChatDialog(discoverModel);
                            }
                        }
                    } else if (Preference.getInstance().getAccountType().equals("free")) {

                        // Free accounts get the same premium dialog and price message as the
                        // rate-now button.
                        priceToPay = Float.parseFloat(Preference.getInstance().getPriceToPay());

                        Bundle bPremium = new Bundle();
                        bPremium.putFloat("BUNDLE_PREMIUM_AMOUNT", priceToPay);
                        bPremium.putString("BUNDLE_PREMIUM_AMOUNT_MESSAGE", "Sorry, you must be a premium user to unlock attorney services. What you waiting for? It's only $" + priceToPay);
                        GetPremiumDialog premiumDialog = new GetPremiumDialog();
                        premiumDialog.setArguments(bPremium);
                        premiumDialog.show(getFragmentManager(), GetPremiumDialog.class.getSimpleName());
                    }
                }
                break;
        }
    }

    private void createChatDialog(final DiscoverModel discoverModel) {
        // A non-cancelable progress indicator blocks the screen while the dialog is created; it is
        // shown only if the host activity is not finishing.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);

        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // The dialog has three members in this order: the signed-in user, the discover user and
        // this attorney.
        ArrayList<QBUser> selectedUsers = new ArrayList<>();
        selectedUsers.add(Preference.getInstance().getQbUser());

        QBUser qbDiscoverUser = new QBUser();
        // The discover user's QuickBlox id is kept as a string in the model and parsed to the
        // integer id QBUser needs.
        qbDiscoverUser.setId(Integer.parseInt(discoverModel.getQuickbloxId()));
        qbDiscoverUser.setFullName(discoverModel.getFullName());
        qbDiscoverUser.setWebsite(discoverModel.getProfileUrl());

        QBUser qbAttorneyUser = new QBUser();
        // The attorney's QuickBlox id, checked non-empty in onClick, is parsed the same way.
        qbAttorneyUser.setId(Integer.parseInt(attorneyDetail.getQuickbloxId()));
        qbAttorneyUser.setFullName(attorneyDetail.getFullName());
        qbAttorneyUser.setWebsite(attorneyDetail.getProfileUrl());

        selectedUsers.add(qbDiscoverUser);
        selectedUsers.add(qbAttorneyUser);

        // Creation is asynchronous; the progress indicator is dismissed in both callbacks.
        ChatHelper.getInstance().createDialogWithSelectedUsers(selectedUsers, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle args) {

                // Tells the other occupants about the new dialog through the system messages
                // manager obtained in initializeComponent.
                dialogsManager.sendSystemMessageAboutCreatingDialog(systemMessagesManager, dialog);
                //Send push notification about the new private chat
                Utils.sendPushNotification(getString(R.string.lbl_start_chat), dialog.getOccupants(), dialog.getDialogId(), "Private");
                // Refreshes the chat roster and adds the dialog's recipient to it.
                ChatHelper.getInstance().roasterList();

                ChatHelper.getInstance().addtoRoaster(dialog.getRecipientId());

                // The dialog id is recorded on the server only when online; offline, that step is
                // skipped and the chat still opens.
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    callAddQBDialogId(discoverModel.getId(), dialog.getDialogId());
                }

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Starts ChatActivity as single-top and clears its task, passing the created
                // dialog as a serializable extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Bundle bundle = new Bundle();
                bundle.putSerializable("dialog", dialog);
                intent.putExtras(bundle);

                // REQUEST_GROUP_CREATE lets onActivityResult go back once the chat returns
                // RESULT_OK.
                startActivityForResult(intent, Constants.REQUEST_GROUP_CREATE);
                progressDialog.dismiss();
            }

            @Override
            public void onError(QBResponseException e) {
                // On failure the error is only logged and the progress indicator closed; the user
                // stays on this profile.
                Log.e(ProfileDetailFragment.class.getSimpleName(), "Dialog Error");
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_REFRESH) {
                // After an edit the image is redrawn from the cached URL and getAttorneyDetail
                // runs directly, without loadData's hiding or connectivity check.
                ImageLoader.loadRoundedImage(getActivity(), ivProfile, Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
                getAttorneyDetail();
                ((HomeActivity) getActivity()).setDrawer();
                ((HomeActivity) getActivity()).updateDrawer();

            } else if (requestCode == Constants.REQUEST_GROUP_CREATE) {
                // After a chat returns RESULT_OK this screen is left through the host's back
                // handling.
                getActivity().onBackPressed();
            }
        }
    }

    private void callAddQBDialogId(String discoverId, final String dialogId) {
        // The request carries the discover id, the new dialog id and the attorneyId set by
        // getAttorneyDetail.
        RequestBody requestBody = WSRequest.getAddDialogIdRequest(discoverId, dialogId, attorneyId);
        // Uses WSUtils headers rather than the single access token passed for the profile fetch.
        WSUtils.getClient().addQBDialogId(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Same detach guard as the profile callback, since this answer may arrive after
                // ChatActivity has started.
                if (!isAdded()) {
                    return;
                }

                final JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    SettingsModel settings = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(), SettingsModel.class);

                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // On success the ProfileDetailFragment, looked up by its class-name tag,
                        // gets the dialog id on its discover model; if it is not found, nothing is
                        // updated.
                        Fragment fragment = getFragmentManager().findFragmentByTag(ProfileDetailFragment.class.getSimpleName());
                        if (fragment != null && fragment instanceof ProfileDetailFragment) {
                            ((ProfileDetailFragment) fragment).getDiscoverModel().setGroupDialogId(dialogId);
                        }
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // Unauthorized status logs out just as in the profile fetch.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, (settings != null) ? settings.getMessage() : getString(R.string.alert_common_error));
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

                // Failure only shows the generic error; the chat is already open and nothing is
                // retried.
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
    //endregion

    private class SystemMessagesListener implements QBSystemMessageListener {
        /**
         * Forwards every incoming system message to the shared DialogsManager, which keeps dialog
         * state in step with what other users create.
         */
        @Override
        public void processMessage(final QBChatMessage qbChatMessage) {
            dialogsManager.onSystemMessageReceived(qbChatMessage);
        }

        @Override
        public void processError(QBChatException e, QBChatMessage qbChatMessage) {
        }
    }
}
