/*
 * Checks a user's own profile end to end: the screen shows the server's stored details, the editor
 * loads them back into its fields, saving sends the changes, and the chosen photo and video reach
 * the server through the upload jobs. Each test builds a real account through the API helpers,
 * stores its session, starts HomeActivity and drives the UI with the private helpers. click,
 * openProfile and openEditor must run in that order, because each one waits for the previous
 * screen to settle. serverUnreachable swaps a static client field inside WSUtils, so it must be
 * undone before a test ends.
 */
package com.braredex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.EditUserProfileFragment;
import com.braredex.fragment.ImageViewerFragment;
import com.braredex.fragment.VideoFragment;
import com.braredex.fragment.UserProfileFragment;
import com.braredex.model.CountryModel;
import com.braredex.model.EducationModel;
import com.braredex.util.Preference;
import com.braredex.webservice.WSCallback;
import com.braredex.webservice.WSUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;

/** J17: the user's own profile, its photos and video, and editing it. */
public class UserProfileTest extends AppTest {

    /**
     * Creates an account and fills in its profile through addEditProfile, marking it complete, so
     * HomeActivity opens on it rather than on profile setup. The fixed values here (birthday
     * 1990-04-05, want_child 1, i_smoke 0 and so on) are the ones the first test asserts on
     * screen.
     */
    private static JsonObject profiledUser(String name) throws Exception {
        JsonObject data = newAccount(name, "user");
        api("addEditProfile/" + data.get("_id").getAsString(), "{\"username\":\"" + name.toLowerCase()
                + "\",\"about_me\":\"Likes hiking\",\"birthday\":\"1990-04-05\",\"live_in\":\"ctr2\",\"citizen_of\":\"ctr3\","
                + "\"education\":\"edu3\",\"gender\":\"Female\",\"interested_in\":\"Male\",\"have_child\":\"0\","
                + "\"want_child\":\"1\",\"i_smoke\":\"0\",\"i_drink\":\"1\",\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        // The server was updated, but this JSON object was not; the flag is copied into it so the
        // session stored from it matches the server.
        data.addProperty("is_profile_complete", true);
        return data;
    }

    /** Clicks past the screens' 500 ms click filters. */
    private static void click(View view) {
        // Moves the main looper's clock forward 600 ms before the click, so a tap that comes right
        // after another one still gets through.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        settle();
    }

    /**
     * Any TextView subclass fits here, including EditText, so one helper reads both labels and
     * input fields.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The drawer's name row opens the profile. The wait ends only when the data scroll view is
     * visible, which means the profile request has finished and filled the fields.
     */
    private static UserProfileFragment openProfile(HomeActivity home) {
        click(home.findViewById(R.id.layout_drawer_tvName));
        UserProfileFragment profile = (UserProfileFragment) shown(home, R.id.activity_home_flContainer);
        waitFor(() -> profile.getView().findViewById(R.id.fragment_user__profile_svData).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Waits on the editor's data view becoming visible because the editor loads its lists (for
     * example the countries) before it shows the form.
     */
    private static EditUserProfileFragment openEditor(HomeActivity home, View profile) {
        click(profile.findViewById(R.id.toolbar_ibEdit));
        EditUserProfileFragment edit = (EditUserProfileFragment) shown(home, R.id.activity_home_flContainer);
        waitFor(() -> edit.getView().findViewById(R.id.fragment_edit_user_profile_svData).getVisibility() == View.VISIBLE);
        return edit;
    }

    /** Answers the picker the dialog started: the file, or (capture) writes into the file it asked for. */
    private static void answerPicker(HomeActivity home, File picked) throws Exception {
        // Takes the single pending start-for-result; a null here means the picker never launched
        // anything.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(request);
        Intent result = new Intent();
        if (picked != null) {
            result.setData(Uri.fromFile(picked));
        } else {
            // For a capture there is no returned Uri. The screen has already created the target
            // file in its movies directory, so the test writes a few header bytes into the first
            // file listed there.
            File[] made = home.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
            Files.write(made[0].toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Delivers RESULT_OK for the original request intent; for a capture the result intent
        // carries no data.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
    }

    /** What the system does with an enqueued job: runs the service's work. */
    @Test
    public void profileShowsTheStoredDetailsAndEditingSavesAndUploads() throws Exception {
        // Full flow in one test: the displayed details, the editor's prefilled state, the edits,
        // the save, the background uploads, and then the photo pager and video player.
        JsonObject me = profiledUser("Zoe");
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        View profile = openProfile(home).getView();
        assertEquals("Zoe", text(profile, R.id.fragment_user_profile_tvName));
        assertEquals("@zoe", text(profile, R.id.fragment_user_profile_tvDisplayName));
        // The expected age is computed from today, so the assertion does not go stale: a day
        // before the 5 April birthday the years come out one lower.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 4, 5), LocalDate.now()).getYears()),
                text(profile, R.id.fragment_user_profile_tvAge));
        assertEquals("1990", text(profile, R.id.fragment_user_profile_tvBirthYear));
        assertEquals("Likes hiking", text(profile, R.id.fragment_user_profile_tvAbout));
        assertEquals("Bachelor's Degree", text(profile, R.id.fragment_user_profile_tvEducation));
        // The four answers are joined so one assertion covers them: want_child 1, have_child 0,
        // i_smoke 0 and i_drink 1 read "Yes No No Yes".
        assertEquals("Yes No No Yes", text(profile, R.id.fragment_user_profile_tvWantChildren) + " "
                + text(profile, R.id.fragment_user_profile_tvHaveChildren) + " "
                + text(profile, R.id.fragment_user_profile_tvSmoke) + " " + text(profile, R.id.fragment_user_profile_tvDrink));
        // no photos and no video yet: both sections stay hidden
        assertEquals(View.GONE, profile.findViewById(R.id.fragment_user_profile_llPhotosMainView).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.fragment_user_profile_llVideoMainView).getVisibility());

        // the editor shows the stored values, countries and education matched by name
        View edit = openEditor(home, profile).getView();
        // The editor must turn the stored country and education ids back into the names asserted
        // below.
        assertEquals("Zoe", text(edit, R.id.fragment_edit_user_profile_etFullName));
        assertEquals("zoe", text(edit, R.id.fragment_edit_user_profile_etUsername));
        assertEquals("Likes hiking", text(edit, R.id.fragment_edit_user_profile_etAboutMe));
        assertEquals("05 Apr, 1990", text(edit, R.id.fragment_edit_user_profile_tvDOB));
        Spinner citizen = edit.findViewById(R.id.fragment_edit_user_profile_spCitizen);
        assertEquals("United States", ((CountryModel) ((Spinner) edit.findViewById(R.id.fragment_edit_user_profile_spCountry)).getSelectedItem()).getCountryName());
        assertEquals("United Kingdom", ((CountryModel) citizen.getSelectedItem()).getCountryName());
        assertEquals("Bachelor's Degree", ((EducationModel) ((Spinner) edit.findViewById(R.id.fragment_edit_user_profile_spHighestEducation)).getSelectedItem()).getEduName());
        assertEquals("Female", ((Spinner) edit.findViewById(R.id.fragment_edit_user_profile_spGender)).getSelectedItem());
        assertEquals("Male", ((Spinner) edit.findViewById(R.id.fragment_edit_user_profile_spInterest)).getSelectedItem());
        assertTrue(((RadioButton) edit.findViewById(R.id.fragment_edit_user_profile_rbChildrenYes)).isChecked());
        assertTrue(((RadioButton) edit.findViewById(R.id.fragment_edit_user_profile_rbSmokeNo)).isChecked());

        // change the about text, citizenship and smoking; pick photo 1 from the gallery and record a video
        ((EditText) edit.findViewById(R.id.fragment_edit_user_profile_etAboutMe)).setText("Loves the sea");
        // Index 3 in the citizenship spinner; the save check further down expects the server then
        // to hold Canada.
        citizen.setSelection(3);
        click(edit.findViewById(R.id.fragment_edit_user_profile_rbSmokeYes));
        // Granted up front so the image picker goes straight to launching the gallery or camera
        // intent instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        click(edit.findViewById(R.id.fragment_edit_user_profile_ivImage1));
        // Image slot 1 opens a dialog fragment tagged ImagePickerDialog; its gallery entry starts
        // the activity that answerPicker then answers with the temporary photo.
        click(home.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog").getView().findViewById(R.id.dialog_image_picker_tv_gallery));
        answerPicker(home, photo);
        // Without an activity registered for ACTION_VIDEO_CAPTURE the recording intent would not
        // resolve. The package and class names only need to be non-empty.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Recorder";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        click(edit.findViewById(R.id.fragment_edit_user_profile_ivVideoThumb));
        // null selects the capture branch of answerPicker, which fills the file the recorder was
        // asked to write.
        answerPicker(home, null);

        // save: back on the profile, which shows the change
        click(edit.findViewById(R.id.fragment_edit_user_profile_btnSave));
        // Both conditions are needed: the profile fragment can appear before it has reloaded, and
        // only the new about text shows that the saved data came back.
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof UserProfileFragment
                && text(shown(home, R.id.activity_home_flContainer).getView(), R.id.fragment_user_profile_tvAbout).equals("Loves the sea"));
        profile = shown(home, R.id.activity_home_flContainer).getView();
        assertEquals("Yes", text(profile, R.id.fragment_user_profile_tvSmoke));
        // Citizenship is read back from the server, not from the screen, to show that the spinner
        // selection was actually sent.
        assertEquals("Canada", api("getUserProfile/" + me.get("_id").getAsString(), null, me.get("token").getAsString())
                .getAsJsonObject("data").get("citizen_of").getAsString());

        // the uploads were handed to the job services; the system runs them
        assertEquals(Arrays.asList("ImageUploadService", "VideoUploadService"), runEnqueuedJobs());
        // Polls the stored profile until both media fields are non-empty, because the upload
        // finishes asynchronously after the job runs.
        waitFor(() -> {
            try {
                JsonObject stored = api("getUserProfile/" + me.get("_id").getAsString(), null, me.get("token").getAsString()).getAsJsonObject("data");
                return !stored.get("profile_pic_1").getAsString().isEmpty() && !stored.get("video_url").getAsString().isEmpty();
            } catch (Exception e) {
                // A lambda cannot throw the checked exception from api, so it is rethrown as an
                // AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        });

        // back on the profile (through home) it now has the photo, which opens the pager, and the video
        click(home.findViewById(R.id.layout_drawer_tvHome));
        View shownProfile = openProfile(home).getView();
        assertEquals(View.VISIBLE, shownProfile.findViewById(R.id.fragment_user_profile_llPhotosMainView).getVisibility());
        ViewGroup photos = shownProfile.findViewById(R.id.fragment_user_profile_llPhotos);
        // Only image slot 1 was filled, so exactly one photo row is expected.
        assertEquals(1, photos.getChildCount());
        click(photos.getChildAt(0).findViewById(R.id.row_user_profile_fragment_ivImage));
        ImageViewerFragment viewer = (ImageViewerFragment) shown(home, R.id.activity_home_flContainer);
        // The pager holds one page, matching the single stored photo.
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.fragment_image_viewer_vpImages)).getAdapter().getCount());
        // Back pops the image viewer so the profile's video section can be checked next.
        home.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, shownProfile.findViewById(R.id.fragment_user_profile_llVideoMainView).getVisibility());
        click(shownProfile.findViewById(R.id.fragment_user_profile_ibtPlayVideo));
        VideoFragment video = (VideoFragment) shown(home, R.id.activity_home_flContainer);
        // A non-null player shows the video screen attached a player to the stored video_url.
        assertNotNull(((PlayerView) video.getView().findViewById(R.id.fragment_video_vvVideoPlayer)).getPlayer());
        // a swipe up on the playing video closes it
        swipe(video.getView(), false);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof UserProfileFragment);
    }

