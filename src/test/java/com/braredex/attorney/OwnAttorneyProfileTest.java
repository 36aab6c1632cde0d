/*
 * Tests the attorney's own side of the profile: opening it from the drawer, editing it and saving.
 * ownProfile signs in as the attorney and grants storage reading before the home screen starts.
 * edit opens the form and waits until its state spinner shows the saved state. pickPhoto answers
 * the app's gallery request with a small file from the cache. The first test checks that a blank
 * firm name is refused, then saves new fields and two photos, and reads them back from the screen,
 * the drawer and the server. The second test passes the save click to rotateWhileSending.
 */
package com.braredex.attorney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.AttorneyProfileFragment;
import com.braredex.fragment.EditAttorneyProfileFragment;
import com.braredex.model.StateModel;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J18: the attorney's own profile from the drawer, and editing it. */
public class OwnAttorneyProfileTest extends AttorneyJobTest {

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a photo through the app's picker dialog: the gallery's answer is a file of ours. */
    private static void pickPhoto(HomeActivity home, View button, String name) throws Exception {
        // The button opens the ImagePickerDialog; choosing the gallery in it starts a GET_CONTENT
        // request for a result.
        click(button);
        Fragment picker = home.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog");
        click(picker.getView().findViewById(R.id.dialog_image_picker_tv_gallery));
        // The file lives in the cache under the given name, so the saved URL can later be matched
        // by how it ends.
        File photo = new File(home.getCacheDir(), name);
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The file's URI is delivered as the gallery's answer, and settling lets the form take the
        // image in.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /** Signs the attorney in and opens their own profile from the drawer's name, once it has loaded. */
    private static HomeActivity ownProfile(JsonObject lawyer) {
        // Stored before the start, so the home screen opens signed in as this attorney.
        storeSession(lawyer);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class, null);
        // Tapping the name in the drawer opens the signed-in attorney's own profile.
        click(home.findViewById(R.id.layout_drawer_tvName));
        View profileView = shown(home, R.id.activity_home_flContainer).requireView();
        waitFor(() -> profileView.findViewById(R.id.fragment_attorney_profile_svData).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps Edit on the shown profile: the form, once its state spinner shows the saved state. */
    private static EditAttorneyProfileFragment edit(HomeActivity home, String savedState) {
        // Edit is in the shown profile's toolbar.
        click(shown(home, R.id.activity_home_flContainer).requireView().findViewById(R.id.toolbar_ibEdit));
        EditAttorneyProfileFragment edit = (EditAttorneyProfileFragment) shown(home, R.id.activity_home_flContainer);
        Spinner state = edit.requireView().findViewById(R.id.fragment_edit_attorney_profile_spState);
        // The state spinner fills after the form opens, so frames run until its selection is the
        // saved state.
        waitFor(() -> {
            frames();
            return state.getSelectedItem() != null && savedState.equals(((StateModel) state.getSelectedItem()).getStatename());
        });
        return edit;
    }

    @Test
    public void drawerOpensOwnProfileAndEditSavesFieldsAndPhotos() throws Exception {
        JsonObject lawyer = attorney("Fay", "ctr2", "st6", 7);
        HomeActivity home = ownProfile(lawyer);
        AttorneyProfileFragment profile = (AttorneyProfileFragment) shown(home, R.id.activity_home_flContainer);
        View profileView = profile.getView();
        assertEquals("Fay", text(profileView, R.id.fragment_attorney_profile_tvName));
        assertEquals("New York, United States", text(profileView, R.id.fragment_attorney_profile_tvStateCountry));
        // The Rate now button is gone on one's own profile.
        assertEquals(View.GONE, profileView.findViewById(R.id.fragment_attorney_profile_btnRateNow).getVisibility());

        EditAttorneyProfileFragment edit = edit(home, "New York");
        View form = edit.getView();
        Spinner state = form.findViewById(R.id.fragment_edit_attorney_profile_spState);
        assertEquals("Fay LLP", text(form, R.id.fragment_edit_attorney_profile_edtFirmName));
        // The experience spinner holds string items, and the saved 7 comes back selected.
        assertEquals("7", ((Spinner) form.findViewById(R.id.fragment_edit_attorney_profile_spExperience)).getSelectedItem());

        // A missing firm name is refused before anything is sent.
        EditText firm = form.findViewById(R.id.fragment_edit_attorney_profile_edtFirmName);
        // A firm name of only spaces counts as missing.
        firm.setText("  ");
        click(form.findViewById(R.id.fragment_edit_attorney_profile_btnDone));
        // The refusal shows as a snackbar and the form stays shown.
        assertEquals(home.getString(R.string.alert_enter_firm_name), snackbar(home));
        assertTrue(shown(home, R.id.activity_home_flContainer) == edit);

        ((EditText) form.findViewById(R.id.fragment_edit_attorney_profile_edtFullName)).setText("Fay Morgan");
        firm.setText("Morgan & Co");
        ((EditText) form.findViewById(R.id.fragment_edit_attorney_profile_edtPaypalEmail)).setText("fay.pay@example.com");
        // State position 2 is shown after saving as Texas.
        state.setSelection(2);
        ((Spinner) form.findViewById(R.id.fragment_edit_attorney_profile_spExperience)).setSelection(11);
        pickPhoto(home, form.findViewById(R.id.fragment_edit_attorney_profile_ibProfilePic), "me.jpg");
        // The second photo goes through the licence thumbnail, so the two uploads land in
        // different fields.
        pickPhoto(home, form.findViewById(R.id.fragment_edit_attorney_profile_ivPhotoThumb), "licence.jpg");
        click(form.findViewById(R.id.fragment_edit_attorney_profile_btnDone));

        // Back on the profile, reloaded; the drawer shows the new name and PayPal email.
        waitFor(() -> shown(home, R.id.activity_home_flContainer) == profile
                && "Fay Morgan".equals(text(profileView, R.id.fragment_attorney_profile_tvName)));
        assertEquals("Morgan & Co", text(profileView, R.id.fragment_attorney_profile_tvFirmName));
        assertEquals("Texas, United States", text(profileView, R.id.fragment_attorney_profile_tvStateCountry));
        // The drawer header reads the new name and PayPal email as well.
        assertEquals("Fay Morgan", text(home.findViewById(android.R.id.content), R.id.layout_drawer_tvName));
        assertEquals("fay.pay@example.com", text(home.findViewById(android.R.id.content), R.id.layout_drawer_tvEmail));

        // The server's copy confirms the experience and both uploaded file names.
        JsonObject saved = api("getUserProfile/" + id(lawyer), null, token(lawyer)).getAsJsonObject("data");
        assertEquals("12", saved.get("experience").getAsString());
        assertTrue(saved.get("profile_url").getAsString().endsWith("me.jpg"));
        assertTrue(saved.get("license_photo").getAsString().endsWith("licence.jpg"));
    }

    /** A rotation while the edited attorney profile is sent. */
    @Test
    public void aRotationWhileTheEditedProfileIsSentTakesItsDialogAlong() throws Exception {
        HomeActivity home = ownProfile(attorney("Fay", "ctr2", "st6", 7));
        View form = edit(home, "New York").requireView();
        ((EditText) form.findViewById(R.id.fragment_edit_attorney_profile_edtFirmName)).setText("Morgan & Co");
        // The Done click is handed over so that rotateWhileSending can start the save at its own
        // moment.
        rotateWhileSending(home, form.findViewById(R.id.fragment_edit_attorney_profile_btnDone)::performClick);
    }
}
