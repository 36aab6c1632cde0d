/*
 * Builds an attorney filter screen with a country spinner, a dependent state spinner and an
 * experience range slider. initializeComponent wires the views, sets the slider to 0–50 with a
 * starting range of 0–6, and requests the country list. Picking a country stores its id in
 * countryIdForState and requests that country's states. Each reply fills a list that its spinner
 * adapter also holds, and manageViewsAfterAPICall switches between the progress bar, the empty
 * view and the form. Apply hands getFilterData to the target fragment's onActivityResult, Clear
 * hands it a clear flag, and both then leave the screen.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.adapter.CountryStateAdapter;
import com.braredex.adapter.StateAdapter;
import com.braredex.customview.RangeSeekBar;
import com.braredex.model.CountryModel;
import com.braredex.model.FilterModel;
import com.braredex.model.SettingsModel;
import com.braredex.model.StateModel;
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

public class FilterAttorneyFragment extends BaseFragment {
    /**
     * Fixed outer bounds of the experience slider. The upper thumb starts at 6, which is set
     * separately in initializeComponent.
     */
    private static final float EXPERIENCE_MIN_VALUE = 0;
    private static final float EXPERIENCE_MAX_VALUE = 50;

    private Spinner spCountry, spState;

    private RangeSeekBar sbExperience;
    private TextView tvExperienceMin, tvExperienceMax;

    /**
     * The adapter is built on this same list, so replies change the list and then call
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private ArrayList<CountryModel> countryModels;
    private CountryStateAdapter countryStateAdapter;

    private ArrayList<StateModel> stateModels;
    private StateAdapter stateAdapter;

    private LinearLayout llData;
    /**
     * Id of the most recently selected country. The state callback compares its own captured id
     * against this field to tell whether its reply is still wanted.
     */
    private String countryIdForState;

    /**
     * Time of the last accepted click, from elapsedRealtime, so changes to the wall clock do not
     * affect the tap check.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_filter_attorney;
    }

    @Override
    protected void initializeComponent(View rootView) {
        spCountry = rootView.findViewById(R.id.fragment_filter_attorney_spCountry);
        spState = rootView.findViewById(R.id.fragment_filter_attorney_spState);

        sbExperience = rootView.findViewById(R.id.fragment_filter_attorney_sbExperience);
        tvExperienceMin = rootView.findViewById(R.id.fragment_filter_attorney_tvExperienceMin);
        tvExperienceMax = rootView.findViewById(R.id.fragment_filter_attorney_tvExperienceMax);

        llData = rootView.findViewById(R.id.fragment_filter_attorney_llData);

        rootView.findViewById(R.id.fragment_filter_attorney_btnApply).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_filter_attorney_btnClearFilter).setOnClickListener(this);

        // Copies both thumb values into the two labels each time the range changes.
        sbExperience.setOnRangeSeekbarChangeListener(new OnRangeSeekBarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvExperienceMin.setText(String.valueOf(minValue));
                tvExperienceMax.setText(String.valueOf(maxValue));
            }
        });
        // Bounds go first, then start values, and apply commits them together. For example, the
        // screen opens with 0 to 6 selected out of 0 to 50.
        sbExperience.setMinValue(EXPERIENCE_MIN_VALUE);
        sbExperience.setMaxValue(EXPERIENCE_MAX_VALUE);
        sbExperience.setMinStartValue(EXPERIENCE_MIN_VALUE);
        sbExperience.setMaxStartValue(6);
        sbExperience.apply();

        countryModels = new ArrayList<>();
        countryStateAdapter = new CountryStateAdapter(getActivity(), countryModels);
        spCountry.setAdapter(countryStateAdapter);

        stateModels = new ArrayList<>();
        stateAdapter = new StateAdapter(getActivity(), stateModels);
        spState.setAdapter(stateAdapter);

        // The form stays hidden until the country request ends, and manageViewsAfterAPICall
        // decides what appears then.
        setProgressBarVisible(true);
        setEmptyView(false);
        llData.setVisibility(View.GONE);

        // When offline no request is made and the empty view shows. reloadData repeats this same
        // check.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }

        // Reload the state list whenever another country is picked
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countryModels because the adapter is backed by that list.
                // Each new selection overwrites countryIdForState before its request starts.
                countryIdForState = countryModels.get(position).getId();
                callGetStateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Only the country list is requested again. The state list follows from the spinner's
        // selection.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callGetCountryList();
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

        // Both buttons report to the target fragment only if one was set, but they always call
        // onBackPressed afterwards.
        switch (v.getId()) {
            case R.id.fragment_filter_attorney_btnApply:
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_FILTER_MODEL", getFilterData());
                    // The target is called directly with RESULT_OK, so it receives the filter
                    // before the back navigation runs.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }

                getActivity().onBackPressed();
                break;

            case R.id.fragment_filter_attorney_btnClearFilter:
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    // The clear flag goes in place of a filter model, so the receiver tells the
                    // two buttons apart by which key is present.
                    intent.putExtra("BUNDLE_FILTER_CLEAR", true);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }

                getActivity().onBackPressed();
                break;
        }
    }

    private void callGetCountryList() {
        // Passes "attorney" as the second argument of getCountryList.
        WSUtils.getClient().getCountryList(WSUtils.getHeaders(), "attorney").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can come after the fragment is detached. The isAdded check stops
                // getString and getView from running without a host.
                if (!isAdded()) return;

                JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    // A reply carries a settings object with a status and a message, plus a data
                    // array when the status is success.
                    SettingsModel settingsModel = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(),
                            SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<CountryModel> countryModelList = new Gson().fromJson(responseJSON.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<CountryModel>>() {
                                }.getType());

                        // The parsed countries are added to whatever countryModels already holds.
                        countryModels.addAll(countryModelList);
                        countryStateAdapter.notifyDataSetChanged();
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null
                                ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // This runs after every reply, whether or not it parsed, so the progress bar is
                // always hidden when the call ends.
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

    private void manageViewsAfterAPICall() {
        // Visibility depends only on whether any country is held, not on how this call ended. So a
        // failed reload leaves an earlier list and the form visible.
        if (countryModels != null && countryModels.size() > 0) {
            setProgressBarVisible(false);
            setEmptyView(false);
            llData.setVisibility(View.VISIBLE);
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
            llData.setVisibility(View.GONE);
        }
    }

    private void callGetStateList() {
        // The state spinner moves back to its first entry before the new country's list arrives.
        if (stateModels != null && stateModels.size() > 0) {
            spState.setSelection(0);
        }

        // Captures the id this request is for. If the user picks country A and then B quickly, A's
        // reply finds countryIdForState equal to B and returns without touching the list.
        final String countryId = countryIdForState;
        WSUtils.getClient().getStateList(WSUtils.getHeaders(), countryIdForState).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply for a country that is no longer chosen is dropped.
                if (!isAdded() || !countryId.equals(countryIdForState)) return;

                JSONObject responseJSON = WSUtils.getResponseJSON(response);
                if (responseJSON != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseJSON.optJSONObject("settings").toString(),
                            SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        ArrayList<StateModel> stateModelList = new Gson().fromJson(responseJSON.optJSONArray("data").toString(),
                                new TypeToken<ArrayList<StateModel>>() {
                                }.getType());

                        // The old entries are cleared through the adapter before appending, so the
                        // spinner shows only this country's states.
                        stateAdapter.clear();
                        stateModels.addAll(stateModelList);
                        stateAdapter.notifyDataSetChanged();
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null
                                ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed state request leaves the views as they are, because their visibility
                // depends only on the country list.
                if (!isAdded()) return;

                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Reads the selected positions directly, so the country spinner needs a selected entry. The
     * state id comes from get_id, while the country id comes from getId. Experience bounds are
     * stored as strings of the slider's Number values.
     */
    public FilterModel getFilterData() {
        FilterModel filterModel = new FilterModel();
        filterModel.setCountry(countryModels.get(spCountry.getSelectedItemPosition()).getId());
        // An empty state list (its request still running or failed) has no selection, and then
        // the filter is by country alone.
        if (spState.getSelectedItemPosition() >= 0) {
            filterModel.setState(stateModels.get(spState.getSelectedItemPosition()).get_id());
        }

        // The thumbs are read at the moment of the tap and saved as text with String.valueOf.
        filterModel.setExperienceMin(String.valueOf(sbExperience.getSelectedMinValue()));
        filterModel.setExperienceMax(String.valueOf(sbExperience.getSelectedMaxValue()));

        return filterModel;
    }
}
