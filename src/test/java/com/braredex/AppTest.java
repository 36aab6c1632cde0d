/*
 * Shared base for the Robolectric job tests. One ApiServer serves the whole run, and its URL
 * reaches the app through a system property. Tests make accounts by calling that server directly
 * with OkHttp and store a session in Preference as a login would. They then open screens through
 * start, which keeps each controller so that rotateWhileSending can destroy that activity later.
 * Replies come from network threads, so waitFor and settle alternate idling the main looper with
 * short real sleeps. The @Before method resets all static per-test state.
 */
package com.braredex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braredex.apistub.ApiServer;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: one API stand-in on loopback for the whole run, the app pointed at it, and
 * helpers to make accounts on it and to wait for the app's asynchronous replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Keeps uniqueEmail results distinct even when two calls read the same nanoTime.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    protected static ApiServer server;
    /** The controllers of the activities that start built, to destroy one as a device does. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // BeforeClass runs once per test class; the null check keeps the first server for the rest
        // of the JVM, so accounts made by earlier classes stay on it.
        if (server == null) {
            server = ApiServer.start(0);
            // Set before any test builds an activity, since this property is how the app is
            // pointed at the server.
            System.setProperty("braredex.api.url", server.baseUrl());
        }
    }

    /**
     * FileProvider keeps the roots of the first app it served in a static cache, while Robolectric
     * gives each test new folders: the cache is emptied before each test, as a new process would have it,
     * and so are the job scheduler's record and the activities' controllers.
     */
    @Before
    public void newFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field of FileProvider, reached by reflection;
        // getDeclaredField throws if it is absent, failing every test in set-up.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Without this, jobs enqueued by an earlier test would be run by runEnqueuedJobs in this
        // one.
        RecordingJobScheduler.JOBS.clear();
        RecordingJobScheduler.WORK.clear();
        // Entries are keyed by activity instance and would otherwise keep earlier tests'
        // activities reachable.
        CONTROLLERS.clear();
    }

    /** Plays the system job scheduler: keeps the work each enqueue hands over, so a test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * JOBS and WORK are parallel lists: entry i of one belongs with entry i of the other,
         * which runEnqueuedJobs relies on.
         */
        static final List<JobInfo> JOBS = new ArrayList<>();
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            JOBS.add(job);
            WORK.add(work);
            // The call still reaches the default shadow, whose result enqueue returns.
            return super.enqueue(job, work);
        }
    }

    /** Runs the enqueued work as the scheduler would: the job's service, created, handles each work intent. */
    @SuppressWarnings("unchecked")
    public static List<String> runEnqueuedJobs() throws Exception {
        // Returns the simple names of the services run, one per work item, in enqueue order.
        List<String> services = new ArrayList<>();
        // onHandleWork is protected; once made accessible on JobIntentService, invoking it
        // dispatches to the subclass's override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The size is re-read on every pass, so work enqueued while an earlier item ran is run in
        // the same call.
        for (int i = 0; i < RecordingJobScheduler.JOBS.size(); i++) {
            // The service class comes from the JobInfo's component name and must be on the test
            // classpath.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    RecordingJobScheduler.JOBS.get(i).getService().getClassName());
            // Each work item gets a freshly built and created service, and onHandleWork runs
            // synchronously on the test thread.
            handle.invoke(Robolectric.buildService(type).create().get(), RecordingJobScheduler.WORK.get(i).getIntent());
            services.add(type.getSimpleName());
        }
        // Cleared only after the loop, so nothing run here is run again by a later call.
        RecordingJobScheduler.JOBS.clear();
        RecordingJobScheduler.WORK.clear();
        return services;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of real time, because replies come from real threads that the
        // looper's fake clock does not measure.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs every reply posted so far, so the condition sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline has passed, this fails with "timed out waiting", right after one
            // last check of the condition.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives network threads time to post to the main looper between
                // idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, which keeps waitFor free of checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending replies arrive when there is no state to wait for. */
    public static void settle() {
        // Fifteen rounds of idle plus a 20 ms sleep, about 300 ms of real time, with no way to
        // stop early.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String uniqueEmail(String name) {
        // For a name N, the third call yields N, then 3, a dot, the current nanoTime and the fixed
        // domain.
        return name + COUNT.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Calls the API stand-in directly, as test set-up; returns the whole reply. */
    public static JsonObject api(String path, String json, String token) throws IOException {
        // The path is appended to baseUrl unchanged.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        if (token != null) {
            // The token is the whole Authorization value, with no scheme prefix.
            request.header("Authorization", token);
        }
        // Without a body the request stays a GET, as the logout call in AttorneyDashboardTest
        // relies on.
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        // Uses a new client for each call; try-with-resources closes the response once its body is
        // read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The HTTP status is never checked, so every reply must be a JSON object; any other
            // body throws here.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Registers an account and logs it in; returns the login data (token, _id, ...). */
    public static JsonObject newAccount(String name, String userType) throws IOException {
        String email = uniqueEmail(name);
        // The JSON is concatenated with no escaping, so names must hold no quotes or backslashes.
        // Every account gets the same password, which the login below and relogin reuse.
        api("userRegister", "{\"full_name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"password\":\"secret123\",\"user_type\":\"" + userType + "\"}", null);
        // If the login reply lacks data, getAsJsonObject returns null rather than throwing.
        return api("login", "{\"email\":\"" + email + "\",\"password\":\"secret123\"}", null)
                .getAsJsonObject("data");
    }

    public static String id(JsonObject account) {
        return account.get("_id").getAsString();
    }

    public static String token(JsonObject account) {
        return account.get("token").getAsString();
    }

    /** Stores a session the way LoginFragment does after a login. */
    public static void storeSession(JsonObject data) {
        // Every field must be in the login reply: a missing one makes get return null and the
        // chained call throw.
        Preference p = Preference.getInstance();
        p.setAccessToken(data.get("token").getAsString());
        p.setLoggedIn(true);
        p.setUserId(data.get("_id").getAsString());
        p.setUserFullName(data.get("full_name").getAsString());
        p.setAccountType(data.get("acc_type").getAsString());
        p.setPriceToPay(data.get("priceToPay").getAsString());
        p.setProfileComplete(data.get("is_profile_complete").getAsBoolean());
        p.setUserType(data.get("user_type").getAsString());
        p.setPayPalEmailAddress(data.get("email").getAsString());
        // quickbloxId goes through getAsInt, so it must be a number or a numeric string.
        p.setQbUserId(data.get("quickbloxId").getAsInt());
        p.setQbUserPassword(data.get("qbPassword").getAsString());
        p.setQbuserEmail(data.get("email").getAsString());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent lets Robolectric build the activity with its default launch intent.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // before settle lets its first requests reply.
        T activity = controller.setup().get();
        // Kept so that rotateWhileSending can drive this very activity's lifecycle later.
        CONTROLLERS.put(activity, controller);
        settle();
        return activity;
    }

    /**
     * Sends a request past the click debounce and, while its reply is on the way, destroys the activity
     * as a device does on a rotation: right after onDestroy every window the activity left open is
     * closed, so a dialog dismissed later throws. Then the reply arrives: the progress dialog must have
     * gone with its screen.
     */
    public static void rotateWhileSending(Activity activity, Runnable send) {
        // Advances the looper clock 600 ms so that a guard set by an earlier tap has expired.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog dialog;
        // The main queue's lock keeps a network reply out of the queue until the windows have closed,
        // as a reply slower than the rotation would come.
        synchronized (Looper.getMainLooper().getQueue()) {
            // send must start the request and show the ProgressDialog before it returns, because
            // the dialog is read right after.
            send.run();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
            IBinder token = activity.getActivityToken();
            // Same controller that built the activity, in the order a device runs these steps.
            CONTROLLERS.get(activity).pause().stop().destroy();
            // Closes every window opened with the activity's token, as the platform does after
            // onDestroy; the dialog's window goes with them.
            WindowManagerGlobal.getInstance().closeAll(token, activity.getClass().getName(), "Activity");
            // Runs what the teardown posted while the reply is still held back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the lock released, the reply can be queued; settle gives it time to arrive and be
        // handled.
        settle();
        assertFalse("the progress dialog outlived its screen", dialog.isShowing());
    }

    /** The activity that the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent from the shadow's record, so each started
        // activity can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or one for another class fails, and the message names both.
        assertTrue("expected " + type.getSimpleName() + " but was " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // Builds the new activity from the very intent that was sent, so its extras reach it.
        return start(type, intent);
    }

    /** The fragment on top of the given container. */
    public static Fragment shown(FragmentActivity activity, int containerId) {
        // Without this, pending commits could leave findFragmentById returning the previous
        // fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** On the shown ProfileFragment, taps Details past the click guards: the ProfileDetailFragment it opens. */
    public static ProfileDetailFragment details(FragmentActivity home) {
        // requireView throws if the fragment in the home container has no view yet; findViewById
        // returns null if the Details button is absent.
        View button = shown(home, R.id.activity_home_flContainer).requireView().findViewById(R.id.fragment_profile_btnDetails);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        button.performClick();
        settle();
        // The cast fails if the tap opened anything other than ProfileDetailFragment.
        return (ProfileDetailFragment) shown(home, R.id.activity_home_flContainer);
    }

    /** The texts of the snackbars now under the activity's window, the newest last. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starts from the decor view, so only bars inside this activity's window are found.
        collectSnackbars(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Waits until a Snackbar with the message is on the screen, then lets it run out: the bar manager
     * holds a waiting bar only weakly, so a bar queued behind a shown one may be collected and never show.
     */
    public static void assertSnackbar(Activity activity, String message) {
        try {
            waitFor(() -> {
                // Each check also advances the looper clock by 50 ms, so a bar that is showing can
                // time out and one waiting behind it can appear.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return snackbars(activity).contains(message);
            });
        } catch (AssertionError e) {
            // Re-raises the timeout with the bar texts that were on screen instead.
            throw new AssertionError("no snackbar '" + message + "' in " + snackbars(activity));
        }
        // Read, the bar runs out before the next step, as it would while the user reads it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** A finger's fling over half the view's height, down or up, dispatched to the view. */
    public static void swipe(View view, boolean down) {
        long now = SystemClock.uptimeMillis();
        // For a 1200-pixel-tall view going down, the finger starts at y 300 and moves 200 per
        // step; going up, it starts at 900 and moves -200.
        float x = view.getWidth() / 2f, from = view.getHeight() * (down ? 1 : 3) / 4f, by = (down ? 1 : -1) * view.getHeight() / 6f;
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Four events 30 ms apart (down, two moves, up) give 600 pixels of travel in 90 ms on
            // that view. The view must already be laid out, or every point is 0.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * i, action, x, from + by * i, 0));
        }
        settle();
    }

    private static void collectSnackbars(View view, List<String> texts) {
        // Matches on the Material snackbar_text id alone, so a bar counts whatever its visibility.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so bars added later come later in the list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static <T> T only(List<T> list) {
        // Fails when the list is empty or has more than one element.
        assertTrue(list.size() == 1);
        return list.get(0);
    }
}
