/*
 * Provides the common base for the app's fragments and dialog fragments. onCreateView inflates the
 * layout that a subclass names, and onViewCreated looks up the optional progress bar, empty view
 * and toolbar views by id and wires their clicks before handing the root view to
 * initializeComponent. Every view helper checks for null, so a layout can leave out any of these
 * views. Fragment transactions go to the hosting BaseActivity. onClick drops repeat taps and
 * routes the toolbar and empty-view clicks. Progress dialogs registered through dismissWithView
 * are closed in onDestroyView.
 */
package com.braredex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braredex.R;
import com.braredex.activity.BaseActivity;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.util.Constants;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.listners.OnDataReload;
import com.quickblox.chat.QBChatService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment intialises all the common views for other fragments
 * also extends OnDataReload base methods for setting all the common implementations
 * extended by all the fragmeents e.g. fragments,dialog fragments etc
 */

public abstract class BaseFragment extends DialogFragment implements View.OnClickListener, OnDataReload {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name rather than
     * BaseFragment.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Stays null when the subclass layout has no view with this id; setProgressBarVisible then
     * does nothing.
     */
    protected ProgressBar pbProgress;
    /**
     * Like the toolbar views below, it is null when the layout lacks it, and every helper that
     * touches it checks for null first.
     */
    private LinearLayout llEmptyView;
    private TextView tvTitle;
    private ImageButton ibBack, ibDrawer;
    /**
     * The elapsedRealtime of the last click that onClick accepted, used to drop taps that come
     * within Constants.MAX_CLICK_INTERVAL of it.
     */
    private long lastClickedTime = 0;
    /** The progress dialogs that dismissWithView keeps while they show, dismissed in onDestroyView. */
    private final List<Dialog> viewDialogs = new ArrayList<>();

    /**
     * Abstract method used to define layout resource for every respective classes
     *
     * @return layout resource id
     */
    protected abstract int defineLayoutResource();

    /**
     * Method to initualise all components for fragments
     *
     * @param rootView inflated root view of the fragment
     */
    protected abstract void initializeComponent(View rootView);

    /**
     * Inflates with attachToParent false because the fragment manager adds the returned view to
     * the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(defineLayoutResource(), container, false);
    }

    /**
     * The common views are found and wired before initializeComponent runs, so subclasses can call
     * setTitle, setEmptyView and the like from inside it.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        pbProgress = rootView.findViewById(R.id.layout_pb_progress);
        llEmptyView = rootView.findViewById(R.id.layout_empty_view_ll_main);
        tvTitle = rootView.findViewById(R.id.toolbar_tvTitle);
        ibBack = rootView.findViewById(R.id.toolbar_ibBack);
        ibDrawer = rootView.findViewById(R.id.toolbar_ibDrawer);
        // The empty view starts hidden, and a tap on it reaches onClick, which calls reloadData.
        if (llEmptyView != null) {
            llEmptyView.setVisibility(View.GONE);
            llEmptyView.setOnClickListener(this);
        }
        if (ibBack != null)
            ibBack.setOnClickListener(this);
        if (ibDrawer != null)
            ibDrawer.setOnClickListener(this);

        initializeComponent(rootView);
    }

    /**
     * Keeps a progress dialog that a request shows, to dismiss it with the view. On a rotation the
     * activity's windows close right after onDestroy, so a reply that comes later finds the fragment
     * detached and returns before its own dismiss: the dialog must not outlive the view.
     */
    protected void dismissWithView(Dialog dialog) {
        // Dialogs that their replies have dismissed already are let go.
        for (Iterator<Dialog> kept = viewDialogs.iterator(); kept.hasNext(); ) {
            // Drops dialogs that are no longer showing, so the list does not grow with every
            // request the fragment makes.
            if (!kept.next().isShowing()) {
                kept.remove();
            }
        }
        // The dialog is kept even before it is shown, because callers register it first and decide
        // afterwards whether to show it.
        viewDialogs.add(dialog);
    }

