/*
 * Shows one person's profile from the DiscoverModel passed in the arguments and lets the viewer
 * open full details, send a connection request or answer one. initializeComponent reads the model
 * and two screen flags once, fills the views and decides which action buttons show. onClick then
 * uses the stored model for every action. Send, accept and reject each build a Retrofit call and
 * pass it to callRespond, which shares one response handler: success shows the server's message
 * and leaves the screen, an unauthorized status logs out, and anything else shows an error.
 */
package com.braredex.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.model.DiscoverModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile that discover and the connection tabs open with BUNDLE_DISCOVER_MODEL: the person's
 * photo, name and age, their details on ProfileDetailFragment, and the connection request. A person
 * with no request yet, seen outside the Interests and Crush tabs, can be sent one; from the Crush tab
 * the request can be accepted or rejected.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Elapsed-realtime milliseconds of the last accepted click, for the debounce in onClick.
     */
    private long lastClickedTime = 0;
    /**
     * Set once from the arguments in initializeComponent and read by every click; the same
     * instance is handed on to the details screen.
     */
    private DiscoverModel discoverModel;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void initializeComponent(View view) {
        setTitle(R.string.title_profile);
        // The arguments must carry this model, since every line below reads it.
        discoverModel = getArguments().getParcelable("BUNDLE_DISCOVER_MODEL");
        boolean fromCrushScreen = getArguments().getBoolean("BUNDLE_FROM_CRUSH_SCREEN");

        ImageLoader.loadImage(getActivity(), view.findViewById(R.id.fragment_profile_ivProfile), discoverModel.getProfileUrl(), R.drawable.ic_user_placeholder);
        ((TextView) view.findViewById(R.id.fragment_profile_tvName)).setText(discoverModel.getFullName());
        ((TextView) view.findViewById(R.id.fragment_profile_tvAge)).setText(getString(R.string.lbl_age, discoverModel.getAge()));

        // The send button is made visible only when there is no request status (null or empty) and
        // neither the crush nor the interest flag is set; with any non-empty status it keeps the
        // visibility the layout gives it.
        if (TextUtils.isEmpty(discoverModel.getRequestStatus()) && !fromCrushScreen
                && !getArguments().getBoolean("BUNDLE_FROM_INTREST_SCREEN")) {
            view.findViewById(R.id.fragment_profile_btnSendRequest).setVisibility(View.VISIBLE);
        }
        // The crush flag alone decides the accept/reject row, whatever the request status.
        if (fromCrushScreen) {
            view.findViewById(R.id.fragment_profile_llRespond).setVisibility(View.VISIBLE);
        }

        // Listeners go on all four buttons even when hidden; a hidden button gets no clicks, so
        // only the shown actions can fire.
        view.findViewById(R.id.fragment_profile_btnDetails).setOnClickListener(this);
        view.findViewById(R.id.fragment_profile_btnSendRequest).setOnClickListener(this);
        view.findViewById(R.id.fragment_profile_btnAccept).setOnClickListener(this);
        view.findViewById(R.id.fragment_profile_btnReject).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the debounce, so it sees every click, even ones dropped
        // here.
        super.onClick(v);
        // mis-clicking prevention, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.fragment_profile_btnDetails:
                Bundle bundle = new Bundle();
                // Passes the same model under the same key, so the details screen reads it the way
                // this one does.
                bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModel);
                ProfileDetailFragment profileDetailFragment = new ProfileDetailFragment();
                profileDetailFragment.setArguments(bundle);
                addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, profileDetailFragment, R.anim.slide_bottom_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_bottom_out, false);
                break;

            case R.id.fragment_profile_btnSendRequest:
                // When isOnline reports no connection, nothing is sent.
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // The request names the person by the row's _id.
                    callRespond(WSUtils.getClient().sendRequest(WSUtils.getHeaders(), WSRequest.getSendRequest(discoverModel.getId())));
                }
                break;

            case R.id.fragment_profile_btnAccept:
            case R.id.fragment_profile_btnReject:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // One case serves both buttons; the clicked id picks the status word sent to
                    // the server.
                    String status = v.getId() == R.id.fragment_profile_btnAccept ? "accepted" : "rejected";
                    // The endpoint takes a list of ids, here a single-element list for this
                    // person.
                    callRespond(WSUtils.getClient().acceptRejectRequest(WSUtils.getHeaders(),
                            WSRequest.getAcceptRejectRequest(Collections.singletonList(discoverModel.getId()), status)));
                }
                break;
        }
    }

    /**
     * On success the server's message is shown and the screen goes back: HomeActivity hands the
     * target (request 101) RESULT_OK with these arguments as the Intent, and its list reloads.
     */
    private void callRespond(Call<ResponseBody> call) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Callbacks may arrive after the fragment has been removed; returning early avoids
                // using a missing activity or view.
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    SettingsModel settingsModel = new Gson().fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    // Only WS_STATUS_SUCCESS counts as done; WS_STATUS_UNAUTHORIZED_ACCESS signs
                    // the user out, and any other status or unparsed body shows the server's
                    // message or the common error.
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        Utils.showSnackBar(getActivity(), getView(), false, settingsModel.getMessage());
                        // Leaving through onBackPressed is what starts the result handoff
                        // described above.
                        getActivity().onBackPressed();
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure gets only the common error; the screen stays open so the
                // user can try again.
                if (!isAdded()) return;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
}
