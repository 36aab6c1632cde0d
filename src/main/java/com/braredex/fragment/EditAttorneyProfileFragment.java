/*
 * Edits an attorney's profile: the form is filled from a UserDetailModel passed in the fragment
 * arguments, or from an empty one, and the license country, state and years-of-experience spinners
 * are filled from web-service lists. Control runs from initializeComponent to loadData, which
 * requests the countries; once they return, manageViewsAfterAPICall fills the form and selects the
 * saved country. That selection fires the spinner listener, which fetches that country's states,
 * and the first state list selects the saved state. Pressing Done validates the form, posts it as
 * a multipart request with any newly picked images, saves a few returned fields to Preference,
 * reports RESULT_OK to the target fragment and goes back.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.ExperianceAdapter;
import com.braredex.adapter.StateAdapter;
import com.braredex.dialog.ImagePickerDialog;
import com.braredex.model.CountryModel;
import com.braredex.model.SettingsModel;
import com.braredex.model.StateModel;
import com.braredex.model.UserDetailModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses BaseFragment hooks such as setProgressBarVisible, setEmptyView, setTitle and
 * logoutAndOpenLogin for shared screen states, and receives clicks through its onClick override.
 */
public class EditAttorneyProfileFragment extends BaseFragment {


    private ScrollView svData;
    private Spinner spCountryLicense, spState,spExperience;
    private ImageView ivLicenseThumb, ivProfile;
    private EditText edtFullName, edtFirmName, edtLicenseNumber, edtPaypalEmail, edtServiceDetail;
    private AppCompatImageButton ibProfilePic;
    /**
     * Uptime of the last accepted click; starting at 0 lets the first click through once the
     * device has been up longer than Constants.MAX_CLICK_INTERVAL.
     */
    private long lastClickedTime = 0;

    /**
     * The two picture paths are local files set only by the picker callbacks; while one is still
     * null, callEditProfile sends no file for that image. countryIdForState holds the id of the
     * selected country and is what getStateList is asked for.
     */
    private String profilePicPath, licensePicPath, countryIdForState;
    private ArrayList<CountryModel> countryModels;
    private CountryStateAdapter countryStateAdapter;
    private ExperianceAdapter experianceAdapter;
    private ArrayList<StateModel> stateModels;
    private StateAdapter stateAdapter;
    /**
     * Profile shown in the form; it comes from the arguments when the key is present and is
     * otherwise an empty model.
     */
    private UserDetailModel attorneyDetailToSet;
    /**
     * Holds "1" to "50" after initializeComponent, so index i stands for i + 1 years.
     */
    private List<String> experiance = new ArrayList<>();

