/*
 * Lets the person pick a user or attorney account before registering. The two option layouts act
 * as one choice through their selected state. Done passes that choice as BUNDLE_USER_TYPE to a new
 * RegisterFragment, or asks for a choice if there is none. The BUNDLE_SHOW_BACK_BUTTON argument
 * controls both the back button and the sign-in link: when true, the back button is shown and the
 * sign-in link goes back; otherwise the sign-in link adds a LoginFragment.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braredex.R;
import com.braredex.util.Constants;
import com.braredex.util.Utils;

/*
 * Select user screen
 */
public class SelectUserFragment extends BaseFragment {


    /**
     * Their selected state is the only record of the chosen account type; the click handlers keep
     * at most one of them selected.
     */
    private LinearLayout llUser, llAttorney;

    /**
     * Same throttle as the other screens: clicks within MAX_CLICK_INTERVAL ms of the last accepted
     * one are dropped.
     */
    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_select_user;
    }

    @Override
    protected void initializeComponent(View rootView) {


        llUser = rootView.findViewById(R.id.fragment_select_user_llUser);
        llAttorney = rootView.findViewById(R.id.fragment_select_user_llAttorney);


        TextView tvSignIn = rootView.findViewById(R.id.fragment_select_user_tvSignIn);
        ImageButton ibBack = rootView.findViewById(R.id.toolbar_ibBack);

        rootView.findViewById(R.id.fragment_select_user_btnDone).setOnClickListener(this);
        llUser.setOnClickListener(this);
        llAttorney.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);


        // Set account sign in
        setSpanText(tvSignIn);

        // The back button is visible only when the argument is present and true; a missing
        // argument or false leaves it invisible.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_SHOW_BACK_BUTTON") && getArguments().getBoolean("BUNDLE_SHOW_BACK_BUTTON", false)) {
            ibBack.setVisibility(View.VISIBLE);
        } else {
            ibBack.setVisibility(View.INVISIBLE);
        }
    }


    /*
     * Set sign in spanned text
     */
    private void setSpanText(TextView tv) {
        // The text is split just after the first '?': everything up to and including it is gray,
        // and the rest is bold and blue. For a 20-character text with '?' at index 9, gray covers
        // 0–10 and bold blue covers 10–20. With no '?', indexOf gives -1, so the gray span is
        // empty and the whole text is bold blue.
        String text = getString(R.string.lbl_account_sign_in);
        Spannable spanText = new SpannableString(text);

        // question part color
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightGray)), 0, text.indexOf("?") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // sign in
        spanText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("?") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Sign in  color
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorLightBlue)), text.indexOf("?") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // There is no clickable span; taps are handled by the listener on the whole TextView.
        tv.setText(spanText);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.fragment_select_user_btnDone:

                // Continue for next screen if any user is selected
                if (llUser.isSelected() || llAttorney.isSelected()) {
                    Bundle bundle = new Bundle();
                    RegisterFragment fragment = new RegisterFragment();

                    // The user option is checked first; the two option handlers never leave both
                    // selected.
                    if (llUser.isSelected()) {
                        bundle.putSerializable("BUNDLE_USER_TYPE", Constants.USER_TYPE.USER);
                    } else {
                        bundle.putSerializable("BUNDLE_USER_TYPE", Constants.USER_TYPE.ATTORNEY);
                    }

                    fragment.setArguments(bundle);

                    // add register fragment
                    addFragment(R.id.activity_login_flContainer, this, fragment, false);

                } else {
                    // If not selected then show message
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_select_user_type));
                }
                break;
            case R.id.fragment_select_user_llUser:
                // Selecting one option clears the other, so the two layouts behave like radio
                // buttons.
                llUser.setSelected(true);
                llAttorney.setSelected(false);

                break;
            case R.id.fragment_select_user_llAttorney:
                llUser.setSelected(false);
                llAttorney.setSelected(true);

                break;
            case R.id.fragment_select_user_tvSignIn:
                // When the screen was opened with a back button, sign-in goes back instead of
                // adding another login screen on top.
                if (getArguments() != null && getArguments().containsKey("BUNDLE_SHOW_BACK_BUTTON") && getArguments().getBoolean("BUNDLE_SHOW_BACK_BUTTON", false)) {
                    getActivity().onBackPressed();
                } else {
                    addFragment(R.id.activity_login_flContainer, this, new LoginFragment(), false);
                }
                break;
        }

    }
}
