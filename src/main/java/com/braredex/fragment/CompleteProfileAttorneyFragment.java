/*
 * Builds the attorney profile-completion form, validates what the user enters and posts it to the
 * server as one multipart request. initializeComponent wires the views and adapters and then calls
 * loadData, which fetches countries only when online; manageViewsAfterAPICall then shows either
 * the form or the empty view, depending on whether any country arrived. Choosing a country stores
 * its id in countryIdForState and fetches that country's states. The Done button runs
 * isValidDataEntered and then callAddProfile, which takes the two image paths set by the picker
 * selectors and the spinner positions. On success it saves profile data in Preference, refreshes
 * the HomeActivity drawer and shows the attorney dashboard.
 */
package com.braredex.fragment;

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
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.ExperianceAdapter;
import com.braredex.adapter.StateAdapter;
import com.braredex.dialog.ImagePickerDialog;
import com.braredex.model.CompleteProfileResponseModel;
import com.braredex.model.CountryModel;
import com.braredex.model.SettingsModel;
import com.braredex.model.StateModel;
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
 * Screen where an attorney completes their profile
 */
public class CompleteProfileAttorneyFragment extends BaseFragment {

    private EditText edtFirmName, edtLicenseNumber, edtServiceDetail, edtPaypalEmail;
    private Spinner spLicenseCountry, spState, spExperience;
    private ImageView ivProfile, ivLicenseThumb;
    private AppCompatImageButton ibProfilePic;
    private AppCompatButton btnDone;
    /**
     * Filled only by callGetCountryList. Its size decides whether manageViewsAfterAPICall shows
     * the form or the empty view, and callAddProfile reads the selected country's id from it by
     * spinner position.
     */
    private ArrayList<CountryModel> countryModels;
    /**
     * States of the currently chosen country. callAddProfile indexes this list with the state
     * spinner position, which isValidDataEntered has already checked is not negative.
     */
    private ArrayList<StateModel> stateModels;
    private CountryStateAdapter countryStateAdapter;
    private StateAdapter stateAdapter;
    /**
     * The two picture paths are set only by the image selectors, after each file has been checked
     * to exist. countryIdForState is read by callGetStateList when it builds its request.
     */
    private String licensePicPath, profilePicPath, countryIdForState;
    private ScrollView svData;
    private ExperianceAdapter experianceAdapter;
    /**
     * Filled in initializeComponent with the strings "1" to "50", so spinner position 0 maps to
     * "1" and position 49 maps to "50"; callAddProfile sends the selected string.
     */
    private List<String> experiance = new ArrayList<>();
    /**
     * Elapsed-realtime timestamp of the last tap that onClick accepted. Dropped taps leave it
     * unchanged, because onClick returns before the update.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_complete_profile_attorney;
    }

    /**
     * The adapters are attached to empty lists first, so the asynchronous country and state
     * callbacks only need to add items and notify. The country listener is registered after
     * loadData, but the country response is delivered through a later callback, so the listener is
     * already in place when the list fills.
     */
    @Override
    protected void initializeComponent(View rootView) {
        spLicenseCountry = rootView.findViewById(R.id.fragment_complete_profile_attorney_spLicenseCountry);
        spState = rootView.findViewById(R.id.fragment_complete_profile_attorney_spState);
        ivProfile = rootView.findViewById(R.id.fragment_complete_profile_attorney_ivProfile);
        ivLicenseThumb = rootView.findViewById(R.id.fragment_complete_profile_attorney_ivPhotoThumb);
        ibProfilePic = rootView.findViewById(R.id.fragment_complete_profile_attorney_ibProfilePic);
        btnDone = rootView.findViewById(R.id.fragment_complete_profile_attorney_btnDone);
        svData = rootView.findViewById(R.id.fragment_complete_profile_attorney_svData);
        spExperience =rootView.findViewById(R.id.fragment_complete_profile_attorney_spExperience);
        edtFirmName =rootView.findViewById(R.id.fragment_complete_profile_attorney_edtFirmtName);
        edtLicenseNumber =rootView.findViewById(R.id.fragment_complete_profile_attorney_edtLicenseNumber);
        edtServiceDetail =rootView.findViewById(R.id.fragment_complete_profile_attorney_edtServiceDetail);
        edtPaypalEmail =rootView.findViewById(R.id.fragment_complete_profile_attorney_edtPaypalEmail);


        // This fragment handles clicks for all three views, and onClick tells them apart by view
        // id.
        ibProfilePic.setOnClickListener(CompleteProfileAttorneyFragment.this);
        ivLicenseThumb.setOnClickListener(CompleteProfileAttorneyFragment.this);
        btnDone.setOnClickListener(CompleteProfileAttorneyFragment.this);

        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        spLicenseCountry.setAdapter(countryStateAdapter);

        stateModels = new ArrayList<>();
        stateAdapter = new StateAdapter(getActivity(), stateModels);
        spState.setAdapter(stateAdapter);


        for ( int i=1;i<=50;i++){
            experiance.add(Integer.toString(i));
        }
        experianceAdapter = new ExperianceAdapter(getActivity(), experiance);
        spExperience.setAdapter(experianceAdapter);

        // Starts the first country request; the form stays hidden until manageViewsAfterAPICall
        // reveals it.
        loadData();

        spLicenseCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The country id is stored before the request, because callGetStateList reads
                // countryIdForState and not the spinner.
                CountryModel countryModel = (CountryModel) parent.getItemAtPosition(position);
                countryIdForState = countryModel.getId();
                callGetStateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Hides the form and the empty view and shows progress before the network check. When offline,
     * no request is sent and the empty view replaces the progress bar.
     */
    private void loadData() {
        setProgressBarVisible(true);
        setEmptyView(false);
        svData.setVisibility(View.GONE);
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
        } else {
            // offline, hence show EmptyView
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void reloadData() {
        // The base reload runs first; after that the same country fetch as the first load is
        // repeated.
        super.reloadData();
        loadData();
    }

    /**
     * Requests countries with the fixed argument "attorney". The response JSON carries a
     * "settings" object with status and message, and a "data" array that is parsed into
     * CountryModel items and appended to countryModels. Every handled outcome, success or failure,
     * ends in manageViewsAfterAPICall, so the progress bar is always replaced.
     */
    private void callGetCountryList() {
        WSUtils.getClient()
                .getCountryList(WSUtils.getHeaders(),"attorney")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Callbacks can arrive after the fragment has been detached. Returning
                        // early keeps getString and getView from running without an attached
                        // activity.
                        if (!isAdded()) {
                            return;
                        }
                        JSONObject jsonObject = WSUtils.getResponseJSON(response);
                        if (jsonObject != null) {
                            SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                ArrayList<CountryModel> countryModelList = new Gson()
                                        .fromJson(jsonObject.optJSONArray("data").toString(),
                                                new TypeToken<ArrayList<CountryModel>>() {
                                                }.getType());
                                countryModels.addAll(countryModelList);
                                countryStateAdapter.notifyDataSetChanged();
                            } else {
                                // On a non-success status the server's own message is shown; the
                                // common error is used when no settings model was parsed.
                                Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                            }
                        } else { // if response conversion failed
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                        // Runs on every handled response, so progress ends even when the status
                        // was an error.
                        manageViewsAfterAPICall();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        // With no countries loaded, this shows the empty view, from which
                        // reloadData can run again.
                        manageViewsAfterAPICall();
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });

    }

