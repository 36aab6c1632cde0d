/*
 * Tests the settings screen opened from the drawer: the two notification switches, change password
 * and its checks, the terms page, logout, an expired session and rotations while a request is in
 * flight. openSettings stores a session, starts HomeActivity and runs an optional step just before
 * tapping the drawer item. It then checks that the settings fragment is shown, unless the activity
 * is already finishing. Tests seed server state with api calls, act through views, then read the
 * server back to see what was saved. click, status, snackbar and openSettings are package-level
 * helpers that PremiumTest also uses.
 */
package com.braredex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.fragment.ChangePasswordFragment;
import com.braredex.fragment.LoginFragment;
import com.braredex.fragment.TermsConditionsFragment;
import com.braredex.fragment.UserSettingsFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** J20: the settings screen from the drawer: switches, change password, terms and logout. */
public class UserSettingsTest extends AppTest {

    @Test
    public void userChangesSettingsAndPasswordReadsTermsAndLogsOut() throws Exception {
        JsonObject me = newAccount("Una", "user");
        String token = me.get("token").getAsString();
        // Starting with the two switches different (match off, message on) makes their loaded
        // states distinguishable.
        api("updateDashBoardSettings", "{\"new_match\":\"0\",\"new_message\":\"1\"}", token);
        HomeActivity home = openSettings(me);

        SwitchCompat match = home.findViewById(R.id.fragment_user_settings_swNewMatch);
        SwitchCompat message = home.findViewById(R.id.fragment_user_settings_swNewMessage);
        // The message switch turning on shows that the settings have loaded from the server, so
        // only after this is the match switch's false meaningful.
        waitFor(message::isChecked);
        assertFalse(match.isChecked());
        assertEquals("New matches", match.getText().toString());
        click(match);
        waitFor(() -> snackbar(home, "Settings updated."));
        JsonObject saved = api("getUserSettings", null, token).getAsJsonObject("data");
        // Tapping one switch saves both: the server ends with new_match and new_message both true,
        // so the message switch's value is sent along.
        assertTrue(saved.get("new_match").getAsBoolean());
        assertTrue(saved.get("new_message").getAsBoolean());

        click(home.findViewById(R.id.fragment_user_settings_tvChangePassword));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof ChangePasswordFragment);
        ((EditText) home.findViewById(R.id.fragment_change_password_edtOldPassword)).setText("secret123");
        ((EditText) home.findViewById(R.id.fragment_change_password_edtNewPassword)).setText("brandnew99");
        click(home.findViewById(R.id.fragment_change_password_btnDone));
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof UserSettingsFragment);
        // Logging in with the new password gives status 1, so the change reached the server and
        // not just the screen.
        assertEquals(1, api("login", "{\"email\":\"" + me.get("email").getAsString()
                + "\",\"password\":\"brandnew99\"}", null).getAsJsonObject("settings").get("status").getAsInt());

        click(home.findViewById(R.id.fragment_user_settings_tvTerms));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof TermsConditionsFragment);
        WebView terms = home.findViewById(R.id.fragment_terms_conditions_wvContent);
        // The terms come from a bundled asset file, read here through Robolectric's WebView
        // shadow.
        assertEquals("file:///android_asset/terms_of_service.html", shadowOf(terms).getLastLoadedUrl());
        // Back returns to settings, so the terms fragment was put on the back stack.
        home.onBackPressed();
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof UserSettingsFragment);

        click(home.findViewById(R.id.fragment_user_settings_tvLogout));
        waitFor(home::isFinishing);
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof LoginFragment);
        assertFalse(Preference.getInstance().isLoggedIn());
        assertEquals("", Preference.getInstance().getAccessToken());
        // The old token now gets status 2 from the server instead of normal data, so logout was
        // sent to the server and not only cleared locally.
        assertEquals(2, status(api("getUserSettings", null, token)));
    }

    @Test
    public void attorneySwitchStandsForNewClients() throws Exception {
        JsonObject me = newAccount("Alan", "attorney");
        String token = me.get("token").getAsString();
        api("updateDashBoardSettings", "{\"new_match\":\"0\",\"new_clients\":\"0\",\"new_message\":\"1\"}", token);
        HomeActivity home = openSettings(me);

        // For an attorney the same swNewMatch switch is labelled New clients and writes
        // new_clients; new_match stays false.
        SwitchCompat clients = home.findViewById(R.id.fragment_user_settings_swNewMatch);
        SwitchCompat message = home.findViewById(R.id.fragment_user_settings_swNewMessage);
        assertEquals("New clients", clients.getText().toString());
        waitFor(message::isChecked);
        assertFalse(clients.isChecked());
        click(clients);
        waitFor(() -> snackbar(home, "Settings updated."));
        JsonObject saved = api("getUserSettings", null, token).getAsJsonObject("data");
        assertTrue(saved.get("new_clients").getAsBoolean());
        assertTrue(saved.get("new_message").getAsBoolean());
        assertFalse(saved.get("new_match").getAsBoolean());
    }

    @Test
    public void changePasswordRejectsEmptyShortAndWrongOldPassword() throws Exception {
        JsonObject me = newAccount("Wes", "user");
        HomeActivity home = openSettings(me);
        click(home.findViewById(R.id.fragment_user_settings_tvChangePassword));
        EditText oldPassword = home.findViewById(R.id.fragment_change_password_edtOldPassword);
        EditText newPassword = home.findViewById(R.id.fragment_change_password_edtNewPassword);
        View done = home.findViewById(R.id.fragment_change_password_btnDone);

        // The local checks run in this order: old password empty, new password empty, new length
        // outside 8 to 20 (here "short" is 5). Only then does the server check the old password,
        // which is why only that last snackbar needs waitFor.
        click(done);
        assertSnackbar(home, "Please enter your old password.");
        oldPassword.setText("wrongpass1");
        click(done);
        assertSnackbar(home, "Please enter a password.");
        newPassword.setText("short");
        click(done);
        assertSnackbar(home, "Password must be 8 to 20 characters long.");
        newPassword.setText("longenough1");
        click(done);
        waitFor(() -> snackbar(home, "Your old password is incorrect."));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof ChangePasswordFragment);
        // The account's starting password still logs in, so the refused change left the server
        // untouched.
        assertEquals(1, status(api("login", "{\"email\":\"" + me.get("email").getAsString()
                + "\",\"password\":\"secret123\"}", null)));
    }

    /** Find 64: a rotation while the new password is sent. */
    @Test
    public void aRotationWhileThePasswordIsSentTakesItsDialogAlong() throws Exception {
        HomeActivity home = openSettings(newAccount("Rod", "user"));
        click(home.findViewById(R.id.fragment_user_settings_tvChangePassword));
        ((EditText) home.findViewById(R.id.fragment_change_password_edtOldPassword)).setText("secret123");
        ((EditText) home.findViewById(R.id.fragment_change_password_edtNewPassword)).setText("brandnew99");
        // The tap that starts sending is handed to rotateWhileSending as its action rather than
        // clicked here.
        rotateWhileSending(home, home.findViewById(R.id.fragment_change_password_btnDone)::performClick);
    }

    /** A rotation while a settings change is sent. */
    @Test
    public void aRotationWhileASettingsChangeIsSentTakesItsDialogAlong() throws Exception {
        JsonObject me = newAccount("Sam", "user");
        api("updateDashBoardSettings", "{\"new_match\":\"0\",\"new_message\":\"1\"}", me.get("token").getAsString());
        HomeActivity home = openSettings(me);
        SwitchCompat message = home.findViewById(R.id.fragment_user_settings_swNewMessage);
        waitFor(message::isChecked);
        rotateWhileSending(home, home.findViewById(R.id.fragment_user_settings_swNewMatch)::performClick);
    }

    @Test
    public void expiredSessionOnSettingsOpensLogin() throws Exception {
        JsonObject me = newAccount("Eve", "user");
        // Logging out through the api before the drawer tap makes the stored token dead when the
        // settings screen loads, which sends the app to login.
        HomeActivity home = openSettings(me, () -> api("logout", null, me.get("token").getAsString()));
        waitFor(home::isFinishing);
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof LoginFragment);
        assertFalse(Preference.getInstance().isLoggedIn());
    }

    /**
     * Like Runnable but allowed to throw, so a step can make api calls.
     */
    interface Step {
        void run() throws Exception;
    }

    static HomeActivity openSettings(JsonObject me) throws Exception {
        return openSettings(me, () -> { });
    }

    /** Home with the stored session, then the drawer's settings item; before runs just ahead of the tap. */
    static HomeActivity openSettings(JsonObject me, Step before) throws Exception {
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        before.run();
        click(home.findViewById(R.id.layout_drawer_tvSettings));
        // When the before step ended the session, home is already finishing and no settings
        // fragment is expected.
        if (!home.isFinishing()) {
            assertTrue(shown(home, R.id.activity_home_flContainer) instanceof UserSettingsFragment);
        }
        return home;
    }

    /** Taps a view as a user would, past the screens' 500 ms double-tap guard. */
    static void click(View view) {
        // Advancing the main looper by 600 ms first passes the 500 ms guard, so taps in quick
        // succession within a test are not dropped; settle then lets the tap's work run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        settle();
    }

    static int status(JsonObject reply) {
        return reply.getAsJsonObject("settings").get("status").getAsInt();
    }

    /** True when a snackbar under the activity's window shows the text. */
    static boolean snackbar(Activity activity, String text) {
        return snackbars(activity).contains(text);
    }
}
