/*
 * Shows a paged list of dashboard entries in a pull-to-refresh RecyclerView and lets the user open
 * a profile or a chat from a row. loadData resets the page counter and the list, then
 * loadChatListData posts a page request. The scroll listener asks for further pages while nextPage
 * stays positive, first appending one shared placeholder row. Each reply or failure ends in
 * manageViewsAfterAPICall, which drops the placeholder, clears isLoading and turns pull to refresh
 * back on. Row taps either push ProfileDetailFragment with the tapped model in a Bundle, or fetch
 * a chat dialog by id and start ChatActivity with it.
 */
package com.braredex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.AttorneyDashboardAdapter;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.model.AttorneyDashboardListModel;
import com.braredex.model.AttorneyDashboardModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the adapter's click listener, so the three row callbacks below receive
 * adapter positions that index straight into attorneyDashboardModels.
 */
public class AttorneyDashboardFragment extends BaseFragment implements AttorneyDashboardAdapter.OnListItemClick {

    // region Variables

    private SwipeRefreshLayout swipeContainer;
    /**
     * Kept as a field because the scroll listener passes it to Utils.needLoadMore to decide when
     * the end of the list is near.
     */
    private LinearLayoutManager layoutManager;
    private AttorneyDashboardAdapter attorneyDashboardAdapter;
    /**
     * The same list instance is handed to the adapter, so every clear, add or remove here changes
     * what the adapter shows and must be followed by a notify call.
     */
    private ArrayList<AttorneyDashboardModel> attorneyDashboardModels;
    /**
     * A single placeholder instance tagged with type "loadMore"; the contains checks in
     * addLoadMore and removeLoadMore keep at most one copy of it in the list.
     */
    private AttorneyDashboardModel loadMoreModel;
    /**
     * Page number sent with the next request. It takes the server's next page after each successful
     * page, empty or not, and scroll paging stops once it is 0 or less.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;
    /**
     * Set by the scroll listener before a page request and cleared only in
     * manageViewsAfterAPICall, so only one scroll-triggered request runs at a time.
     */
    private boolean isLoading;

    // endregion

    // region Constructors

    public AttorneyDashboardFragment() {
    }

    // endregion

