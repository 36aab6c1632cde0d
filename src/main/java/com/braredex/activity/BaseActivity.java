/*
 * Base for the app's activities. onCreate sets the layout a subclass names and then calls the
 * subclass's setup hook, so the views exist when that hook runs. Clicks hide the soft keyboard and
 * record a timestamp used for double-tap filtering. The add helpers stack a new fragment over a
 * hidden current one and record it on the back stack. The replace helpers swap the container's
 * content without a back-stack entry. Each helper returns false and does nothing when a needed
 * argument is null.
 */
package com.braredex.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braredex.util.Constants;
import com.braredex.util.Utils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static boolean isActive = false;

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Elapsed-realtime millis of the last click that passed the interval check. Starting at 0 lets
     * the first click through.
     */
    private long lastClickedTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initializeComponents so that findViewById works inside that
        // hook.
        setContentView(defineLayoutResource());
        initializeComponents();
    }

    protected abstract int defineLayoutResource();

    protected abstract void initializeComponents();

    @Override
    public void onClick(View view) {
        // Runs before the interval check, so the keyboard is hidden even for a click that arrives
        // too soon.
        Utils.hideSoftKeyBoard(this, view);

        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL)
            return;
        lastClickedTime = SystemClock.elapsedRealtime();
    }

    /**
     * The tag and the back-stack name are both the new fragment's simple class name.
     * findFragmentByTag with that name finds the fragment, and popping the stack shows the hidden
     * fragment again.
     */
    public boolean addFragment(int containerId, Fragment currentFragment, Fragment newFragment, boolean isCommitAllowedLoss)
            throws IllegalStateException {

        if (currentFragment != null && newFragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, newFragment, newFragment.getClass().getSimpleName());
            transaction.addToBackStack(newFragment.getClass().getSimpleName());

            // When the current fragment is nested in a parent, the parent is hidden instead, so
            // the whole outer screen gives way to the new one.
            Fragment fragment = currentFragment.getParentFragment();
            transaction.hide(fragment != null ? fragment : currentFragment);

            // commit throws IllegalStateException once the activity's state is saved.
            // commitAllowingStateLoss goes ahead anyway, and the change can be lost on restore.
            if (!isCommitAllowedLoss)
                transaction.commit();
            else
                transaction.commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Works like the first addFragment but on the given manager, with enter, exit, pop-enter and
     * pop-exit animations. It hides currentFragment itself even when that fragment is nested.
     */
    public boolean addFragment(int containerId, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, int in, int out, int popIn, int popOut, boolean isCommitAllowedLoss)
            throws IllegalStateException {
        if (currentFragment != null && newFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(in, out, popIn, popOut);
            transaction.add(containerId, newFragment, newFragment.getClass().getSimpleName());
            transaction.addToBackStack(newFragment.getClass().getSimpleName());
            transaction.hide(currentFragment);

            if (!isCommitAllowedLoss)
                transaction.commit();
            else
                transaction.commitAllowingStateLoss();

            return true;
        }
        return false;
    }

    /**
     * Replaces whatever the container holds. With no back-stack entry, Back does not bring the old
     * fragment back.
     */
    public boolean replaceFragment(int containerId, FragmentManager fragmentManager, Fragment newFragment, boolean isCommitAllowedLoss)
            throws IllegalStateException {
        if (newFragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, newFragment, newFragment.getClass().getSimpleName());

            if (!isCommitAllowedLoss)
                transaction.commit();
            else
                transaction.commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean replaceFragment(int containerId, FragmentManager fragmentManager, Fragment newFragment, int in, int out, int popIn, int popOut, boolean isCommitAllowedLoss)
            throws IllegalStateException {
        if (newFragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(in, out, popIn, popOut);
            transaction.replace(containerId, newFragment, newFragment.getClass().getSimpleName());

            if (!isCommitAllowedLoss)
                transaction.commit();
            else
                transaction.commitAllowingStateLoss();
            return true;
        }
        return false;
    }
}