    /**
     * Validation runs before any request is sent: a name of only a space is rejected, and so is
     * education left at index 0.
     */
    @Test
    public void editRejectsAMissingNameAndEducation() throws Exception {
        storeSession(profiledUser("Ida"));
        HomeActivity home = start(HomeActivity.class, null);
        EditUserProfileFragment editor = openEditor(home, openProfile(home).getView());
        View edit = editor.getView();
        EditText name = edit.findViewById(R.id.fragment_edit_user_profile_etFullName);
        // A single space must count as empty, which shows the name is checked after trimming or as
        // blank.
        name.setText(" ");
        click(edit.findViewById(R.id.fragment_edit_user_profile_btnSave));
        assertSnackbar(home, home.getString(R.string.alert_enter_full_name));
        name.setText("Ida");
        ((Spinner) edit.findViewById(R.id.fragment_edit_user_profile_spHighestEducation)).setSelection(0);
        click(edit.findViewById(R.id.fragment_edit_user_profile_btnSave));
        assertSnackbar(home, home.getString(R.string.alert_select_education));
        // After both rejections the editor is still the screen shown, so neither save went
        // through.
        assertEquals(editor, shown(home, R.id.activity_home_flContainer));
    }

    /** A rotation while the edited profile is sent. */
    @Test
    public void aRotationWhileTheEditedProfileIsSentTakesItsDialogAlong() throws Exception {
        // rotateWhileSending is given the save click as the action to run, and it rotates the
        // activity while that request is in flight.
        storeSession(profiledUser("Eva"));
        HomeActivity home = start(HomeActivity.class, null);
        View edit = openEditor(home, openProfile(home).getView()).getView();
        ((EditText) edit.findViewById(R.id.fragment_edit_user_profile_etAboutMe)).setText("Loves the sea");
        rotateWhileSending(home, edit.findViewById(R.id.fragment_edit_user_profile_btnSave)::performClick);
    }

