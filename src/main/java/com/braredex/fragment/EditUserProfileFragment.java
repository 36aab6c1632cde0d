/*
 * Builds a profile-editing screen that first fetches the country list and then the education list,
 * and shows the form only when both lists hold entries. Once shown, the form is filled from the
 * UserDetailModel passed in the arguments. Taps on the birth date, profile picture, video
 * thumbnail and six grid images open pickers. Their results are kept in fields (imageMap,
 * profilePicPath, videoPath) until save. Save validates the inputs, sends one multipart edit
 * request, and on success updates Preference, queues the image and video upload jobs, reports
 * RESULT_OK to the target fragment and goes back. The countryModels and educations lists back the
 * spinners, so a spinner position read at save time indexes straight into them.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.EducationAdapter;
import com.braredex.adapter.SpinnerAdapter;
import com.braredex.dialog.ImagePickerDialog;
import com.braredex.model.CountryModel;
import com.braredex.model.EducationModel;
import com.braredex.model.SettingsModel;
import com.braredex.model.UserDetailModel;
import com.braredex.service.ImageUploadService;
import com.braredex.service.VideoUploadService;
import com.braredex.util.Constants;
import com.braredex.util.DateUtils;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every clickable view registers this fragment as its listener, so onClick is the single entry
 * point for the image pickers, the date picker and the save button.
 */
public class EditUserProfileFragment extends BaseFragment {

    private EditText etFullName;
    private EditText etUsername;
    private EditText etAboutMe;
    private TextView tvDOB;
    private Spinner spGender;
    private RadioGroup rgChildren;
    private RadioGroup rgHaveChildren;
    private Spinner spCountry;
    private Spinner spCitizen;
    private Spinner spHighestEducation;
    private AppCompatImageView ivImage1;
    private AppCompatImageView ivImage2;
    private AppCompatImageView ivImage3;
    private AppCompatImageView ivImage4;
    private AppCompatImageView ivImage5;
    private AppCompatImageView ivImage6;
    private RadioGroup rgSmoke;
    private RadioGroup rgDrink;
    private AppCompatButton btnSave;

