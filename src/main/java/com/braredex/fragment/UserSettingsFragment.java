/*
 * Runs the settings screen for the signed-in account. It loads the two notification switches from
 * the server on open and sends both back whenever either is tapped. It also starts a premium
 * purchase, opens the change password and terms screens, and logs out. Every network action is
 * gated on NetworkUtils.isOnline, and all but the payment report show a non-cancelable progress
 * dialog from showProgressDialog that their callbacks dismiss. Each reply follows one pattern: the
 * settings object's status picks success, sign-out through logoutAndOpenLogin, or a snackbar with
 * the server's or a common error. isAttorney, read once from Preference, switches labels, JSON
 * keys, product ids and terms type.
 */
package com.braredex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.billing.BillingManager;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings screen opened from the drawer: notification switches, change password, premium
 * purchase, terms and logout. For an attorney the match switch stands for new clients.
 */
public class UserSettingsFragment extends BaseFragment {

    /**
     * Their checked states are both loaded from and sent to the server, so they hold the user's
     * current choice between calls.
     */
    private SwitchCompat swNewMatch, swNewMessage;
    /**
     * Shown only for a free account and hidden again after a confirmed payment.
     */
    private TextView tvGetPremium;
    /**
     * Read once in initializeComponent; only an exact, case-sensitive match with "attorney"
     * counts, and any other user type is treated as a regular user.
     */
    private boolean isAttorney;
    /**
     * Elapsed-realtime ms of the last accepted click; clicks dropped by the debounce leave it
     * unchanged, so the blocked window never stretches past one interval.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_user_settings;
    }

    @Override
    protected void initializeComponent(View rootView) {
        setTitle(R.string.title_settings);
        // INVISIBLE keeps the filter button's space in the toolbar, while edit and back are
        // removed from the layout with GONE.
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibEdit).setVisibility(View.GONE);
        rootView.findViewById(R.id.toolbar_ibBack).setVisibility(View.GONE);

        isAttorney = Preference.getInstance().getUserType().equals("attorney");

        swNewMatch = rootView.findViewById(R.id.fragment_user_settings_swNewMatch);
        swNewMessage = rootView.findViewById(R.id.fragment_user_settings_swNewMessage);
        tvGetPremium = rootView.findViewById(R.id.fragment_user_settings_tvGetPremium);
        // Only the label changes with the user type; the switch still maps to the first setting
        // sent to the server.
        swNewMatch.setText(isAttorney ? R.string.lbl_new_clients : R.string.lbl_new_match);
        // Only a free account is offered the upgrade.
        tvGetPremium.setVisibility(Preference.getInstance().getAccountType().equals("free") ? View.VISIBLE : View.GONE);

        swNewMatch.setOnClickListener(this);
        swNewMessage.setOnClickListener(this);
        tvGetPremium.setOnClickListener(this);
        rootView.findViewById(R.id.fragment_user_settings_tvChangePassword).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_user_settings_tvTerms).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_user_settings_tvLogout).setOnClickListener(this);

        // Offline, the switches keep the states the layout gives them until the screen is opened
        // again online.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            getUserSettingsApiCall();
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first and sees every click, including those dropped by the
        // debounce below.
        super.onClick(view);
        // Drops a tap within Constants.MAX_CLICK_INTERVAL ms of the last accepted one; with an
        // interval of 500, taps at 1000 and 1300 yield one action.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            // A switch has already toggled when its click arrives, so both states are sent as they
            // now show.
            case R.id.fragment_user_settings_swNewMatch:
            case R.id.fragment_user_settings_swNewMessage:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    updateSettingsApiCall();
                }
                break;

            case R.id.fragment_user_settings_tvChangePassword:
                // Change password opens over this screen in the home container.
                addFragment(R.id.activity_home_flContainer, this, new ChangePasswordFragment(), false);
                break;

            case R.id.fragment_user_settings_tvGetPremium:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // The product id follows the user type, and this fragment goes to the manager
                    // along with the subscription key; sendPaymentNonceToServer is the public
                    // method here that reports a finished purchase to the server.
                    new BillingManager(getActivity(), isAttorney ? Constants.PARAM_PREMIUM_ATTORNEY : Constants.PARAM_PREMIUM_USER, Constants.BUNDLE_KEY_SUBSCRIPTION, this);
                }
                break;

            case R.id.fragment_user_settings_tvTerms:
                Bundle bundle = new Bundle();
                // The terms screen gets the user type as a Constants.USER_TYPE enum, stored as
                // Serializable.
                bundle.putSerializable("BUNDLE_USER_TYPE", isAttorney ? Constants.USER_TYPE.ATTORNEY : Constants.USER_TYPE.USER);
                TermsConditionsFragment termsConditionsFragment = new TermsConditionsFragment();
                termsConditionsFragment.setArguments(bundle);
                addFragment(R.id.activity_home_flContainer, this, termsConditionsFragment, false);
                break;

            case R.id.fragment_user_settings_tvLogout:
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // Logging out needs the server, so offline nothing happens and the session
                    // stays.
                    logoutApiCall();
                }
                break;
        }
    }

    /**
     * Builds the shared spinner, handed to dismissWithView before it is shown. It is not
     * cancelable, so only the request callbacks close it. When the activity is finishing it is
     * returned unshown, and callers still dismiss it without checking.
     */
    private ProgressDialog showProgressDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show, because the first show builds ProgressDialog's own layout and would
            // replace a content view set earlier.
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }
        return progressDialog;
    }

    /**
     * Sets the switches from data's new_match (new_clients for an attorney) and new_message.
     */
    private void getUserSettingsApiCall() {
        final ProgressDialog progressDialog = showProgressDialog();
        WSUtils.getClient().getUserSettings(WSUtils.getHeaders()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After removal the callback returns before touching views or the dialog.
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    SettingsModel settings = new Gson().fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        JSONObject data = jObj.optJSONObject("data");
                        // optBoolean gives false when the key is absent; setChecked from code
                        // fires no click listener, so loading the values does not send an update
                        // back.
                        swNewMatch.setChecked(data.optBoolean(isAttorney ? "new_clients" : "new_match"));
                        swNewMessage.setChecked(data.optBoolean("new_message"));
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Sends both switches as "1"/"0"; the builder names the first new_clients for an attorney.
     */
    private void updateSettingsApiCall() {
        final ProgressDialog progressDialog = showProgressDialog();
        // Each state is sent as Constants.TRUE or Constants.FALSE; for example, match on and
        // message off sends TRUE then FALSE.
        RequestBody requestBody = WSRequest.getUserDashboardSettingRequest(swNewMatch.isChecked() ? Constants.TRUE : Constants.FALSE, swNewMessage.isChecked() ? Constants.TRUE : Constants.FALSE);
        WSUtils.getClient().updateDashBoardSettings(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    SettingsModel settings = new Gson().fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // Success only confirms with the server's message; the switches already
                        // show the saved state.
                        Utils.showSnackBar(getActivity(), getView(), false, settings.getMessage());
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Reports the purchase's order id and the stored price to the server, as GetPremiumDialog
     * does. Status 1 marks the account premium locally and hides the offer.
     */
    public void sendPaymentNonceToServer(Purchase purchase) {
        // The stored price must parse as a float, so "9.99" becomes 9.99f; the order id comes from
        // the Billing Library purchase and "android" names the platform.
        RequestBody request = WSRequest.getcheckoutForPaypal(purchase.getOrderId(), Float.parseFloat(Preference.getInstance().getPriceToPay()), "android");
        // No progress dialog here, so the screen stays usable while the report is in flight.
        WSUtils.getClient().checkoutForPaypal(WSUtils.getHeaders(), request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded())
                    return;
                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    SettingsModel settings = new Gson().fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    // Success also updates the saved account type, so later screens reading
                    // Preference see a premium account.
                    if (settings != null && settings.getStatus() == 1) {
                        Utils.showSnackBar(getActivity(), getView(), false, settings.getMessage());
                        Preference.getInstance().setAccountType("premium");
                        tvGetPremium.setVisibility(View.GONE);
                    } else if (settings != null && settings.getStatus() == 2) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Status 1, or 2 (already signed out on the server), clears the session and opens login.
     */
    private void logoutApiCall() {
        final ProgressDialog progressDialog = showProgressDialog();
        WSUtils.getClient().logout(WSUtils.getHeaders()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    SettingsModel settings = new Gson().fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && (settings.getStatus() == WSConstants.WS_STATUS_SUCCESS || settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS)) {
                        logoutAndOpenLogin();
                    } else {
                        // Any other status keeps the user signed in and shows the server's
                        // message.
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
}