    /** Points the app's API client at a closed port, or (false) back at the stand-in. */
    private static void serverUnreachable(boolean unreachable) throws Exception {
        // The API client is held in a private static field of WSUtils, so it can only be replaced
        // by reflection.
        Field client = WSUtils.class.getDeclaredField("wsCallback");
        client.setAccessible(true);
        // Port 1 on loopback refuses connections, so every call fails at once. The callback
        // executor posts to the main looper, so the failure callbacks run when the test idles that
        // looper. false writes null back into the field.
        client.set(null, unreachable ? new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(WSCallback.class) : null);
    }

    /**
     * A failed load of the country list must show the empty view with a retry, hide the progress
     * spinner and show the common error snackbar.
     */
    @Test
    public void aFailedCountryListOffersARetry() throws Exception {
        storeSession(profiledUser("Ned"));
        HomeActivity home = start(HomeActivity.class, null);
        View profile = openProfile(home).getView();
        // the country list cannot be reached: the spinner goes and the retry view shows
        serverUnreachable(true);
        // The finally block puts the client back even if an assertion fails, so the static field
        // never stays pointed at the closed port for later tests.
        try {
            click(profile.findViewById(R.id.toolbar_ibEdit));
            View edit = shown(home, R.id.activity_home_flContainer).getView();
            waitFor(() -> edit.findViewById(R.id.layout_empty_view_ll_main).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, edit.findViewById(R.id.layout_pb_progress).getVisibility());
            assertSnackbar(home, home.getString(R.string.alert_common_error));
        } finally {
            serverUnreachable(false);
        }
        // a retry, with the server back, shows the form
        View edit = shown(home, R.id.activity_home_flContainer).getView();
        click(edit.findViewById(R.id.layout_empty_view_ll_main));
        waitFor(() -> edit.findViewById(R.id.fragment_edit_user_profile_svData).getVisibility() == View.VISIBLE);
    }