    // region Overridden Methods

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_attorney_dashboard;
    }

    @Override
    protected void initializeComponent(View view) {
        // The filter and back buttons are removed from the layout, while the edit button is made
        // invisible and so still takes its space in the toolbar.
        setTitle(R.string.title_dashboard);
        view.findViewById(R.id.toolbar_ibFilter).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_ibBack).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_attorney_dashboard_rvChatList);

        swipeContainer = view.findViewById(R.id.fragment_attorney_dashboard_swipe_refresh);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        // A pull restarts from the first page through loadData, dropping every row loaded so far.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);

        // The list must exist before the adapter is built, because the adapter is given this exact
        // instance.
        attorneyDashboardModels = new ArrayList<>();
        loadMoreModel = new AttorneyDashboardModel();
        loadMoreModel.setType("loadMore");
        attorneyDashboardAdapter = new AttorneyDashboardAdapter(getActivity(), attorneyDashboardModels);
        recyclerView.setAdapter(attorneyDashboardAdapter);

        attorneyDashboardAdapter.setOnListItemClick(this);

        // Loads the first page as soon as the views exist.
        loadData();
    }

    @Override
    public void reloadData() {
        // Runs the base class's reload and then refetches from the first page.
        super.reloadData();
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
            // A page is fetched only when the server gave a positive next page, no pull refresh or
            // earlier page is running, the list is near its end and a network is present. For
            // example, after nextPage becomes 0, scrolling never asks again until loadData resets
            // it.
            if (nextPage > 0 && !swipeContainer.isRefreshing() && !isLoading && Utils.needLoadMore(layoutManager) && NetworkUtils.isNetworkAvailable(getActivity())) {
                // Pull to refresh is turned off so a refresh cannot clear the list while this page
                // is in flight; manageViewsAfterAPICall turns it back on.
                swipeContainer.setEnabled(false);
                isLoading = true;
                addLoadMore();
                loadChatListData();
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

        // Resetting before the request makes the reply fill an empty list from the first page.
        nextPage = WSConstants.DEFAULT_PAGE;
        attorneyDashboardModels.clear();
        attorneyDashboardAdapter.notifyDataSetChanged();
        // When the device is offline, the request is skipped and the views are put straight into
        // their idle state.
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            loadChatListData();
        } else {

            // Hide progress bar
            setProgressBarVisible(false);

            // Show empty view
            if (attorneyDashboardModels == null || attorneyDashboardModels.size() == 0) {
                // The list was cleared above, so this branch always shows the empty view.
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

    /**
     * Uses a full refresh rather than a removal notice, because the placeholder may sit in the
     * middle of the list after a page was appended behind it.
     */
    private void removeLoadMore() {
        if (attorneyDashboardModels != null && attorneyDashboardModels.contains(loadMoreModel)) {
            attorneyDashboardModels.remove(loadMoreModel);
            attorneyDashboardAdapter.notifyDataSetChanged();
        }
    }

    private void addLoadMore() {
        if (attorneyDashboardModels != null && !attorneyDashboardModels.contains(loadMoreModel)) {
            attorneyDashboardModels.add(loadMoreModel);
            // The insert notice is posted to run later, outside the scroll callback that calls
            // this method, where RecyclerView does not accept adapter change notices; the position
            // is looked up when the posted task runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int pos = attorneyDashboardModels.indexOf(loadMoreModel);
                    attorneyDashboardAdapter.notifyItemInserted(pos);
                }
            });
        }
    }

    private void loadChatListData() {
        // The page number and page size are sent as strings built from nextPage and PAGE_LIMIT_10.
        RequestBody requestBody = WSRequest.getAttorneyClientListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10));
        WSUtils.getClient().getAttorneyClientList(WSUtils.getHeaders(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Checking fragment attached or not
                if (!isAdded())
                    return;

                // A null result, meaning the reply could not be read as JSON, falls through to the
                // generic error snackbar.
                JSONObject responseObj = WSUtils.getResponseJSON(response);
                if (responseObj != null) {
                    SettingsModel settingsModel = new Gson().fromJson(responseObj.optJSONObject("settings").toString(), SettingsModel.class);
                    // The "settings" object carries the status; only the success status leads on
                    // to reading the "data" object.
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        AttorneyDashboardListModel chatListModel = new Gson().fromJson(responseObj.optJSONObject("data").toString(), AttorneyDashboardListModel.class);
                        // When a page has rows, they are appended and nextPage takes the server's
                        // value. For example, a reply whose next page is 3 makes the next scroll
                        // request page 3, and a value of 0 or less ends scroll paging.
                        if (chatListModel != null && chatListModel.getList() != null && chatListModel.getList().size() > 0) {
                            attorneyDashboardModels.addAll(chatListModel.getList());
                            attorneyDashboardAdapter.notifyDataSetChanged();
                            nextPage = chatListModel.getNextPage();

                            // addAll put the new rows after the placeholder, so removing it here
                            // moves them up by one position.
                            removeLoadMore();
                        } else if (chatListModel != null) {
                            // An empty page still carries the server's next page.
                            nextPage = chatListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status logs the user out instead of showing a message.
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, (settingsModel != null) ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // Runs after every parsed or unparsed reply, including error statuses, so the
                // progress, placeholder and pull-to-refresh state are always restored.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Checking fragment attached or not
                if (!isAdded())
                    return;

                // Views are restored before the error message so a failed scroll page can be
                // retried by scrolling or pulling again.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Resets the views after any request. It removes the load-more placeholder, shows the empty
     * view only when nothing has loaded, and re-enables the pull to refresh that loadData or the
     * scroll listener turned off.
     */
    private void manageViewsAfterAPICall() {

        removeLoadMore();

        // Hide progress bar
        setProgressBarVisible(false);

        // Clearing this lets the scroll listener request the next page.
        isLoading = false;

        // Show empty view
        if (attorneyDashboardModels.size() == 0) {
            setEmptyView(true);
        }

        // Hide loader
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }

        // Set swipe to refresh enabled
        swipeContainer.setEnabled(true);
    }

    // endregion


    @Override
    public void onCrushClick(int position) {
        Bundle bundle = new Bundle();
        // Passes the whole model at the tapped position to the profile screen; unlike onUserClick,
        // it does not pass the row type.
        bundle.putParcelable("BUNDLE_ATTORNEY_DESHBOARD_MODEL", attorneyDashboardModels.get(position));
        ProfileDetailFragment profileDetailFragment = new ProfileDetailFragment();
        profileDetailFragment.setArguments(bundle);
        addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, profileDetailFragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
    }

    @Override
    public void onUserClick(int position) {

        // Skips positions past the end of the list, such as a tap on a row that a reload has just
        // removed.
        if (attorneyDashboardModels.size() > position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_ATTORNEY_DESHBOARD_MODEL", attorneyDashboardModels.get(position));
            // The row's type is passed separately so the profile screen receives it as a plain
            // string.
            bundle.putString("BUNDLE_USER_TYPE", attorneyDashboardModels.get(position).getType());
            ProfileDetailFragment profileDetailFragment = new ProfileDetailFragment();
            profileDetailFragment.setArguments(bundle);
            addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, profileDetailFragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
        }
    }

    @Override
    public void onChatButtonClick(int position) {
        // A chat opens only when the row has a non-empty group dialog id; otherwise the tap does
        // nothing.
        if (!TextUtils.isEmpty(attorneyDashboardModels.get(position).getGroupDialogId()))
            openChatScreen(attorneyDashboardModels.get(position).getGroupDialogId());
    }


    private void openChatScreen(String dialogId) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.StyleProgressDialog);
        dismissWithView(progressDialog);
        // The dialog is shown only while the host activity is not finishing, but it is still
        // dismissed in both callbacks below.
        if (!getActivity().isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show so the custom indicator layout replaces the content the dialog builds
            // when it is first shown.
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        // The dialog lookup is asynchronous; the progress dialog stays up until one of the two
        // callbacks dismisses it.
        ChatHelper.getInstance().getDialogById(dialogId, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog qbChatDialog, Bundle bundle) {

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundleDialog = new Bundle();
                // ChatActivity receives the fetched dialog as a Serializable extra under the key
                // "dialog".
                bundleDialog.putSerializable("dialog", qbChatDialog);
                intent.putExtras(bundleDialog);
                startActivity(intent);
                progressDialog.dismiss();
            }

            @Override
            public void onError(QBResponseException e) {

                // On error, the failure is logged and the progress dialog closed; no message is
                // shown to the user.
                Log.e(ProfileDetailFragment.class.getSimpleName(), "Dialog Error");
                progressDialog.dismiss();
            }
        });
    }

}
