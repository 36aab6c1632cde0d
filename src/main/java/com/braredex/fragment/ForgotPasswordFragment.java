/*
 * Lets the user ask the server to send a password-reset mail to an email address. A tap on the
 * send button first passes a double-tap guard, then a network check and email validation. Only
 * then does forgotPasswordMail build the request from the trimmed field and enqueue it. While the
 * call runs, a non-cancelable progress dialog covers the screen. The callback shows the server's
 * message in a snackbar, clears the field on success and closes the dialog.
 */
package com.braredex.fragment;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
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
 * Fragment for requesting a forgot password mail
 */

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime. Starting at 0 lets
     * the first click through.
     */
    private long lastClickedTime = 0;
    private EditText etEmail;
    private Button btnSend;

    /**
     * Initialize basic view of screen
     *
     * @param view         view for screen
     */


    @Override
    protected void initializeComponent(View view) {

        etEmail = view.findViewById(R.id.fragment_forgot_password_etEmail);
        btnSend = view.findViewById(R.id.fragment_forgot_password_btnSend);

        // The fragment itself is the listener, so taps on the send button arrive in onClick below.
        btnSend.setOnClickListener(this);
    }


    /**
     * Define layout resource for the screen
     *
     * @return layout resource id
     */
    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // A click is dropped when it comes less than Constants.MAX_CLICK_INTERVAL after the last
        // accepted one, so a quick double tap sends one request. For example, with an interval of
        // 1000 ms and taps at 5000 and 5400 ms, the second tap is ignored.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks update the timestamp, so ignored taps do not stretch the window.
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.fragment_forgot_password_btnSend:
                // Because && short-circuits, validation and its snackbars run only when the device
                // is online.
                if (NetworkUtils.isOnline(getActivity(), true, true) && isValidDataEntered()) {
                    forgotPasswordMail();
                }
                break;
        }

    }

    //----------------------------------------------------------------------------------------------
    // [Method for API Calling]
    //----------------------------------------------------------------------------------------------


    /**
     * Method for getting forgot password mail
     */
    private void forgotPasswordMail() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The dialog is shown only while the activity is not finishing. The request below is sent
        // either way.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Calling setContentView after show replaces the default dialog body with the custom
            // indicator layout.
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // The email is trimmed the same way as in isValidDataEntered, so the value sent is the one
        // that was validated.
        RequestBody requestBody = WSRequest.getForgotPasswordRequest(etEmail.getText().toString().trim());
        WSUtils.getClient().forgotPassword(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // If the fragment is detached when the reply arrives, getActivity and getString
                // cannot be used, so the callback returns at once.
                if (!isAdded()) {
                    return;
                }

                // A null result from getResponseJSON counts as an unreadable reply and shows the
                // generic error.
                JSONObject jsonObject = WSUtils.getResponseJSON(response);
                if (jsonObject != null) {
                    // The status and the message both come from the reply's "settings" object.
                    SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        Utils.showSnackBar(getActivity(), getView(), false, settingsModel.getMessage());
                        // The field is cleared only on success. After an error the typed email
                        // stays so it can be corrected.
                        etEmail.setText("");
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // The dialog closes after the snackbar, whichever branch above ran.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (!isAdded()) {
                    return;
                }

                // On a transport failure the dialog is closed and the generic error is shown.
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });

    }

    /**
     * Method to check valid data is entered or not
     *
     * @return For valid data return true other wise false
     */
    private boolean isValidDataEntered() {
        // Runs two checks in order: empty first, then format. Each check focuses the field and
        // shows its own message, and the first one that fails returns false.
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_email));
            return false;
        } else if (!Utils.isValidEmailId(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_valid_email));
            return false;
        }
        return true;
    }

}
