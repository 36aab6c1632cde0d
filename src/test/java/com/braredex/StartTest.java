/*
 * Checks where a cold start from SplashActivity leads. With no stored session it opens
 * LoginActivity showing WalkThroughFragment; with a session stored from a fresh account it opens
 * HomeActivity. Both runs give the splash three seconds of main-looper time before the activity it
 * started is read.
 */
package com.braredex;

import static org.junit.Assert.assertTrue;


import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.activity.SplashActivity;
import com.braredex.fragment.WalkThroughFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


/** J1: the start, from the launcher activity. */
public class StartTest extends AppTest {

    @Test
    public void loggedOutStartShowsLoginWithTheWalkThrough() {
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof WalkThroughFragment);
    }

    @Test
    public void storedSessionReachesHome() throws Exception {
        storeSession(newAccount("Sam", "user"));
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        next(splash, HomeActivity.class);
    }
}