    /**
     * Decides by list content, not by the outcome of the last request, so any country already in
     * the list keeps the form visible.
     */
    private void manageViewsAfterAPICall() {
        if (countryModels != null && countryModels.size() > 0) {
            setProgressBarVisible(false);
            // list has some data, hence show the form
            svData.setVisibility(View.VISIBLE);
        } else {
            // list has no data, hence show EmptyView
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }


    /**
     * Fetches the states of countryIdForState. It neither touches the progress bar nor calls
     * manageViewsAfterAPICall, so any failure here only shows a snack bar while the form stays
     * visible.
     */
    private void callGetStateList() {
        WSUtils.getClient()
                .getStateList(WSUtils.getHeaders(), countryIdForState)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!isAdded()) {
                            return;
                        }
                        JSONObject jsonObject = WSUtils.getResponseJSON(response);
                        if (jsonObject != null) {
                            SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                ArrayList<StateModel> stateModelList = new Gson()
                                        .fromJson(jsonObject.optJSONArray("data").toString(),
                                                new TypeToken<ArrayList<StateModel>>() {
                                                }.getType());
                                // The adapter is cleared before the new states are added, so the
                                // previously chosen country's states are not listed alongside the
                                // new ones.
                                stateAdapter.clear();
                                stateModels.addAll(stateModelList);
                                stateAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                            }
                        } else { // if response conversion failed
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
     * super.onClick runs for every tap. A tap that comes sooner than MAX_CLICK_INTERVAL after the
     * last accepted tap is then ignored, which keeps a double tap from opening two pickers or
     * sending the profile twice.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.fragment_complete_profile_attorney_ibProfilePic:
                // Each image view opens its own ImagePickerDialog with a different selector, so
                // the result lands in the matching path field even though both dialogs use the
                // same tag.
                ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
                imagePickerDialog.setImageSelector(profileImagePicker);
                imagePickerDialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                break;

            case R.id.fragment_complete_profile_attorney_ivPhotoThumb:
                ImagePickerDialog imagePickerDialogLicense = new ImagePickerDialog();
                imagePickerDialogLicense.setImageSelector(licenseImagePicker);
                imagePickerDialogLicense.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                break;

            case R.id.fragment_complete_profile_attorney_btnDone:
                // Sends the request only when every check passes, which guarantees the indexes and
                // paths that callAddProfile reads.
                if (isValidDataEntered()) {
                    callAddProfile();
                }
                break;
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown:
     * both images, firm name, license number, state, PayPal email presence and format, then
     * service detail. Firm name and license number are trimmed, so spaces alone fail; the PayPal
     * presence check and the service detail check are not trimmed. No country check is made,
     * because the form is shown only after at least one country has loaded.
     */
    private boolean isValidDataEntered() {
        if (TextUtils.isEmpty(profilePicPath)) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_upload_profile_pic));
            return false;
        }
        if (TextUtils.isEmpty(licensePicPath)) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_upload_license_pic));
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
        // The state list is empty until the chosen country's states arrive, or when that request
        // failed, and then no state is selected.
        if (spState.getSelectedItemPosition() < 0) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_license_state));
            return false;
        }
        if (TextUtils.isEmpty(edtPaypalEmail.getText().toString())) {
            edtPaypalEmail.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_paypal_email));
            return false;
        }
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
     * Call Add/Edit Profile API
     */
    private void callAddProfile() {
        // The dialog is not cancelable, so it stays up until a callback dismisses it. It is shown
        // only while the activity is not finishing.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // Each part is built only for a non-empty path, sent as "license_photo" and "profile_url".
        // After validation both paths are set.
        MultipartBody.Part licenseImagePart = null;
        if (!TextUtils.isEmpty(licensePicPath)) {
            licenseImagePart = WSRequest.getImageMultiPart("license_photo", new File(licensePicPath));
        }
        MultipartBody.Part profileUrlPart = null;
        if (!TextUtils.isEmpty(profilePicPath)) {
            profileUrlPart = WSRequest.getImageMultiPart("profile_url", new File(profilePicPath));
        }

        // Arguments are positional: the user id from Preference, then the service detail, the
        // selected country id, the selected state's _id, the literal "1", the firm name, the
        // license number, the PayPal email and the experience string, with the null slots and the
        // two image parts around them. For example, experience position 4 sends "5". The text
        // fields are sent untrimmed.
        WSUtils.getClient()
                .addEditProfile(WSUtils.getHeadersWithoutContentType(),
                        Preference.getInstance().getUserId(),
                        null,null,
                        WSRequest.getRequestBodyFromString(edtServiceDetail.getText().toString()),null,null,null,null,null, null,null,null,null,null,
                        WSRequest.getRequestBodyFromString(countryModels.get(spLicenseCountry.getSelectedItemPosition()).getId()),
                        WSRequest.getRequestBodyFromString(stateModels.get(spState.getSelectedItemPosition()).get_id()),
                        WSRequest.getRequestBodyFromString("1"),
                        WSRequest.getRequestBodyFromString(edtFirmName.getText().toString()),
                        WSRequest.getRequestBodyFromString(edtLicenseNumber.getText().toString()),
                        WSRequest.getRequestBodyFromString(edtPaypalEmail.getText().toString()),
                        WSRequest.getRequestBodyFromString(experiance.get(spExperience.getSelectedItemPosition()).toString())
                        , licenseImagePart, profileUrlPart)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A detached fragment skips all handling, including the dialog dismissal.
                        if (!isAdded()) {
                            return;
                        }
                        JSONObject jsonObject = WSUtils.getResponseJSON(response);
                        if (jsonObject != null) {
                            SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                            if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                                CompleteProfileResponseModel profileResponseModel = new Gson()
                                        .fromJson(jsonObject.optJSONObject("data").toString(),
                                                CompleteProfileResponseModel.class);
                                // After a successful save the flag is set and the profile URL and
                                // PayPal address are taken from the response data rather than from
                                // the form. The HomeActivity drawer is then refreshed and the back
                                // stack is emptied.
                                Preference.getInstance().setProfileComplete(true);
                                Preference.getInstance().setUserProfileUrl(profileResponseModel.getProfileUrl());
                                Preference.getInstance().setPayPalEmailAddress(profileResponseModel.getPaypal_email_address());
                                ((HomeActivity) getActivity()).setDrawer();
                                ((HomeActivity) getActivity()).updateDrawer();
                                // Clears the whole back stack
                                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // The dashboard replaces this form in the home container once the
                                // back stack is empty, so going back does not return here.
                                replaceFragment(R.id.activity_home_flContainer, getFragmentManager(), new AttorneyDashboardFragment(), false);
                            } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                                // An unauthorized status ends the session instead of showing the
                                // server message.
                                logoutAndOpenLogin();
                            } else {
                                Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                            }
                        } else { // if response conversion failed
                            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                        }
                        // The dialog is dismissed after every handled response, whether it
                        // succeeded or not.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        // Dismisses the dialog before the error is shown, so the snack bar is not
                        // hidden behind it.
                        progressDialog.dismiss();
                        Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                    }
                });

    }


    /**
     * Accepts a result only when the path is non-empty, the file exists and the type is
     * "TYPE_IMAGE"; any other result keeps the earlier path. A rounded preview is shown in
     * ivProfile.
     */
    final ImagePickerDialog.ImageSelector profileImagePicker =
            new ImagePickerDialog.ImageSelector() {
                @Override
                public void onImageSelected(String imagePath, String type) {
                    if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists() && type.equals("TYPE_IMAGE")) {
                        profilePicPath = imagePath;
                        ImageLoader.loadRoundedImage(getActivity(), ivProfile, imagePath, R.drawable.ic_user_placeholder);
                    }
                }

                // Grid picks are ignored; only onImageSelected records a path.
                @Override
                public void onGridImageSelected(String imagePath, int position) {
                }
            };

    /**
     * Same acceptance rule as the profile selector, but it sets licensePicPath and shows a
     * rounded-corner thumbnail with the same placeholder.
     */
    final ImagePickerDialog.ImageSelector licenseImagePicker =
            new ImagePickerDialog.ImageSelector() {
                @Override
                public void onImageSelected(String imagePath, String type) {
                    if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists() && type.equals("TYPE_IMAGE")) {
                        licensePicPath = imagePath;
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivLicenseThumb, imagePath, R.drawable.ic_user_placeholder);
                    }
                }

                // Grid picks are ignored here as well.
                @Override
                public void onGridImageSelected(String imagePath, int position) {
                }
            };
}
