/*
 * Builds a user filter screen with citizenship and education spinners, an age range slider from 18
 * to 80 that starts at 18–25, and yes/no radio groups for children, drinking and smoking.
 * initializeComponent and reloadData start both list requests together. Each reply rebuilds its
 * list with a placeholder at index 0 and then calls manageViewsAfterAPICall. Once both lists hold
 * entries, that method shows the form and runs setFilterData, which restores a FilterModel from
 * this fragment's arguments. Apply and Clear write their result into the same arguments bundle,
 * not to the target fragment, and then go back.
 */
package com.braredex.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.EducationAdapter;
import com.braredex.customview.RangeSeekBar;
import com.braredex.model.CountryModel;
import com.braredex.model.EducationModel;
import com.braredex.model.FilterModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
import com.braredex.util.listners.OnRangeSeekBarChangeListener;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterFragment extends BaseFragment {
    /**
     * The outer bounds are 18 and 80. The upper thumb starts at 25 and the lower thumb at the
     * minimum.
     */
    private static final float AGE_MIN_VALUE = 18;
    private static final float AGE_MAX_VALUE = 80;
    private static final float AGE_MAX_DEFAULT_VALUE = 25;

    /**
     * Holds the whole form. It stays hidden until both lists have loaded.
     */
    private ScrollView svData;

    private Spinner spCitizen, spEducation;

    private RangeSeekBar sbAge;
    private TextView tvAgeMin, tvAgeMax;

    /**
     * Each group is read only as whether its Yes button is checked.
     */
    private RadioGroup rgChildren, rgDrink, rgSmoke;

    private ArrayList<CountryModel> countryModels;
    private CountryStateAdapter countryStateAdapter;

    private ArrayList<EducationModel> educations;
    private EducationAdapter educationAdapter;

    /**
     * Time of the last accepted click, from elapsedRealtime, and compared with it on the next tap.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_filter;
    }

    @Override
    protected void initializeComponent(View rootView) {
        svData = rootView.findViewById(R.id.fragment_filter_svData);

        spCitizen = rootView.findViewById(R.id.fragment_filter_spCitizen);
        spEducation = rootView.findViewById(R.id.fragment_filter_spEducation);

        sbAge = rootView.findViewById(R.id.fragment_filter_sbAge);
        tvAgeMin = rootView.findViewById(R.id.fragment_filter_tvAgeMin);
        tvAgeMax = rootView.findViewById(R.id.fragment_filter_tvAgeMax);

        rgChildren = rootView.findViewById(R.id.fragment_filter_rgChildren);
        rgDrink = rootView.findViewById(R.id.fragment_filter_rgDrink);
        rgSmoke = rootView.findViewById(R.id.fragment_filter_rgSmoke);

        rootView.findViewById(R.id.fragment_filter_btnApply).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_filter_btnClearFilter).setOnClickListener(this);

        sbAge.setOnRangeSeekbarChangeListener(new OnRangeSeekBarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvAgeMin.setText(String.valueOf(minValue));
                tvAgeMax.setText(String.valueOf(maxValue));
            }
        });
        // Bounds go first, then start values, and apply commits them together. setFilterData uses
        // the same start-then-apply steps to restore a saved range.
        sbAge.setMinValue(AGE_MIN_VALUE);
        sbAge.setMaxValue(AGE_MAX_VALUE);
        sbAge.setMinStartValue(AGE_MIN_VALUE);
        sbAge.setMaxStartValue(AGE_MAX_DEFAULT_VALUE);
        sbAge.apply();

        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        spCitizen.setAdapter(countryStateAdapter);

        educations = new ArrayList<>();
        educationAdapter = new EducationAdapter(getActivity(), educations);
        spEducation.setAdapter(educationAdapter);

        // The progress bar stays up and the form stays hidden until manageViewsAfterAPICall runs
        // for a reply.
        setProgressBarVisible(true);
        setEmptyView(false);
        svData.setVisibility(View.GONE);

        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            // The two requests run at the same time and their replies can come in either order.
            // Each reply calls manageViewsAfterAPICall on its own.
            callGetCountryList();
            callGetEducationList();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Both lists are requested again. Each success clears its list first, so a reload replaces
        // the entries instead of adding to them.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
            callGetEducationList();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ignore repeated taps within half a second
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        // Both buttons save a result only if a target fragment is set, but they always call
        // onBackPressed afterwards.
        switch (v.getId()) {
            case R.id.fragment_filter_btnApply:
                if (getTargetFragment() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BUNDLE_FILTER_MODEL", getFilterData());
                    // setArguments replaces the whole bundle. The saved model sits under the same
                    // key that setFilterData reads, so it comes back if the form is filled again.
                    setArguments(bundle);
                }

                getActivity().onBackPressed();
                break;

            case R.id.fragment_filter_btnClearFilter:
                if (getTargetFragment() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_FILTER_CLEAR", true);
                    // The new bundle holds only the clear flag, so any filter model stored earlier
                    // is dropped from the arguments.
                    setArguments(bundle);
                }

                getActivity().onBackPressed();
                break;
        }
    }

    private void callGetCountryList() {
        // Passes "user" as the second argument of getCountryList.
        Call<ResponseBody> responseBodyCall = WSUtils.getClient().getCountryList(WSUtils.getHeaders(),
                "user");
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can come after the fragment is detached. The isAdded check stops
                // getString and getView from running without a host.
                if (!isAdded()) return;

                JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(),
                            SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<CountryModel> countries = new Gson().fromJson(responseJSON.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<CountryModel>>() {
                                }.getType());
                        // Placeholder entry meaning "no country chosen"
                        CountryModel countryModel = new CountryModel();
                        countryModel.setCountryName(getString(R.string.lbl_select_country));
                        // getFilterData returns this id when the spinner is left on its first
                        // entry.
                        countryModel.setId("");
                        // A reload replaces the entries of an earlier load.
                        countryModels.clear();
                        countryModels.add(0, countryModel);
                        countryModels.addAll(countries);
                        countryStateAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null
                                ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // This runs after every reply that was handled, whether it succeeded or not.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;

                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    private void callGetEducationList() {
        Call<ResponseBody> responseBodyCall = WSUtils.getClient().getEducationList(WSUtils.getHeaders());
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;

                JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(),
                            SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<EducationModel> educationList = new Gson().fromJson(responseJSON.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<EducationModel>>() {
                                }.getType());
                        // Placeholder entry meaning "no education chosen"
                        EducationModel educationModel = new EducationModel();
                        educationModel.setEduName(getString(R.string.lbl_select_education));
                        educationModel.setId("");
                        // Clears the list before rebuilding, as the country reply does, so after a
                        // reload the placeholder stays at index 0 only once.
                        educations.clear();
                        educations.add(0, educationModel);
                        educations.addAll(educationList);
                        educationAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null
                                ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;

                // Still updates the views, so a failure that comes last can leave the empty view
                // showing.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    private void manageViewsAfterAPICall() {
        // Both lists must hold entries. Suppose countries succeed first: the list has its
        // placeholder plus the countries, but educations is still empty, so the empty view shows.
        // When the education reply then succeeds, both sizes are above 0 and the form appears.
        if (countryModels != null && countryModels.size() > 0 && educations != null && educations.size() > 0) {
            setProgressBarVisible(false);
            setEmptyView(false);
            svData.setVisibility(View.VISIBLE);

            // Runs each time both lists are present, which includes the second reply and each
            // reload. A saved filter therefore overrides whatever the spinners show at that
            // moment.
            setFilterData();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
            svData.setVisibility(View.GONE);
        }
    }

    private void setFilterData() {
        // Nothing is restored unless the arguments hold a model under BUNDLE_FILTER_MODEL. A
        // bundle with only the clear flag leaves the defaults in place.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_FILTER_MODEL")) {
            FilterModel filterModel = getArguments().getParcelable("BUNDLE_FILTER_MODEL");
            if (filterModel != null) {
                if (!TextUtils.isEmpty(filterModel.getCitizenOf())) {
                    // Searches the list for the first entry whose id matches. If none matches, the
                    // current selection stays.
                    for (int i = 0; i < countryModels.size(); i++) {
                        if (countryModels.get(i).getId().equals(filterModel.getCitizenOf())) {
                            spCitizen.setSelection(i);
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(filterModel.getEducation())) {
                    for (int i = 0; i < educations.size(); i++) {
                        if (educations.get(i).getId().equals(filterModel.getEducation())) {
                            spEducation.setSelection(i);
                            break;
                        }
                    }
                }

                // The range is restored only when both bounds are present. They are parsed as
                // floats from the strings getFilterData wrote, and apply is needed for the new
                // start values to take effect.
                if (!(TextUtils.isEmpty(filterModel.getAgeMin()) || TextUtils.isEmpty(filterModel.getAgeMax()))) {
                    sbAge.setMinStartValue(Float.parseFloat(filterModel.getAgeMin()));
                    sbAge.setMaxStartValue(Float.parseFloat(filterModel.getAgeMax()));
                    sbAge.apply();
                }

                // The radio groups are always set from the model. A false flag checks the No
                // button rather than leaving the group empty.
                rgChildren.check(filterModel.isWantChildren() ? R.id.fragment_filter_rbChildrenYes
                        : R.id.fragment_filter_rbChildrenNo);
                rgSmoke.check(filterModel.isSmoke() ? R.id.fragment_filter_rbSmokeYes
                        : R.id.fragment_filter_rbSmokeNo);
                rgDrink.check(filterModel.isDrink() ? R.id.fragment_filter_rbDrinkYes
                        : R.id.fragment_filter_rbDrinkNo);
            }
        }
    }

    public FilterModel getFilterData() {
        FilterModel filterModel = new FilterModel();
        // Index 0 is the placeholder, so a spinner the user never touched gives the placeholder's
        // id.
        filterModel.setCitizenOf(countryModels.get(spCitizen.getSelectedItemPosition()).getId());
        filterModel.setEducation(educations.get(spEducation.getSelectedItemPosition()).getId());

        filterModel.setAgeMin(String.valueOf(sbAge.getSelectedMinValue()));
        filterModel.setAgeMax(String.valueOf(sbAge.getSelectedMaxValue()));

        // getCheckedRadioButtonId returns -1 when nothing is checked, which does not equal the Yes
        // id. An empty group therefore reads as false, the same as No.
        filterModel.setWantChildren(rgChildren.getCheckedRadioButtonId() == R.id.fragment_filter_rbChildrenYes);
        filterModel.setSmoke(rgSmoke.getCheckedRadioButtonId() == R.id.fragment_filter_rbSmokeYes);
        filterModel.setDrink(rgDrink.getCheckedRadioButtonId() == R.id.fragment_filter_rbDrinkYes);

        return filterModel;
    }
}
