/*
 * Screen where the user rates and reviews one attorney, whose id and name come from the fragment
 * arguments. After the double-tap guard and a network check, addRatingReview sends the id, the
 * rating bar's value as text and the review text. On success it reports RESULT_OK to its target
 * fragment through onActivityResult and pops itself off the back stack. An unauthorized status
 * logs the user out, and any other outcome shows a snackbar.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.customview.SimpleRatingBar;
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
 * Fragment for give rating to particular attorney
 */

public class GiveRatingFragment extends BaseFragment{

    private EditText etReview;
    private SimpleRatingBar rbRating;
    private AppCompatButton btnSubmit;
    private TextView tvName;

    /**
     * Both values are read from the arguments in initializeComponent and stay null when no
     * arguments are given.
     */
    private String attoneyName,attorneyId;
    private long lastClickedTime=0;

    //======================
    // BASE METHODS
    //======================
    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_give_rating;
    }


    @Override
    protected void initializeComponent(View view) {

        // The opening fragment must put "BUNDLE_ATTORNEY_ID" and "BUNDLE_ATTORNEY_NAME" into the
        // arguments. Otherwise the name label is set to null and a null id is sent.
        if(getArguments() != null) {
            attorneyId = getArguments().getString("BUNDLE_ATTORNEY_ID");
            attoneyName = getArguments().getString("BUNDLE_ATTORNEY_NAME");
        }

        setTitle(R.string.title_rating);

        // Of the shared toolbar buttons only back stays visible. INVISIBLE keeps the space of the
        // hidden buttons in the layout.
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);

        rbRating = view.findViewById(R.id.fragment_rating_list_rbRating);
        etReview = view.findViewById(R.id.fragment_give_rating_etReview);
        btnSubmit = view.findViewById(R.id.fragment_give_rating_btnSubmit);
        tvName = view.findViewById(R.id.fragment_give_rating_tvName);

        tvName.setText(attoneyName);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks within Constants.MAX_CLICK_INTERVAL of the last accepted one are ignored, so one
        // tap sends one review.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.fragment_give_rating_btnSubmit:
                // Only connectivity is checked here. The rating and the review go to the server
                // without any local checks.
                if (NetworkUtils.isOnline(getActivity(), true, true)){
                    addRatingReview();
                }
                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    //                              Method for API Calling
    //----------------------------------------------------------------------------------------------
    /**
     This method will submit the rating and review for the attorney
     */
    private void addRatingReview() {

        // The rating is turned into text with String.valueOf. The review text is sent as typed,
        // without trimming.
        RequestBody requestBody = WSRequest.getAddRatingReviewRequest(attorneyId, String.valueOf(rbRating.getRating()),etReview.getText().toString());

        // No progress dialog is shown, so the screen stays usable while the request runs.
        WSUtils.getClient().addAttorneyRattingReview(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!isAdded()) {
                    return;
                }

                JSONObject jsonObject = WSUtils.getResponseJSON(response);
                if (jsonObject != null) {

                    SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // The target fragment and request code are those the opener set with
                        // setTargetFragment. Because data is null, the caller gets only the result
                        // code.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        // The screen closes only after the caller has been notified, so the caller
                        // can react before it becomes visible again.
                        getFragmentManager().popBackStack();
                    } else if(settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status ends the session instead of showing the server
                        // message.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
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

                // A transport failure shows only the generic error. The form keeps its values, so
                // the user can submit again.
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
}
