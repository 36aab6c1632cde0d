/*
 * Shows the splash layout and, after a three-second delay, opens either the home screen or the
 * login screen based on stored login state. A launcher start that lands in a task that already has
 * other activities finishes at once rather than stacking a second start screen. The delayed
 * runnable reads the Preference singleton and the launching intent's extras, starts the chosen
 * activity and finishes. If the screen pauses first, onPause cancels the pending runnable and
 * finishes, so the runnable only routes onward when the splash stays in front for the whole delay.
 */
package com.braredex.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.R;
import com.braredex.util.Preference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {
    private Handler handler;

    @Override
    protected int defineLayoutResource() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initializeComponents() {
        // A duplicate has already called finish(), so the timer is never scheduled and handler
        // stays null.
        if (isDuplicateInstance()) {
            return;
        }
        executeHandler();
    }

    private void executeHandler() {
        handler = new Handler();
        // TimeUnit converts the 3 seconds into 3000 ms for postDelayed.
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(3));
    }

    private boolean isDuplicateInstance() {
        // A task-root instance is never treated as a duplicate, whatever its intent says.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return true;
            }
        }
        return false;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            // All three must hold: the logged-in flag, a non-empty access token and a non-empty
            // user id. If any one fails, the login screen opens with the walkthrough flag set.
            if (Preference.getInstance().isLoggedIn()
                    && !TextUtils.isEmpty(Preference.getInstance().getAccessToken())
                    && !TextUtils.isEmpty(Preference.getInstance().getUserId())) {
                intent = new Intent(SplashActivity.this, HomeActivity.class);
                /*Condition for Push Notification*/
                if (getIntent().getExtras() != null && getIntent().getExtras().get("data") != null) {
                    String notificationData = getIntent().getExtras().get("data").toString();
                    Map<String, Object> notificationMap = new Gson().fromJson(notificationData, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    // Copying into a HashMap makes the value a Serializable, so the Serializable
                    // overload of putExtra is chosen; a plain Map reference would not match it.
                    intent.putExtra("BUNDLE_KEY_NOTIFICATION", new HashMap<String, Object>(notificationMap));
                    intent.putExtra("BUNDLE_IS_FROM_PUSH_NOTIFICATION", true);
                }
            } else {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("BUNDLE_SHOW_WALK_THROUGH", true);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // A null handler means the duplicate path ran, and that path has already called finish().
        if (handler != null) {
            handler.removeCallbacks(runnable);
            finish();
        }
    }

}