    /**
     * Cleared by setStateSelected, so only the first successful state list is matched against the
     * saved state; later lists keep the spinner's current position, which callGetStateList resets
     * to 0 before each request when states are already loaded.
     */
    private boolean isFristTime = true;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_edit_attorney_profile;
    }

    @Override
    protected void initializeComponent(View view) {

        setTitle(R.string.title_edit_profile);
        // Only the back button is left visible in the toolbar on this screen.
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);

        svData = view.findViewById(R.id.fragment_edit_attorney_profile_svData);
        spCountryLicense = view.findViewById(R.id.fragment_edit_attorney_profile_spCountryLicense);
        spState = view.findViewById(R.id.fragment_edit_attorney_profile_spState);
        ivLicenseThumb = view.findViewById(R.id.fragment_edit_attorney_profile_ivPhotoThumb);
        edtFullName = view.findViewById(R.id.fragment_edit_attorney_profile_edtFullName);
        edtFirmName = view.findViewById(R.id.fragment_edit_attorney_profile_edtFirmName);
        edtLicenseNumber = view.findViewById(R.id.fragment_edit_attorney_profile_edtLicenseNumber);
        edtPaypalEmail = view.findViewById(R.id.fragment_edit_attorney_profile_edtPaypalEmail);
        edtServiceDetail = view.findViewById(R.id.fragment_edit_attorney_profile_edtServiceDetail);
        ivProfile = view.findViewById(R.id.fragment_edit_attorney_profile_ivProfile);
        ibProfilePic = view.findViewById(R.id.fragment_edit_attorney_profile_ibProfilePic);
        spExperience = view.findViewById(R.id.fragment_edit_attorney_profile_spExperience);
        AppCompatButton btnDone = view.findViewById(R.id.fragment_edit_attorney_profile_btnDone);
        ivLicenseThumb.setOnClickListener(this);
        ibProfilePic.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // Both the missing-arguments case and the missing-key case fall back to an empty model, so
        // later code can call its getters.
        if (getArguments() != null) {
            if (getArguments().containsKey("BUNDLE_USER_PROFILE_MODEL")) {
                attorneyDetailToSet = getArguments().getParcelable("BUNDLE_USER_PROFILE_MODEL");
            } else {
                attorneyDetailToSet = new UserDetailModel();
            }
        } else {
            attorneyDetailToSet = new UserDetailModel();
        }

        // The lists start empty and are filled in place by the network callbacks, followed by
        // notifyDataSetChanged.
        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        spCountryLicense.setAdapter(countryStateAdapter);

        stateModels = new ArrayList<>();
        stateAdapter = new StateAdapter(getActivity(), stateModels);
        spState.setAdapter(stateAdapter);

        // Builds "1" through "50"; a saved experience of "5" ends up at index 4.
        for (int i = 1; i <= 50; i++) {
            experiance.add(Integer.toString(i));
        }
        experianceAdapter = new ExperianceAdapter(getActivity(), experiance);
        spExperience.setAdapter(experianceAdapter);

        // The country request is asynchronous, so the listener registered below is in place before
        // any country arrives.
        loadData();

        spCountryLicense.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, whether made by the user or by setSelection in setProfileData,
                // fetches the states for that country.
                countryIdForState = countryModels.get(position).getId();
                callGetStateList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Hides the form and shows the progress bar until the country response arrives; when offline
     * it shows the empty view instead, from which reloadData can run this again.
     */
    private void loadData() {
        setProgressBarVisible(true);
        setEmptyView(false);
        svData.setVisibility(View.GONE);
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Drops clicks that come within Constants.MAX_CLICK_INTERVAL of the last accepted one, and
        // dropped clicks do not move the timer; if the interval were 1000, a click at 5600 after
        // one accepted at 5000 is ignored and one at 6000 goes through.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.fragment_edit_attorney_profile_ivPhotoThumb:
                // Each picker gets its own selector, so the chosen file lands in the matching path
                // field and image view.
                ImagePickerDialog licensePickerDialog = new ImagePickerDialog();
                licensePickerDialog.setImageSelector(licenseImagePicker);
                licensePickerDialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                break;
            case R.id.fragment_edit_attorney_profile_ibProfilePic:
                ImagePickerDialog profilePickerDialog = new ImagePickerDialog();
                profilePickerDialog.setImageSelector(profileImagePicker);
                profilePickerDialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                break;
            case R.id.fragment_edit_attorney_profile_btnDone:
                // Validation runs before the connectivity check, so a form error is reported even
                // while offline.
                if (isValidDataEntered() && NetworkUtils.isOnline(getActivity(), true, true)) {
                    callEditProfile();
                }
                break;
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, focusing that field and
     * showing its message. Name, firm and license are trimmed before the emptiness test; the
     * PayPal emptiness test and the service-detail test use the raw text, so spaces alone count as
     * entered for the service detail.
     */
    private boolean isValidDataEntered() {
        if (TextUtils.isEmpty(edtFullName.getText().toString().trim())) {
            edtFullName.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_full_name));
            return false;
        }
        if (TextUtils.isEmpty(edtFirmName.getText().toString().trim())) {
            edtFirmName.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_firm_name));
            return false;
        }
        if (TextUtils.isEmpty(edtLicenseNumber.getText().toString().trim())) {
            edtLicenseNumber.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_license_number));
            return false;
        }
        // Either list is empty when its request failed, and the state list also until the chosen
        // country's states arrive; an empty spinner has no selected position.
        if (spCountryLicense.getSelectedItemPosition() < 0 || spState.getSelectedItemPosition() < 0) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_license_state));
            return false;
        }
        if (TextUtils.isEmpty(edtPaypalEmail.getText().toString())) {
            edtPaypalEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_paypal_email));
            return false;
        }
        // A non-empty address still has to pass Utils.isValidEmailId on its trimmed text.
        if (!Utils.isValidEmailId(edtPaypalEmail.getText().toString().trim())) {
            edtPaypalEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_valid_email));
            return false;
        }
        if (TextUtils.isEmpty(edtServiceDetail.getText().toString())) {
            edtServiceDetail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_about_service));
            return false;
        }
        return true;
    }

    /**
     * Requests countries for the "attorney" role. A success status appends them to the spinner
     * list, an unauthorized status logs the user out, and any other status shows the server's
     * message or a generic error.
     */
    private void callGetCountryList() {
        WSUtils.getClient().getCountryList(WSUtils.getHeaders(),"attorney").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                JSONObject jResponse = WSUtils.getResponseJSON(response);
                if (jResponse != null) {
                    SettingsModel settings = new Gson().fromJson(jResponse.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<CountryModel> countryModelArrayList = new Gson().fromJson(jResponse.optJSONArray("data").toString(), new TypeToken<ArrayList<CountryModel>>() {
                        }.getType());
                        countryModels.addAll(countryModelArrayList);
                        countryStateAdapter.notifyDataSetChanged();
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ?
                                settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Runs after every branch, so the form is shown even when the list failed, leaving
                // an empty country spinner that isValidDataEntered then rejects.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // A transport failure still reveals the form before the error is shown.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Resets the state spinner to its first entry before asking for the new country's states;
     * unlike the country request, this one shows no progress indicator.
     */
    private void callGetStateList() {
        if (stateModels != null && stateModels.size() > 0) {
            spState.setSelection(0);
        }
        WSUtils.getClient().getStateList(WSUtils.getHeaders(), countryIdForState).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                JSONObject jResponse = WSUtils.getResponseJSON(response);
                if (jResponse != null) {
                    SettingsModel settings = new Gson().fromJson(jResponse.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<StateModel> stateModelArrayList = new Gson().fromJson(jResponse.optJSONArray("data").toString(), new TypeToken<ArrayList<StateModel>>() {
                        }.getType());
                        // Clears the adapter before appending, so the spinner shows only the newly
                        // selected country's states.
                        stateAdapter.clear();
                        stateModels.addAll(stateModelArrayList);
                        stateAdapter.notifyDataSetChanged();
                        // Only the first successful list is matched to the saved state; after that
                        // the user's choice stands.
                        if (isFristTime) {
                            setStateSelected();
                        }
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ?
                                settings.getMessage() : getString(R.string.alert_common_error));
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
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Clears the flag before matching, so a saved state that is missing from the list is not
     * looked for again. It compares state names with equals, which is case-sensitive, selects the
     * first match, and leaves the spinner unchanged when none is found.
     */
    private void setStateSelected() {
        isFristTime = false;
        if (attorneyDetailToSet.getState() != null && stateModels != null && stateModels.size() > 0) {
            for (int i = 0; i < stateModels.size(); i++) {
                if (stateModels.get(i).getStatename().equals(attorneyDetailToSet.getState())) {
                    spState.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * attorneyDetailToSet is null only if the arguments held the key with a null value; then the
     * empty view replaces the form.
     */
    private void manageViewsAfterAPICall() {
        if (attorneyDetailToSet != null) {
            setProgressBarVisible(false);
            setProfileData();
            svData.setVisibility(View.VISIBLE);
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    /**
     * Copies the saved profile into the form and loads both images from their stored URLs, then
     * selects the country and experience whose text equals the saved value. Because the countries
     * were appended just before this runs, selecting the saved country here also starts the state
     * request that restores the saved state.
     */
    private void setProfileData() {
        edtFullName.setText(attorneyDetailToSet.getFullName().toString());
        edtFirmName.setText(attorneyDetailToSet.getName_of_firm().toString());
        edtLicenseNumber.setText(attorneyDetailToSet.getLicense_no().toString());
        edtPaypalEmail.setText(attorneyDetailToSet.getPaypal_email_address());
        edtServiceDetail.setText(attorneyDetailToSet.getAboutMe());
        ImageLoader.loadRoundedImage(getActivity(), ivProfile, attorneyDetailToSet.getProfileUrl(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivLicenseThumb, attorneyDetailToSet.getLicense_photo(), R.drawable.bg_round_corner_image);
        // The country is matched by name, not id; with an empty list, for example after a failed
        // request, the loop is skipped and the spinner keeps its default.
        if (attorneyDetailToSet.getCountry() != null && countryModels != null && countryModels.size() > 0) {
            for (int i = 0; i < countryModels.size(); i++) {
                if (countryModels.get(i).getCountryName().equals(attorneyDetailToSet.getCountry())) {
                    spCountryLicense.setSelection(i);
                    break;
                }
            }
        }
        // The experience is matched as text, so a saved "7" selects index 6; a value outside "1"
        // to "50" leaves the spinner where it was.
        if (attorneyDetailToSet.getExperience()!= null && experiance != null && experiance.size() > 0) {
            for (int i = 0; i < experiance.size(); i++) {
                if (experiance.get(i).equals(attorneyDetailToSet.getExperience())) {
                    spExperience.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Accepts only a non-empty path to an existing file reported as "TYPE_IMAGE"; any other result
     * is ignored and the previously picked path, if any, is kept. The preview is drawn rounded
     * over the user placeholder.
     */
    final ImagePickerDialog.ImageSelector profileImagePicker = new ImagePickerDialog.ImageSelector() {
        @Override
        public void onImageSelected(String imagePath, String imageType) {
            if (!TextUtils.isEmpty(imagePath) && (new File(imagePath).exists()) && imageType.equals("TYPE_IMAGE")) {
                profilePicPath = imagePath;
                ImageLoader.loadRoundedImage(getActivity(), ivProfile, imagePath, R.drawable.ic_user_placeholder);
            }
        }

        @Override
        public void onGridImageSelected(String path, int type) {

        }
    };

    /**
     * Same acceptance rule as the profile picker, but it stores the license path and previews it
     * in the license thumbnail.
     */
    final ImagePickerDialog.ImageSelector licenseImagePicker = new ImagePickerDialog.ImageSelector() {
        @Override
        public void onImageSelected(String imagePath, String imageType) {
            if (!TextUtils.isEmpty(imagePath) && (new File(imagePath).exists()) && imageType.equals("TYPE_IMAGE")) {
                licensePicPath = imagePath;
                ImageLoader.loadImageWithRoundCorner(getActivity(), ivLicenseThumb, imagePath, R.drawable.bg_round_corner_image);
            }
        }

        @Override
        public void onGridImageSelected(String path, int type) {

        }
    };

    /**
     * Shows a non-cancelable progress dialog, unless the activity is finishing, and then posts the
     * form. Text fields are sent as request bodies, while images go as file parts only when a new
     * one was picked in this session, so unchanged images are not re-uploaded.
     */
    private void callEditProfile() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(mProgressDialog);
        if (!getActivity().isFinishing()) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.layout_progress_indicator);
        }
        // Null parts are handed to the call as they are when no new image was chosen.
        MultipartBody.Part photoFilePart = null, imageFilePart = null;
        if (!TextUtils.isEmpty(licensePicPath)) {
            photoFilePart = WSRequest.getImageMultiPart("license_photo", new File(licensePicPath));
        }
        if (!TextUtils.isEmpty(profilePicPath)) {
            imageFilePart = WSRequest.getImageMultiPart("profile_url", new File(profilePicPath));
        }

        // not used params are passed as null
        WSUtils.getClient().addEditProfile(WSUtils.getHeadersWithoutContentType(),
                Preference.getInstance().getUserId(), WSRequest.getRequestBodyFromString(edtFullName.getText().toString()),
                null, WSRequest.getRequestBodyFromString(edtServiceDetail.getText().toString()),
                null, null, null, null, null, null, null, null, null, null,
                WSRequest.getRequestBodyFromString(countryModels.get(spCountryLicense.getSelectedItemPosition()).getId()),
                WSRequest.getRequestBodyFromString(stateModels.get(spState.getSelectedItemPosition()).get_id()),
                WSRequest.getRequestBodyFromString("1"), WSRequest.getRequestBodyFromString(edtFirmName.getText().toString()),
                WSRequest.getRequestBodyFromString(edtLicenseNumber.getText().toString()),
                WSRequest.getRequestBodyFromString(edtPaypalEmail.getText().toString()),
                WSRequest.getRequestBodyFromString(experiance.get(spExperience.getSelectedItemPosition()).toString()),
                photoFilePart, imageFilePart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                JSONObject jResponse = WSUtils.getResponseJSON(response);
                if (jResponse != null) {
                    SettingsModel settings = new Gson().fromJson(jResponse.optJSONObject("settings").toString(), SettingsModel.class);
                    // On success the returned user's PayPal address, profile URL and full name are
                    // written to Preference. The target fragment is told RESULT_OK with its
                    // request code before onBackPressed leaves this screen.
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        UserDetailModel userModel = new Gson().fromJson(jResponse.optJSONObject("data").toString(), UserDetailModel.class);
                        Preference.getInstance().setPayPalEmailAddress(userModel.getPaypal_email_address());
                        Preference.getInstance().setUserProfileUrl(userModel.getProfileUrl());
                        Preference.getInstance().setUserFullName(userModel.getFullName());
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        getActivity().onBackPressed();
                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status logs the user out instead of showing an error.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null
                                ? settings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Dismisses the dialog after every handled response; the failure path below
                // dismisses it before showing its error.
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mProgressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }
}
