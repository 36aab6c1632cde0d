/*
 * Shows a premium upgrade offer whose message and price come from the fragment arguments, and
 * routes its three buttons through one debounced onClick. The upgrade button starts a subscription
 * purchase through BillingManager when the network check passes. The terms button opens a terms
 * fragment in the home container. The privacy button checks a URL on a background task and then
 * opens it in a browser. sendPaymentNonceToServerFromDialog posts a purchase's order id with
 * amountToPay to the checkout endpoint, so that amount must already be read from the arguments,
 * and on success stores the account type as premium.
 */
package com.braredex.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.billing.BillingManager;
import com.braredex.fragment.BaseFragment;
import com.braredex.fragment.TermsConditionsFragment;
import com.braredex.model.ClientTokenModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Get premium confirmation dialog offering the premium upgrade
 */


public class GetPremiumDialog extends BaseFragment {

    private AppCompatTextView alertMessage;

    /**
     * Read from "BUNDLE_PREMIUM_AMOUNT" in initializeComponent. It stays 0 when that key is
     * absent, and 0 is then what checkout sends.
     */
    private float amountToPay;

    private String amountToPayMessage;

    private static final int REQUEST_CODE_PAYMENT = 1;
    private ClientTokenModel clientTokenModel;
    private String clientPaypalToken;

    private String priceToPay;

    /**
     * Holds the elapsedRealtime of the last accepted click and is shared by all three buttons, so
     * a tap on one also blocks the others for the interval.
     */
    private long lastClickedTime = 0;

    /**
     * Set just before TaskToCheckURL runs, because onPostExecute reads this field rather than the
     * task's argument.
     */
    private String urlToLoad;
    /**
     * Set to "SUBS" right before BillingManager is built, so it reflects the type of the last
     * purchase started.
     */
    public String InAppType;
    private Constants.USER_TYPE userType;

    @Override
    protected int defineLayoutResource() {
        return R.layout.dialog_get_premium;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The window is sized here, after super.onStart, to full screen width and content
            // height. The null check skips this when the fragment has no dialog.
            dialog.getWindow().setLayout(width, height);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void initializeComponent(View view) {
        view.findViewById(R.id.dialog_get_premium_btnGetPremium).setOnClickListener(this);
        view.findViewById(R.id.dialog_btnTermsOfService).setOnClickListener(this);
        view.findViewById(R.id.dialog_btnPrivacyPolicy).setOnClickListener(this);
        alertMessage = view.findViewById(R.id.dialog_get_premium_message);


        // The message is read only when the amount key is present. Otherwise amountToPayMessage
        // stays null and the text view shows empty text.
        if (getArguments() != null) {
            if (getArguments().containsKey("BUNDLE_PREMIUM_AMOUNT")) {
                amountToPay = getArguments().getFloat("BUNDLE_PREMIUM_AMOUNT");
                amountToPayMessage = getArguments().getString("BUNDLE_PREMIUM_AMOUNT_MESSAGE");
            }
        }
        alertMessage.setText(amountToPayMessage);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap inside the interval returns before the switch without updating lastClickedTime.
        // The window is therefore measured from the last accepted tap, not from the ignored one.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.dialog_get_premium_btnGetPremium:

                // Billing starts only when the network check passes. Offline the dialog is
                // dismissed at once; online it stays for the checkout, which dismisses it.
                if (NetworkUtils.isOnline(getActivity(), true, true)) {

                    InAppType = "SUBS";

                    new BillingManager(getActivity(), "com.braredex.premium.user", InAppType, this);

                } else {
                    dismiss();
                }

                break;

            case R.id.dialog_btnTermsOfService:
                userType = Constants.USER_TYPE.USER;
                Bundle bundle = new Bundle();
                TermsConditionsFragment termsConditionsFragment = new TermsConditionsFragment();
                bundle.putSerializable("BUNDLE_USER_TYPE", userType);
                termsConditionsFragment.setArguments(bundle);
                // The terms fragment is added with a user type of USER before this dialog is
                // dismissed.
                addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, termsConditionsFragment, R.anim.slide_bottom_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_bottom_out, false);
                dismiss();

                break;
            case R.id.dialog_btnPrivacyPolicy:
                urlToLoad = "https://api.app.example/PrivacyPolicy.html";
                // The task outlives this dismiss. It reads urlToLoad and the fragment's activity
                // only after the background check finishes.
                new TaskToCheckURL().execute(urlToLoad);
                dismiss();
                break;
        }
    }


    public void sendPaymentNonceToServerFromDialog(Purchase purchase) {
        // The request carries the purchase's order id, amountToPay as read from the arguments, and
        // the platform string "android".
        RequestBody request = WSRequest.getcheckoutForPaypal(purchase.getOrderId(), amountToPay, "android");
        WSUtils.getClient().checkoutForPaypal(WSUtils.getHeaders(), request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response can arrive after the dialog is gone. Returning when the fragment is
                // not added avoids calling getActivity, getView or getString on a detached
                // fragment.
                if (!isAdded())
                    return;
                JSONObject jsonObject = WSUtils.getResponseJSON(response);
                if (jsonObject != null) {
                    // The status inside "settings" picks the branch: 1 marks the account premium
                    // and dismisses, 2 forces a logout, and any other status shows the model's
                    // message. A null JSON body shows the generic error instead.
                    SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == 1) { // success
                        // Shown under the activity's content: this dialog's own window closes next.
                        Utils.showSnackBar(getActivity(), getActivity().findViewById(android.R.id.content), false, settingsModel.getMessage());
                        Preference.getInstance().setAccountType("premium");
                        dismiss();
                    } else if (settingsModel != null && settingsModel.getStatus() == 2) { // forced signout
                        logoutAndOpenLogin();
                    } else { // fail & status error
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else
                    Utils.showSnackBar(getActivity(), getView(), true,getString(R.string.alert_common_error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                Utils.showSnackBar(getActivity(), getView(), true,getString(R.string.alert_common_error));
            }
        });
    }

    private class TaskToCheckURL extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(String... strings)
        {
            try {
                // This switch is static and applies to every HttpURLConnection in the process. A
                // redirect answer such as 301 stays unfollowed and so counts as not found.
                HttpsURLConnection.setFollowRedirects(false);
                HttpsURLConnection con = (HttpsURLConnection) new URL(strings[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // The result is true only for a 200 answer to the HEAD request. Any other code, or
                // an exception, gives false.
                return (con.getResponseCode() == HttpsURLConnection.HTTP_OK);
            } catch (Exception e) {
                e.printStackTrace();
                return false; //when there is URL but it not valid or present on server
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // The browser is opened for urlToLoad whatever the HEAD check returned.
            Intent openBrowser = new Intent(Intent.ACTION_VIEW);
            openBrowser.setData(Uri.parse(urlToLoad));
            // started from the application context, so a new task is required
            openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                BraredexApp.getInstance().getApplicationContext().startActivity(openBrowser);
            } catch (ActivityNotFoundException e) {
                // This branch is reached when no installed app can view the URL. The user then
                // gets the generic error instead of a crash.
                Utils.showSnackBar(getActivity(), getView(), true,getString(R.string.alert_common_error));
            }
        }
    }
}
