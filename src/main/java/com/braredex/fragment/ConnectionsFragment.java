/*
 * Shows the signed-in user's connections as a two-column grid with three tabs (interest, crush and
 * requested), each loaded page by page from its own web-service endpoint into one shared list.
 * Switching tabs, returning from a profile with a refresh result, or finishing a respond call all
 * go through loadData, which resets paging and the list before fetching the first page. Scrolling
 * near the end appends a placeholder row and fetches the next page, and manageViewsAfterAPICall
 * then removes the placeholder and clears the loading flag. An edit mode lets the user select rows
 * and, after a confirmation dialog, send one accept/reject request carrying all selected ids.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.adapter.DiscoverAdapter;
import com.braredex.model.DiscoverListModel;
import com.braredex.model.DiscoverModel;
import com.braredex.model.SettingsModel;
import com.braredex.util.Constants;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Utils;
import com.braredex.util.spacingdecorator.GridSpacingItemDecoration;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSRequest;
import com.braredex.webservice.WSUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the grid adapter's item-click listener and the tab radio group's listener. It also
 * receives toolbar clicks through onClick, which is registered for the edit and done views.
 */
public class ConnectionsFragment extends BaseFragment implements DiscoverAdapter.OnListItemClick, RadioGroup.OnCheckedChangeListener {

    /**
     * Elapsed-realtime timestamp of the last toolbar tap that was acted on; zero means no tap has
     * been accepted yet.
     */
    private long lastClickedTime = 0;
    /**
     * Backing list handed to the adapter; each change to it here is followed by an adapter notify
     * call. It holds user rows plus, while a page is loading, the placeholder row.
     */
    private ArrayList<DiscoverModel> discoverModels;
    /**
     * Placeholder row shown at the end of the grid during a page load; this one instance is added,
     * searched for and removed each time.
     */
    private DiscoverModel loadMoreModel;
    private GridLayoutManager layoutManager;
    /**
     * Page number sent with the next list request, taken from the server after each successful
     * response. Scroll loading only continues while it is greater than zero.
     */
    private int nextPage = WSConstants.DEFAULT_PAGE;

