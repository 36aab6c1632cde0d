/*
 * Collects sign-up details either from the on-screen form or from a Facebook login, and sends them
 * to the registration web service. initializeComponent reads the account type from the arguments
 * and shows the Facebook option only for users. onClick throttles taps and routes them. The
 * Facebook path starts login, gets the result through onActivityResult and callbackManager,
 * fetches the profile with a Graph request, keeps it in fields and asks for an email when none
 * came back. callRegistration uses form or Facebook data depending on whether userFacebookId is
 * null. A successful Facebook sign-up saves the session and opens the home screen; any other
 * success shows the server message in a dialog that leads to the login screen.
 */
package com.braredex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.braredex.activity.LoginActivity;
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

/*
 * Register Screen
 */
public class RegisterFragment extends BaseFragment {

    private EditText etFullName, etEmail, etPassword;
    private ImageButton ibPasswordToggle;
    /**
     * Mirrors whether etPassword shows plain text; starts false to match the masked field.
     */
    private boolean isPasswordVisible = false;
    private CheckBox cbTermsConditions;

    /**
     * Elapsed-realtime timestamp of the last click that got through the throttle in onClick; 0
     * lets the first click pass.
     */
    private long lastClickedTime = 0;

    /**
     * Receives the Facebook login result that onActivityResult forwards; it stays null until
     * initializeComponent runs.
     */
    private CallbackManager callbackManager;
    /**
     * Comes from the BUNDLE_USER_TYPE argument and stays null without it; callRegistration sends
     * "user" only for USER, so null is sent as "attorney".
     */
    private Constants.USER_TYPE userType;
    /**
     * Filled by the Facebook flow, and a non-null userFacebookId marks a Facebook sign-up;
     * callRegistration also overwrites userEmailAddress with the form email on the form path.
     */
    private String userFirstName, userLastName, userEmailAddress, userFacebookId;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initializeComponent(View rootView) {
        // Created before the Facebook button can be tapped, so initUserFbSignUp always has a
        // manager to register its callback on.
        callbackManager = CallbackManager.Factory.create();

        etFullName = rootView.findViewById(R.id.fragment_register_etFullName);
        etEmail = rootView.findViewById(R.id.fragment_register_etEmail);
        etPassword = rootView.findViewById(R.id.fragment_register_etPassword);
        ibPasswordToggle = rootView.findViewById(R.id.fragment_register_ibPasswordToggle);
        cbTermsConditions = rootView.findViewById(R.id.fragment_register_cbTermsConditions);
        AppCompatButton btnSignUpFb = rootView.findViewById(R.id.fragment_register_btnSignUpFb);
        AppCompatTextView tvOr = rootView.findViewById(R.id.fragment_register_tvOr);
        // The sign-up, Facebook and password toggle views all report to this fragment's onClick,
        // which tells them apart by id.
        rootView.findViewById(R.id.fragment_register_btnSignUp).setOnClickListener(this);
        btnSignUpFb.setOnClickListener(this);
        ibPasswordToggle.setOnClickListener(this);

        setSpanText(cbTermsConditions);


        // Without this argument userType stays null, and the Facebook button and the "or" label
        // keep whatever visibility the layout gives them.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_USER_TYPE")) {
            userType = (Constants.USER_TYPE) getArguments().getSerializable("BUNDLE_USER_TYPE");

            // Check if user type = user then show facebook else not
            if (userType == Constants.USER_TYPE.USER) {
                btnSignUpFb.setVisibility(View.VISIBLE);
                tvOr.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the views' space in the layout, so the other views do not move
                // up for attorneys.
                btnSignUpFb.setVisibility(View.INVISIBLE);
                tvOr.setVisibility(View.INVISIBLE);
            }
        }

    }

    /*
     * Set terms and conditions spanned text
     */
    private void setSpanText(CheckBox cb) {
        // The fixed offsets require the label to have at least 15 characters: 0 to 13 is gray,
        // index 14 gets no span, and 15 to the end is bold, blue and tappable.
        String text = getString(R.string.lbl_terms_conditions);
        Spannable spanText = new SpannableString(text);

        // Leading text color
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightGray)), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // terms and conditions
        // The bold and clickable spans share the range from index 15 to the end, so the bold text
        // is the tappable text.
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //terms and conditions color
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Open terms and conditions
                Bundle bundle = new Bundle();
                TermsConditionsFragment fragment = new TermsConditionsFragment();
                // Passes the account type on, so the terms screen can choose between the user and
                // attorney terms pages.
                bundle.putSerializable("BUNDLE_USER_TYPE", userType);
                fragment.setArguments(bundle);
                // Shows the terms screen in the login activity's container with slide-from-bottom
                // animations.
                addFragment(R.id.activity_login_flContainer, getFragmentManager(), RegisterFragment.this, fragment, R.anim.slide_bottom_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_bottom_out, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is called first, so the other link paint settings are kept before the
                // underline is removed and the color is set to light blue.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.colorLightBlue));
            }
        }, 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the ClickableSpan receive taps inside the checkbox text, and the
        // transparent highlight hides the background that a tapped link would get.
        cb.setMovementMethod(LinkMovementMethod.getInstance());
        cb.setHighlightColor(Color.TRANSPARENT);
        cb.setText(spanText);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Drops any click that comes less than MAX_CLICK_INTERVAL ms after the last accepted one.
        // For example, if the last accepted click was at 10,000 ms, a click at 10,000 +
        // MAX_CLICK_INTERVAL - 1 is ignored. super.onClick runs before this check, so it is never
        // throttled.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks move the timestamp, so a burst of taps does not keep pushing the
        // window forward.
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.fragment_register_btnSignUpFb:
                // Both sign-up paths need the network check to pass before they do anything.
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    initUserFbSignUp();
                }
                break;

            case R.id.fragment_register_btnSignUp:

                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    // Check validation of input fields
                    if (isValidDataEntered()) {
                        // The form's own data is sent, not that of an earlier Facebook attempt.
                        userFacebookId = null;
                        callRegistration();
                    }
                }
                break;
            case R.id.fragment_register_ibPasswordToggle:
                // Visible goes back to the password mask, and hidden removes the transformation to
                // show plain text. Then the flag flips, the button's selected state follows it for
                // its drawable, and the cursor is moved back to the end of the text.
                if (isPasswordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(null);
                }
                isPasswordVisible = !isPasswordVisible;
                ibPasswordToggle.setSelected(isPasswordVisible);
                etPassword.setSelection(etPassword.getText().length());

                break;
        }

    }


    /*
     * SignUp user with fb
     */
    private void initUserFbSignUp() {

        // Starts Facebook login with email and profile read permissions. The result comes back
        // later through onActivityResult, and callbackManager then calls the callback registered
        // below.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("fb", "success");

                // Uses the new access token to ask for the current user's profile, limited to the
                // four fields set in parameters; the response goes to getLoginUserDetailFromFb.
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
                // Cancelling only logs, so the user stays on the form with no message.
                Log.d("fb", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("fb", "error" + error.getMessage());
                // Ends any current Facebook session before the generic error is shown.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }

        });
    }

    /*
     * get login user details
     */
    private void getLoginUserDetailFromFb(GraphResponse response) {
        // getJSONObject gives null when the Graph request failed.
        JSONObject userDetail = response.getJSONObject();
        // A failed request carries no profile object, and gets the generic error.
        if (userDetail == null) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            return;
        }
        setProfileToView(userDetail);
    }

    /*
     * Store Facebook profile data and continue registration
     */
    private void setProfileToView(JSONObject jsonObject) {
        try {
            // getString throws JSONException when first_name, last_name or id is missing, and the
            // catch below turns that into the generic error. optString gives an empty string for a
            // missing email instead of throwing.
            userFirstName = jsonObject.getString("first_name");
            userLastName = jsonObject.getString("last_name");
            // Email may be missing from the Facebook profile
            userEmailAddress = jsonObject.optString("email");
            userFacebookId = jsonObject.getString("id");

            // An id is required first. With an id but no email, the user is asked for an email
            // instead of failing.
            if (!TextUtils.isEmpty(userFacebookId)) {
                if (!TextUtils.isEmpty(userEmailAddress)) {
                    callRegistration();
                } else {
                    // enter email address
                    emptyFbEmailAlert();
                }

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
        // Without this forwarding, the Facebook login result never reaches callbackManager, so
        // onSuccess, onCancel and onError would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Show input dialog to enter email
     * If empty email then asked to enter email to continue
     */
    private void emptyFbEmailAlert() {

        // Asks for an email when Facebook gave none. The dialog closes after either button, so an
        // empty entry only shows a message, and the user has to start the Facebook sign-up again.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.alert_enter_email);

// Set up the input
        final EditText input = new EditText(getActivity());
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String emailInput = input.getEditableText().toString();
                if (emailInput.isEmpty()) {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_email));
                } else {
                    // The typed email replaces the empty Facebook one. userFacebookId is still
                    // set, so callRegistration takes the Facebook branch.
                    userEmailAddress = emailInput;
                    callRegistration();
                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes without registering, which leaves the Facebook profile fields set.
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /*
     * Call registration api
     */
    private void callRegistration() {
        // Register using webservice
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The progress dialog is shown only while the activity is alive, and it cannot be
        // cancelled. Its content view is set after show(), because the dialog installs its own
        // layout when it is first shown.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        String fullName;
        // userFacebookId is only set by the Facebook flow, so null selects form sign-up. The sign
        // up button clears it, so a form sign-up after a Facebook attempt sends the form.
        if (userFacebookId == null) {
            // user signup using normal
            fullName = etFullName.getText().toString().trim();
            // On the form path the email field overwrites userEmailAddress, so a leftover Facebook
            // email is never sent.
            userEmailAddress = etEmail.getText().toString().trim();
        } else {
            // user signup using fb
            fullName = userFirstName + " " + userLastName;
        }

        // The trimmed password field is sent on both paths, so a Facebook sign-up sends whatever
        // the field holds, possibly empty. The role is "user" only for USER; ATTORNEY and null
        // both become "attorney".
        RequestBody requestBody = WSRequest.getRegistrationRequest(userFacebookId, fullName, userEmailAddress, etPassword.getText().toString().trim(), (userType == Constants.USER_TYPE.USER) ? "user" : "attorney");

        // Runs the request in the background; Retrofit on Android delivers onResponse and
        // onFailure on the main thread.
        WSUtils.getClient().registration(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Returns before getString, getActivity or getView is used, since these need a
                // fragment that is still attached.
                if (!isAdded()) {
                    // Ignore response, fragment no longer attached
                    return;
                }
                // A null result from WSUtils.getResponseJSON falls through to the generic error
                // below.
                JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {

                    // The "settings" object holds the status and message; the status is compared
                    // with WS_STATUS_SUCCESS.
                    SettingsModel settingsModel = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {

                        // Only a Facebook sign-up whose response has a data object logs in at
                        // once. A form sign-up, or a Facebook one without data, gets the server
                        // message in a dialog that leads to login.
                        if (userFacebookId != null && responseJSON.optJSONObject("data") != null) {
                            RegisterModel data = new Gson().fromJson(responseJSON.optJSONObject("data").toString(), RegisterModel.class);
                            // Sign up with fb
                            // Save data and direct user to home screen
                            Preference.getInstance().setPriceToPay(String.valueOf(data.getPriceToPay()));
                            Preference.getInstance().setAccessToken(data.getToken());
                            // The whole session is stored before HomeActivity starts, and finish()
                            // takes the registration screen off the back stack.
                            Preference.getInstance().setLoggedIn(true);
                            Preference.getInstance().setUserId(data.getId());
                            Preference.getInstance().setUserFullName(data.getFullName());
                            Preference.getInstance().setAccountType(data.getAccType());
                            Preference.getInstance().setProfileComplete(data.getIsProfileComplete());
                            Preference.getInstance().setUserType(data.getUserType());

                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                        } else {
                            displayDialog(getString(R.string.app_name), settingsModel.getMessage());
                        }


                    } else {
                        // A failed status shows the server's message, or the generic error when
                        // the settings could not be parsed.
                        Utils.showSnackBar(getActivity(), getView(), true, (settingsModel != null) ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Dismissed after every outcome above, including the case where HomeActivity was
                // just started.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    // Ignore response, fragment no longer attached
                    return;
                }

                // Network or conversion failures close the progress dialog and show the generic
                // error.
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /*
     * Show alert dialog and on click of ok redirect user to login screen
     */
    private void displayDialog(String title, String message) {
        AlertDialog alertDialog;
        // Cannot be cancelled, so OK is the only way out. OK opens LoginActivity with the
        // walkthrough turned off and finishes this activity.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        loginIntent.putExtra("BUNDLE_SHOW_WALK_THROUGH", false);
                        startActivity(loginIntent);
                        getActivity().finish();
                    }
                });
        // If the activity is already finishing, the dialog is never shown.
        if (!getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    /*
     * Check input validation
     */
    private boolean isValidDataEntered() {
        // Checks run in order and stop at the first failure, which focuses its field, shows its
        // message and returns false; for example, a blank name with a bad email reports only the
        // name. Name and email are trimmed before checking, while the password is checked exactly
        // as typed.
        if (TextUtils.isEmpty(etFullName.getText().toString().trim())) {
            etFullName.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_full_name));
            return false;
        } else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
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
        } else if (!Utils.isValidPassword(etPassword.getText().toString())) {
            etPassword.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_valid_password));
            return false;
        } else if (!cbTermsConditions.isChecked()) {
            cbTermsConditions.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_accept_terms));
            return false;
        }
        return true;
    }
}
