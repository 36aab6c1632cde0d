/*
 * Entry screen before login. The container starts with the walk-through when the launch intent
 * carries BUNDLE_SHOW_WALK_THROUGH set to true, and with the login form otherwise. Facebook login
 * results are passed on to the visible fragments.
 */
package com.braredex.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.braredex.R;
import com.braredex.fragment.LoginFragment;
import com.braredex.fragment.WalkThroughFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected int defineLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    protected void initializeComponents() {

        if (getIntent() != null){
            if (getIntent().getExtras() != null) {
                // A missing key and a false value both fall through to the login form.
                if (getIntent().getExtras().containsKey("BUNDLE_SHOW_WALK_THROUGH")) {
                    if (getIntent().getExtras().getBoolean("BUNDLE_SHOW_WALK_THROUGH")) {
                        replaceFragment(R.id.activity_login_flContainer, getSupportFragmentManager(), new WalkThroughFragment(), false);
                        return;
                    }
                }
            }
        }

        replaceFragment(R.id.activity_login_flContainer, getSupportFragmentManager(), new LoginFragment(), false);
    }

    /**
     * Facebook login is started from this activity, so its result is handed to the visible
     * fragment, whose callback manager reads it. Other results already reach their fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each visible fragment gets the result, not just one, and only when the request code
        // belongs to Facebook.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (FacebookSdk.isFacebookRequestCode(requestCode) && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
