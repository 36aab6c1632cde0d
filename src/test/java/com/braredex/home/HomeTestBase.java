/*
 * Shared steps for the home-screen tests, built on AppTest. They advance Robolectric's main looper
 * by fixed amounts of time so that taps land after the screens' debounce, animations and snackbars
 * finish, and replies are handled through settle. tap waits 600 ms, clicks, then runs frames.
 * assertSnack polls until a snackbar shows a given text. The picker helpers find ImagePickerDialog
 * by its class's simple name and answer its gallery request with a file written into the app's
 * cache.
 */
package com.braredex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.dialog.ImagePickerDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the home and complete-profile jobs: taps past the click debounce, the picker, snackbars. */
abstract class HomeTestBase extends AppTest {

    /** Lets the last snackbar run out, so the next test's first one is not queued behind it. */
    @After
    public void letSnackbarsRunOut() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    /** Taps a view once the screens' 500 ms click debounce has passed. */
    static void tap(View view) {
        // 600 ms is more than the 500 ms debounce, so two taps made through this helper never fall
        // inside the window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        // frames runs after the click so the chosen screen or dialog is laid out before the caller
        // looks for it.
        frames();
    }

    /** Lets half a second of frames pass (drawer slides, layout, image loads) and pending replies arrive. */
    static void frames() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // settle after the wait lets replies that arrived during it be handled.
        settle();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails here with a clear assertion instead of a NullPointerException inside
        // tap.
        assertNotNull(view);
        tap(view);
    }

    /**
     * Waits (in steps of screen time) for the newest snackbar under the activity's window to show the alert,
     * then lets it run out, so that the next one is not queued behind it (see AppTest.assertSnackbar).
     */
    static void assertSnack(Activity activity, int alert) {
        String newest = null;
        // Polls up to 50 times at 100 ms each, about 5 s of screen time, and stops early once the
        // newest bar matches. Only the last text in the list is compared, so an older bar with the
        // same text does not count.
        for (int i = 0; i < 50 && !text(alert).equals(newest); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<String> shown = snackbars(activity);
            newest = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        }
        assertEquals(text(alert), newest);
        // Five more seconds let the matched bar time out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static void grantPickerPermissions() {
        // Grants the three permissions through the application's shadow, so runtime checks for
        // them pass.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A file standing in for a picture or recording the user made. */
    static File madeFile(String name) throws IOException {
        // The nanoTime prefix keeps names unique when the same name is used twice. The content is
        // plain text, so the file is not a readable image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + "_" + name);
        Files.write(file.toPath(), ("made by the test: " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A real 1x1 PNG picture. */
    static File madePicture(String name) throws IOException {
        // Named like madeFile, but the bytes come from the Base64 string below, so image loading
        // works on this file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + "_" + name);
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        return file;
    }

    static ImagePickerDialog picker(FragmentActivity activity) {
        // Returns null when no picker with that tag is added.
        return (ImagePickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ImagePickerDialog.class.getSimpleName());
    }

    /** Opens the gallery from the shown picker and answers its intent with the given file. */
    static void pickFromGallery(FragmentActivity activity, File file) {
        ImagePickerDialog dialog = picker(activity);
        assertNotNull("picker not shown", dialog);
        tap(dialog.getView().findViewById(R.id.dialog_image_picker_tv_gallery));
        // The gallery tap starts an activity for result; its intent is taken from the shadow so
        // the answer below matches that request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answered with RESULT_OK and the file's URI as the data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }
}
