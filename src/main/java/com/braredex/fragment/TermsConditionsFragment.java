/*
 * Shows terms text in a WebView. The source depends on the arguments and on the stored user type.
 * The WebView stays hidden behind a progress bar until the page finishes, and a load error shows
 * the empty view instead. When BUNDLE_WEB_PAGE_DATA is non-empty, the title comes from
 * BUNDLE_SCREEN_TITLE: a stored type of "user" renders the passed HTML, and any other type loads
 * the attorney asset. Otherwise BUNDLE_USER_TYPE from the register screen chooses between the two
 * asset pages.
 */
package com.braredex.fragment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braredex.R;
import com.braredex.util.Constants;
import com.braredex.util.Preference;

/*
 * Screen to show Terms and Service content
 */
public class TermsConditionsFragment extends BaseFragment {

    private WebView wvContent;
    private Constants.USER_TYPE userType;

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_terms_conditions;
    }

    @Override
    protected void initializeComponent(View rootView) {

        wvContent = rootView.findViewById(R.id.fragment_terms_conditions_wvContent);
        // Starting state while the page loads: no empty view, progress bar on, content hidden.
        setEmptyView(false);
        setProgressBarVisible(true);
        wvContent.setVisibility(View.GONE);

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setEmptyView(false);
                setProgressBarVisible(false);
                wvContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                setEmptyView(true);
                setProgressBarVisible(false);
                wvContent.setVisibility(View.GONE);
            }
        });


        if (getArguments() != null && getArguments().containsKey("BUNDLE_WEB_PAGE_DATA") && !TextUtils.isEmpty(getArguments().getString("BUNDLE_WEB_PAGE_DATA"))) {
            setTitle(getArguments().getInt("BUNDLE_SCREEN_TITLE"));

            // The type saved in Preference decides here, not the arguments. Anything other than
            // "user" loads the attorney asset and ignores the passed HTML.
            if (!Preference.getInstance().getUserType().equals("user")) {
                // If attorney then use local html file
                wvContent.loadUrl("file:///android_asset/attorney_terms_service.html");
            } else {
                // Loaded with a base URL, so '#' and '%' in the page are read as text, not as URL
                // escapes.
                wvContent.loadDataWithBaseURL(null, getArguments().getString("BUNDLE_WEB_PAGE_DATA"), "text/html", "UTF-8", null);
            }
        } else {
            setTitle(R.string.lbl_terms_condition);
            // Without BUNDLE_USER_TYPE nothing is loaded, so the progress bar stays on and the
            // WebView stays hidden.
            if (getArguments() != null && getArguments().containsKey("BUNDLE_USER_TYPE")) {
                userType = (Constants.USER_TYPE) getArguments().getSerializable("BUNDLE_USER_TYPE");
                // Only USER gets the user terms; ATTORNEY and null both load the attorney page.
                if (userType == Constants.USER_TYPE.USER) {
                    wvContent.loadUrl("file:///android_asset/terms_of_service.html");
                } else {
                    wvContent.loadUrl("file:///android_asset/attorney_terms_service.html");
                }
            }
        }
    }
}
