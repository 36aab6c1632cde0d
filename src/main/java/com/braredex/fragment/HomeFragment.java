/*
 * Shows the discover list of users in a two-column grid, with pull-to-refresh, paging and optional
 * filters. loadData clears the list and requests page one. Scrolling near the end adds a loading
 * row and requests nextPage, and each reply appends its users and stores the next page the server
 * gives. The isLoading flag and the disabled swipe container block repeat requests, and
 * manageViewsAfterAPICall resets them after every reply. The filter screen and the profile screens
 * report back through onActivityResult, which reloads from page one.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.DiscoverAdapter;
import com.braredex.model.DiscoverListModel;
import com.braredex.model.DiscoverModel;
import com.braredex.model.FilterModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.spacingdecorator.GridSpacingItemDecoration;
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

/**
 * Fragment for home screen
 */

public class HomeFragment extends BaseFragment implements DiscoverAdapter.OnListItemClick {

    private long lastClickedTime = 0;
    /**
     * The adapter is built on the discoverModels instance itself, so every change to that list is
     * followed by a notify call.
     */
    private DiscoverAdapter discoverAdapter;

    /**
     * Holds the loaded users, plus the single loadMoreModel row at the end while a
     * scroll-triggered page is loading.
     */
    private ArrayList<DiscoverModel> discoverModels;

    /**
     * Besides its refresh role, the container is disabled while a request runs, and onScrolled
     * checks its refreshing state.
     */
    private SwipeRefreshLayout swipeContainer;

    private GridLayoutManager layoutManager;
    /**
     * Page number for the next request, starting at 1. It is replaced by the server's next page
     * after each successful reply. Scroll loading runs only while it is above zero.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;
    /**
     * Set only by the scroll listener and cleared in manageViewsAfterAPICall. loadData does not
     * set it.
     */
    private boolean isLoading;
    /**
     * The current filter, or null for an unfiltered list. A pull-to-refresh sets it back to null.
     */
    private FilterModel filterModel;

    /**
     * One placeholder item of type "loadMore" that is reused. addLoadMore checks contains before
     * adding, so at most one such row is in the list.
     */
    private DiscoverModel loadMoreModel;

