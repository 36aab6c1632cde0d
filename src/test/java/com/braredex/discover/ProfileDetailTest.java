/*
 * Drives the profile detail screen end to end against the in-memory backend. Each test seeds
 * accounts with person, newAccount and api, opens HomeActivity as one of them and reaches the
 * details with openProfile. It then taps and swipes views and checks both the screen and what the
 * server recorded. Connection and premium state are set up only through server calls (connect,
 * premium) before Home starts, and the detail screen's chat, attorney and premium behaviour
 * follows from that state. The private helpers wrap the report dialog, the chat listener count,
 * the reminder check and the snackbar lookup, and text is shared with the request tests.
 */
package com.braredex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.dialog.ReportAbuseDialog;
import com.braredex.fragment.AttorneyListFragment;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.fragment.ProfileFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.server.InMemoryServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;

/** J12: a discovered person's profile: details, see more, swipe down back, report abuse, talk to an attorney. */
public class ProfileDetailTest extends PeopleTest {

    @Test
    public void showsThePersonExpandsTheAboutAndSwipesBack() throws Exception {
        // Five lines, so the About text starts cut short and See more is offered; the real
        // newlines let the shown text be compared with this exact string.
        String about = "I like long walks.\nOld films.\nCooking for friends.\nSailing.\nJazz on Sundays.";
        // The newlines are written as \n escapes so the JSON stays valid and the server stores
        // real line breaks; the extra fields are passed to person as raw JSON members.
        JsonObject lena = person("Lena", "\"username\":\"lena90\",\"about_me\":\"" + about.replace("\n", "\\n") + "\",\"birthday\":\"1990-07-04\","
                + "\"live_in\":\"ctr3\",\"citizen_of\":\"ctr3\",\"education\":\"edu4\",\"have_child\":\"0\",\"want_child\":\"1\","
                + "\"i_smoke\":\"0\",\"i_drink\":\"1\"");
        // Home opens as Kai, a different account that has no connection with Lena.
        HomeActivity home = home(person("Kai"));
        ProfileDetailFragment detail = openProfile(home, lena.get("_id").getAsString());
        View view = detail.getView();

        assertEquals("Lena", text(view, R.id.fragment_profile_detail_tvName));
        assertEquals("lena90", text(view, R.id.fragment_profile_detail_tvUserName));
        // Age is whole years from the birthday to today, so it rises by one on each birthday;
        // computing it here keeps the check from drifting over time.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 7, 4), LocalDate.now()).getYears()),
                text(view, R.id.fragment_profile_detail_tvAge));
        assertEquals("1990", text(view, R.id.fragment_profile_detail_tvBirthYear));
        assertEquals("United Kingdom", text(view, R.id.fragment_profile_detail_tvCountry));
        assertEquals("Master's Degree", text(view, R.id.fragment_profile_detail_tvEducation));
        // Yes and No come from string resources, so the check follows the app's own wording for
        // the "0"/"1" flags sent above.
        String yes = home.getString(R.string.yes), no = home.getString(R.string.no);
        // want_child "1" must show Yes while have_child "0" shows No, which catches the two fields
        // being swapped.
        assertEquals(yes, text(view, R.id.fragment_profile_detail_tvWantChildren));
        assertEquals(no, text(view, R.id.fragment_profile_detail_tvHaveChildren));
        assertEquals(no, text(view, R.id.fragment_profile_detail_tvSmoke));
        assertEquals(yes, text(view, R.id.fragment_profile_detail_tvDrink));
        assertEquals(about, text(view, R.id.fragment_profile_detail_tvAbout));
        // not connected yet: no chat and no attorney
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_ibChat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney).getVisibility());

        TextView aboutView = view.findViewById(R.id.fragment_profile_detail_tvAbout);
        View seeMore = view.findViewById(R.id.fragment_profile_detail_tvSeeMore);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        tap(seeMore);
        assertEquals(View.GONE, seeMore.getVisibility());
        // After See more the About view allows up to 20 lines, enough for all five, and the link
        // is hidden.
        assertEquals(20, aboutView.getMaxLines());

        // A downward swipe on the parent layout closes the details and returns the container to a
        // ProfileFragment.
        swipe(view.findViewById(R.id.fragment_profile_detail_flParent), true);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof ProfileFragment);
    }

    /**
     * Reopening the details must not add a second chat system-message listener: the count after
     * the first opening is the baseline, and after Back and opening details again it must be
     * unchanged.
     */
    @Test
    public void detailsOpenedAgainLeaveOneChatListener() throws Exception {
        JsonObject me = person("Vic");
        String wes = person("Wes").get("_id").getAsString();
        // The chat login runs before Home starts, and waitFor holds until it has finished, so the
        // detail screen already sees a logged-in chat service.
        storeSession(me);
        ChatHelper.getInstance().QBlogin(RuntimeEnvironment.getApplication());
        waitFor(() -> QBChatService.getInstance().isLoggedIn());
        HomeActivity home = home(me);
        openProfile(home, wes);
        int listeners = systemListeners(me.get("quickbloxId").getAsInt());
        // A count above zero proves a listener was registered, so the equality at the end is a
        // real check.
        assertTrue(listeners > 0);
        // Back leaves the details; settle lets the fragment transaction finish before details
        // opens them again.
        home.onBackPressed();
        settle();
        details(home);
        assertEquals(listeners, systemListeners(me.get("quickbloxId").getAsInt()));
    }

    /** Opens the other person's profile details and taps Report Abuse: the dialog it shows. */
    private static ReportAbuseDialog reportDialog(HomeActivity home, JsonObject other) {
        // Returns null if no fragment carries the ReportAbuseDialog tag, and the caller then fails
        // on its first use.
        ProfileDetailFragment detail = openProfile(home, other.get("_id").getAsString());
        tap(detail.getView().findViewById(R.id.fragment_profile_detail_btnReportAbuse));
        return (ReportAbuseDialog) home.getSupportFragmentManager().findFragmentByTag("ReportAbuseDialog");
    }

    /** How many system-message listeners the chat stand-in holds for the user. */
    private static int systemListeners(int qbId) throws ReflectiveOperationException {
        // channels is read as a static field (get(null)) keyed by the user's QuickBlox id; if that
        // user has no channel the lookup gives null and getClass throws NullPointerException.
        Field channels = InMemoryServer.class.getDeclaredField("channels");
        channels.setAccessible(true);
        Object channel = ((Map<?, ?>) channels.get(null)).get(qbId);
        // The list comes from the channel's private system field, so its size counts every
        // registration, duplicates included.
        Field system = channel.getClass().getDeclaredField("system");
        system.setAccessible(true);
        return ((List<?>) system.get(channel)).size();
    }

    /**
     * Submitting with no reason keeps the dialog open and shows a snackbar; after Fake profile is
     * chosen, the same button sends the report, the dialog closes and the thank-you appears.
     */
    @Test
    public void reportAbuseNeedsAReasonAndThenReachesTheServer() throws Exception {
        JsonObject mo = person("Mo");
        HomeActivity home = home(person("Nell"));
        ReportAbuseDialog report = reportDialog(home, mo);
        // The root view is kept because the snackbar appears in the dialog's window and is still
        // looked up there after the dialog closes.
        View window = report.getView().getRootView();
        Dialog dialog = report.getDialog();

        tap(report.getView().findViewById(R.id.dialog_report_abuse_btnSubmit));
        assertEquals(home.getString(R.string.alert_select_abuse_option), snackbar(window));
        assertTrue(dialog.isShowing());

        tap(report.getView().findViewById(R.id.dialog_report_abuse_rbFakeProfile));
        tap(report.getView().findViewById(R.id.dialog_report_abuse_btnSubmit));
        // The report is sent asynchronously, so the test waits for the dialog to close instead of
        // asserting at once.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Thank you. Your report has been submitted.", snackbar(window));
    }

    /** Find 73: a rotation while a report is sent. */
    @Test
    public void aRotationWhileAReportIsSentTakesItsDialogAlong() throws Exception {
        JsonObject mo = person("Mo");
        HomeActivity home = home(person("Nell"));
        ReportAbuseDialog report = reportDialog(home, mo);
        // A reason is picked first so Submit passes its check and a request is really in flight
        // during rotateWhileSending.
        tap(report.getView().findViewById(R.id.dialog_report_abuse_rbFakeProfile));
        rotateWhileSending(home, report.getView().findViewById(R.id.dialog_report_abuse_btnSubmit)::performClick);
    }

    /**
     * Ian and Jo are connected, so the attorney button is offered, but neither has paid: tapping
     * shows the non-premium alert and the detail screen stays.
     */
    @Test
    public void talkToAnAttorneyIsForPremiumCouplesOnly() throws Exception {
        JsonObject me = person("Ian");
        JsonObject jo = person("Jo");
        connect(me, jo);
        HomeActivity home = home(me);
        ProfileDetailFragment detail = openProfile(home, jo.get("_id").getAsString());
        tap(detail.getView().findViewById(R.id.fragment_profile_detail_btnTalkAttorney));
        assertEquals(home.getString(R.string.alert_non_premium_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof ProfileDetailFragment);
    }

    @Test
    public void premiumCouplesGetTheAttorneyListAndTheGroupAttorneyIsReminded() throws Exception {
        // premium returns a new login, so me, bo and cy hold tokens issued after paying, and the
        // later calls use those tokens.
        JsonObject me = premium(person("Ada"));
        JsonObject bo = premium(person("Bo"));
        JsonObject cy = premium(person("Cy"));
        connect(me, bo);
        connect(me, cy);
        // Cy and I already have a group chat with an attorney who is not premium yet
        JsonObject attorney = newAccount("Counsel", "attorney");
        // Sent with my token, addQBDialogId records a group dialog between me and Cy with the
        // attorney; Bo has none, which is what splits the two halves of the test.
        api("addQBDialogId", "{\"int_id\":\"" + cy.get("_id").getAsString() + "\",\"attorney_id\":\""
                + attorney.get("_id").getAsString() + "\",\"grp_dialg_id\":\"group-with-counsel\"}", me.get("token").getAsString());
        HomeActivity home = home(me);

        ProfileDetailFragment detail = openProfile(home, bo.get("_id").getAsString());
        tap(detail.getView().findViewById(R.id.fragment_profile_detail_btnTalkAttorney));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof AttorneyListFragment);
        // With Bo there is no group attorney, so nobody is reminded.
        assertFalse(reminded(attorney));
        // Three Back presses unwind the screens opened for Bo; settle lets them finish before the
        // Home check.
        home.onBackPressed();
        home.onBackPressed();
        home.onBackPressed();
        settle();
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);

        detail = openProfile(home, cy.get("_id").getAsString());
        tap(detail.getView().findViewById(R.id.fragment_profile_detail_btnTalkAttorney));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof AttorneyListFragment);
        // For Cy the group attorney gets a reminder notification, created on the server in the
        // background, hence waitFor.
        waitFor(() -> reminded(attorney));
    }

    /** A request and its acceptance, so the two are connected. */
    private static void connect(JsonObject a, JsonObject b) throws IOException {
        // The second sendRequest, from b back to a, answers the first and makes the pair
        // connected.
        api("sendRequest", "{\"crush_id\":\"" + b.get("_id").getAsString() + "\"}", a.get("token").getAsString());
        api("sendRequest", "{\"crush_id\":\"" + a.get("_id").getAsString() + "\"}", b.get("token").getAsString());
    }

    /** Pays for premium through the server's own checkout, as the billing flow ends; returns a fresh login. */
    private static JsonObject premium(JsonObject user) throws IOException {
        String token = user.get("token").getAsString();
        // The server's client token is passed back unchanged as the nonce for a 9.99 Android
        // checkout.
        String nonce = api("client_token", null, token).getAsJsonObject("data").get("clientToken").getAsString();
        api("checkout", "{\"nonce\":\"" + nonce + "\",\"amount\":9.99,\"device_type\":\"android\"}", token);
        return login(user);
    }

    /** Whether the attorney has heard that a client would like to talk (sendEmailReminder). */
    private static boolean reminded(JsonObject attorney) {
        try {
            // Only the first page, up to 100 notifications, is read, and any message containing
            // the phrase counts.
            JsonObject reply = api("getNotificationLists", "{\"page\":\"1\",\"limit\":\"100\"}", attorney.get("token").getAsString());
            for (JsonElement item : reply.getAsJsonObject("data").getAsJsonArray("list")) {
                if (item.getAsJsonObject().get("message").getAsString().contains("would like to talk to you")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of the snackbar shown in the given window. */
    private static String snackbar(View window) {
        // Looks up the Material snackbar's text view by its library id; with no snackbar shown,
        // findViewById gives null and getText throws.
        TextView text = window.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * Package-private and static so ProfileRequestTest can import it; throws ClassCastException if
     * the id is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
