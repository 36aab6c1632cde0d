/*
 * Shows a full-screen, untitled dialog fragment where the user picks an abuse reason from a radio
 * group and submits it against the id passed in the arguments. initializeComponent wires the
 * views, stores the checked button's label in reportOption and reads abuseId. onClick ignores
 * rapid repeat taps, then either closes the dialog or, when a reason is chosen and the device is
 * online, calls callReportAbuse. That method shows a blocking loader and sends the id and reason
 * asynchronously. On reply it shows the server message, logs out on an unauthorized status, or
 * shows a generic error.
 */
package com.braredex.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.fragment.BaseFragment;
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
 * Class that extends {@link BaseFragment} and implements report abuse mechanism
 */
public class ReportAbuseDialog extends BaseFragment {

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds; starting at 0 lets the first
     * tap through as long as device uptime exceeds Constants.MAX_CLICK_INTERVAL.
     */
    private long lastClickedTime = 0;
    /**
     * reportOption holds the visible text of the checked radio button and stays null until one is
     * checked, which is how onClick blocks submission; abuseId stays null when the arguments lack
     * the user id key.
     */
    private String reportOption, abuseId;
    private RadioGroup rgAbuseOptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with a no-action-bar theme draws the fragment as a dialog without any
        // title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar);
    }

    @Override
    protected int defineLayoutResource() {
        return R.layout.dialog_report_abuse;
    }

    @Override
    protected void initializeComponent(View view) {
        // When the fragment is not shown as a dialog, every step below is skipped, so
        // rgAbuseOptions, the click listeners and abuseId are never set.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.colorBgDialog);     //To style the background and size of the dialog

            //To animate whole container upward
            LinearLayout llViewToAnimate = view.findViewById(R.id.dialog_report_abuse_llViewToAnimate);
            Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);
            llViewToAnimate.startAnimation(slideInAnimation);
            // The container is made visible as the slide animation starts, so it enters from the
            // bottom instead of appearing in place first.
            llViewToAnimate.setVisibility(View.VISIBLE);

            rgAbuseOptions = view.findViewById(R.id.dialog_report_abuse_rgAbuseOptions);

            //Set onClickListener
            view.findViewById(R.id.dialog_report_abuse_rlParent).setOnClickListener(this);
            view.findViewById(R.id.dialog_report_abuse_btnSubmit).setOnClickListener(this);

            //RadioGroup on check listener
            rgAbuseOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The reason sent to the server is the button's display text, so changing
                    // those label strings changes the submitted value.
                    reportOption = ((RadioButton) view.findViewById(checkedId)).getText().toString();
                }
            });

            if (getArguments() != null) {
                // Only the "BUNDLE_USER_ID" key is read; without it abuseId stays null and is
                // passed as null to the request builder.
                if (getArguments().containsKey("BUNDLE_USER_ID")) {
                    abuseId = getArguments().getString("BUNDLE_USER_ID");
                }
            }
        }
    }

    /**
     * Method to handle click events.
     * <p>
     * {@inheritDoc}
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        //Set clicked timerStartTime to avoid double click
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL) {
            // A tap within Constants.MAX_CLICK_INTERVAL ms of the last accepted one is dropped;
            // with an interval of 1000, taps at 5000 and 5600 ms leave only the first, and the
            // dropped tap does not move lastClickedTime.
            return;
        }
        // The timestamp moves for every accepted tap, including taps on views that match neither
        // case below.
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            //Close dialog
            case R.id.dialog_report_abuse_rlParent:
                // A tap on the root layout closes the dialog without sending anything.
                getDialog().dismiss();
                break;

            case R.id.dialog_report_abuse_btnSubmit:
                // Submitting needs a checked reason; otherwise a snackbar asks the user to choose
                // one and the dialog stays open.
                if (!TextUtils.isEmpty(reportOption)) {

                    // When offline the request is not made and the dialog stays open.
                    if (NetworkUtils.isOnline(getActivity(), true, true)) {
                        callReportAbuse();                                                          //Report abuse;
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_abuse_option));
                }
                break;
        }
    }

    /**
     * Method to call web service to report abuse.
     */
    private void callReportAbuse() {

        //Show loader
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The loader is not shown on a finishing activity, but the request is still sent and the
        // later dismiss calls then act on a loader that never appeared.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Calling setContentView after show() lets the custom indicator layout replace the one
            // ProgressDialog builds when it is first shown.
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }
        //Request body
        RequestBody requestBody = WSRequest.getReportAbuseRequest(abuseId, reportOption);

        Call<ResponseBody> call = WSUtils.getClient().reportAbuse(WSUtils.getHeaders(), requestBody);                       //Initialize reportAbuse API Call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A detached fragment returns here before touching getActivity or getView, and in
                // that case the loader is not dismissed.
                if (!isAdded())     //Check for fragment is attached or not
                    return;

                JSONObject jsonResponse = WSUtils.getResponseJSON(response);                    //JSON Object response

                if (jsonResponse != null) {

                    // Only the "settings" object of the reply is parsed into SettingsModel, and
                    // its status alone picks the branch below.
                    SettingsModel settings = new Gson().fromJson(jsonResponse.optJSONObject("settings").toString(), SettingsModel.class);

                    // On success the server message is shown as a normal snackbar and the dialog
                    // closes.
                    if ((settings != null) && (settings.getStatus() == WSConstants.WS_STATUS_SUCCESS)) {
                        Utils.showSnackBar(getActivity(), getView(), false, settings.getMessage());

                        if (getDialog() != null)
                            getDialog().dismiss();

                    } else if ((settings != null) && (settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS)) {
                        //Token expired logout and open login
                        logoutAndOpenLogin();
                    } else {
                        // Any other status shows the server message as an error, or the generic
                        // error text when nothing could be parsed.
                        Utils.showSnackBar(getActivity(), getView(), true, ((settings != null) ? settings.getMessage() : getString(R.string.alert_common_error)));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Reached on every branch after the isAdded check, including the logout branch, so
                // the loader never outlives a handled reply.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded())     //Check for fragment is attached or not
                    return;

                // A transport failure only hides the loader and shows the generic error; the
                // dialog stays open so the user can submit again.
                progressDialog.dismiss();   //Hide loader
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
}
