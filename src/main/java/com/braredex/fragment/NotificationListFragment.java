/*
 * Shows notifications in a paged list with pull-to-refresh and load-more on scroll. loadData
 * starts over from the first page, while the scroll listener asks for the following page and
 * appends a placeholder row while it waits. callNotificationList posts the page number with a
 * limit of 10, appends the reply's items and stores the reply's next page. manageViewsAfterAPICall
 * then restores the progress bar, empty view, refresh and loading state. nextPage, isLoading and
 * the swipe state are the guards the scroll listener checks before it starts a request.
 */
package com.braredex.fragment;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.NotificationAdapter;
import com.braredex.model.NotificationListModel;
import com.braredex.model.NotificationModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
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

public class NotificationListFragment extends BaseFragment implements NotificationAdapter.OnListItemClick {
    /**
     * Kept so that the scroll listener can ask Utils.needLoadMore whether the end of the list is
     * near.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Page to request next. loadData resets it to 1 and each successful reply sets it from
     * getNextPage. Load-more on scroll only runs while it is above 0.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;

    /**
     * True from the start of a load-more request until manageViewsAfterAPICall runs. It stops the
     * scroll listener from firing another page request in the meantime.
     */
    private boolean isLoading;
    /**
     * The list passed to the adapter. Each change here is followed by an adapter notify call.
     */
    private ArrayList<NotificationModel> notificationModels;
    private NotificationAdapter notificationAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * A single sentinel row of type "loadMore", shown at the bottom while the next page loads. The
     * same instance is added and removed.
     */
    private NotificationModel loadMoreModel;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_notification_list;
    }

    @Override
    protected void initializeComponent(View view) {

        setTitle(R.string.title_notifications);

        // INVISIBLE keeps the filter button's space in the toolbar, while GONE drops edit and back
        // entirely.
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.toolbar_ibEdit).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_ibBack).setVisibility(View.GONE);

        RecyclerView rvNotification = view.findViewById(R.id.fragment_notification_rvNotification);
        swipeContainer = view.findViewById(R.id.fragment_notification_list_swipe_refresh);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        rvNotification.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        rvNotification.addOnScrollListener(onScrollListener);
        // The list, placeholder and adapter are built before loadData runs, because loadData
        // clears the list and notifies the adapter.
        notificationModels = new ArrayList<>();
        loadMoreModel = new NotificationModel();
        loadMoreModel.setType("loadMore");

        notificationAdapter = new NotificationAdapter(getActivity(), notificationModels);
        rvNotification.setAdapter(notificationAdapter);
        notificationAdapter.setOnListItemClick(this);

        loadData();


    }


    @Override
    public void reloadData() {
        // A reload request from the base class restarts from the first page.
        super.reloadData();
        loadData();
    }


    @Override
    public void onNotification(int position) {

    }



    /**
     * Full reload from page 1. Swipe stays disabled until the reply is handled (or, offline, until
     * the empty view is shown), so two refreshes cannot overlap.
     */
    private void loadData() {
        setEmptyView(false);
        setProgressBarVisible(true);
        swipeContainer.setEnabled(false);

        nextPage = WSConstants.DEFAULT_PAGE;
        // Clearing before the network check means an offline refresh ends on the empty view rather
        // than on old rows.
        notificationModels.clear();
        notificationAdapter.notifyDataSetChanged();

        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            callNotificationList();
        } else {
            setProgressBarVisible(false);
            if (notificationModels == null || notificationModels.size() == 0) {
                setEmptyView(true);
            }

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            swipeContainer.setEnabled(true);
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

            // Fetches the next page only when one exists, no pull-refresh or other load-more is
            // running, and Utils.needLoadMore reports the end is near. Swipe is disabled so a
            // refresh cannot start mid-load. When offline, nothing happens until the next scroll
            // event.
            if (nextPage > 0 && !swipeContainer.isRefreshing() && !isLoading && Utils.needLoadMore(layoutManager)) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    swipeContainer.setEnabled(false);
                    isLoading = true;
                    addLoadMore();
                    callNotificationList();
                }
            }
        }
    };

    private void addLoadMore() {
        if (notificationModels != null && !notificationModels.contains(loadMoreModel)) {
            notificationModels.add(loadMoreModel);

            // The notify call is posted to a later main-loop pass because RecyclerView rejects
            // adapter changes made inside its scroll callback. The index is looked up when the
            // Runnable runs; with 10 rows, the placeholder sits at index 10.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final int startIndex = notificationModels.indexOf(loadMoreModel);
                    notificationAdapter.notifyItemInserted(startIndex);
                }
            });

        }
    }


    private void removeLoadMore() {
        if (notificationModels != null && notificationModels.contains(loadMoreModel)) {
            // A full notifyDataSetChanged covers the case where new rows were appended after the
            // placeholder.
            notificationModels.remove(loadMoreModel);
            notificationAdapter.notifyDataSetChanged();
        }
    }


    private void callNotificationList() {
        RequestBody body = WSRequest.getInterestListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10));
        WSUtils.getClient().getNotificationLists(WSUtils.getHeaders(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                if (!isAdded()) {
                    return;
                }

                JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    Gson gson = new Gson();

                    SettingsModel settings = gson.fromJson(jObj.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {


                        NotificationListModel model = gson.fromJson(jObj.optJSONObject("data").toString(), NotificationListModel.class);
                        // Rows are added only when the page has at least one item; nextPage is
                        // taken from every page.
                        if (model != null && model.getList() != null && model.getList().size() > 0) {

                            // With 10 rows and the placeholder at index 10, appending 10 more
                            // leaves the placeholder at index 10 among them. Removing it
                            // afterwards gives rows 0 to 19 in server order.
                            notificationModels.addAll(model.getList());
                            notificationAdapter.notifyDataSetChanged();
                            nextPage = model.getNextPage();
                            removeLoadMore();
                        } else if (model != null) {
                            // An empty page still updates nextPage. A value of 0 or less stops any
                            // further load-more from the scroll listener.
                            nextPage = model.getNextPage();
                        }


                    } else if (settings != null && settings.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status signs the user out instead of showing a message.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settings != null ? settings.getMessage() : getString(R.string.alert_common_error));
                    }

                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

                }

                // Runs after every handled reply, removing the placeholder row, clearing the loading
                // flag and re-enabling swipe.
                manageViewsAfterAPICall();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (!isAdded()) {
                    return;
                }

                // Views are restored first, so the spinner and placeholder are gone before the
                // error message appears.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));

            }
        });
    }


    /**
     * The placeholder is removed before the size check, so it never counts as a row. When the list
     * holds only the placeholder, the empty view still appears.
     */
    private void manageViewsAfterAPICall() {
        setProgressBarVisible(false);
        isLoading = false;
        removeLoadMore();
        if (notificationModels.size() == 0) {
            setEmptyView(true);
        } else {
            setEmptyView(false);
        }

        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }

        swipeContainer.setEnabled(true);
    }
}