    @Override
    public void onDestroyView() {
        // Closes each dialog still kept, for example one whose reply returned early because the
        // fragment was detached.
        for (Dialog dialog : viewDialogs) {
            dialog.dismiss();
        }
        // Cleared because the fragment instance can outlive its view and build a new one, which
        // must start with an empty list.
        viewDialogs.clear();
        super.onDestroyView();
    }

    /**
     * A resource id of 0 is ignored and leaves the current title text unchanged.
     */
    protected void setTitle(int title) {
        if (tvTitle != null && title != 0) {
            tvTitle.setText(title);
        }
    }

    /**
     * Returns an empty string when the layout has no title view.
     */
    protected String getTitle() {
        if (tvTitle != null) {
            return tvTitle.getText().toString();
        }
        return "";
    }

    protected void setTitleVisibility(int visibility) {
        if (tvTitle != null) {
            tvTitle.setVisibility(visibility);
        }
    }

    protected void setBackButtonVisibility(int visibility) {
        if (ibBack != null) {
            ibBack.setVisibility(visibility);
        }
    }

    protected void setDrawerButtonVisibility(int visibility) {
        if (ibDrawer != null) {
            ibDrawer.setVisibility(visibility);
        }
    }

    /**
     * True makes the empty layout visible and false hides it.
     */
    protected void setEmptyView(boolean isDataAvailable) {
        if (llEmptyView != null) {
            if (isDataAvailable) {
                llEmptyView.setVisibility(View.VISIBLE);
            } else {
                llEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty message is ignored, so the text set earlier stays.
     */
    protected void setEmptyViewMessage(String message) {
        if (llEmptyView != null && !TextUtils.isEmpty(message)) {
            TextView tvMessage = llEmptyView.findViewById(R.id.layout_empty_view_tvMessage);
            if (tvMessage != null) {
                tvMessage.setText(message);
            }
        }
    }

    /**
     * A resource id of 0 is ignored.
     */
    protected void setEmptyViewSubMessage(int subMessage) {
        if (llEmptyView != null && subMessage != 0) {
            TextView tvSubMessage = llEmptyView.findViewById(R.id.layout_empty_view_tvSubTitle);
            if (tvSubMessage != null) {
                tvSubMessage.setText(subMessage);
            }
        }
    }

    /**
     * A null drawable is ignored, leaving the current image.
     */
    protected void setEmptyViewImage(Drawable drawable) {
        if (llEmptyView != null && drawable != null) {
            ImageView emptyImageView = llEmptyView.findViewById(R.id.layout_empty_view_ivEmpty);
            if (emptyImageView != null) {
                emptyImageView.setImageDrawable(drawable);
            }

        }
    }

    protected void setProgressBarVisible(boolean isVisible) {
        if (pbProgress != null) {
            pbProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Delegates the fragment transaction to the hosting BaseActivity
     *
     * @throws ClassCastException    when getActivity is not BaseActivity or subclass of it.
     * @throws IllegalStateException
     */
    protected boolean addFragment(int containerId, Fragment currentFragment, Fragment newFragment, boolean isCommitAllowedLoss) throws ClassCastException, IllegalStateException {
        // Returns false when the fragment is detached, throws ClassCastException when the host is
        // not a BaseActivity, and otherwise returns the activity's own result.
        if (getActivity() != null) {

            if (getActivity() instanceof BaseActivity) {

                return ((BaseActivity) getActivity()).addFragment(containerId, currentFragment, newFragment, isCommitAllowedLoss);

            } else {
                throw new ClassCastException(BaseActivity.class.getName() + " can not be cast into " + getActivity().getClass().getName());
            }
        }
        return false;
    }

    /**
     * Same contract as the plain addFragment, but it also passes an explicit fragment manager and
     * the four transition animation resources.
     */
    protected boolean addFragment(int containerId, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, int enterAnimationRes, int exitAnimationRes, int popEnterAnimationRes, int popExitAnimationRes, boolean isCommitAllowedLoss) throws ClassCastException, IllegalStateException {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                return ((BaseActivity) getActivity()).addFragment(containerId, fragmentManager, currentFragment, newFragment, enterAnimationRes, exitAnimationRes, popEnterAnimationRes, popExitAnimationRes, isCommitAllowedLoss);
            } else {
                throw new ClassCastException(BaseActivity.class.getName() + " can not be cast into " + getActivity().getClass().getName());
            }
        }
        return false;
    }

    /**
     * Returns false when detached and throws ClassCastException for a host that is not a
     * BaseActivity.
     */
    protected boolean replaceFragment(int containerId, FragmentManager fragmentManager, Fragment fragment, boolean isCommitAllowedLoss) throws ClassCastException, IllegalStateException {
        if (getActivity() != null) {

            if (getActivity() instanceof BaseActivity) {

                return ((BaseActivity) getActivity()).replaceFragment(containerId, fragmentManager, fragment, isCommitAllowedLoss);
            } else {
                throw new ClassCastException(BaseActivity.class.getName() + " can not be cast into " + getActivity().getClass().getName());
            }
        }
        return false;
    }


    /**
     * The animated form of replaceFragment, with the same null and cast handling as the other
     * variants.
     */
    protected boolean replaceFragment(int containerId, FragmentManager fragmentManager, Fragment fragment, int enterAnimationRes, int exitAnimationRes, int popEnterAnimationRes, int popExitAnimationRes, boolean isCommitAllowedLoss) throws ClassCastException, IllegalStateException {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                return ((BaseActivity) getActivity()).replaceFragment(containerId, fragmentManager, fragment, enterAnimationRes, exitAnimationRes, popEnterAnimationRes, popExitAnimationRes, isCommitAllowedLoss);
            } else {
                throw new ClassCastException(BaseActivity.class.getName() + " can not be cast into " + getActivity().getClass().getName());
            }
        }
        return false;
    }


    /**
     * Method called to realod data
     */
    @Override
    public void reloadData() {

    }

    /**
     * The keyboard is hidden on every click, even a dropped one. For example, if
     * MAX_CLICK_INTERVAL were 1000, a tap 400 ms after the last accepted click returns before the
     * switch.
     */
    @Override
    public void onClick(View view) {
        //------------------ Calling this method to hide soft keyboard -------------//
        Utils.hideSoftKeyBoard(getActivity(), view);
        //------------------ Calling this method to hide soft keyboard -------------//
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        // Updated only for accepted clicks, so a burst of rapid taps does not push the blocking
        // window forward.
        lastClickedTime = SystemClock.elapsedRealtime();

        // Ids owned by a subclass match no case here and are left to the subclass's override.
        switch (view.getId()) {
            case R.id.toolbar_ibBack:
                getActivity().onBackPressed();
                break;

            // Casts the host to HomeActivity to open its navigation drawer.
            case R.id.toolbar_ibDrawer:
                ((HomeActivity) getActivity()).openDrawer();
                break;

            case R.id.layout_empty_view_ll_main:
                // after clicking the retry button data get reloaded
                reloadData();
                break;


        }
    }

    /**
     * Clears stored preferences, logs out from chat and opens the login screen
     */
    protected void logoutAndOpenLogin() {
        // Preferences are cleared first, so the login screen finds no stored session data.
        Preference.getInstance().clearAllPreferenceData();
        //logout from chat on QB
        try {
            // The chat logout and destroy run inside a try, and any exception is only printed, so
            // the move to the login screen still happens.
            QBChatService.getInstance().logout();
            QBChatService.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Passes false under BUNDLE_SHOW_WALK_THROUGH to the login screen.
        intent.putExtra("BUNDLE_SHOW_WALK_THROUGH", false);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing the host keeps the back button from returning to the signed-in screen.
        getActivity().finish();

    }

}