    private DiscoverAdapter discoverAdapter;
    private ImageButton ibEdit;
    private TextView tvDone;
    /**
     * True from the moment a scroll-triggered page request is started until
     * manageViewsAfterAPICall runs, so only one page request is started from scrolling at a time.
     */
    private boolean isLoading;
    /**
     * Decides which endpoint, dialog text, request status and profile flag are used; it changes
     * only in onCheckedChanged.
     */
    private LIST_TYPE selectedType = LIST_TYPE.INTEREST;
    /**
     * The three pending list calls are kept so that onCheckedChanged can cancel whichever is still
     * running when the tab changes.
     */
    private Call<ResponseBody> callInterestList;
    private Call<ResponseBody> callCrushList;
    private Call<ResponseBody> callRequestList;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_connections;
    }

    /**
     * Wires the toolbar, the tab group and the grid, then starts the first load. The adapter must
     * exist before loadData runs, because loadData clears the list and notifies the adapter.
     */
    @Override
    protected void initializeComponent(View rootView) {

        setTitle(R.string.title_connections);
        ibEdit = rootView.findViewById(R.id.toolbar_ibEdit);
        tvDone = rootView.findViewById(R.id.toolbar_tvDone);

        // hide filter button for connections
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.GONE);
        // hide done text
        tvDone.setVisibility(View.GONE);
        // hide edit button
        ibEdit.setVisibility(View.INVISIBLE);

        // discover list
        RecyclerView rvDiscover = rootView.findViewById(R.id.fragment_connections_rvDiscover);

        tvDone.setOnClickListener(this);
        ibEdit.setOnClickListener(this);

        RadioGroup rgConnections = rootView.findViewById(R.id.fragment_connections_rgConnections);
        rgConnections.setOnCheckedChangeListener(this);

        // Two columns; the spacing decoration below is given the same span count of 2 so the gaps
        // line up with the grid.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        rvDiscover.setLayoutManager(layoutManager);

        rvDiscover.addOnScrollListener(onScrollListener);

        int spacingInPixels = (int) getResources().getDimension(R.dimen.dimen_10dp);
        rvDiscover.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));

        // initialize
        discoverModels = new ArrayList<>();
        // Only the type "loadMore" sets this row apart from user rows.
        loadMoreModel = new DiscoverModel();
        loadMoreModel.setType("loadMore");

        discoverAdapter = new DiscoverAdapter(getActivity(), discoverModels);
        rvDiscover.setAdapter(discoverAdapter);
        discoverAdapter.setOnListItemClick(this);

        // Loads the first page for the current tab, which is INTEREST unless onCheckedChanged has
        // already changed it.
        loadData();
    }


    /**
     * Handles the edit and done toolbar views after the base class has seen the click. A tap that
     * comes less than Constants.MAX_CLICK_INTERVAL after the last accepted tap is dropped without
     * moving lastClickedTime, so the window always counts from the last accepted tap.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mis-clicking prevention, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        // Taken only for accepted taps. For example, with a threshold of 500, taps at 1000 and
        // 1300 ms accept only the first, and a tap at 1600 ms is accepted again.
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            // Enters selection mode: the adapter redraws every row with its edit option, and done
            // replaces the edit button until checkIfAnyUserSelected leaves the mode.
            case R.id.toolbar_ibEdit:
                // now set adapter to show select list and hide edit button

                discoverAdapter.setShowEditOption(true);
                discoverAdapter.notifyDataSetChanged();
                tvDone.setVisibility(View.VISIBLE);
                ibEdit.setVisibility(View.GONE);
                break;

            case R.id.toolbar_tvDone:

                // when user clicked done, then check if any of the list are selected, it they are not
                // then reset the discover adapter, hide done and show edit button
                checkIfAnyUserSelected();

                break;

            default:
                break;
        }
    }

    /**
     * Drives infinite scrolling. Every scroll event re-checks the paging conditions, and the
     * request it picks uses the current tab and nextPage.
     */
    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // All three must hold: the server reported a further page, no page request is in
            // flight, and Utils.needLoadMore says the layout manager is close enough to the end.
            if (nextPage > 0 && !isLoading && Utils.needLoadMore(layoutManager)) {
                // When there is no network nothing changes and isLoading stays false, so a later
                // scroll event tries again.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    isLoading = true;
                    // The placeholder goes in before the request starts, so it is in the list when
                    // manageViewsAfterAPICall later removes it on any outcome.
                    addLoadMore();
                    if (selectedType == LIST_TYPE.INTEREST) {
                        callGetInterestList();
                    } else if (selectedType == LIST_TYPE.CRUSH) {
                        callGetCrushList();
                    } else if (selectedType == LIST_TYPE.REQUESTED) {
                        callGetRequestList();
                    }
                }
            }
        }
    };

    /**
     * Selects the endpoint and the wording used by each tab of the radio group.
     */
    private enum LIST_TYPE {
        INTEREST, CRUSH, REQUESTED
    }

    /**
     * Restarts the current tab from scratch: it resets paging, empties the list, leaves edit mode,
     * hides both toolbar actions, and then either shows the empty view when offline or requests
     * the first page. The progress bar turned on here is turned off by manageViewsAfterAPICall or
     * by the offline branch.
     */
    private void loadData() {
        setEmptyView(false);
        setProgressBarVisible(true);
        // Paging restarts at the first page, so a page number left over from another tab or an
        // earlier load is never sent.
        nextPage = WSConstants.DEFAULT_PAGE;
        discoverModels.clear();
        // Edit mode is switched off for every reload, so selections from before the reload are not
        // shown as active.
        discoverAdapter.setShowEditOption(false);
        discoverAdapter.notifyDataSetChanged();

        // hide edit button and done button
        ibEdit.setVisibility(View.INVISIBLE);
        tvDone.setVisibility(View.GONE);

        // Offline case: the progress bar is hidden, and because the list was cleared just above,
        // the empty view is shown and no request is made.
        if (!NetworkUtils.isOnline(getActivity(), true, true)) {
            setProgressBarVisible(false);
            if (discoverModels == null || discoverModels.size() == 0) {
                setEmptyView(true);
                return;
            }
        } else {
            // Only one of the three list calls is started, chosen by the current tab; its callback
            // fills the list and resets the views.
            if (selectedType == LIST_TYPE.INTEREST) {
                callGetInterestList();
            } else if (selectedType == LIST_TYPE.CRUSH) {
                callGetCrushList();
            } else if (selectedType == LIST_TYPE.REQUESTED) {
                callGetRequestList();
            }
        }
    }

    /**
     * Removes the placeholder row if present and redraws the whole grid; it does nothing when the
     * placeholder is not in the list.
     */
    private void removeLoadMore() {
        if (discoverModels != null && discoverModels.contains(loadMoreModel)) {
            discoverModels.remove(loadMoreModel);
            discoverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the placeholder once; the contains check keeps a second copy from being added while
     * one is already shown.
     */
    private void addLoadMore() {
        if (discoverModels != null && !discoverModels.contains(loadMoreModel)) {
            discoverModels.add(loadMoreModel);
            // Posting to a Handler created on this thread defers the insert notification until
            // after the current scroll callback has returned, instead of changing the adapter from
            // inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The position is looked up when the posted task runs, not when it is posted,
                    // so it reflects the list at that moment.
                    int index = discoverModels.indexOf(loadMoreModel);
                    discoverAdapter.notifyItemInserted(index);
                }
            });
        }
    }

    // check if any user is selected to accept or reject request
    // if yes then ask for confirmation to respond to request
    // else reset adapter to default and hide done button and display edit button
    private void checkIfAnyUserSelected() {
        // Leaves edit mode when the list is empty or nothing is selected; otherwise it collects
        // the ids of every selected row and asks for confirmation.
        if (discoverModels != null && discoverModels.size() > 0) {

            List<String> userSelectedList = new ArrayList<>();
            // check if any of the item from the list are checked
            for (int i = 0; i < discoverModels.size(); i++) {
                // Each selected row contributes its id once, in list order; for example, with rows
                // A, B and C and only A and C selected, the request carries the ids of A and C.
                if (discoverModels.get(i).isSelected()) userSelectedList.add(discoverModels.get(i).getId());
            }

            // The status sent depends on the tab: interest sends "cancelled" with the unfriend
            // text, crush sends "rejected", and requested sends "cancelled" with the
            // cancel-request text.
            if (userSelectedList.size() > 0) {
                if (selectedType == LIST_TYPE.INTEREST) {
                    showAcceptRejectDialog(getString(R.string.alert_unfriend), "cancelled", userSelectedList);
                } else if (selectedType == LIST_TYPE.CRUSH) {
                    showAcceptRejectDialog(getString(R.string.alert_reject_request), "rejected", userSelectedList);
                } else if (selectedType == LIST_TYPE.REQUESTED) {
                    showAcceptRejectDialog(getString(R.string.alert_cancel_request), "cancelled", userSelectedList);
                }
            } else {
                // With rows present but none selected, the grid returns to normal mode and the
                // edit button comes back.
                discoverAdapter.setShowEditOption(false);
                discoverAdapter.notifyDataSetChanged();
                tvDone.setVisibility(View.GONE);
                ibEdit.setVisibility(View.VISIBLE);
            }

        } else {
            // An empty list takes the same exit from edit mode as a list with no selections.
            discoverAdapter.setShowEditOption(false);
            discoverAdapter.notifyDataSetChanged();
            tvDone.setVisibility(View.GONE);
            ibEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the user to confirm a response for the given ids and sends it only after yes. The title
     * parameter is used as the dialog message, while the dialog title is the app name.
     */
    private void showAcceptRejectDialog(final String title, final String status, final List<String> userIds) {
        final AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.app_name));
        // The dialog cannot be dismissed with the back key, so the user must pick yes or no.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(title);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                // Connectivity is checked again when yes is pressed; if that check fails, nothing
                // is sent.
                if (NetworkUtils.isOnline(getActivity(), true, true)) {
                    callRespondToRequest(userIds, status);
                }
            }
        });
        // Choosing no only closes the dialog; edit mode and the current selections stay as they
        // were.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Lets the base class run its own reload step first, then restarts the current tab from its
     * first page.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadData();
    }

    /**
     * Opens the profile of the tapped row over this fragment. The position is checked against the
     * list size first, so a position at or beyond the end is ignored.
     */
    @Override
    public void onUserClick(int position) {
        if (selectedType == LIST_TYPE.INTEREST) {
            // For example, with 4 rows, positions 0 to 3 open a profile and position 4 does
            // nothing.
            if (discoverModels.size() > position) {
                // for interest
                // open user profile
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModels.get(position));
                // Interest rows set an extra flag for the profile screen; crush rows set their own
                // flag, and requested rows set none.
                bundle.putBoolean("BUNDLE_FROM_INTREST_SCREEN", true);

                ProfileFragment fragment = new ProfileFragment();
                fragment.setArguments(bundle);
                // Registering this fragment as target with Constants.REQUEST_REFRESH lets the
                // profile report back through onActivityResult, which reloads the list on an OK
                // result.
                fragment.setTargetFragment(ConnectionsFragment.this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, getFragmentManager(), ConnectionsFragment.this, fragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
            }
        } else if (selectedType == LIST_TYPE.CRUSH) {
            if (discoverModels.size() > position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModels.get(position));
                bundle.putBoolean("BUNDLE_FROM_CRUSH_SCREEN", true);
                //call profile fragment
                ProfileFragment fragment = new ProfileFragment();
                fragment.setArguments(bundle);
                fragment.setTargetFragment(ConnectionsFragment.this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, getFragmentManager(), ConnectionsFragment.this, fragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
            }
        } else if (selectedType == LIST_TYPE.REQUESTED) {

            // Requested rows pass only the model, without any origin flag.
            if (discoverModels.size() > position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_DISCOVER_MODEL", discoverModels.get(position));
                //call profile fragment
                ProfileFragment fragment = new ProfileFragment();
                fragment.setArguments(bundle);
                fragment.setTargetFragment(ConnectionsFragment.this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, getFragmentManager(), ConnectionsFragment.this, fragment, R.anim.slide_right_in, R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_right_out, false);
            }
        }
    }

    private void showCrushAcceptRejectDialog(final String userId) {
        final AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.alert_respond_request));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                if (NetworkUtils.isOnline(getActivity(), true, true)) callCrushRespondToRequest(userId, "accepted");
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                if (NetworkUtils.isOnline(getActivity(), true, true)) callCrushRespondToRequest(userId, "rejected");
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void callCrushRespondToRequest(String userId, String status) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        RequestBody acceptRejectRequest = WSRequest.getAcceptRejectRequest(userIds, status);
        Call<ResponseBody> callAcceptRejectRequest = WSUtils.getClient().acceptRejectRequest(WSUtils.getHeaders(), acceptRejectRequest);
        callAcceptRejectRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    Gson gson = new Gson();
                    SettingsModel settingsModel = gson.fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // mark that a refresh is required and reload the list
                        setDataToArgument(true);
                        loadData();
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    private void setDataToArgument(boolean requireRefresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_REQUIRE_REFRESH", requireRefresh);
        setArguments(bundle);
    }

    /**
     * Sends one accept/reject request for all given ids with the given status. On success it shows
     * the server message and reloads the current tab from the first page, which also leaves edit
     * mode.
     */
    private void callRespondToRequest(List<String> userIds, String status) {
        RequestBody acceptRejectRequest = WSRequest.getAcceptRejectRequest(userIds, status);
        Call<ResponseBody> callAcceptRejectRequest = WSUtils.getClient().acceptRejectRequest(WSUtils.getHeaders(), acceptRejectRequest);
        callAcceptRejectRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Callbacks can arrive after the fragment is detached; they are ignored then,
                // because the views and resources below need an attached fragment.
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    Gson gson = new Gson();
                    // The "settings" object carries the status code and message that decide which
                    // branch runs.
                    SettingsModel settingsModel = gson.fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // The message is shown as a non-error snackbar; the reload that follows
                        // clears any selections.
                        Utils.showSnackBar(getActivity(), getView(), false, settingsModel.getMessage());
                        // reload discover data which will call api from first page
                        loadData();
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        // An unauthorized status ends the session and goes back to login instead
                        // of showing an error.
                        logoutAndOpenLogin();
                    } else {
                        // Any other status shows the server's message, falling back to the common
                        // error text when no settings model was parsed.
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }

            // A failed respond call only shows the common error; the list and edit mode stay as
            // they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Requests the current page of the interest list. Its callbacks append rows and move nextPage
     * forward, and they end in manageViewsAfterAPICall on every path except a detached fragment or
     * a cancelled call.
     */
    private void callGetInterestList() {
        // Both values are sent as strings: the page to fetch and a page size of
        // WSConstants.PAGE_LIMIT_10.
        RequestBody interestListRequest = WSRequest.getInterestListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10));
        // Stored in the field so a tab change can cancel it before it delivers.
        callInterestList = WSUtils.getClient().getInterestList(WSUtils.getHeaders(), interestListRequest);
        callInterestList.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    Gson gson = new Gson();
                    SettingsModel settingsModel = gson.fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        // Rows and the next page number are read from the "data" object of the
                        // response.
                        DiscoverListModel discoverListModel = gson.fromJson(mainObject.optJSONObject("data").toString(), DiscoverListModel.class);
                        // An empty page adds nothing but still takes the server's next page, and
                        // manageViewsAfterAPICall below removes the placeholder and clears isLoading.
                        if (discoverListModel != null && discoverListModel.getList() != null && discoverListModel.getList().size() > 0) {
                            discoverModels.addAll(discoverListModel.getList());
                            discoverAdapter.notifyDataSetChanged();
                            // The server decides the following page; a value of zero or below
                            // stops further scroll loading until loadData resets it.
                            nextPage = discoverListModel.getNextPage();
                            // Removing the placeholder after the rows are appended keeps it from
                            // sitting between the old and the new rows.
                            removeLoadMore();
                        } else if (discoverListModel != null) {
                            nextPage = discoverListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                // This runs for every parsed or unparsed response so the progress bar, the
                // placeholder row and isLoading are always reset, whether or not a page was added.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call returns here without touching the views, so the load started
                // for the newly selected tab keeps its progress state.
                if (!isAdded() || call.isCanceled()) return;
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Same flow as the interest list, but aimed at the crush endpoint and stored in its own field
     * so a tab change can cancel it.
     */
    private void callGetCrushList() {
        // The request body is built by the same helper as for interests, so paging works the same
        // way on this endpoint.
        RequestBody interestListRequest = WSRequest.getInterestListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10));
        callCrushList = WSUtils.getClient().getCrushList(WSUtils.getHeaders(), interestListRequest);
        callCrushList.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    Gson gson = new Gson();
                    SettingsModel settingsModel = gson.fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        DiscoverListModel discoverListModel = gson.fromJson(mainObject.optJSONObject("data").toString(), DiscoverListModel.class);
                        if (discoverListModel != null && discoverListModel.getList() != null && discoverListModel.getList().size() > 0) {
                            discoverModels.addAll(discoverListModel.getList());
                            discoverAdapter.notifyDataSetChanged();
                            nextPage = discoverListModel.getNextPage();
                            removeLoadMore();
                        } else if (discoverListModel != null) {
                            nextPage = discoverListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded() || call.isCanceled()) return;
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Same flow as the interest list, but aimed at the requested endpoint and stored in its own
     * field for cancellation.
     */
    private void callGetRequestList() {
        RequestBody interestListRequest = WSRequest.getInterestListRequest(String.valueOf(nextPage), String.valueOf(WSConstants.PAGE_LIMIT_10));
        callRequestList = WSUtils.getClient().getRequestedList(WSUtils.getHeaders(), interestListRequest);
        callRequestList.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                JSONObject mainObject = WSUtils.getResponseJSON(response);
                if (mainObject != null) {
                    Gson gson = new Gson();
                    SettingsModel settingsModel = gson.fromJson(mainObject.optJSONObject("settings").toString(), SettingsModel.class);
                    if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        DiscoverListModel discoverListModel = gson.fromJson(mainObject.optJSONObject("data").toString(), DiscoverListModel.class);
                        if (discoverListModel != null && discoverListModel.getList() != null && discoverListModel.getList().size() > 0) {
                            discoverModels.addAll(discoverListModel.getList());
                            discoverAdapter.notifyDataSetChanged();
                            nextPage = discoverListModel.getNextPage();
                            removeLoadMore();
                        } else if (discoverListModel != null) {
                            nextPage = discoverListModel.getNextPage();
                        }
                    } else if (settingsModel != null && settingsModel.getStatus() == WSConstants.WS_STATUS_UNAUTHORIZED_ACCESS) {
                        logoutAndOpenLogin();
                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, settingsModel != null ? settingsModel.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded() || call.isCanceled()) return;
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Shared end step for every list response and uncancelled failure: it hides the progress bar,
     * allows the next scroll load, removes the placeholder, and sets the empty view and edit
     * button from the list size.
     */
    private void manageViewsAfterAPICall() {
        setProgressBarVisible(false);
        isLoading = false;
        removeLoadMore();
        // The edit button is usable only when rows exist. The empty view is only switched on here;
        // loadData switches it off at the start of the next load.
        if (discoverModels.size() == 0) {
            setEmptyView(true);
            ibEdit.setVisibility(View.INVISIBLE);
        } else {
            ibEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tab change by cancelling pending list calls, recording the new tab and reloading
     * from the first page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Pending list calls are cancelled so a late page from the previous tab is not appended to
        // the newly selected list. A cancelled Retrofit call still reports through onFailure, which
        // then leaves the new tab's load alone.
        if (callInterestList != null && !callInterestList.isCanceled()) {
            callInterestList.cancel();
        }

        if (callCrushList != null && !callCrushList.isCanceled()) {
            callCrushList.cancel();
        }

        if (callRequestList != null && !callRequestList.isCanceled()) {
            callRequestList.cancel();
        }
        // An unknown checked id leaves selectedType unchanged, and the reload below then fetches
        // the previous tab again.
        if (checkedId == R.id.fragment_connections_rbInterests) {
            selectedType = LIST_TYPE.INTEREST;
        } else if (checkedId == R.id.fragment_connections_rbCrush) {
            selectedType = LIST_TYPE.CRUSH;
        } else if (checkedId == R.id.fragment_connections_rbRequested) {
            selectedType = LIST_TYPE.REQUESTED;
        }

        // The reload resets paging and clears the previous tab's rows before the new request
        // starts.
        loadData();
    }

    /**
     * Result from a fragment started with this one as target, such as the profile opened in
     * onUserClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the result is OK, carries an Intent, and uses
        // Constants.REQUEST_REFRESH; any other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constants.REQUEST_REFRESH) {
                loadData();
            }
        }
    }
}