    /**
     * With activity checking on, starting the camera intent fails because no app answers it. The
     * picker dialog must then stay added and nothing must be started for a result.
     */
    @Test
    public void withoutACameraAppThePickerStaysOpen() throws Exception {
        storeSession(profiledUser("Cal"));
        HomeActivity home = start(HomeActivity.class, null);
        View edit = openEditor(home, openProfile(home).getView()).getView();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, a start that no app answers fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(edit.findViewById(R.id.fragment_edit_user_profile_ivImage1));
        View picker = home.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog").getView();
        click(picker.findViewById(R.id.dialog_image_picker_tv_camera));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog").isAdded());
        click(picker.findViewById(R.id.dialog_image_picker_tv_cancel));
        // The video thumbnail goes through the same picker dialog, so it too stays open when no
        // app can take the capture.
        click(edit.findViewById(R.id.fragment_edit_user_profile_ivVideoThumb));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog").isAdded());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /**
     * An invalid token on save, and on opening the profile, must both show the server's error
     * message in a snackbar.
     */
    @Test
    public void anEndedSessionShowsTheServersMessageOnTheProfileAndInTheEditor() throws Exception {
        storeSession(profiledUser("Una"));
        HomeActivity home = start(HomeActivity.class, null);
        View edit = openEditor(home, openProfile(home).getView()).getView();
        // Replacing the stored token after the editor has loaded makes only the save request fail.
        Preference.getInstance().setAccessToken("expired");
        click(edit.findViewById(R.id.fragment_edit_user_profile_btnSave));
        assertSnackbar(home, "Your session has expired. Please log in again.");

        // A second account and a new HomeActivity cover the profile load path. Here the token is
        // replaced before the drawer tap.
        storeSession(profiledUser("Val"));
        HomeActivity viewing = start(HomeActivity.class, null);
        Preference.getInstance().setAccessToken("expired");
        click(viewing.findViewById(R.id.layout_drawer_tvName));
        assertSnackbar(viewing, "Your session has expired. Please log in again.");
        // The expired-session reply shows a message but leaves the stored session logged in.
        assertTrue(Preference.getInstance().isLoggedIn());
    }
}
