package com.braredex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braredex.AppTest;
import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.activity.SplashActivity;
import com.braredex.fragment.ForgotPasswordFragment;
import com.braredex.fragment.LoginFragment;
import com.braredex.fragment.RegisterFragment;
import com.braredex.fragment.SelectUserFragment;
import com.braredex.fragment.TermsConditionsFragment;
import com.braredex.util.Preference;
import com.facebook.FacebookActivity;
import com.facebook.login.FacebookStandIn;
import com.google.gson.JsonObject;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1 (what the start test leaves out), J2 walk-through, J3 email login, J4 Facebook login, J5 register, J6 forgot password. */
public class LoginJobsTest extends AppTest {

    /**
     * The Snackbar queue outlives a test (Robolectric drops the main looper's pending messages in between): the
     * last bar is let run out, so the next test's first bar is not queued behind it.
     */
    @After
    public void letTheLastSnackbarRunOut() {
        // Five seconds of main-looper time, enough for a shown bar to time out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void appStartReadsTheChatConfigAndLogsAStoredSessionInToChat() throws Exception {
        // The session is stored before onCreate runs again, so the restart finds a logged-in
        // account.
        JsonObject data = newAccount("Ada", "user");
        storeSession(data);
        BraredexApp app = (BraredexApp) RuntimeEnvironment.getApplication();
        // The process starts again with the session stored.
        app.onCreate();
        // These four assertions pin the chat settings that onCreate applied to the app's configs
        // and to QBSettings.
        assertEquals("local-auth-key", app.getQbConfigs().getAuthKey());
        assertEquals("1", QBSettings.getInstance().getAppId());
        assertEquals("local-account-key", QBSettings.getInstance().getAccountKey());
        assertEquals("localhost", QBSettings.getInstance().getChatDomain());
        assertNotNull(BraredexApp.getSampleConfigs());
        // The chat login is asynchronous, so waitFor polls until the logged-in chat user's id
        // equals the quickbloxId the server gave the account.
        waitFor(() -> QBChatService.getInstance().isLoggedIn()
                && QBChatService.getInstance().getUser().getId() == data.get("quickbloxId").getAsInt());
    }

    @Test
    public void splashHandsAPushOnToHome() throws Exception {
        storeSession(newAccount("Pia", "user"));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The push payload arrives as a JSON string under "data"; its message must reach Home
        // inside the notification map.
        push.putExtra("data", "{\"type\":\"request\",\"message\":\"New request\"}");
        SplashActivity splash = start(SplashActivity.class, push);
        // Three seconds of looper time let any delayed start from the splash screen run before the
        // next started activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("BUNDLE_IS_FROM_PUSH_NOTIFICATION", false));
        // The notification extra is a serialized HashMap, so the message is read back by key.
        assertEquals("New request", ((HashMap<?, ?>) home.getSerializableExtra("BUNDLE_KEY_NOTIFICATION")).get("message"));
    }

    @Test
    public void walkThroughHasSixPagesAndLeadsToSignUpAndSignIn() {
        // true adds the walk-through extra, so the first screen is the pager.
        LoginActivity login = startLogin(true);
        ViewPager pager = login.findViewById(R.id.fragment_walk_through_vpWalkThrough);
        assertEquals(6, pager.getAdapter().getCount());
        // Moves to the last page, index 5; settle lets it lay out before hasText searches the
        // pager's tree for its label.
        pager.setCurrentItem(5);
        settle();
        assertTrue(hasText(pager, login.getString(R.string.lbl_walk_through_6)));

        click(login.findViewById(R.id.fragment_walk_through_btnSingUp));
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof SelectUserFragment);
        // Reached from the walk-through, select-user hides the back button and keeps its space.
        // registerAnAttorneyAndATakenEmail checks that it is VISIBLE when reached from the login
        // form.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.toolbar_ibBack).getVisibility());

