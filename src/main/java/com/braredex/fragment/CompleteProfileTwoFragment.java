/*
 * Collects the second page of profile details (gender, interest, birth date, countries lived in
 * and citizen of, and the children and smoking answers), checks them and sends the whole profile
 * to the server. The request model comes from the fragment arguments or starts empty, and this
 * page copies its own answers into it just before the multipart call. The form stays hidden until
 * the country list arrives, because both country spinners read from that list. When the profile
 * call succeeds, the page marks the profile complete, resets navigation to the home screen and
 * queues background uploads for the other images and the video.
 */
package com.braredex.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.SpinnerAdapter;
import com.braredex.model.CompleteProfileRequestModel;
import com.braredex.model.CompleteProfileResponseModel;
import com.braredex.model.CountryModel;
import com.braredex.model.SettingsModel;
import com.braredex.service.ImageUploadService;
import com.braredex.service.VideoUploadService;
import com.braredex.util.Constants;
import com.braredex.util.DateUtils;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfileTwoFragment extends BaseFragment {

    private ScrollView svProfileViews;
    private Spinner spGender, spInterest, spCountry, spCitizen;
    private RadioGroup rgChildren, rgSmoke;
    private TextView tvDOB;

    /**
     * Set only by the date picker listener. It stays false until an accepted date is picked and
     * returns to false when a later pick is under 18, even though the label still shows the older
     * date.
     */
    private Boolean isValidBirthDate = false;
    /**
     * Shared with the previous profile step through the arguments bundle, so it already holds
     * values such as user name, about text and media paths that this page sends but never edits.
     */
    private CompleteProfileRequestModel completeProfileRequestModel;
    /**
     * Backs both country spinners through one adapter. Index 0 is a placeholder with an empty id,
     * so a spinner position maps directly to a list index.
     */
    private ArrayList<CountryModel> countryModels;
    private CountryStateAdapter countryStateAdapter;
    /**
     * Elapsed-realtime of the last click that was let through, used to drop rapid repeat clicks.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_complete_profile_two;
    }

    @Override
    protected void initializeComponent(View inflatedView) {
        svProfileViews = inflatedView.findViewById(R.id.fragment_complete_profile_two_svProfileViews);
        spGender = inflatedView.findViewById(R.id.fragment_complete_profile_two_spGender);
        spInterest = inflatedView.findViewById(R.id.fragment_complete_profile_two_spInterest);
        spCountry = inflatedView.findViewById(R.id.fragment_complete_profile_two_spCountry);
        spCitizen = inflatedView.findViewById(R.id.fragment_complete_profile_two_spCitizen);
        rgChildren = inflatedView.findViewById(R.id.fragment_complete_profile_two_rgChildren);
        rgSmoke = inflatedView.findViewById(R.id.fragment_complete_profile_two_rgSmoke);
        tvDOB = inflatedView.findViewById(R.id.fragment_complete_profile_two_tvDOB);

        View btnDone = inflatedView.findViewById(R.id.fragment_complete_profile_two_btnDone);
        btnDone.setOnClickListener(this);
        tvDOB.setOnClickListener(this);

        /*Spinner*/
        List<String> genderList = Arrays.asList(getResources().getStringArray(R.array.array_gender));
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), genderList);
        // Gender and interest share one adapter, so both list the same entries, including the
        // "Select Gender" prompt that validation checks for.
        spGender.setAdapter(spinnerAdapter);
        spInterest.setAdapter(spinnerAdapter);
        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        // One adapter drives both country spinners, so one notifyDataSetChanged after the list is
        // filled refreshes both.
        spCountry.setAdapter(countryStateAdapter);
        spCitizen.setAdapter(countryStateAdapter);
        /*Empty View*/
        setProgressBarVisible(true);
        setEmptyView(false);
        // The form stays hidden until manageViewsAfterAPICall decides whether the country list
        // loaded.
        svProfileViews.setVisibility(View.GONE);

        if (getArguments() != null && getArguments().containsKey("BUNDLE_COMPLETE_PROFILE_MODEL")) {
            completeProfileRequestModel = getArguments().getParcelable("BUNDLE_COMPLETE_PROFILE_MODEL");
        } else {
            completeProfileRequestModel = new CompleteProfileRequestModel();
        }

        /*Call API to get country List*/
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
        } else {
            // When offline there is no country data to show, so the empty view appears instead of
            // the form.
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void reloadData() {
        // The same country load as on first start, used when the empty view asks for a retry.
        super.reloadData();
        /*Call API to get country List*/
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs before the debounce check, so it sees every click. Only this
        // fragment's own actions are throttled.
        super.onClick(view);

        // A click that comes less than MAX_CLICK_INTERVAL after the last accepted click is
        // ignored. The timestamp is not updated in that case, so the window is always measured
        // from an accepted click.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.fragment_complete_profile_two_btnDone: /*Call API for create Profile(Complete Profile)*/
                if (isValidDataEntered()) {
                    // The model is filled only after validation passes, so a rejected attempt
                    // leaves it unchanged.
                    setProfileRequestDataToModel();
                    callAddProfile();
                }
                break;

            case R.id.fragment_complete_profile_two_tvDOB: /*Pick Date Of Birth up to today; dates less than 18 years before today are rejected by the listener*/
                Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
                Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
                // The picker opens on today's date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener,
                        currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                datePickerDialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis());
                minDate.set(Calendar.YEAR, -18);
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.show();
                break;
        }
    }

    /*DatePickerListener*/
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Month from the picker is zero-based, and GregorianCalendar expects the same base, so
            // it is passed unchanged. The new calendar is at midnight of the chosen day.
            GregorianCalendar selectedDate = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
            Calendar minAdminAge = new GregorianCalendar();
            // Now minus 18 years, keeping the current time of day. A birth date on that same day
            // 18 years back is at midnight, which is earlier, so before() is false and the date is
            // accepted. One day later is rejected.
            minAdminAge.add(Calendar.YEAR, -18);
            if (minAdminAge.before(selectedDate)) {
                isValidBirthDate = false;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_under_18));
            } else {
                String year = String.valueOf(selectedYear);
                // Add one because the picker month is zero-based. For example, a March pick
                // arrives as 2 and becomes "3", giving a string like "5/3/1990" for the dd/MM/yyyy
                // pattern.
                String month = String.valueOf(selectedMonth + 1);
                String day = String.valueOf(selectedDay);
                // The label holds the display form, and setProfileRequestDataToModel parses this
                // exact "dd MMM, yyyy" pattern back out, so the two patterns must stay in step.
                tvDOB.setText(DateUtils.convertDate("dd/MM/yyyy", "dd MMM, yyyy", (day + "/" + month + "/" + year)));
                isValidBirthDate = true;
            }
        }
    };

    /**
     * Checks fields in a fixed order and shows only the first problem found. The under-18 flag is
     * checked last, so an empty label reports a missing birthday rather than an age problem.
     */
    private boolean isValidDataEntered() {
        if (spGender.getSelectedItem().equals("Select Gender")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_your_gender));
            return false;
        } else if (spInterest.getSelectedItem().equals("Select Gender")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_your_interest));
            return false;
        } else if (TextUtils.isEmpty(tvDOB.getText().toString().trim())) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_add_your_birthday));
            return false;
        } else if (countryModels.get(spCountry.getSelectedItemPosition()).getId().equals("")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_live_in_country));
            return false;
        } else if (countryModels.get(spCitizen.getSelectedItemPosition()).getId().equals("")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_citizen_of_country));
            return false;
        } else if (!isValidBirthDate) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_under_18));
            return false;
        } else {
            return true;
        }
    }

    private void setProfileRequestDataToModel() {
        // The spinner text is lower-cased before sending, for example "Male" becomes "male".
        completeProfileRequestModel.setGender(spGender.getSelectedItem().toString().toLowerCase());
        completeProfileRequestModel.setInterestedIn(spInterest.getSelectedItem().toString().toLowerCase());
        // Turns the displayed date back into a timestamp string with the
        // yyyy-MM-dd'T'HH:mm:ss.SSSZ pattern for the API.
        completeProfileRequestModel.setBirthday(DateUtils.convertDate("dd MMM, yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", tvDOB.getText().toString()));
        completeProfileRequestModel.setCountryLiveIn(countryModels.get(spCountry.getSelectedItemPosition()).getId());
        completeProfileRequestModel.setCountryCitizenOf(countryModels.get(spCitizen.getSelectedItemPosition()).getId());

        // Each radio group becomes true only when its Yes button is checked, so an unanswered
        // group sends false.
        completeProfileRequestModel.setWantChildren(rgChildren.getCheckedRadioButtonId() == R.id.fragment_complete_profile_two_rbChildrenYes);
        completeProfileRequestModel.setSmoke(rgSmoke.getCheckedRadioButtonId() == R.id.fragment_complete_profile_two_rbSmokeYes);
    }

    private void callGetCountryList() {
        // Fetches the country list asynchronously. The results are added to countryModels, which
        // both country spinners read from.
        WSUtils.getClient().getCountryList(WSUtils.getHeaders(), "user")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        /*Fragment check*/
                        if (!isAdded()) {
                            return;
                        }

                        JSONObject responseObject = WSUtils.getResponseJSON(response);
                        if (responseObject != null) {
                            SettingsModel settingsModel = new Gson().fromJson(responseObject.optJSONObject("settings").toString(), SettingsModel.class);
                            // Data is used only when the settings status equals the success
                            // constant. Otherwise the server message is shown, or a generic error
                            // if there was no settings object.
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                ArrayList<CountryModel> modelArrayList = new Gson().fromJson(responseObject.optJSONArray("data").toString(),
                                        new TypeToken<ArrayList<CountryModel>>() {
                                        }.getType());
                                CountryModel countryModel = new CountryModel();
                                countryModel.setCountryName(getString(R.string.lbl_select_country));
                                countryModel.setId("");
                                // The "select country" placeholder with an empty id goes first,
                                // which is what the empty-id checks in validation rely on.
                                modelArrayList.add(0, countryModel);
                                countryModels.addAll(modelArrayList);
                                countryStateAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                            }
                        } else {
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                        // Runs after success or error, so the progress bar is always cleared. The
                        // form appears only if the list now has entries.
                        manageViewsAfterAPICall();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        /*Fragment check*/
                        if (!isAdded()) {
                            return;
                        }
                        manageViewsAfterAPICall();
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });
    }

    /**
     * Any non-empty list counts as loaded. After a successful call this is at least the
     * placeholder entry.
     */
    private void manageViewsAfterAPICall() {
        if (countryModels != null && countryModels.size() > 0) {
            setProgressBarVisible(false);
            setEmptyView(false);
            svProfileViews.setVisibility(View.VISIBLE);
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
            svProfileViews.setVisibility(View.GONE);
        }
    }

    private void callAddProfile() {
        //show Progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        // The progress dialog shows only while the host activity is not finishing, since showing a
        // dialog on a finishing activity is not allowed.
        dismissWithView(progressDialog);
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }
        MultipartBody.Part profileImagePart = null;
        // The profile picture is attached only when a local path is set. Otherwise the image part
        // stays null and is passed that way.
        if (!TextUtils.isEmpty(completeProfileRequestModel.getProfilePicPath())) {
            profileImagePart = WSRequest.getImageMultiPart("profile_url", new File(completeProfileRequestModel.getProfilePicPath()));
        }

        // Sends text fields as request bodies and each boolean as "1" or "0". Nulls fill the
        // positions this page does not send.
        WSUtils.getClient().addEditProfile(WSUtils.getHeadersWithoutContentType(), Preference.getInstance().getUserId(), null, WSRequest.getRequestBodyFromString(completeProfileRequestModel.getUserName()),
                WSRequest.getRequestBodyFromString(completeProfileRequestModel.getAbout()), WSRequest.getRequestBodyFromString(completeProfileRequestModel.getBirthday()),
                WSRequest.getRequestBodyFromString(completeProfileRequestModel.getCountryLiveIn()), WSRequest.getRequestBodyFromString(completeProfileRequestModel.getCountryCitizenOf()), null,
                WSRequest.getRequestBodyFromString(completeProfileRequestModel.getGender()), WSRequest.getRequestBodyFromString(completeProfileRequestModel.getInterestedIn()),
                WSRequest.getRequestBodyFromString(completeProfileRequestModel.isHaveChildren() ? "1" : "0"), WSRequest.getRequestBodyFromString(completeProfileRequestModel.isWantChildren() ? "1" : "0"),
                WSRequest.getRequestBodyFromString(completeProfileRequestModel.isSmoke() ? "1" : "0"), WSRequest.getRequestBodyFromString(completeProfileRequestModel.isDrink() ? "1" : "0"), null, null,
                WSRequest.getRequestBodyFromString("1"), null, null, null, null, null, profileImagePart)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        /*Fragment check*/
                        if (!isAdded()) {
                            return;
                        }

                        JSONObject responseObject = WSUtils.getResponseJSON(response);
                        if (responseObject != null) {
                            // Same settings and status check as the country call. The data object
                            // is read only on success.
                            SettingsModel settingsModel = new Gson().fromJson(responseObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                CompleteProfileResponseModel completeProfileResponseModel = new Gson().fromJson(responseObject.optJSONObject("data").toString(), CompleteProfileResponseModel.class);
                                /*Save the Complete profile status, and profile photo url*/
                                Preference.getInstance().setProfileComplete(true);
                                Preference.getInstance().setUserProfileUrl(completeProfileResponseModel.getProfileUrl());
                                ((HomeActivity) getActivity()).updateDrawer();
                                /*Clear the back stack inclusively and show home*/
                                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                replaceFragment(R.id.activity_home_flContainer, getFragmentManager(), new HomeFragment(), false);
                                /*Start services to upload the other profile images and the video*/
                                startImageUploadingService();
                                startVideoUploadingService();
                            } else {
                                Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                            }
                        } else {
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                        // Reached after every branch of a response on an attached fragment, so the
                        // dialog closes on both success and error.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        /*Fragment check*/
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });
    }

    /**
     * Passes the model's map of other profile images to ImageUploadService through an Intent extra
     * and queues the work under that service's JOB_ID.
     */
    private void startImageUploadingService() {
        Intent inputData = new Intent();
        inputData.putExtra("BUNDLE_PROFILE_IMAGE_MAP", completeProfileRequestModel.getOtherImageMap());
        ImageUploadService.enqueueWork(getActivity(), ImageUploadService.class, ImageUploadService.JOB_ID, inputData);
    }

    /**
     * Passes the stored video path to VideoUploadService through an Intent extra and queues it the
     * same way as the image upload.
     */
    private void startVideoUploadingService() {
        Intent inputData = new Intent();
        inputData.putExtra("BUNDLE_PROFILE_VIDEO_PATH", completeProfileRequestModel.getVideoPath());
        VideoUploadService.enqueueWork(getActivity(), VideoUploadService.class, VideoUploadService.JOB_ID, inputData);
    }
}
