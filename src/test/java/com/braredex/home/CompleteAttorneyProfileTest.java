/*
 * Walks a new attorney through CompleteProfileAttorneyFragment on the first Home launch and checks
 * the saved result on the server. newAttorneyAtHome must run first: it creates the account, stores
 * its session, starts HomeActivity into the home field and waits until the form and its state list
 * have loaded. Every other helper reads views from that field. Tests fill the form, pick images
 * with pickFromGallery, set spinners while pumping frames so dependent lists reload, and tap Done.
 * They then check Preference, the drawer and a getUserProfile reply, and compare the uploaded
 * files byte for byte.
 */
package com.braredex.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.fragment.AttorneyDashboardFragment;
import com.braredex.fragment.CompleteProfileAttorneyFragment;
import com.braredex.model.StateModel;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

/** J9: a new attorney's first Home completes the profile, then shows the attorney dashboard. */
public class CompleteAttorneyProfileTest extends HomeTestBase {

    private static final int DONE = R.id.fragment_complete_profile_attorney_btnDone;

    /**
     * Set by newAttorneyAtHome; null until then, so the helpers fail if called before it.
     */
    private HomeActivity home;

    private JsonObject newAttorneyAtHome() throws Exception {
        JsonObject data = newAccount("Avery", "attorney");
        storeSession(data);
        grantPickerPermissions();
        home = start(HomeActivity.class, null);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof CompleteProfileAttorneyFragment);
        // The form is filled only after its scroll view turns visible.
        waitFor(() -> home.findViewById(R.id.fragment_complete_profile_attorney_svData).getVisibility() == View.VISIBLE);
        // Delhi heads the state list of the country selected at start, so waiting for it means the
        // first state load has finished.
        waitForStates("Delhi");
        return data;
    }

    /** The state list follows the chosen country; waits until it starts with the given state. */
    private void waitForStates(String first) {
        Spinner states = home.findViewById(R.id.fragment_complete_profile_attorney_spState);
        waitFor(() -> {
            // frames() runs inside each poll so the spinner picks up the loaded states.
            frames();
            // getCount is checked first, so an empty spinner never reaches getItemAtPosition(0).
            return states.getCount() > 0 && first.equals(((StateModel) states.getItemAtPosition(0)).getStatename());
        });
    }

    private void type(int id, String value) {
        ((EditText) home.findViewById(id)).setText(value);
    }

    private void select(int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        // Frames run after the selection so its listener fires, as when a country change reloads
        // the state list.
        frames();
    }

    /**
     * Done refuses with a snackbar for the first missing answer, so each call expects exactly that
     * one alert.
     */
    private void refusedWith(int alert) {
        tap(home, DONE);
        assertSnack(home, alert);
    }

    private static byte[] download(String url) throws Exception {
        // Fetches an uploaded file; try-with-resources closes the response after the whole body is
        // read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    private void fillForm(File picture, File licence) {
        // The profile picture and the licence photo use separate pickers, opened from the picture
        // button and from the licence thumbnail.
        tap(home, R.id.fragment_complete_profile_attorney_ibProfilePic);
        pickFromGallery(home, picture);
        tap(home, R.id.fragment_complete_profile_attorney_ivPhotoThumb);
        pickFromGallery(home, licence);
        type(R.id.fragment_complete_profile_attorney_edtFirmtName, "Avery & Co");
        type(R.id.fragment_complete_profile_attorney_edtLicenseNumber, "LIC-778");
        type(R.id.fragment_complete_profile_attorney_edtPaypalEmail, "pay.avery@example.com");
        type(R.id.fragment_complete_profile_attorney_edtServiceDetail, "Family law.");
    }

    @Test
    public void newAttorneyCompletesProfileAndReachesDashboard() throws Exception {
        JsonObject data = newAttorneyAtHome();
        File picture = madePicture("me.png"), licence = madePicture("licence.png");
        fillForm(picture, licence);
        // Country position 1 loads a list starting with California; state position 2 and
        // experience position 4 must come back from the server as Texas and 5, with the country as
        // United States.
        select(R.id.fragment_complete_profile_attorney_spLicenseCountry, 1);
        waitForStates("California");
        select(R.id.fragment_complete_profile_attorney_spState, 2);
        select(R.id.fragment_complete_profile_attorney_spExperience, 4);
        tap(home, DONE);
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof AttorneyDashboardFragment);
        // The dashboard replaces the form without a back stack entry.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(Preference.getInstance().isProfileComplete());
        TextView email = home.findViewById(R.id.layout_drawer_tvEmail);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("pay.avery@example.com", email.getText().toString());
        // An attorney's drawer shows the PayPal email and hides Connections.
        assertEquals(View.GONE, home.findViewById(R.id.layout_drawer_tvConnections).getVisibility());

        JsonObject stored = api("getUserProfile/" + data.get("_id").getAsString(), null, data.get("token").getAsString())
                .getAsJsonObject("data");
        assertTrue(stored.get("is_profile_complete").getAsBoolean());
        assertEquals("Avery & Co", stored.get("name_of_firm").getAsString());
        assertEquals("LIC-778", stored.get("license_no").getAsString());
        assertEquals("pay.avery@example.com", stored.get("paypal_email_address").getAsString());
        assertEquals("Family law.", stored.get("about_me").getAsString());
        assertEquals("United States", stored.get("country").getAsString());
        assertEquals("Texas", stored.get("state").getAsString());
        assertEquals("5", stored.get("experience").getAsString());
        // The stored URLs are downloaded and compared byte for byte with the picked files.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(stored.get("profile_url").getAsString()));
        assertArrayEquals(Files.readAllBytes(licence.toPath()), download(stored.get("license_photo").getAsString()));
    }

    /** Find 79: a rotation while the attorney profile is sent. */
    @Test
    public void aRotationWhileTheAttorneyProfileIsSentTakesItsDialogAlong() throws Exception {
        newAttorneyAtHome();
        // Both images and all text fields are filled so Done passes validation and a send is in
        // flight when rotateWhileSending turns the screen.
        fillForm(madePicture("me.png"), madePicture("licence.png"));
        rotateWhileSending(home, home.findViewById(DONE)::performClick);
    }

    @Test
    public void eachMissingAnswerIsRefusedAndAnEndedSessionLogsOut() throws Exception {
        JsonObject data = newAttorneyAtHome();
        // Answers are added one at a time in the order Done checks them, so each tap must report
        // the next missing item.
        refusedWith(R.string.alert_upload_profile_pic);
        tap(home, R.id.fragment_complete_profile_attorney_ibProfilePic);
        pickFromGallery(home, madePicture("me.png"));
        refusedWith(R.string.alert_upload_license_pic);
        tap(home, R.id.fragment_complete_profile_attorney_ivPhotoThumb);
        pickFromGallery(home, madePicture("licence.png"));
        refusedWith(R.string.alert_enter_firm_name);
        type(R.id.fragment_complete_profile_attorney_edtFirmtName, "Avery & Co");
        refusedWith(R.string.alert_enter_license_number);
        type(R.id.fragment_complete_profile_attorney_edtLicenseNumber, "LIC-778");
        refusedWith(R.string.alert_enter_paypal_email);
        // An address without @ and a domain gets its own refusal after the empty-field one.
        type(R.id.fragment_complete_profile_attorney_edtPaypalEmail, "pay.avery");
        refusedWith(R.string.alert_enter_valid_email);
        type(R.id.fragment_complete_profile_attorney_edtPaypalEmail, "pay.avery@example.com");
        refusedWith(R.string.alert_enter_about_service);
        type(R.id.fragment_complete_profile_attorney_edtServiceDetail, "Family law.");

        // The session ends on the server before Done: status 2 logs out to the login screen.
        api("logout", null, data.get("token").getAsString());
        tap(home, DONE);
        waitFor(home::isFinishing);
        // The next started activity must be the login screen, and the stored session must be
        // cleared.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Preference.getInstance().isLoggedIn());
    }
}
