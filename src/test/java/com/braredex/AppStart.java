/*
 * Starts the app from SplashActivity as the launcher does and prints each screen it reaches: the
 * splash, then after three seconds of main-looper time the LoginActivity it opened and the
 * fragment in its container, with the shared ApiServer's base URL. The only checks are the ones
 * next makes.
 */
package com.braredex;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braredex.activity.LoginActivity;
import com.braredex.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): Robolectric creates BraredexApp and the launcher SplashActivity as
 * Android does, with the API stand-in on loopback and the app pointed at it, and prints the screen
 * that the start reaches. Not a test: surefire runs it only when asked with -Dtest=AppStart.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        SplashActivity splash = start(SplashActivity.class, null);
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        FragmentActivity reached = next(splash, LoginActivity.class);
        Fragment fragment = shown(reached, R.id.activity_login_flContainer);
        System.out.println("Screen: " + reached.getClass().getSimpleName() + " showing "
                + fragment.getClass().getSimpleName() + " (API stand-in at " + server.baseUrl() + ")");
    }
}
