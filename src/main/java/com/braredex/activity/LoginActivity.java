package com.braredex.activity;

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

        // The walk-through appears only when the extra is present and true; the return keeps the
        // login fragment from replacing it.
        if (getIntent() != null){
            if (getIntent().getExtras() != null) {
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
}
