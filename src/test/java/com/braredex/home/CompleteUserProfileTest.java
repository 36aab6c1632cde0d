/*
 * Takes a new user through the two-step profile form on the first Home launch and checks what
 * reaches the server. newUserAtHome must run first: it creates the account, stores its session and
 * starts HomeActivity into the home field that every helper reads. Step one takes the pictures,
 * video, username and about text. Next leads to step two for gender, interest, birthday and
 * countries, and Done saves the profile and leaves the photo and video uploads to enqueued jobs.
 * The test runs those jobs by hand before checking the notifications and the stored files. Other
 * tests cover the refusal order, the under-18 check and a parcel round trip of the request model.
 */
package com.braredex.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.CompleteProfileOneFragment;
import com.braredex.fragment.CompleteProfileTwoFragment;
import com.braredex.fragment.HomeFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J8: a new user's first Home completes the profile in two steps, then the photos and the video upload. */
public class CompleteUserProfileTest extends HomeTestBase {

    private static final int ONE = R.id.fragment_complete_profile_one_btnNext;
    private static final int DONE = R.id.fragment_complete_profile_two_btnDone;

    /**
     * Set by newUserAtHome; null until then, so the helpers fail if called before it.
     */
    private HomeActivity home;

    private JsonObject newUserAtHome() throws Exception {
        JsonObject data = newAccount("Uma", "user");
        storeSession(data);
        grantPickerPermissions();
        home = start(HomeActivity.class, null);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof CompleteProfileOneFragment);
        return data;
    }

    private void type(int id, String value) {
        ((EditText) home.findViewById(id)).setText(value);
    }

    /**
     * Unlike the attorney test, no frames are pumped after the selection.
     */
    private void select(int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
    }

    /** Opens the birthday picker and sets the given date. */
    private void pickBirthday(int year, int month, int day) {
        tap(home, R.id.fragment_complete_profile_two_tvDOB);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so JANUARY is 0.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the date listener run, which either shows the date or refuses it.
        settle();
    }

    private void nextToStepTwo() {
        tap(home, ONE);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof CompleteProfileTwoFragment);
        // Waiting for the scroll view keeps step two's fields from being set before the step has
        // loaded.
        waitFor(() -> home.findViewById(R.id.fragment_complete_profile_two_svProfileViews).getVisibility() == View.VISIBLE);
    }

    /** Step one's name and about text, then step two's required answers (born 15 Jan 1990). */
    private void answerTheRequiredQuestions() {
        type(R.id.fragment_complete_profile_one_etUsername, "uma_k");
        type(R.id.fragment_complete_profile_one_etAboutMe, "Likes the sea.");
        nextToStepTwo();
        // The main test expects these positions back from the server as male, female, India and
        // Canada.
        select(R.id.fragment_complete_profile_two_spGender, 1);
        select(R.id.fragment_complete_profile_two_spInterest, 2);
        pickBirthday(1990, Calendar.JANUARY, 15);
        select(R.id.fragment_complete_profile_two_spCountry, 1);
        select(R.id.fragment_complete_profile_two_spCitizen, 4);
    }

    private static byte[] download(String url) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    private static String notificationText(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Returns null when no notification with that id was posted; a notification without text
        // gives the string "null".
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void newUserCompletesProfileAndUploadsPhotosAndVideo() throws Exception {
        JsonObject data = newUserAtHome();
        File picture = madePicture("me.png"), photo = madePicture("beach.png");

        tap(home, R.id.fragment_complete_profile_one_ibProfilePic);
        pickFromGallery(home, picture);
        tap(home, R.id.fragment_complete_profile_one_ivImage1);
        pickFromGallery(home, photo);

        // The video picker goes straight to the recorder, which writes where the app asked.
        ComponentName recorder = new ComponentName("com.example.camera", "com.example.camera.Record");
        // Registering an activity for ACTION_VIDEO_CAPTURE lets the intent resolve under
        // Robolectric, so the app starts it for a result.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(recorder);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(recorder, records);
        tap(home, R.id.fragment_complete_profile_one_ivVideoThumb);
        Intent record = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri output = record.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written where the app's EXTRA_OUTPUT points, by its last path segment inside
        // the app's movies folder, as the recorder would.
        File video = new File(home.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.getLastPathSegment());
        Files.write(video.toPath(), "a recording".getBytes());
        // Delivering RESULT_OK for the same intent tells the screen the recording is ready.
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, new Intent());
        settle();

        answerTheRequiredQuestions();
        // The picked date is shown as day, short month and year.
        assertEquals("15 Jan, 1990", ((TextView) home.findViewById(R.id.fragment_complete_profile_two_tvDOB)).getText().toString());
        ((RadioButton) home.findViewById(R.id.fragment_complete_profile_two_rbChildrenYes)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.fragment_complete_profile_two_rbSmokeNo)).setChecked(true);
        tap(home, DONE);
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(Preference.getInstance().isProfileComplete());

        // Done enqueues the image upload before the video upload; runEnqueuedJobs runs them and
        // returns their names in that order.
        assertEquals(Arrays.asList("ImageUploadService", "VideoUploadService"), runEnqueuedJobs());
        // Each job posts its own notification, ids 100 and 101, with its uploaded title once
        // finished.
        waitFor(() -> text(R.string.title_notification_image_uploaded).equals(notificationText(100))
                && text(R.string.title_notification_video_uploaded).equals(notificationText(101)));

        JsonObject stored = api("getUserProfile/" + data.get("_id").getAsString(), null, data.get("token").getAsString())
                .getAsJsonObject("data");
        assertTrue(stored.get("is_profile_complete").getAsBoolean());
        assertEquals("uma_k", stored.get("username").getAsString());
        assertEquals("Likes the sea.", stored.get("about_me").getAsString());
        assertEquals("male", stored.get("gender").getAsString());
        assertEquals("female", stored.get("interested_in").getAsString());
        // Only the prefix is checked, so any stored day from 10 to 19 passes.
        assertTrue(stored.get("birthday").getAsString().startsWith("1990-01-1"));
        assertEquals("India", stored.get("live_in").getAsString());
        assertEquals("Canada", stored.get("citizen_of").getAsString());
        assertTrue(stored.get("want_child").getAsBoolean());
        assertFalse(stored.get("i_smoke").getAsBoolean());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(stored.get("profile_url").getAsString()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(stored.get("profile_pic_1").getAsString()));
        // The video must match the bytes written above, so the upload used the recorder's output
        // file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(stored.get("video_url").getAsString()));
    }

    /** Find 65: a rotation while the profile is sent. */
    @Test
    public void aRotationWhileTheProfileIsSentTakesItsDialogAlong() throws Exception {
        newUserAtHome();
        tap(home, R.id.fragment_complete_profile_one_ibProfilePic);
        pickFromGallery(home, madePicture("me.png"));
        // answerTheRequiredQuestions fills the rest so Done passes validation and the send is in
        // flight when the screen rotates.
        answerTheRequiredQuestions();
        rotateWhileSending(home, home.findViewById(DONE)::performClick);
    }

    @Test
    public void theRequestModelKeepsEveryAnswerThroughAParcel() {
        com.braredex.model.CompleteProfileRequestModel model = new com.braredex.model.CompleteProfileRequestModel();
        model.setUserName("uma");
        model.setState("st1");
        model.setHaveChildren(true);
        model.setDrink(true);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The read position is reset to 0 after writing; otherwise createFromParcel would start
        // reading at the end.
        parcel.setDataPosition(0);
        com.braredex.model.CompleteProfileRequestModel copy = com.braredex.model.CompleteProfileRequestModel.CREATOR.createFromParcel(parcel);
        // Joined into one string so a single assertion shows all four fields at once.
        assertEquals("uma st1 true true", copy.getUserName() + " " + copy.getState() + " " + copy.isHaveChildren() + " " + copy.isDrink());
    }

    /**
     * The given button refuses with a snackbar for the first missing answer.
     */
    private void refusedWith(int button, int alert) {
        tap(home, button);
        assertSnack(home, alert);
    }

    private String birthday() {
        return ((TextView) home.findViewById(R.id.fragment_complete_profile_two_tvDOB)).getText().toString();
    }

    @Test
    public void eachMissingAnswerAndAnUnder18BirthdayAreRefused() throws Exception {
        JsonObject data = newUserAtHome();
        // Step one checks the picture first, then the username, then the about text.
        refusedWith(ONE, R.string.alert_upload_profile_pic);
        tap(home, R.id.fragment_complete_profile_one_ibProfilePic);
        pickFromGallery(home, madePicture("me.png"));
        refusedWith(ONE, R.string.alert_enter_user_name);
        type(R.id.fragment_complete_profile_one_etUsername, "uma_k");
        refusedWith(ONE, R.string.alert_enter_about);
        type(R.id.fragment_complete_profile_one_etAboutMe, "Likes the sea.");
        nextToStepTwo();

        refusedWith(DONE, R.string.alert_select_your_gender);
        select(R.id.fragment_complete_profile_two_spGender, 2);
        refusedWith(DONE, R.string.alert_select_your_interest);
        select(R.id.fragment_complete_profile_two_spInterest, 1);
        refusedWith(DONE, R.string.alert_add_your_birthday);
        // A date ten years back is under 18: the picker refuses it at once and leaves the birthday
        // blank.
        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -10);
        pickBirthday(child.get(Calendar.YEAR), child.get(Calendar.MONTH), child.get(Calendar.DATE));
        assertSnack(home, R.string.alert_under_18);
        assertEquals("", birthday());
        pickBirthday(1990, Calendar.MAY, 3);
        refusedWith(DONE, R.string.alert_select_live_in_country);
        select(R.id.fragment_complete_profile_two_spCountry, 2);
        refusedWith(DONE, R.string.alert_select_citizen_of_country);
        select(R.id.fragment_complete_profile_two_spCitizen, 2);

        // An under-18 pick after a good one leaves the good date shown, and Done still refuses it.
        pickBirthday(child.get(Calendar.YEAR), child.get(Calendar.MONTH), child.get(Calendar.DATE));
        assertEquals("03 May, 1990", birthday());
        refusedWith(DONE, R.string.alert_under_18);
        // settle lets the refusal finish before the check that step two is still showing.
        settle();
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof CompleteProfileTwoFragment);
        // The server still marks the profile incomplete, so the refused Done saved nothing.
        assertFalse(api("getUserProfile/" + data.get("_id").getAsString(), null, data.get("token").getAsString())
                .getAsJsonObject("data").get("is_profile_complete").getAsBoolean());

        // Picking the adult date again replaces the refused pick, and Done goes through to Home.
        pickBirthday(1990, Calendar.MAY, 3);
        tap(home, DONE);
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
    }
}