        // A new activity is started because the first one has already moved past the walk-through.
        login = startLogin(true);
        click(login.findViewById(R.id.fragment_walk_through_tvSignIn));
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof LoginFragment);
    }

    @Test
    public void emailLoginStoresTheSessionLogsInToChatAndOpensHome() throws Exception {
        String email = uniqueEmail("Lou");
        // The account is registered directly through the API with a known password before the
        // screen is used.
        api("userRegister", "{\"full_name\":\"Lou\",\"email\":\"" + email
                + "\",\"password\":\"secret123\",\"user_type\":\"user\"}", null);
        LoginActivity login = startLogin(false);
        signIn(login, email, "secret123");
        // A successful login finishes LoginActivity; next then checks that the activity started is
        // HomeActivity.
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        Preference p = Preference.getInstance();
        assertTrue(p.isLoggedIn());
        assertEquals("Lou", p.getUserFullName());
        assertEquals("user", p.getUserType());
        JsonObject me = api("getUserProfile/" + p.getUserId(), null, p.getAccessToken());
        // Reads the profile back from the server with the stored token and checks that its
        // settings status is 1.
        assertEquals(1, me.getAsJsonObject("settings").get("status").getAsInt());
        waitFor(() -> QBChatService.getInstance().isLoggedIn()
                && QBChatService.getInstance().getUser().getId() == p.getQbUserId());
    }

    @Test
    public void emailLoginAlertsAndTheServersMessage() throws Exception {
        JsonObject data = newAccount("Max", "user");
        LoginActivity login = startLogin(false);
        // The client checks run in this order: empty email, malformed email, empty password. Each
        // assertSnackbar waits for its bar before the next try.
        signIn(login, "", "");
        assertSnackbar(login, login.getString(R.string.alert_enter_email));
        signIn(login, "max@", "secret123");
        assertSnackbar(login, login.getString(R.string.alert_enter_valid_email));
        signIn(login, data.get("email").getAsString(), "");
        assertSnackbar(login, login.getString(R.string.alert_enter_password));
        signIn(login, data.get("email").getAsString(), "wrong-one");
        // A wrong password gets the server's own message and leaves the user logged out on the
        // login screen.
        assertSnackbar(login, "Invalid email or password.");
        assertFalse(Preference.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());

        // With no active network, NoServiceDialog appears even for the right password, and nothing
        // is stored.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn(login, data.get("email").getAsString(), "secret123");
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("NoServiceDialog"));
        assertFalse(Preference.getInstance().isLoggedIn());
    }

    /** A rotation while the login is sent. */
    @Test
    public void aRotationWhileTheLoginIsSentTakesItsDialogAlong() throws Exception {
        String email = newAccount("Liv", "user").get("email").getAsString();
        LoginActivity login = startLogin(false);
        // The sign-in is passed as a lambda so that rotateWhileSending decides when it runs.
        rotateWhileSending(login, () -> signIn(login, email, "secret123"));
    }

    @Test
    public void facebookSignInMakesTheAccountThenSignsInToIt() throws Exception {
        // nanoTime makes the Facebook id unique, so the server has no earlier account under it.
        String fbId = "fb" + System.nanoTime(), email = uniqueEmail("Fen");
        startFacebookSdk(fbId, "Fen", "Lo", email);
        LoginActivity login = startLogin(false);
        // The first sign-in creates the account from the name and email in the Graph answer.
        signInWithFacebook(login, R.id.fragment_login_btnSignInFb);
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        Preference p = Preference.getInstance();
        assertTrue(p.isLoggedIn());
        assertEquals("Fen Lo", p.getUserFullName());
        // The server holds the account under the Facebook id, with the name and email of the Graph answer.
        JsonObject held = api("userRegister", "{\"fbId\":\"" + fbId + "\",\"email\":\"" + uniqueEmail("other")
                + "\",\"full_name\":\"Other\",\"user_type\":\"user\"}", null).getAsJsonObject("data");
        // The register call just above uses the same fbId with a different email and name, and
        // returns the account already held; its id must be the signed-in one.
        assertEquals(p.getUserId(), id(held));
        assertEquals(email, held.get("email").getAsString());
        assertEquals("Fen Lo", held.get("full_name").getAsString());

        String userId = p.getUserId();
        // Clearing preferences logs out locally. The second sign-in must then reach the same
        // account and not make a new one.
        p.clearAllPreferenceData();
        LoginActivity again = startLogin(false);
        signInWithFacebook(again, R.id.fragment_login_btnSignInFb);
        waitFor(again::isFinishing);
        assertEquals(userId, Preference.getInstance().getUserId());
    }

    @Test
    public void facebookWithoutAnEmailAsksForOne() throws Exception {
        String fbId = "fb" + System.nanoTime(), email = uniqueEmail("Noa");
        startFacebookSdk(fbId, "Noa", "Ek", "");
        LoginActivity login = startLogin(false);
        signInWithFacebook(login, R.id.fragment_login_btnSignInFb);
        // Confirming an empty prompt gives the enter-email alert and no login, so the flow is
        // started again from the button.
        emailPrompt(login, "");
        assertSnackbar(login, login.getString(R.string.alert_enter_email));
        assertFalse(Preference.getInstance().isLoggedIn());

        signInWithFacebook(login, R.id.fragment_login_btnSignInFb);
        emailPrompt(login, email);
        waitFor(login::isFinishing);
        assertEquals("Noa Ek", Preference.getInstance().getUserFullName());
        JsonObject me = api("getUserProfile/" + Preference.getInstance().getUserId(), null, Preference.getInstance().getAccessToken());
        // The server keeps the email typed into the prompt.
        assertEquals(email, me.getAsJsonObject("data").get("email").getAsString());
    }

    @Test
    public void aCancelledFacebookSignInLeavesTheLoginScreen() throws Exception {
        startFacebookSdk(null, null, null, null);
        LoginActivity login = startLogin(false);
        signInWithFacebook(login, R.id.fragment_login_btnSignInFb);
        assertFalse(login.isFinishing());
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof LoginFragment);
        // A cancel shows neither a snackbar nor an alert dialog.
        assertTrue(snackbars(login).isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Preference.getInstance().isLoggedIn());
    }

    @Test
    public void aFailedFacebookProfileRequestShowsTheCommonError() throws Exception {
        startFacebookSdk("fb" + System.nanoTime(), "Lee", "Ro", uniqueEmail("Lee"));
        LoginActivity login = startLogin(false);
        // These are the steps of signInWithFacebook, split up so the account can be replaced
        // between taking the answer and delivering it.
        click(login.findViewById(R.id.fragment_login_btnSignInFb));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Instrumentation.ActivityResult answer = FacebookStandIn.answer(signIn);
        // a new sign-in meanwhile withdraws the token given, so the profile request fails
        FacebookStandIn.setAccount("fb" + System.nanoTime(), "Lee", "Ro", uniqueEmail("Lee"));
        shadowOf(login).receiveResult(signIn, answer.getResultCode(), answer.getResultData());
        // A failed profile request shows the common error and stores nothing.
        assertSnackbar(login, login.getString(R.string.alert_common_error));
        assertFalse(Preference.getInstance().isLoggedIn());
    }

    @Test
    public void registerAUserThroughTheTermsThenLogIn() throws Exception {
        LoginActivity login = startLogin(true);
        click(login.findViewById(R.id.fragment_walk_through_btnSingUp));
        // Done before a type is picked gives the select-type alert and stays on the same screen.
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        assertSnackbar(login, login.getString(R.string.alert_select_user_type));
        click(login.findViewById(R.id.fragment_select_user_llUser));
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        RegisterFragment register = (RegisterFragment) shown(login, R.id.activity_login_flContainer);
        // form is captured once and used by every fillRegister below, including after the terms
        // screen.
        View form = register.getView();

        CheckBox terms = form.findViewById(R.id.fragment_register_cbTermsConditions);
        Spanned text = (Spanned) terms.getText();
        // Taps the first clickable span in the checkbox's text, which opens the terms screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        TermsConditionsFragment termsScreen = (TermsConditionsFragment) shown(login, R.id.activity_login_flContainer);
        WebView web = termsScreen.getView().findViewById(R.id.fragment_terms_conditions_wvContent);
        assertEquals("file:///android_asset/terms_of_service.html", shadowOf(web).getLastLoadedUrl());
        // The WebView shadow only records the URL, so opening the asset checks that the file
        // really exists.
        login.getAssets().open("terms_of_service.html").close();
        // The later fillRegister calls rely on this back press showing the same register view that
        // form holds.
        login.onBackPressed();
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof RegisterFragment);

        String email = uniqueEmail("Rae");
        // Each try fixes one more field, in the order the form checks them: name, email, email
        // format, password, password length ("short" fails), then terms.
        fillRegister(form, "", "", "", false);
        assertSnackbar(login, login.getString(R.string.alert_enter_full_name));
        fillRegister(form, "Rae", "", "", false);
        assertSnackbar(login, login.getString(R.string.alert_enter_email));
        fillRegister(form, "Rae", "rae.example.com", "", false);
        assertSnackbar(login, login.getString(R.string.alert_enter_valid_email));
        fillRegister(form, "Rae", email, "", false);
        assertSnackbar(login, login.getString(R.string.alert_enter_password));
        fillRegister(form, "Rae", email, "short", false);
        assertSnackbar(login, login.getString(R.string.alert_enter_valid_password));
        fillRegister(form, "Rae", email, "secret123", false);
        assertSnackbar(login, login.getString(R.string.alert_accept_terms));
        fillRegister(form, "Rae", email, "secret123", true);
        // Success is shown as an alert dialog, so waitFor polls until one exists and is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration successful. Please log in with your email and password.",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog leads to a new LoginActivity on the login form, where the new
        // account then signs in.
        done.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        LoginActivity again = next(login, LoginActivity.class);
        assertTrue(shown(again, R.id.activity_login_flContainer) instanceof LoginFragment);
        signIn(again, email, "secret123");
        waitFor(again::isFinishing);
        assertEquals("user", Preference.getInstance().getUserType());
        assertEquals("Rae", Preference.getInstance().getUserFullName());
    }

    @Test
    public void registerAnAttorneyAndATakenEmail() throws Exception {
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvSignUp));
        SelectUserFragment select = (SelectUserFragment) shown(login, R.id.activity_login_flContainer);
        // When reached from the login form, the back button is visible.
        assertEquals(View.VISIBLE, select.getView().findViewById(R.id.toolbar_ibBack).getVisibility());
        click(login.findViewById(R.id.fragment_select_user_llAttorney));
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        View form = shown(login, R.id.activity_login_flContainer).getView();
        // An attorney form hides the Facebook sign-up button; facebookSignUpAsAUserOpensHome
        // checks that it is visible for a user.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.fragment_register_btnSignUpFb).getVisibility());

        JsonObject taken = newAccount("Tom", "user");
        fillRegister(form, "Ann", taken.get("email").getAsString(), "secret123", true);
        // A taken email gets the server's own message.
        assertSnackbar(login, "This email is already registered.");

        String email = uniqueEmail("Ann");
        fillRegister(form, "Ann", email, "secret123", true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The account is read back through the login API to confirm that the attorney type was
        // kept.
        JsonObject data = api("login", "{\"email\":\"" + email + "\",\"password\":\"secret123\"}", null)
                .getAsJsonObject("data");
        assertEquals("attorney", data.get("user_type").getAsString());
    }

    /** A rotation while the sign-up form is sent. */
    @Test
    public void aRotationWhileTheSignUpFormIsSentTakesItsDialogAlong() {
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvSignUp));
        click(login.findViewById(R.id.fragment_select_user_llUser));
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        View form = shown(login, R.id.activity_login_flContainer).getView();
        // The form is captured before the rotation, and filling it is passed as the action to run
        // while sending.
        rotateWhileSending(login, () -> fillRegister(form, "Ivo", uniqueEmail("Ivo"), "secret123", true));
    }

    @Test
    public void facebookSignUpAsAUserOpensHome() throws Exception {
        startFacebookSdk("fb" + System.nanoTime(), "Sol", "Ra", uniqueEmail("Sol"));
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvSignUp));
        click(login.findViewById(R.id.fragment_select_user_llUser));
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        View form = shown(login, R.id.activity_login_flContainer).getView();
        // For a user the Facebook sign-up button is shown, unlike on the attorney form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.fragment_register_btnSignUpFb).getVisibility());
        signInWithFacebook(login, R.id.fragment_register_btnSignUpFb);
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        assertEquals("Sol Ra", Preference.getInstance().getUserFullName());
        assertEquals("user", Preference.getInstance().getUserType());
    }

    @Test
    public void aFailedFacebookSignUpLeavesTheFormToSendItsOwnData() throws Exception {
        String fbId = "fb" + System.nanoTime(), fbEmail = uniqueEmail("Kim");
        // the chat service already has a login with the Facebook email, so the server refuses that sign-up
        QBUsers.signUp(new QBUser(fbEmail, "chatpass1")).perform();
        startFacebookSdk(fbId, "Kim", "Ro", fbEmail);
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvSignUp));
        click(login.findViewById(R.id.fragment_select_user_llUser));
        click(login.findViewById(R.id.fragment_select_user_btnDone));
        View form = shown(login, R.id.activity_login_flContainer).getView();

        // the profile request fails: the token given was withdrawn by a new sign-in meanwhile
        click(login.findViewById(R.id.fragment_register_btnSignUpFb));
        // As in aFailedFacebookProfileRequestShowsTheCommonError, the answer is taken first. The
        // account is then set again with the same values to withdraw that token before the answer
        // is delivered.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Instrumentation.ActivityResult answer = FacebookStandIn.answer(signIn);
        FacebookStandIn.setAccount(fbId, "Kim", "Ro", fbEmail);
        shadowOf(login).receiveResult(signIn, answer.getResultCode(), answer.getResultData());
        assertSnackbar(login, login.getString(R.string.alert_common_error));

        // This second attempt reaches the server, which refuses because of the chat login made
        // above. waitFor checks every shown bar for text starting with the chat error.
        signInWithFacebook(login, R.id.fragment_register_btnSignUpFb);
        waitFor(() -> snackbars(login).stream().anyMatch(text -> text.startsWith("The chat account could not be created")));
        // Five seconds let that bar run out before the form is sent.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        String email = uniqueEmail("Kim");
        // The form then sends its own fields with a fresh email, which shows the failed Facebook
        // attempt left it usable.
        fillRegister(form, "Kim", email, "secret123", true);
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the success alert
        // and not the sending one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Kim", api("login", "{\"email\":\"" + email + "\",\"password\":\"secret123\"}", null)
                .getAsJsonObject("data").get("full_name").getAsString());
    }

    @Test
    public void forgotPasswordGivesTheServersAnswer() throws Exception {
        JsonObject data = newAccount("Fay", "user");
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvForgotPassword));
        assertTrue(shown(login, R.id.activity_login_flContainer) instanceof ForgotPasswordFragment);
        EditText email = login.findViewById(R.id.fragment_forgot_password_etEmail);
        View send = login.findViewById(R.id.fragment_forgot_password_btnSend);

        email.setText("");
        click(send);
        // The order of checks: empty field, then an unknown address gets the server's message,
        // then a known one gets the reset confirmation.
        assertSnackbar(login, login.getString(R.string.alert_enter_email));
        email.setText(uniqueEmail("nobody"));
        click(send);
        assertSnackbar(login, "No account is registered with this email.");
        email.setText(data.get("email").getAsString());
        click(send);
        assertSnackbar(login, "A link to reset your password has been sent to " + data.get("email").getAsString() + ".");
        // After success the email field is cleared.
        assertEquals("", email.getText().toString());
    }

    /** A rotation while the reset mail is asked for. */
    @Test
    public void aRotationWhileTheResetMailIsAskedForTakesItsDialogAlong() throws Exception {
        String email = newAccount("Gus", "user").get("email").getAsString();
        LoginActivity login = startLogin(false);
        click(login.findViewById(R.id.fragment_login_tvForgotPassword));
        ((EditText) login.findViewById(R.id.fragment_forgot_password_etEmail)).setText(email);
        // The send button's performClick is bound here, to the button that exists before the
        // rotation.
        rotateWhileSending(login, login.findViewById(R.id.fragment_forgot_password_btnSend)::performClick);
    }

    // helpers

    private static LoginActivity startLogin(boolean walkThrough) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (walkThrough) {
            // Without this extra, the activity opens on the login form, which the tests that tap
            // fragment_login views rely on.
            intent.putExtra("BUNDLE_SHOW_WALK_THROUGH", true);
        }
        return start(LoginActivity.class, intent);
    }

    /**
     * Gives the Facebook stand-in its account (a null id: none), then starts the SDK: Android creates the
     * manifest's providers before the application, Robolectric does not, so the SDK's init provider is
     * created here from the manifest entry.
     */
    @SuppressWarnings("unchecked")
    private static void startFacebookSdk(String fbId, String firstName, String lastName, String email) throws Exception {
        // The account must be set before the provider is created.
        FacebookStandIn.setAccount(fbId, firstName, lastName, email);
        // Looks up the provider by its authority in the manifest; info.name names the class to
        // build.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.braredex.FacebookInitProvider", 0);
        // The class is loaded by name, hence the unchecked cast.
        Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
    }

    /** Taps a Facebook button; FacebookActivity's answer, from the stand-in, comes back as Android hands results back. */
    private static void signInWithFacebook(LoginActivity login, int button) {
        click(login.findViewById(button));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        Instrumentation.ActivityResult answer = FacebookStandIn.answer(signIn);
        shadowOf(login).receiveResult(signIn, answer.getResultCode(), answer.getResultData());
        // settle lets the login callbacks and any request they start be handled.
        settle();
    }

    /** Waits for the prompt for the email that Facebook did not give, enters one and taps OK. */
    private static void emailPrompt(LoginActivity login, String email) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.alert_enter_email),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((EditText) shadowOf(prompt).getView()).setText(email);
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A tap, well after the last one (the screens drop taps within 500 ms of each other). */
    private static void click(View view) {
        // 600 ms is more than the 500 ms debounce; settle after the click handles the replies.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        settle();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.fragment_login_etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.fragment_login_etPassword)).setText(password);
        click(login.findViewById(R.id.fragment_login_btnSignIn));
    }

    /**
     * All four fields are set on every call, so a value from an earlier try never carries over.
     */
    private static void fillRegister(View form, String name, String email, String password, boolean terms) {
        ((EditText) form.findViewById(R.id.fragment_register_etFullName)).setText(name);
        ((EditText) form.findViewById(R.id.fragment_register_etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.fragment_register_etPassword)).setText(password);
        ((CheckBox) form.findViewById(R.id.fragment_register_cbTermsConditions)).setChecked(terms);
        click(form.findViewById(R.id.fragment_register_btnSignUp));
    }

    /**
     * Searches the view tree depth-first. A TextView matches only on exact text, the children of a
     * ViewGroup are searched in order until one matches, and any other view gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
