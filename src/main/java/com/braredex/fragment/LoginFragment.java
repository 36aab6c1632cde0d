/*
 * Drives the login screen: email and password sign-in, Facebook sign-in, and the way to the
 * forgot-password and sign-up screens. Clicks pass a debounce in onClick, then go either to
 * callLogin after field validation, or to initUserFbSignIn. The Graph reply flows through
 * getLoginUserDetailFromFb and setProfileToView into callSignInWithFb. If the profile has no
 * email, emptyFbEmailAlert asks for one first. The Facebook profile values are held in instance
 * fields between those steps. Both server paths save the returned account into Preference, call
 * ChatHelper's QBlogin, open HomeActivity and finish this activity.
 */
package com.braredex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.model.LoginModel;
import com.braredex.model.RegisterModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.util.Arrays;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment {
    /**
     * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds. It starts at
     * 0, so the first click is accepted unless the device booted less than MAX_CLICK_INTERVAL ago.
     */
    private long lastClickedTime = 0;

    private EditText etEmail;
    private EditText etPassword;

    private Constants.USER_TYPE userType;
    /**
     * Profile values from the Graph reply, set in setProfileToView and read by callSignInWithFb.
     * The email may instead come from the dialog in emptyFbEmailAlert.
     */
    private String userEmailAddress;
    private String userFacebookId;
    private String userFirstName;
    private String userLastName;

    /**
     * Receives the Facebook login result handed over in onActivityResult and passes it to the
     * callback registered in initUserFbSignIn.
     */
    private CallbackManager callbackManager;


    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initializeComponent(View view) {

        callbackManager = CallbackManager.Factory.create();

        etEmail = view.findViewById(R.id.fragment_login_etEmail);
        etPassword = view.findViewById(R.id.fragment_login_etPassword);

        TextView tvSignUp = view.findViewById(R.id.fragment_login_tvSignUp);

        view.findViewById(R.id.fragment_login_btnSignIn).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btnSignInFb).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_tvForgotPassword).setOnClickListener(this);
        tvSignUp.setOnClickListener(this);

        // Styles the sign-up label by splitting it at its first question mark.
        setSpanText(tvSignUp);


    }

    /**
     * Everything up to and including the first '?' is coloured light gray; the rest is bold and
     * light blue. For example, with the text "Ab? Cd", indexOf("?") is 2, so characters 0 to 3 are
     * gray and characters 3 to 6 are bold blue.
     */
    private void setSpanText(TextView view) {
        String string = getString(R.string.lbl_account_sign_up);
        Spannable spannable = new SpannableString(string);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightGray)), 0, string.indexOf("?") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), string.indexOf("?") + 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightBlue)), string.indexOf("?") + 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, for every click, before the debounce below can drop it.
        super.onClick(view);

        // Clicks that arrive within MAX_CLICK_INTERVAL ms of the last accepted click are ignored.
        // The timestamp moves forward only on accepted clicks, so rapid tapping cannot keep
        // extending the window.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.fragment_login_btnSignInFb:
                if (NetworkUtils.isOnline(getActivity(), true, true))
                    initUserFbSignIn();
                break;

            case R.id.fragment_login_tvForgotPassword:
                addFragment(R.id.activity_login_flContainer, this, new ForgotPasswordFragment(), false);
                break;

            case R.id.fragment_login_btnSignIn:
                // The && short-circuits, so validation and its messages run only once the device
                // is online.
                if (NetworkUtils.isOnline(getActivity(), true, true) && isValidDataEntered())
                    callLogin();

                break;

            case R.id.fragment_login_tvSignUp:
                // If a SelectUserFragment is already found under its class-name tag, going back
                // returns to it instead of stacking another copy. Otherwise a new one is added
                // with the back-button flag set.
                if (getFragmentManager().findFragmentByTag(SelectUserFragment.class.getSimpleName()) != null) {
                    getActivity().onBackPressed();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_SHOW_BACK_BUTTON", true);
                    SelectUserFragment fragment = new SelectUserFragment();
                    fragment.setArguments(bundle);
                    addFragment(R.id.activity_login_flContainer, this, fragment, false);
                }

                break;
        }
    }

    private void initUserFbSignIn() {
        // Starts the login flow with the email and public_profile permissions. The result comes
        // back later through onActivityResult, so registering the callback right after this call
        // still catches it.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("fb", "success");

                // A Graph 'me' request fetches only id, email, first_name and last_name,
                // asynchronously, and hands the response to getLoginUserDetailFromFb.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        getLoginUserDetailFromFb(response);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                // A cancelled login only logs; the user stays on this screen and sees no message.
                Log.d("fb", "cancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("fb", "error" + error.getMessage());

                // Any current token is logged out so that none is left from the failed attempt,
                // and then the generic error is shown.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

            }
        });

    }

    private void getLoginUserDetailFromFb(GraphResponse response) {
        JSONObject userDetail = response.getJSONObject();
        // A failed request carries no profile object, and gets the generic error.
        if (userDetail == null) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            return;
        }
        setProfileToView(userDetail);
    }

    private void setProfileToView(JSONObject jsonObject) {
        try {
            // getString throws JSONException when first_name, last_name or id is missing. That
            // lands in the catch below and shows the generic error. optString returns an empty
            // string for a missing email.
            userFirstName = jsonObject.getString("first_name");
            userLastName = jsonObject.getString("last_name");
            // Email may be absent when the account has none; the user is asked for it below
            userEmailAddress = jsonObject.optString("email");
            userFacebookId = jsonObject.getString("id");

            // A non-empty id is required. With an id, an empty email opens the dialog to ask for
            // one; otherwise registration goes ahead directly.
            if (!TextUtils.isEmpty(userFacebookId)) {
                if (!TextUtils.isEmpty(userEmailAddress))
                    callSignInWithFb();
                else
                    emptyFbEmailAlert();
            } else {
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every activity result to callbackManager is what delivers the Facebook login
        // outcome to the callback in initUserFbSignIn.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Asks for an email in a dialog with a plain text field. OK rejects only an empty entry, with
     * a snackbar, and does no format check. Any other text becomes userEmailAddress and starts
     * callSignInWithFb. The dialog closes on either button, so after an empty entry the Facebook
     * sign-in has to be started again.
     */
    private void emptyFbEmailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.alert_enter_email);

        final EditText input = new EditText(getActivity());
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String email = input.getEditableText().toString();
                if (email.isEmpty()) {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_email));
                } else {
                    userEmailAddress = email;
                    callSignInWithFb();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Registers the Facebook user with the server. The request carries the Facebook id, the full
     * name, the email, the trimmed text of the password field and the role "user".
     */
    private void callSignInWithFb() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);

        if (!getActivity().isFinishing()) {
            // The dialog is non-cancelable, so it stays until a callback dismisses it. It is shown
            // only while the activity is not finishing, and its content is replaced by the
            // indicator layout once shown.
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // The two names are joined with one space, so "Ann" and "Lee" give "Ann Lee".
        String fullName = userFirstName + " " + userLastName;

        RequestBody body = WSRequest.getRegistrationRequest(userFacebookId, fullName, userEmailAddress, etPassword.getText().toString().trim(), "user");
        WSUtils.getClient().registration(WSUtils.getHeaders(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Replies that arrive after the fragment is detached are dropped, since
                // getActivity and getString would have no host.
                if (!isAdded())
                    return;

                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    Gson gson = new Gson();

                    // The reply carries a settings object with the status and message, and a data
                    // object with the account. Data is read only on a success status.
                    SettingsModel settings = gson.fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        RegisterModel model = gson.fromJson(jObj.optJSONObject("data").toString(), RegisterModel.class);

                        // Every account field is saved before HomeActivity starts, so the session
                        // is stored by the time the next screen opens. The QB email preference
                        // takes the account email from the reply.
                        Preference.getInstance().setPriceToPay(String.valueOf(model.getPriceToPay()));
                        Preference.getInstance().setAccessToken(model.getToken());
                        Preference.getInstance().setLoggedIn(true);
                        Preference.getInstance().setUserId(model.getId());
                        Preference.getInstance().setUserFullName(model.getFullName());
                        Preference.getInstance().setAccountType(model.getAccType());
                        Preference.getInstance().setProfileComplete(model.getIsProfileComplete());
                        Preference.getInstance().setUserType(model.getUserType());
                        Preference.getInstance().setQbUserId(model.getQbId());
                        Preference.getInstance().setQbUserPassword(model.getQbPassword());
                        Preference.getInstance().setQbuserEmail(model.getEmail());

                        // QBlogin gets the activity before finish is called on it.
                        ChatHelper.getInstance().QBlogin(getActivity());

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        // A non-success status shows the server's own message. Without settings,
                        // the generic error is shown.
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // The dialog is dismissed after both the success and error branches; on success
                // the activity is already finishing.
                progressDialog.dismiss();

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
     * Signs in with the trimmed email and password from the fields. When called from onClick,
     * isValidDataEntered has already passed.
     */
    private void callLogin() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);

        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        RequestBody body = WSRequest.getLoginRequest(etEmail.getText().toString().trim(), etPassword.getText().toString().trim());

        WSUtils.getClient().login(WSUtils.getHeaders(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!isAdded())
                    return;


                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    Gson gson = new Gson();

                    SettingsModel settings = gson.fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        LoginModel model = gson.fromJson(jObj.optJSONObject("data").toString(), LoginModel.class);


                        // Besides the fields the Facebook path saves, this path also stores the
                        // profile URL. It writes the account email as both the PayPal email and
                        // the QB email.
                        Preference.getInstance().setAccessToken(model.getToken());
                        Preference.getInstance().setLoggedIn(true);
                        Preference.getInstance().setUserId(model.getId());
                        Preference.getInstance().setUserFullName(model.getFullName());
                        Preference.getInstance().setAccountType(model.getAccType());
                        Preference.getInstance().setPriceToPay(String.valueOf(model.getPriceToPay()));
                        Preference.getInstance().setProfileComplete(model.isProfileComplete());
                        Preference.getInstance().setUserType(model.getUserType());
                        Preference.getInstance().setUserProfileUrl(model.getProfileUrl());
                        Preference.getInstance().setPayPalEmailAddress(model.getEmail());
                        Preference.getInstance().setQbUserId(model.getQbId());
                        Preference.getInstance().setQbUserPassword(model.getQbPassword());
                        Preference.getInstance().setQbuserEmail(model.getEmail());

                        ChatHelper.getInstance().QBlogin(getActivity());

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                progressDialog.dismiss();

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
     * Checks in order and stops at the first failure: empty email, email format via
     * Utils.isValidEmailId, then empty password. Each failure focuses its field and shows its
     * message. The email is trimmed for both checks. The password is checked untrimmed, so a
     * password made only of spaces passes here and is sent trimmed by callLogin.
     */
    private boolean isValidDataEntered() {
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_email));
            return false;
        } else if (!Utils.isValidEmailId(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_valid_email));
            return false;
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_password));
            return false;
        }

        return true;
    }
}
