/*
 * Shows a walkthrough pager with a dot indicator and routes the user to sign-up or sign-in.
 * initializeComponent puts a WalkThroughPagerAdapter into the ViewPager, links the TabLayout dots
 * to it, styles the sign-in prompt and makes this fragment the click listener of two views. After
 * a repeat-tap guard, onClick replaces the contents of R.id.activity_login_flContainer with
 * SelectUserFragment or LoginFragment.
 */
package com.braredex.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braredex.R;
import com.braredex.adapter.WalkThroughPagerAdapter;
import com.braredex.util.Constants;

public class WalkThroughFragment extends BaseFragment {

    /**
     * Time of the last accepted click, used to ignore taps that come within
     * Constants.MAX_CLICK_INTERVAL of it.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_walk_through;
    }

    @Override
    protected void initializeComponent(View view) {
        TextView tvSignIn = view.findViewById(R.id.fragment_walk_through_tvSignIn);
        ViewPager vpWalkThrough = view.findViewById(R.id.fragment_walk_through_vpWalkThrough);
        TabLayout tlSliderDots = view.findViewById(R.id.fragment_walk_through_tlSliderDots);

        WalkThroughPagerAdapter adapter = new WalkThroughPagerAdapter(getActivity());
        vpWalkThrough.setAdapter(adapter);
        // Creates one dot tab per adapter page; the true flag keeps the tabs in step if the
        // adapter's data changes.
        tlSliderDots.setupWithViewPager(vpWalkThrough, true);
        setSpanText(tvSignIn);
        tvSignIn.setOnClickListener(this);
        view.findViewById(R.id.fragment_walk_through_btnSingUp).setOnClickListener(this);
    }

    /**
     * Splits the sign-in label at its first '?'. Everything up to and including the '?' is light
     * gray, and the rest is bold and light blue. Example: for a label "Have an account? Sign in",
     * indexOf gives 15, so gray covers 0 to 16 and " Sign in" is bold blue. With no '?', indexOf
     * is -1, so the gray span is empty and the whole text is bold blue.
     */
    private void setSpanText(TextView tv) {
        String text = getString(R.string.lbl_account_sign_in);
        Spannable spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightGray)),
                0, text.indexOf("?") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("?") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightBlue)),
                text.indexOf("?") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap within MAX_CLICK_INTERVAL of the last accepted one returns early, before the time
        // is updated.
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.fragment_walk_through_btnSingUp:
                Bundle bundle = new Bundle();
                // SelectUserFragment receives this flag set to false under the
                // "BUNDLE_SHOW_BACK_BUTTON" key.
                bundle.putBoolean("BUNDLE_SHOW_BACK_BUTTON", false);
                SelectUserFragment selectUserFragment = new SelectUserFragment();
                selectUserFragment.setArguments(bundle);
                replaceFragment(R.id.activity_login_flContainer, getFragmentManager(), selectUserFragment, false);
                break;
            case R.id.fragment_walk_through_tvSignIn:
                replaceFragment(R.id.activity_login_flContainer, getFragmentManager(), new LoginFragment(), false);
                break;
        }
    }

}
