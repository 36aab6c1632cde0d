/*
 * Lets the user change their password. onClick drops repeat taps and either toggles the new
 * password between masked and plain text or validates the fields and sends the request.
 * changePasswordApiCall shows a non-cancelable progress dialog, builds the request from both
 * fields and the stored user id, and enqueues it. The reply's status and message come from its
 * settings object. On success a snack bar shows the message and the back stack is popped;
 * otherwise an error snack bar is shown. Both callbacks stop early when the fragment is no longer
 * added, and then onDestroyView closes the dialog registered through dismissWithView.
 */
package com.braredex.fragment;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.braredex.R;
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
 * This class is the change password fragment
 */

public class ChangePasswordFragment extends BaseFragment {

    private EditText etOldPassword, etNewPassword;
    private ImageButton ibPasswordToggle;
    private Button btnDone;
    /**
     * Separate from the base class's private timestamp, so this class keeps its own throttle for
     * its own buttons.
     */
    private long lastClickedTime = 0;
    /**
     * Starts false to match the masked input, and is flipped on each accepted tap of the toggle.
     */
    private boolean isPasswordVisible = false;

    /**
     * Assumes the layout has the filter, edit, drawer and back toolbar buttons, because their
     * results are used without a null check.
     */
    @Override
    protected void initializeComponent(View rootView) {
        setTitle(R.string.title_change_password);
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);


        etOldPassword = rootView.findViewById(R.id.fragment_change_password_edtOldPassword);
        etNewPassword = rootView.findViewById(R.id.fragment_change_password_edtNewPassword);
        ibPasswordToggle = rootView.findViewById(R.id.fragment_change_password_ibPasswordToggle);
        btnDone = rootView.findViewById(R.id.fragment_change_password_btnDone);

        // Both listeners are this fragment, so these taps also pass through the base onClick
        // first.
        ibPasswordToggle.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base method hides the keyboard and handles toolbar ids. Its early return only leaves
        // that method, so this class checks its own interval again below.
        super.onClick(view);
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.fragment_change_password_btnDone:
                if (isValidDataEntered()) {
                    if (NetworkUtils.isOnline(getActivity(), true, true)) {
                        changePasswordApiCall();
                    }
                }
                break;
            // A null transformation method shows the text in plain form. The cursor is then put
            // back at the end of the text.
            case R.id.fragment_change_password_ibPasswordToggle:
                //to toggle between hide and visible mode
                if (isPasswordVisible)
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else
                    etNewPassword.setTransformationMethod(null);

                isPasswordVisible = !isPasswordVisible;
                // The selected state lets the button's drawable reflect whether the password is
                // visible.
                ibPasswordToggle.setSelected(isPasswordVisible);
                etNewPassword.setSelection(etNewPassword.getText().length());
                break;

        }
    }

    /**
     * Validates the data entered by user
     *
     * @return true when the entered passwords are valid
     */
    private boolean isValidDataEntered() {

        // Checks run in order: old password empty, then new password empty, then new password
        // format. The first failure focuses its field, shows an error snack bar and returns false.
        // Only the new password goes through Utils.isValidPassword.
        if (TextUtils.isEmpty(etOldPassword.getText().toString())) {
            etOldPassword.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_old_password));
            return false;

        } else if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
            etNewPassword.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_password));
            return false;

        } else if (!Utils.isValidPassword(etNewPassword.getText().toString())) {
            etNewPassword.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_valid_password));
            return false;

        } else {
            return true;
        }
    }

    /**
     * this method hits the change password api
     */

    private void changePasswordApiCall() {
        // Registered before it is shown, so onDestroyView can close it even when a reply returns
        // early on a detached fragment.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The dialog is shown only while the activity is not finishing. setContentView after show
        // replaces its default content with the custom indicator layout.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // The request carries the old and new password text together with the stored user id.
        RequestBody requestBody = WSRequest.getChangePasswordRequest(etOldPassword.getText().toString(), etNewPassword.getText().toString(), Preference.getInstance().getUserId());
        WSUtils.getClient().changePassword(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When detached the method returns before the snack bars and the dismiss, and the
                // kept dialog is closed by onDestroyView.
                if (!isAdded())
                    return;
                JSONObject responseJson = WSUtils.getResponseJSON(response);
                if (responseJson != null) {
                    // The status and message are read from the settings object of the response
                    // JSON.
                    SettingsModel settingsModel = new Gson().fromJson(responseJson.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        Utils.showSnackBar(getActivity(), getView(), false, settingsModel.getMessage());

                        //go back to the previous screen
                        getFragmentManager().popBackStack();

                    } else {
                        // Falls back to the generic error text when no model was parsed.
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Reached after either snack bar, so the dialog closes on success and on error
                // alike.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())
                    return;
                //failure to connect to the server
                progressDialog.dismiss();
                // A transport failure is reported with the generic error message.
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    @Override
    protected int defineLayoutResource() {
        // The layout that BaseFragment.onCreateView inflates for this screen.
        return R.layout.fragment_change_password;
    }
}
