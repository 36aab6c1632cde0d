/*
 * Lists attorneys page by page in a pull-to-refresh RecyclerView, optionally narrowed by country,
 * state and an experience range. loadData resets paging and clears the list, callAttorneyList
 * requests a page, and the scroll listener appends further pages behind a single placeholder row
 * while nextPage stays positive. Each reply or failure ends in manageViewsAfterAPICall, which
 * restores the progress, empty-view and pull-to-refresh state. The toolbar filter button opens
 * FilterAttorneyFragment, whose result comes back through onActivityResult to set or clear
 * filterModel and reload. callAttorneyList reads filterModel for every page, so all pages of one
 * run share the same filter. A detail tap opens AttorneyProfileFragment with this fragment as its
 * target.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.AttorneyAdapter;
import com.braredex.model.AttorneyListModel;
import com.braredex.model.AttorneyModel;
import com.braredex.model.FilterModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
import com.braredex.util.spacingdecorator.DividerItemDecoration;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttorneyListFragment extends BaseFragment implements AttorneyAdapter.OnListItemClick {

    // region Variables

    private long lastClickedTime = 0;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayoutManager layoutManager;
    private AttorneyAdapter attorneyAdapter;
    private ArrayList<AttorneyModel> attorneyModels;
    private AttorneyModel loadMoreModel;
    /**
     * Reset by loadData and replaced by the server's next page after each successful reply, empty
     * or not; scroll paging stops once it is 0 or less.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;
    /**
     * Guards the scroll listener so only one scroll-triggered request runs at a time; it is
     * cleared in manageViewsAfterAPICall.
     */
    private boolean isLoading;
    /**
     * Null means no filter; it is set or cleared only in onActivityResult.
     */
    private FilterModel filterModel;

    // endregion

    // region Constructors

    public AttorneyListFragment() {
    }

    // endregion

    // region Overridden Methods

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_attorney_list;
    }

    @Override
    protected void initializeComponent(View view) {
        setTitle(R.string.title_attorney_list);
        // The drawer button is hidden and the back button shown, while the filter button click is
        // routed to this class's onClick.
        view.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);
        view.findViewById(R.id.toolbar_ibFilter).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_attorney_list_rvAttorney);

        swipeContainer = view.findViewById(R.id.fragment_attorney_list_swipe_refresh);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));

        // The adapter is given this exact list, so every change to it needs a notify call.
        attorneyModels = new ArrayList<>();
        loadMoreModel = new AttorneyModel();
        loadMoreModel.setType("loadMore");
        attorneyAdapter = new AttorneyAdapter(getActivity(), attorneyModels);
        recyclerView.setAdapter(attorneyAdapter);

        attorneyAdapter.setOnListItemClick(this);

        // Fetches the first page as soon as the views exist.
        loadData();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Runs the base class's reload and then refetches from page one with the current filter.
        loadData();
    }

    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Same gate as a pull refresh: positive next page, no refresh or earlier page running,
            // near the end of the list, network present.
            if (nextPage > 0 && !swipeContainer.isRefreshing() && !isLoading && Utils.needLoadMore(layoutManager) && NetworkUtils.isNetworkAvailable(getActivity())) {
                // Pull to refresh stays off during a page load so it cannot clear the list under
                // the pending reply.
                swipeContainer.setEnabled(false);
                isLoading = true;
                addLoadMore();
                callAttorneyList();
            }
        }
    };

    // endregion

    // region Private Methods

    private void loadData() {

        // Hide empty view
        setEmptyView(false);

        // Show progress bar
        setProgressBarVisible(true);

        // Disable pull to refresh
        swipeContainer.setEnabled(false);

        // The filter is kept across this reset, so a refresh refetches the filtered list from the
        // first page.
        nextPage = WSConstants.DEFAULT_PAGE;
        attorneyModels.clear();
        attorneyAdapter.notifyDataSetChanged();
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callAttorneyList();
        } else {

            // Hide progress bar
            setProgressBarVisible(false);

            // Show empty view
            if (attorneyModels == null || attorneyModels.size() == 0) {
                // The list was just cleared, so the offline branch always ends on the empty view.
                setEmptyView(true);
            }

            // Hide loader
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }

            // Set swipe to refresh enabled, so the user can retry
            swipeContainer.setEnabled(true);
        }
    }

    private void addLoadMore() {
        if (attorneyModels != null && !attorneyModels.contains(loadMoreModel)) {
            attorneyModels.add(loadMoreModel);
            // The insert notice is posted so it runs outside the scroll callback that calls this
            // method, where RecyclerView does not accept adapter change notices.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int pos = attorneyModels.indexOf(loadMoreModel);
                    attorneyAdapter.notifyItemInserted(pos);
                }
            });
        }
    }

    private void removeLoadMore() {
        if (attorneyModels != null && attorneyModels.contains(loadMoreModel)) {
            attorneyModels.remove(loadMoreModel);
            // A full refresh is used because, after a page is appended, the placeholder is no
            // longer the last row.
            attorneyAdapter.notifyDataSetChanged();
        }
    }

    private void callAttorneyList() {

        String stateId = null;
        String countryId = null;
        String experience = null;
        if (filterModel != null) {
            countryId = filterModel.getCountry();
            stateId = filterModel.getState();
            // Experience is sent only when both bounds are non-empty. For example, min "2" and max
            // "5" give "2-5", while a missing bound leaves experience null.
            if (!TextUtils.isEmpty(filterModel.getExperienceMin()) && !TextUtils.isEmpty(filterModel.getExperienceMax())) {
                experience = filterModel.getExperienceMin() + "-" + filterModel.getExperienceMax();
            }
        }

        // Country, state and experience stay null when there is no filter.
        RequestBody requestBody = WSRequest.getAttorneyListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10), countryId, stateId, experience);
        WSUtils.getClient().getAttorneyLists(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Checking fragment attached or not
                if (!isAdded())
                    return;

                JSONObject responseObj = WSUtils.getResponseJSON(response);
                if (responseObj != null) {
                    // The "settings" object carries the status code that decides which branch
                    // below runs.
                    SettingsModel settingsModel = new Gson().fromJson(responseObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        AttorneyListModel attorneyListModel = new Gson().fromJson(responseObj.optJSONObject("data").toString(), AttorneyListModel.class);
                        // Status 1 appends the page, if any, and takes the server's next page.
                        // Status 2 logs the user out.
                        if (attorneyListModel != null && attorneyListModel.getList() != null && attorneyListModel.getList().size() > 0) {
                            attorneyModels.addAll(attorneyListModel.getList());
                            attorneyAdapter.notifyDataSetChanged();
                            // The next scroll request uses this page number; a value of 0 or less
                            // ends scroll paging.
                            nextPage = attorneyListModel.getNextPage();

                            // New rows were appended after the placeholder, so removing it here
                            // shifts them up by one.
                            removeLoadMore();
                        } else if (attorneyListModel != null) {
                            // An empty page still carries the server's next page.
                            nextPage = attorneyListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status logs the user out rather than showing a message.
                        logoutAndOpenLogin();
                    } else {
                        // Any other status shows the server's message, or a generic error if the
                        // settings object could not be read.
                        Utils.showSnackBar(getActivity(), getView(), true, (settingsModel != null) ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // Runs for every reply that reaches this point, so the views never stay in their
                // loading state.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Checking fragment attached or not
                if (!isAdded())
                    return;

                // The views are reset before the error message, so the user can retry by pulling
                // or scrolling.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Removes the load-more placeholder after every reply. Unlike the dashboard, this also hides
     * the empty view once rows exist.
     */
    private void manageViewsAfterAPICall() {

        removeLoadMore();

        // Hide progress bar
        setProgressBarVisible(false);

        // Clearing the flag lets the scroll listener ask for the next page.
        isLoading = false;

        // Show empty view
        if (attorneyModels.size() == 0) {
            setEmptyView(true);
        } else {
            setEmptyView(false);
        }

        // Hide loader
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }

        // Set swipe to refresh enabled
        swipeContainer.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Preventing multiple clicks, using threshold of half a second
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.toolbar_ibFilter) {
            FilterAttorneyFragment filterAttorneyFragment = new FilterAttorneyFragment();
            // Setting this fragment as the target with REQUEST_FILTER routes the filter screen's
            // result to onActivityResult.
            filterAttorneyFragment.setTargetFragment(this, Constants.REQUEST_FILTER);
            addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, filterAttorneyFragment, R.anim.slide_bottom_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_bottom_out, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled; cancelled results leave the filter and the
        // list unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constants.REQUEST_FILTER) {
                // A new filter model replaces the old one and the clear key removes it; if neither
                // key is present, the filter is kept but the list still reloads.
                if (data.getExtras().containsKey("BUNDLE_FILTER_MODEL")) {
                    filterModel = data.getExtras().getParcelable("BUNDLE_FILTER_MODEL");
                } else if (data.getExtras().containsKey("BUNDLE_FILTER_CLEAR")) {
                    filterModel = null;
                }
                loadData();
            }else if(requestCode == Constants.REQUEST_REFRESH){
                loadData();
            }else if(requestCode == Constants.REQUEST_GROUP_CREATE){
                // A result from the profile screen opened by onDetailClick closes the top
                // back-stack entry instead of reloading the list.
                getFragmentManager().popBackStack();
            }
        }

    }

    // endregion

    @Override
    public void onDetailClick(int position) {
        Bundle bundle = new Bundle();
        // Forwards the discover model from this fragment's own arguments, when present, to the
        // profile screen.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_DISCOVER_MODEL"))
            bundle.putParcelable("BUNDLE_DISCOVER_MODEL", getArguments().getParcelable("BUNDLE_DISCOVER_MODEL"));
        // The attorney id and profile image are passed as strings built with String.valueOf.
        bundle.putString("BUNDLE_ATTORNEY_ID", String.valueOf(attorneyModels.get(position).getId()));
        bundle.putString("BUNDLE_PROFILE_IMAGE", String.valueOf(attorneyModels.get(position).getProfileUrl()));
        AttorneyProfileFragment attorneyProfileFragment = new AttorneyProfileFragment();
        attorneyProfileFragment.setArguments(bundle);
        // Targeting this fragment with REQUEST_GROUP_CREATE makes the profile screen's OK result
        // reach onActivityResult, which pops the back stack.
        attorneyProfileFragment.setTargetFragment(this, Constants.REQUEST_GROUP_CREATE);
        addFragment(R.id.activity_home_flContainer, this, attorneyProfileFragment, false);
    }
}