    /**
     * Wraps the educations list; notifyDataSetChanged on it refreshes spHighestEducation after
     * each load.
     */
    private EducationAdapter educationAdapter;
    /**
     * After a successful education load, index 0 holds the placeholder and the server entries
     * follow, so spinner positions and list indexes match one to one.
     */
    private ArrayList<EducationModel> educations;
    /**
     * Holds the elapsedRealtime of the last accepted click. Starting at 0 lets the first tap
     * through, since uptime is already past the interval.
     */
    private long lastClickedTime = 0;
    private CountryStateAdapter countryStateAdapter;
    /**
     * Filled by callGetCountryList and shared by spCountry and spCitizen through one adapter; save
     * reads an id from it at each spinner's selected position.
     */
    private ArrayList<CountryModel> countryModels;
    private SpinnerAdapter genderAdapter;
    /**
     * Also drives spInterest, so the two gender spinners always show the same entries in the same
     * order.
     */
    private List<String> genderList;
    private AppCompatImageButton ibProfilePic;
    private ImageView ivProfile;
    private Spinner spInterest;
    /**
     * Comes from the arguments, or is an empty model without them. setProfileData reads it, and
     * callEditProfile writes the picked image map, profile path and video path into it, which the
     * upload jobs later read.
     */
    private UserDetailModel userDetailToSet;
    /**
     * Slot numbers 1 to 6 go to the picker under BUNDLE_GRID_IMAGE_POSITION and are matched again
     * in onGridImageSelected to pick the view and map key.
     */
    private final int IMAGE_1 = 1;
    private final int IMAGE_2 = 2;
    private final int IMAGE_3 = 3;
    private final int IMAGE_4 = 4;
    private final int IMAGE_5 = 5;
    private final int IMAGE_6 = 6;
    /**
     * Maps keys profile_pic_1 to profile_pic_6 to local file paths for slots picked while this
     * view exists. Picking the same slot again overwrites its entry, and untouched slots have no
     * key.
     */
    private HashMap<String, String> imageMap;
    /**
     * Stays null until an image of type TYPE_IMAGE is picked; callEditProfile only attaches a
     * profile image part when it is non-empty.
     */
    private String profilePicPath;
    /**
     * Set only by a picked video and handed to the video upload job; it stays null when no video
     * is chosen.
     */
    private String videoPath;
    /**
     * Hidden while loading and shown by manageViewsAfterAPICall only when both lists have entries.
     */
    private ScrollView svData;
    /**
     * Set by the date picker listener. It is true after picking a date at least 18 years back,
     * and false after picking a later one; it starts true, so the loaded birthday stands.
     */
    private Boolean isValidBirthDate=true;


    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_edit_user_profile;
    }

    /**
     * Binds views, attaches listeners and adapters, and then starts loadData. The adapters get
     * their lists here while the lists are still empty; the network callbacks fill the same
     * instances later, so the adapters never need replacing.
     */
    @Override
    protected void initializeComponent(View rootView) {
        setTitle(R.string.title_edit_profile);
        // Of the four toolbar buttons, only back stays visible on this screen.
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);
        spGender = rootView.findViewById(R.id.fragment_edit_user_profile_spGender);
        spInterest = rootView.findViewById(R.id.fragment_edit_user_profile_spInterest);
        spCountry = rootView.findViewById(R.id.fragment_edit_user_profile_spCountry);
        spCitizen = rootView.findViewById(R.id.fragment_edit_user_profile_spCitizen);
        spHighestEducation = rootView.findViewById(R.id.fragment_edit_user_profile_spHighestEducation);
        etUsername = rootView.findViewById(R.id.fragment_edit_user_profile_etUsername);
        etAboutMe = rootView.findViewById(R.id.fragment_edit_user_profile_etAboutMe);
        tvDOB = rootView.findViewById(R.id.fragment_edit_user_profile_tvDOB);
        ivImage1 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage1);
        ivImage2 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage2);
        ivImage3 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage3);
        ivImage4 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage4);
        ivImage5 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage5);
        ivImage6 = rootView.findViewById(R.id.fragment_edit_user_profile_ivImage6);
        rgSmoke = rootView.findViewById(R.id.fragment_edit_user_profile_rgSmoke);
        rgChildren = rootView.findViewById(R.id.fragment_edit_user_profile_rgChildren);
        rgHaveChildren = rootView.findViewById(R.id.fragment_edit_user_profile_rgHaveChildren);
        rgDrink = rootView.findViewById(R.id.fragment_edit_user_profile_rgDrink);
        btnSave = rootView.findViewById(R.id.fragment_edit_user_profile_btnSave);
        etFullName = rootView.findViewById(R.id.fragment_edit_user_profile_etFullName);
        ivProfile = rootView.findViewById(R.id.fragment_edit_user_profile_ivProfile);
        ivVideoThumb = rootView.findViewById(R.id.fragment_edit_user_profile_ivVideoThumb);
        ibProfilePic = rootView.findViewById(R.id.fragment_edit_user_profile_ibProfilePic);
        svData = rootView.findViewById(R.id.fragment_edit_user_profile_svData);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        ivImage4.setOnClickListener(this);
        ivImage5.setOnClickListener(this);
        ivImage6.setOnClickListener(this);
        ivVideoThumb.setOnClickListener(this);
        ibProfilePic.setOnClickListener(this);
        // Shows the profile picture URL stored in Preference right away, before any network data
        // arrives; a newly picked image replaces it later.
        ImageLoader.loadRoundedImage(getActivity(), ivProfile, Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
        // A fresh map per view creation, so picks made in an earlier view are not carried over.
        imageMap = new HashMap<>();
        rootView.findViewById(R.id.fragment_edit_user_profile_btnSave).setOnClickListener(this);
        tvDOB.setOnClickListener(this);
        // Without the argument the fragment works on an empty UserDetailModel.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_USER_PROFILE_MODEL")) {
            userDetailToSet = getArguments().getParcelable("BUNDLE_USER_PROFILE_MODEL");
        } else {
            userDetailToSet = new UserDetailModel();
        }
        genderList = Arrays.asList(getResources().getStringArray(R.array.array_gender));
        genderAdapter = new SpinnerAdapter(getActivity(), genderList);
        spGender.setAdapter(genderAdapter);
        // One adapter for both spinners, so a position found in genderList is valid in either of
        // them.
        spInterest.setAdapter(genderAdapter);
        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        spCountry.setAdapter(countryStateAdapter);
        // Both country spinners share the adapter, so one notifyDataSetChanged after the country
        // load refreshes both.
        spCitizen.setAdapter(countryStateAdapter);
        educations = new ArrayList<>();
        educationAdapter = new EducationAdapter(getActivity(), educations);
        spHighestEducation.setAdapter(educationAdapter);
        loadData();
    }

    /**
     * Starts the load chain of country list, then education list, then manageViewsAfterAPICall.
     * Offline, the chain never starts and only the empty view is shown.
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

    /**
     * Restarts the same chain. Both lists are cleared before being refilled on success, so a
     * reload does not pile up duplicate entries.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadData();
    }

    /**
     * Every tap passes through the debounce, so a second tap arriving inside
     * Constants.MAX_CLICK_INTERVAL is dropped even when it hits a different view.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL) {
            return; //abort! method was called less than half a second ago
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.fragment_edit_user_profile_btnSave:
                // Validation runs before the network check, so its snackbar messages appear even
                // when offline. The request is sent only when both checks pass.
                if (isValidDataEntered()) {
                    if (NetworkUtils.isOnline(getActivity(), true, true)) {
                        callEditProfile();
                    }
                }
                break;
            case R.id.fragment_edit_user_profile_tvDOB:
                // The picker opens on today's date rather than the stored birthday, using the
                // device's default time zone.
                Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                // Future dates cannot be chosen. The 18-year rule is checked afterwards in
                // datePickerListener, not by the picker.
                datePickerDialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis());
                datePickerDialog.show();
                break;
            // This dialog gets no arguments; picked media come back through profileImagePicker,
            // whose onImageSelected decides by media type.
            case R.id.fragment_edit_user_profile_ibProfilePic:
                ImagePickerDialog dialog = new ImagePickerDialog();
                dialog.setImageSelector(profileImagePicker);
                if (getFragmentManager() != null) {
                    dialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                }
                break;
            case R.id.fragment_edit_user_profile_ivImage1:
                openImagePicker(IMAGE_1);
                break;
            case R.id.fragment_edit_user_profile_ivImage2:
                openImagePicker(IMAGE_2);
                break;
            case R.id.fragment_edit_user_profile_ivImage3:
                openImagePicker(IMAGE_3);
                break;
            case R.id.fragment_edit_user_profile_ivImage4:
                openImagePicker(IMAGE_4);
                break;
            case R.id.fragment_edit_user_profile_ivImage5:
                openImagePicker(IMAGE_5);
                break;
            case R.id.fragment_edit_user_profile_ivImage6:
                openImagePicker(IMAGE_6);
                break;
            case R.id.fragment_edit_user_profile_ivVideoThumb:
                // The dialog gets the BUNDLE_OPEN_VIDEO_CAMERA flag but the same selector, so a
                // result of type TYPE_VIDEO sets videoPath and the thumbnail.
                Bundle args = new Bundle();
                args.putBoolean("BUNDLE_OPEN_VIDEO_CAMERA", true);
                dialog = new ImagePickerDialog();
                dialog.setImageSelector(profileImagePicker);
                dialog.setArguments(args);
                if (getFragmentManager() != null) {
                    dialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tags the dialog with the grid slot so that onGridImageSelected can route the chosen file to
     * the matching view and imageMap key.
     */
    private void openImagePicker(int imageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_GRID_IMAGE_POSITION", imageType);
        ImagePickerDialog dialog = new ImagePickerDialog();
        dialog.setImageSelector(profileImagePicker);
        dialog.setArguments(bundle);
        // When the fragment has no fragment manager, nothing is shown and the tap has no effect.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
        }
    }

    /**
     * Asks for the country list with the argument "user". Any response, good or bad, moves the
     * chain on to the education list; a transport failure ends the chain here.
     */
    private void callGetCountryList() {
        WSUtils.getClient().getCountryList(WSUtils.getHeaders(), "user").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The callback can arrive after the fragment is detached, and calls such as
                // getString would then throw, so it stops early.
                if (!isAdded()) {
                    return;
                }
                JSONObject responseJson = WSUtils.getResponseJSON(response);
                if (responseJson != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJson.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<CountryModel> countryModelList = new Gson().fromJson(responseJson.optJSONArray("data").toString(), new TypeToken<ArrayList<CountryModel>>() {
                        }.getType());
                        // Clearing first lets a reload replace the list instead of appending to
                        // it. The shared adapter is then told about the change.
                        countryModels.clear();
                        countryModels.addAll(countryModelList);
                        countryStateAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Runs on every response path, so manageViewsAfterAPICall is reached exactly once
                // at the end of the chain.
                callGetEducationList();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                if (!isAdded()) {
                    return;
                }
                // On a first load the education list is still empty here, so this ends in the
                // empty view.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Second step of the chain; it always ends in manageViewsAfterAPICall, whether the call
     * succeeds, fails at the server or fails in transport.
     */
    private void callGetEducationList() {
        WSUtils.getClient().getEducationList(WSUtils.getHeaders()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                JSONObject responseJson = WSUtils.getResponseJSON(response);
                if (responseJson != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJson.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<EducationModel> educationModels = new Gson().fromJson(responseJson.optJSONArray("data").toString(), new TypeToken<ArrayList<EducationModel>>() {
                        }.getType());
                        EducationModel educationModel = new EducationModel();
                        educationModel.setEduName(getString(R.string.lbl_select_education));
                        educationModel.setId("");
                        // The placeholder goes in at position 0 with an empty id. Validation
                        // rejects an empty id, and it also makes the list non-empty whenever this
                        // call succeeds. A retry replaces the entries of an earlier load.
                        educations.clear();
                        educations.add(0, educationModel);
                        educations.addAll(educationModels);
                        educationAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // The view state is settled after the list is updated or the error is shown. For
                // example, 5 countries with a failed education status on a first load gives an
                // empty educations list and so the empty view.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                if (!isAdded()) {
                    return;
                }
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Shows the form only when both lists have entries. A successful education call always passes
     * the education test because of the placeholder, even when the server returns no entries.
     */
    private void manageViewsAfterAPICall() {
        if (countryModels != null && countryModels.size() > 0 && educations != null && educations.size() > 0) {
            setProgressBarVisible(false);
            svData.setVisibility(View.VISIBLE);
            // Filling happens only here, after both lists are loaded, because spinner selections
            // are found by searching those lists.
            setProfileData();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    /**
     * Copies the model into the views: images by URL, text fields trimmed, the radio groups from
     * booleans, and spinner positions by searching the loaded lists for the stored names.
     */
    private void setProfileData() {
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage1, userDetailToSet.getProfilePic1(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage2, userDetailToSet.getProfilePic2(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage3, userDetailToSet.getProfilePic3(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage4, userDetailToSet.getProfilePic4(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage5, userDetailToSet.getProfilePic5(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage6, userDetailToSet.getProfilePic6(), R.drawable.bg_round_corner_image);
        ImageLoader.loadImage(getActivity(), ivVideoThumb, userDetailToSet.getVideoUrlThumb(), R.drawable.ic_video);
        etUsername.setText(userDetailToSet.getUsername().trim());
        etAboutMe.setText(userDetailToSet.getAboutMe().trim());
        etFullName.setText(userDetailToSet.getFullName().trim());
        setGenderPosition();
        setInterestGenderPosition();

        // Reads the stored birthday with a literal Z suffix and shows it as "dd MMM, yyyy", the
        // same text format the save path parses back. On a parse error the previous text stays.
        try {
            tvDOB.setText(DateUtils.formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy", userDetailToSet.getBirthday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each boolean picks one of two radio buttons, so after filling, every group has one
        // button checked.
        rgChildren.check(userDetailToSet.getWantChild() ? R.id.fragment_edit_user_profile_rbChildrenYes : R.id.fragment_edit_user_profile_rbChildrenNo);
        rgHaveChildren.check(userDetailToSet.getHaveChild() ? R.id.fragment_edit_user_profile_rbHaveChildrenYes : R.id.fragment_edit_user_profile_rbHaveChildrenNo);
        rgSmoke.check(userDetailToSet.getISmoke() ? R.id.fragment_edit_user_profile_rbSmokeYes : R.id.fragment_edit_user_profile_rbSmokeNo);
        rgDrink.check(userDetailToSet.getIDrink() ? R.id.fragment_edit_user_profile_rbDrinkYes : R.id.fragment_edit_user_profile_rbDrinkNo);
        // The match uses exact, case-sensitive name equality, and the first match wins. With no
        // match, spCountry keeps its current selection.
        if (userDetailToSet.getLiveIn() != null && countryModels != null && countryModels.size() > 0) {
            for (int pos = 0; pos < countryModels.size(); pos++) {
                if (countryModels.get(pos).getCountryName().equals(userDetailToSet.getLiveIn())) {
                    spCountry.setSelection(pos);
                    break;
                }
            }
        }
        // Uses the same name search as the country of residence, on the same list, but sets
        // spCitizen.
        if (userDetailToSet.getCitizenOf() != null && countryModels != null && countryModels.size() > 0) {
            for (int pos = 0; pos < countryModels.size(); pos++) {
                if (countryModels.get(pos).getCountryName().equals(userDetailToSet.getCitizenOf())) {
                    spCitizen.setSelection(pos);
                    break;
                }
            }
        }
        // Matches by education name, which includes the placeholder at index 0. A missing or
        // unknown name leaves the spinner where it is.
        if (userDetailToSet.getEducation() != null && educations != null && educations.size() > 0) {
            for (int pos = 0; pos < educations.size(); pos++) {
                if (educations.get(pos).getEduName().equals(userDetailToSet.getEducation())) {
                    spHighestEducation.setSelection(pos);
                    break;
                }
            }
        }
    }

    /**
     * The match ignores case, so a stored gender that differs from an array entry only in letter
     * case still selects that entry. With no match the selection is left unchanged.
     */
    private void setGenderPosition() {
        for (int pos = 0; pos < genderList.size(); pos++) {
            if (genderList.get(pos).equalsIgnoreCase(userDetailToSet.getGender())) {
                spGender.setSelection(pos);
                break;
            }
        }
    }
    /**
     * Uses the same case-insensitive search as setGenderPosition, but with the interested-in value
     * and spInterest.
     */
    private void setInterestGenderPosition() {
        for (int pos = 0; pos < genderList.size(); pos++) {
            if (genderList.get(pos).equalsIgnoreCase(userDetailToSet.getInterested_in())) {
                spInterest.setSelection(pos);
                break;
            }
        }
    }

    /**
     * Shows a blocking progress dialog, copies the session's picks into userDetailToSet, and sends
     * every form field as a multipart part. The profile image is attached only when one was
     * picked.
     */
    private void callEditProfile() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The dialog is shown only while the activity is not finishing; showing it on a finishing
        // activity would fail.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }
        // These three values are stored on the model so that the upload jobs started on success
        // read the picks made in this session.
        userDetailToSet.setOtherImageMap(imageMap);
        userDetailToSet.setProfileUrl(profilePicPath);
        userDetailToSet.setVideoPath(videoPath);


        // Without a newly picked image the part stays null and is passed as null.
        MultipartBody.Part profileImage = null;
        if (!TextUtils.isEmpty(userDetailToSet.getProfileUrl())) {
            profileImage = WSRequest.getImageMultiPart("profile_url", new File(userDetailToSet.getProfileUrl()));
        }


        // Spinner positions index straight into countryModels and educations. Each radio group
        // becomes "1" only when its Yes button is checked: for example, rgSmoke with No checked,
        // or nothing checked, sends "0". The birthday is converted from the shown "dd MMM, yyyy"
        // text to the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ.
        WSUtils.getClient().addEditProfile(WSUtils.getHeadersWithoutContentType(),
                Preference.getInstance().getUserId(),
                WSRequest.getRequestBodyFromString(etFullName.getText().toString()),
                WSRequest.getRequestBodyFromString(etUsername.getText().toString()),
                WSRequest.getRequestBodyFromString(etAboutMe.getText().toString()),
                WSRequest.getRequestBodyFromString(DateUtils.convertDate("dd MMM, yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", tvDOB.getText().toString())),
                WSRequest.getRequestBodyFromString(countryModels.get(spCountry.getSelectedItemPosition()).getId()),
                WSRequest.getRequestBodyFromString(countryModels.get(spCitizen.getSelectedItemPosition()).getId()),
                WSRequest.getRequestBodyFromString(educations.get(spHighestEducation.getSelectedItemPosition()).getId()),
                WSRequest.getRequestBodyFromString(spGender.getSelectedItem().toString()),
                WSRequest.getRequestBodyFromString(spInterest.getSelectedItem().toString()),
                WSRequest.getRequestBodyFromString(rgHaveChildren.getCheckedRadioButtonId() == R.id.fragment_edit_user_profile_rbHaveChildrenYes ? "1" : "0"),
                WSRequest.getRequestBodyFromString(rgChildren.getCheckedRadioButtonId() == R.id.fragment_edit_user_profile_rbChildrenYes ? "1" : "0"),
                WSRequest.getRequestBodyFromString(rgSmoke.getCheckedRadioButtonId() == R.id.fragment_edit_user_profile_rbSmokeYes ? "1" : "0"),
                WSRequest.getRequestBodyFromString(rgDrink.getCheckedRadioButtonId() == R.id.fragment_edit_user_profile_rbDrinkYes ? "1" : "0"), null, null,
                WSRequest.getRequestBodyFromString("1"), null, null, null, null, null, profileImage).enqueue(new Callback<ResponseBody>() {

            // On success it stores the new profile URL and full name in Preference, queues both
            // uploads, reports to the target fragment and leaves the screen. Otherwise it shows
            // the server message or a general error.
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }

                JSONObject responseJson = WSUtils.getResponseJSON(response);
                if (responseJson != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJson.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        UserDetailModel userDetailModel = new Gson().fromJson(responseJson.optJSONObject("data").toString(), UserDetailModel.class);
                        Preference.getInstance().setUserProfileUrl(userDetailModel.getProfileUrl());
                        Preference.getInstance().setUserFullName(userDetailModel.getFullName());
                        // Both jobs start only after the profile save succeeds, and each reads the
                        // paths copied into userDetailToSet before the request.
                        startImageUploadingService();
                        startVideoUploadingService();


                        // The target fragment receives its request code with RESULT_OK and no
                        // data, and then the back press pops this screen.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        getActivity().onBackPressed();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // Dismissed on every response path, including after the success branch has already
                // navigated back.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a snackbar: full name,
     * username, about me, gender, interest, education, birth date. Only the text checks move
     * focus.
     */
    private boolean isValidDataEntered() {
        if (TextUtils.isEmpty(etFullName.getText().toString().trim())) {
            etFullName.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_full_name));
            return false;
        } else if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            etUsername.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_user_name));
            return false;
        } else if (TextUtils.isEmpty(etAboutMe.getText().toString())) {
            etAboutMe.requestFocus();
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_enter_about));
            return false;
        } else if (spGender.getSelectedItem().equals("Select Gender")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_your_gender));
            return false;
        } else if (spInterest.getSelectedItem().equals("Select Gender")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_your_interest));
            return false;
        } else if (educations.get(spHighestEducation.getSelectedItemPosition()).getId().equals("")) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_education));
            return false;
        }
        else if (!isValidBirthDate) {
            Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.edit_alert_under_18));
            return false;
        }

        return true;
    }

    /**
     * Passes the slot-to-path map to the image job, which may be empty when no grid image was
     * picked.
     */
    private void startImageUploadingService() {
        Intent intentProfileImageService = new Intent();
        intentProfileImageService.putExtra("BUNDLE_PROFILE_IMAGE_MAP", userDetailToSet.getOtherImageMap());
        ImageUploadService.enqueueWork(getActivity(), ImageUploadService.class, ImageUploadService.JOB_ID, intentProfileImageService);
    }

    /**
     * Always queues the video job, passing videoPath even when it is null.
     */
    private void startVideoUploadingService() {
        Intent intentProfileVideoService = new Intent();
        intentProfileVideoService.putExtra("BUNDLE_PROFILE_VIDEO_PATH", userDetailToSet.getVideoPath());
        VideoUploadService.enqueueWork(getActivity(), VideoUploadService.class, VideoUploadService.JOB_ID, intentProfileVideoService);
    }

    /**
     * Accepts a date only if it is at least 18 years back; otherwise it leaves tvDOB as it was,
     * sets the flag false and shows the under-18 alert.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            //int month is base on 0, therefore need to plus 1
            GregorianCalendar enteredDate = new GregorianCalendar(year, month, day);
            // The cutoff is now minus 18 years and keeps the current time of day.
            Calendar today18Years = new GregorianCalendar();
            today18Years.add(Calendar.YEAR, -18);

            // enteredDate is at midnight, so a birthday exactly 18 years ago today falls before
            // the cutoff and is accepted, while the next day's date is after it and rejected.
            if (today18Years.before(enteredDate)) {
                isValidBirthDate=false;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.edit_alert_under_18));
            } else {
                // Builds day/month/year text, for example day 5 with month index 2 gives 5/3 plus
                // the year, and converts it to the "dd MMM, yyyy" form that save reads back.
                String strYear = String.valueOf(year);
                String strMonth = String.valueOf(month + 1);
                String strDay = String.valueOf(day);
                tvDOB.setText(DateUtils.convertDate("dd/MM/yyyy", "dd MMM, yyyy", strDay + "/" + strMonth + "/" + strYear));
                isValidBirthDate=true;
            }
        }
    };

    /**
     * Assigned in initializeComponent along with the other views, even though it is declared down
     * here.
     */
    private ImageView ivVideoThumb;

    /**
     * Handed to every picker dialog this fragment opens; it stores the picks and previews them,
     * but uploads nothing itself.
     */
    final ImagePickerDialog.ImageSelector profileImagePicker = new ImagePickerDialog.ImageSelector() {
        @Override
        public void onImageSelected(String filePath, String mediaType) {
            // Empty paths and files that do not exist are ignored. Any media type other than
            // TYPE_IMAGE or TYPE_VIDEO is ignored too.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (mediaType.equals("TYPE_IMAGE")) {
                        profilePicPath = filePath;
                        ImageLoader.loadRoundedImage(getActivity(), ivProfile, filePath, R.drawable.ic_user_placeholder);
                    } else if (mediaType.equals("TYPE_VIDEO")) {
                        videoPath = filePath;
                        // The thumbnail is decoded from the file on the calling thread;
                        // ThumbnailUtils returns null when it cannot decode the video.
                        Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                        ImageLoader.loadImage(getActivity(), ivVideoThumb, videoThumb, R.drawable.ic_video);
                    }
                }
            }
        }

        @Override
        public void onGridImageSelected(String filePath, int gridViewImagePosition) {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (gridViewImagePosition == IMAGE_1) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage1, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_1", filePath);
                    } else if (gridViewImagePosition == IMAGE_2) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage2, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_2", filePath);
                    } else if (gridViewImagePosition == IMAGE_3) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage3, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_3", filePath);
                    } else if (gridViewImagePosition == IMAGE_4) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage4, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_4", filePath);
                    } else if (gridViewImagePosition == IMAGE_5) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage5, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_5", filePath);
                    } else if (gridViewImagePosition == IMAGE_6) {
                        ImageLoader.loadImageWithRoundCorner(getActivity(), ivImage6, filePath, R.drawable.ic_user_placeholder);
                        imageMap.put("profile_pic_6", filePath);
                    }
                }
            }
        }
    };
}
