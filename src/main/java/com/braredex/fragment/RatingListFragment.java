/*
 * Shows the paged list of reviews for one attorney, whose id and name come from the fragment
 * arguments, and lets users who are not attorneys open a rating screen. initializeComponent wires
 * the views and calls loadData, which resets the list and page counter and requests the first page
 * through callGetReviewList. Scrolling near the end requests the following page. Every response,
 * success or failure, ends in manageViewsAfterAPICall, which restores the progress, loading and
 * refresh state. Pull-to-refresh, reloadData and a successful return from the rating screen all
 * restart from the default page, and all these paths share the list, the load-more placeholder,
 * nextPage and isLoading.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.RatingAdapter;
import com.braredex.customview.SimpleRatingBar;
import com.braredex.model.RatingListModel;
import com.braredex.model.RatingModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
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

public class RatingListFragment extends BaseFragment {

    //region Components
    private long lastClickedTime = 0;
    private TextView tvName;
    private SimpleRatingBar rbRating;
    private RatingAdapter ratingAdapter;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout rvDetail;
    //endregion

    //region Declaration
    private String attorneyId,attoneyName;
    /**
     * Backing list shared with the adapter; rows are appended page by page, and the placeholder is
     * added to and removed from this same list.
     */
    private ArrayList<RatingModel> ratingModels;
    /**
     * Placeholder row of type "loadMore" that sits at the end of the list while a next page is
     * being fetched.
     */
    private RatingModel loadMoreModel;
    private LinearLayoutManager layoutManager;
    /**
     * Page to request next; every full reload resets it to the default page, and each parsed
     * response replaces it with the server's value. A value of zero or below stops
     * scroll-triggered loading.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;
    /**
     * Set when a scroll-triggered request starts and cleared in manageViewsAfterAPICall, so
     * scrolling starts no second page request while one is pending.
     */
    private boolean isLoading;
    //endregion

    //region Onclick
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ignore clicks arriving within 500 ms of the previous one
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) return;
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.fragment_rating_list_tvRateNow:
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ATTORNEY_ID",attorneyId);
                bundle.putString("BUNDLE_ATTORNEY_NAME",attoneyName);
                GiveRatingFragment fragment = new GiveRatingFragment();
                fragment.setArguments(bundle);
                // The target and request code let onActivityResult here reload the reviews when
                // the rating screen reports RESULT_OK with REQUEST_REFRESH.
                fragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, this, fragment, false);
                break;
            case R.id.toolbar_ibBack:
                // Back reports RESULT_OK, with this fragment's own request code, to the fragment
                // that opened it; the opener must have set itself as target.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                break;
        }
    }
    //endregion

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_rating_list;
    }

    @Override
    protected void initializeComponent(View rootView) {

        // Both values stay null when no arguments are given; attorneyId is sent unchanged in every
        // review request.
        if (getArguments() != null) {
            attoneyName = getArguments().getString("BUNDLE_ATTORNEY_NAME");
            attorneyId = getArguments().getString("BUNDLE_ATTORNEY_ID");
        }

        setTitle(R.string.title_attorney_reviews);
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibDrawer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibBack).setVisibility(View.VISIBLE);

        // Attorney users cannot rate, so the rate-now button is hidden; its click listener is
        // still set below, but a view that is gone receives no clicks.
        if(Preference.getInstance().getUserType().equals("attorney")){
            rootView.findViewById(R.id.fragment_rating_list_tvRateNow).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.fragment_rating_list_tvRateNow).setOnClickListener(this);
        rvDetail = rootView.findViewById(R.id.fragment_rating_list_rvDetail);
        tvName = rootView.findViewById(R.id.fragment_rating_list_tvName);
        rbRating = rootView.findViewById(R.id.fragment_rating_list_rbRating);
        RecyclerView recyclerView = rootView.findViewById(R.id.fragment_rating_list_rvRatings);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        swipeContainer = rootView.findViewById(R.id.fragment_rating_list_srRefresh);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh discards the loaded pages and starts again from the default page.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);


        // The adapter holds this same list instance, so later add, remove and clear calls only
        // need a notify call to show up.
        ratingModels = new ArrayList<>();
        loadMoreModel = new RatingModel();
        loadMoreModel.setType("loadMore");
        ratingAdapter= new RatingAdapter(getActivity(), ratingModels);
        recyclerView.setAdapter(ratingAdapter);

        loadData();
    }

    /**
     * Full reload: hides the header and the empty view, shows progress, and disables swipe so no
     * refresh starts mid-request. It then resets paging and empties the list before fetching the
     * first page.
     */
    private void loadData() {

        setEmptyView(false);
        setProgressBarVisible(true);
        rvDetail.setVisibility(View.INVISIBLE);
        swipeContainer.setEnabled(false);
        nextPage = WSConstants.DEFAULT_PAGE;
        ratingModels.clear();
        ratingAdapter.notifyDataSetChanged();

        if(NetworkUtils.isOnline(getActivity(), true, true)){
            callGetReviewList();
        }else{
            // When offline nothing is requested, so manageViewsAfterAPICall never runs; this
            // branch restores the progress bar and swipe control itself and shows the empty view.
            setProgressBarVisible(false);
            if(ratingModels == null || ratingModels.size() == 0) setEmptyView(true);
            if(swipeContainer.isRefreshing()) swipeContainer.setRefreshing(false);
            swipeContainer.setEnabled(true);
        }

    }

    /**
     * Removes the placeholder if it is present and redraws the whole list; calling it when the
     * placeholder is absent does nothing.
     */
    private void removeLoadMore() {
        if(ratingModels != null && ratingModels.contains(loadMoreModel)){

            ratingModels.remove(loadMoreModel);
            ratingAdapter.notifyDataSetChanged();
        }
    }

    private void addLoadMore() {
        if (ratingModels != null && !ratingModels.contains(loadMoreModel)) {
            ratingModels.add(loadMoreModel);
            // The insert notification is posted to the main loop because addLoadMore is called
            // from onScrolled, and RecyclerView rejects adapter change notifications during a
            // scroll callback; the index is looked up when the post runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int loadMorePosition = ratingModels.indexOf(loadMoreModel);
                    ratingAdapter.notifyItemInserted(loadMorePosition);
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

            // A next page is fetched only when paging is not finished, no pull-to-refresh or
            // earlier page request is running, Utils.needLoadMore reports the end is near, and a
            // network is available. Swipe stays disabled until manageViewsAfterAPICall turns it
            // back on.
            if(nextPage > 0 && !swipeContainer.isRefreshing() && !isLoading && Utils.needLoadMore(layoutManager) && NetworkUtils.isNetworkAvailable(getActivity())){

                swipeContainer.setEnabled(false);
                isLoading = true;
                addLoadMore();
                callGetReviewList();
            }
        }
    };


    @Override
    public void reloadData() {
        super.reloadData();
        loadData();
    }

    private void callGetReviewList() {
        // Sends attorneyId, the current nextPage and the page limit; the first load and each later
        // page use this same request and differ only in nextPage.
        RequestBody requestBody = WSRequest.getAttorneyRattings(attorneyId,String.valueOf(nextPage),String.valueOf(WSConstants.PAGE_LIMIT_10));
        WSUtils.getClient().getAttorneyRatingList(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Responses that arrive after the fragment is detached are dropped, since the
                // views and getString need an attached fragment.
                if (!isAdded()) return;

                JSONObject jsonObject = WSUtils.getResponseJSON(response);
                if (jsonObject != null) {
                    SettingsModel statusModel = new Gson().fromJson(jsonObject.optJSONObject("settings").toString(), SettingsModel.class);
                    // The "settings" object carries the status, and only a success status leads on
                    // to parsing "data".
                    if (statusModel != null && statusModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        RatingListModel ratingListModel = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), RatingListModel.class);
                        if (ratingListModel != null && ratingListModel.getList() != null && ratingListModel.getList().size() > 0) {
                            // Rows are appended: the first response fills the list from the
                            // default page, each later response adds its rows after the existing
                            // ones, and the placeholder is removed just below.
                            ratingModels.addAll(ratingListModel.getList());
                            ratingAdapter.notifyDataSetChanged();
                            // The server's next page replaces the counter, and from then on the
                            // next scroll to the end requests that page.
                            nextPage = ratingListModel.getNextPage();
                            removeLoadMore();
                            rvDetail.setVisibility(View.VISIBLE);
                            // The header is filled with the attorney name and average rating from
                            // the response and becomes visible only once a non-empty page arrives.
                            tvName.setText(ratingListModel.getData().getAttorneyName());
                            rbRating.setRating(ratingListModel.getData().getAvgRating().floatValue());
                        } else if (ratingListModel != null) {
                            // An empty page still carries the server's next page.
                            nextPage = ratingListModel.getNextPage();
                        }
                    } else if (statusModel != null && statusModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status logs the user out instead of showing an error.
                        logoutAndOpenLogin();
                    } else {
                        // Other statuses show the server's message, or the common error when no
                        // status could be parsed.
                        Utils.showSnackBar(getActivity(), getView(), true, statusModel != null ? statusModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // Runs after every parsed or unparsed response, so the placeholder is removed and
                // the loading state is cleared even on error.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                // Failures run the same cleanup before showing the common error.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * This runs after every request, on success or failure, so the load-more placeholder leaves
     * the list and the progress bar, loading flag and refresh control are always restored.
     */
    private void manageViewsAfterAPICall() {

        removeLoadMore();

        setProgressBarVisible(false);
        isLoading = false;
        // The empty view appears only when no rows are left after the placeholder has been
        // removed.
        if (ratingModels.size() == 0) setEmptyView(true);
        if (swipeContainer.isRefreshing()) swipeContainer.setRefreshing(false);
        swipeContainer.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached when the rating screen finishes with REQUEST_REFRESH. Paging restarts from the
        // default page and the cleared list is redrawn while the first page is fetched, without
        // the progress bar and swipe changes that loadData makes.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_REFRESH) {
            nextPage = WSConstants.DEFAULT_PAGE;
            ratingModels.clear();
            callGetReviewList();
            ratingAdapter.notifyDataSetChanged();
        }
    }
}