    //======================
    // BASE METHODS
    //======================
    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initializeComponent(View view) {
        setTitle(R.string.title_discover);
        RecyclerView rvDiscover = view.findViewById(R.id.fragment_home_rvDiscover);
        swipeContainer = view.findViewById(R.id.fragment_home_srRefresh);
        view.findViewById(R.id.toolbar_ibFilter).setOnClickListener(this);

        swipeContainer.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops the current filter, so the refreshed list is unfiltered.
                filterModel = null;
                loadData();
            }
        });

        // Two columns. The spacing decoration below gets the same span count of 2.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rvDiscover.setLayoutManager(layoutManager);

        rvDiscover.addOnScrollListener(onScrollListener);

        // getDimension returns pixels as a float, and the cast truncates them to whole pixels.
        int spacing = (int) getResources().getDimension(R.dimen.dimen_10dp);
        rvDiscover.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));

        // The list is created before the adapter so the adapter receives this instance.
        discoverModels = new ArrayList<>();
        loadMoreModel = new DiscoverModel();
        loadMoreModel.setType("loadMore");

        discoverAdapter = new DiscoverAdapter(getActivity(), discoverModels);
        rvDiscover.setAdapter(discoverAdapter);
        discoverAdapter.setOnListItemClick(this);

        // The first page is requested as soon as the views are built.
        loadData();
    }

    /**
     * Method will load list data
     */
    private void loadData() {
        setEmptyView(false);
        setProgressBarVisible(true);

        // Swipe refresh stays disabled until manageViewsAfterAPICall, or the offline branch below,
        // turns it back on. This stops a second reload from starting mid-request.
        swipeContainer.setEnabled(false);
        // Paging restarts at the first page. The old rows are cleared next so page one is not
        // appended to stale items.
        nextPage = WSConstants.DEFAULT_PAGE;

        discoverModels.clear();
        discoverAdapter.notifyDataSetChanged();

        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callDiscoverList();
        } else {
            setProgressBarVisible(false);
            // The list was just cleared, so being offline here always leads to the empty view.
            if (discoverModels == null || discoverModels.size() == 0)
                setEmptyView(true);

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            swipeContainer.setEnabled(true);
        }
    }

    private void removeLoadMore() {
        // Removal triggers a full data-set refresh rather than an item notification.
        if (discoverModels != null && discoverModels.contains(loadMoreModel)) {
            discoverModels.remove(loadMoreModel);
            discoverAdapter.notifyDataSetChanged();
        }
    }

    private void addLoadMore() {
        if (discoverModels != null && !discoverModels.contains(loadMoreModel)) {
            discoverModels.add(loadMoreModel);
            // The insert notification is posted to run later, because this is called from
            // onScrolled and a RecyclerView must not be changed from inside its scroll callback.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The index is read when the runnable runs, so it reflects the list at that
                    // moment.
                    int position = discoverModels.indexOf(loadMoreModel);
                    discoverAdapter.notifyItemInserted(position);
                }
            });

        }
    }

    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // If next request should be send and not currently work in the progress of server call
            if (nextPage > 0 && !swipeContainer.isRefreshing() && !isLoading && Utils.needLoadMore(layoutManager) && NetworkUtils.isNetworkAvailable(getActivity())) {
                // Disabling swipe and setting isLoading before the call make later onScrolled
                // events fail the check until manageViewsAfterAPICall clears both. For example, if
                // page 2's reply gives nextPage 3, the next scroll near the end requests "3". Once
                // a reply gives 0, scroll loading stops.
                swipeContainer.setEnabled(false);
                isLoading = true;

                // The loading row goes in before the request so it is visible while waiting.
                addLoadMore();
                callDiscoverList();
            }
        }
    };

    @Override
    public void reloadData() {
        super.reloadData();
        // Reloading keeps the current filter and restarts from page one.
        loadData();
    }

    //======================
    // EVENT DELEGATE METHODS
    //======================

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.toolbar_ibFilter:
                FilterFragment filterFragment = new FilterFragment();
                // With this fragment as the target, the filter screen's result comes back to
                // onActivityResult under REQUEST_FILTER.
                filterFragment.setTargetFragment(this, Constants.REQUEST_FILTER);

                // The current filter is passed in only when one is set, so otherwise the filter
                // screen opens without arguments.
                if (filterModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BUNDLE_FILTER_MODEL", filterModel);
                    filterFragment.setArguments(bundle);
                }

                addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, filterFragment, R.anim.slide_bottom_in,
                        R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_bottom_out, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored, whatever their request code.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {

                if (requestCode == Constants.REQUEST_FILTER) {
                    // A returned filter replaces the current one and a clear flag drops it. If
                    // neither key is present the old filter stays. The list reloads in every case.
                    if (data.getExtras().containsKey("BUNDLE_FILTER_MODEL"))
                        filterModel = data.getExtras().getParcelable("BUNDLE_FILTER_MODEL");
                    else if (data.getExtras().containsKey("BUNDLE_FILTER_CLEAR"))
                        filterModel = null;

                    loadData();
                }  else if (requestCode == Constants.REQUEST_REFRESH) {
                    // REQUEST_REFRESH comes from a profile screen opened in onUserClick, and the
                    // list reloads with the current filter.
                    loadData();
                }
            }
        }
    }

    @Override
    public void onUserClick(int position) {
        // Positions at or beyond the list size are ignored.
        if (discoverModels.size() > position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModels.get(position));
            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(bundle);
            // The target is set so the profile screen can ask for a reload with REQUEST_REFRESH.
            profileFragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
            addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, profileFragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
        }
    }

    //----------------------------------------------------------------------------------------------
    // [Method for API Calling]
    //----------------------------------------------------------------------------------------------

    /**
     * Api for get list of discover user list
     */
    private void callDiscoverList() {

        // Without a filter, every filter argument is passed as null.
        String country = null, education = null, ageRange = null, wantChildren = null, smoke = null, drink = null;

        if (filterModel != null) {
            country = filterModel.getCitizenOf();
            education = filterModel.getEducation();

            // The age range is sent only when both ends are present, joined as "min-max": 25 and
            // 35 give "25-35". Otherwise it stays null.
            if (!TextUtils.isEmpty(filterModel.getAgeMin()) && !TextUtils.isEmpty(filterModel.getAgeMax())) {
                ageRange = filterModel.getAgeMin() + "-" + filterModel.getAgeMax();
            }

            // With a filter set, these three flags are always sent as "1" or "0", even when false.
            wantChildren = filterModel.isWantChildren() ? "1" : "0";
            smoke = filterModel.isSmoke() ? "1" : "0";
            drink = filterModel.isDrink() ? "1" : "0";
        }

        // Page number and page size are sent as strings, and the last argument fixes the list type
        // as "user".
        RequestBody requestBody = WSRequest.getDiscoverListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10), country, education, ageRange, wantChildren, smoke, drink, "user");

        // The current user id from Preference is passed as its own argument next to the body.
        WSUtils.getClient().getDiscoverList(WSUtils.getHeaders(), Preference.getInstance().getUserId(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!isAdded()) {
                    return;
                }

                JSONObject jsonObject = WSUtils.getResponseJSON(response);
                if (jsonObject != null) {
                    SettingsModel settingsModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // The users and the next page number come from the reply's "data" object.
                        DiscoverListModel discoverListModel = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), DiscoverListModel.class);

                        // An empty list adds nothing, but nextPage is still taken from the reply.
                        if (discoverListModel != null && discoverListModel.getList() != null && discoverListModel.getList().size() > 0) {

                            // New users are appended after earlier pages. Only loadData clears the
                            // list, before page one.
                            discoverModels.addAll(discoverListModel.getList());
                            discoverAdapter.notifyDataSetChanged();

                            nextPage = discoverListModel.getNextPage();
                            // The loading row was added before the request, so after addAll it
                            // sits between the old and new users until it is removed here.
                            removeLoadMore();
                        } else if (discoverListModel != null) {
                            nextPage = discoverListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // Logout happens here, and manageViewsAfterAPICall below still runs
                        // afterwards.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // This runs for every reply, including status 2 and errors, so the loading row
                // leaves the list, isLoading is cleared and swipe refresh is re-enabled.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (!isAdded()) {
                    return;
                }

                // nextPage is left unchanged, so the same page is requested again on the next
                // qualifying scroll.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Method will manage view after api call
     */
    private void manageViewsAfterAPICall() {
        setProgressBarVisible(false);
        isLoading = false;
        removeLoadMore();
        // The empty view appears only when no users are loaded. A failed later page leaves earlier
        // pages in place.
        if (discoverModels.size() == 0)
            setEmptyView(true);

        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
        swipeContainer.setEnabled(true);
    }
}
