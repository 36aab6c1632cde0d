/*
 * Covers the request flow on ProfileFragment with two HomeActivity sessions against the same
 * server. One account sends a request from a Discover card, the other answers it from the
 * Connections Crush tab, and the outcome is checked on screen and with direct api list calls.
 * Helpers open Connections from the drawer, wait for a list's first row to bind and tap it, and
 * read visibility on the shown profile. Some state is changed behind an open screen with api
 * calls, which exercises the app's handling of a server refusal and of an ended session.
 */
package com.braredex.discover;

import static com.braredex.discover.ProfileDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.fragment.ConnectionsFragment;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.ProfileFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;

/** J16: ProfileFragment, where a discovered person is sent a request and a crush's request is answered. */
public class ProfileRequestTest extends PeopleTest {

    private static ProfileFragment shownProfile(HomeActivity home) {
        // Casts whatever the container shows, so it throws ClassCastException when that is not a
        // ProfileFragment.
        return (ProfileFragment) shown(home, R.id.activity_home_flContainer);
    }

    /** Connections from the drawer, on the given tab (null for the first, Interests): its list. */
    private static RecyclerView connections(HomeActivity home, Integer tab) {
        tap(home.findViewById(R.id.layout_drawer_tvConnections));
        View screen = shown(home, R.id.activity_home_flContainer).getView();
        if (tab != null) {
            tap(screen.findViewById(tab));
        }
        // Both tabs fill this same RecyclerView, so a returned list keeps following later tab
        // changes.
        return screen.findViewById(R.id.fragment_connections_rvDiscover);
    }

    /** The name on the list's first row ("" while there is none). */
    private static String firstName(RecyclerView list) {
        // A row not yet bound gives null, and "" then keeps waitFor polling instead of failing.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? "" : text(row.itemView, R.id.row_discover_tvName);
    }

    /** Waits for the person on the list's first row and taps the row: their ProfileFragment. */
    private static ProfileFragment openFirstRow(HomeActivity home, RecyclerView list, String name) {
        // Waiting first makes sure position 0 is bound to the expected person before it is tapped.
        waitFor(() -> firstName(list).equals(name));
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_discover_cvParent));
        return shownProfile(home);
    }

    private static int visibility(ProfileFragment profile, int id) {
        return profile.getView().findViewById(id).getVisibility();
    }

    private static int listSize(String path, JsonObject account) throws IOException {
        // Counts only the first page, at most 10 entries, which is enough for the zero checks
        // here.
        return api(path, "{\"page\":\"1\",\"limit\":\"10\"}", token(account)).getAsJsonObject("data").getAsJsonArray("list").size();
    }

    @Test
    public void aRequestSentFromDiscoverIsAcceptedFromTheCrushTabAndBothAreConnected() throws Exception {
        JsonObject sam = person("Sam"), tia = person("Tia");
        HomeActivity home = home(sam);
        // The age label is whole years since 1995-03-02 followed by " yrs"; respond buttons stay
        // hidden for someone who has not asked.
        ProfileFragment profile = openCard(home, id(tia));
        assertEquals("Tia", text(profile.getView(), R.id.fragment_profile_tvName));
        assertEquals(Period.between(LocalDate.of(1995, 3, 2), LocalDate.now()).getYears() + " yrs", text(profile.getView(), R.id.fragment_profile_tvAge));
        assertEquals(View.GONE, visibility(profile, R.id.fragment_profile_llRespond));
        tap(profile.getView().findViewById(R.id.fragment_profile_btnSendRequest));
        // After sending, the app returns to HomeFragment.
        waitFor(() -> shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
        assertSnackbar(home, "Request sent.");
        // the grid reloaded: a request already sent can't be sent again
        assertEquals(View.GONE, visibility(openCard(home, id(tia)), R.id.fragment_profile_btnSendRequest));

        HomeActivity tiaHome = home(tia);
        // Tia finds the request under Crush, where the profile offers Accept instead of Send.
        RecyclerView crushes = connections(tiaHome, R.id.fragment_connections_rbCrush);
        ProfileFragment crush = openFirstRow(tiaHome, crushes, "Sam");
        assertEquals(View.GONE, visibility(crush, R.id.fragment_profile_btnSendRequest));
        tap(crush.getView().findViewById(R.id.fragment_profile_btnAccept));
        waitFor(() -> shown(tiaHome, R.id.activity_home_flContainer) instanceof ConnectionsFragment);
        assertSnackbar(tiaHome, "Request accepted.");
        // Accepting removes Sam from the Crush list once it refreshes.
        waitFor(() -> crushes.getAdapter().getItemCount() == 0);

        // both list each other under Interests; the details offer the chat
        tap(tiaHome.findViewById(R.id.fragment_connections_rbInterests));
        // crushes is the same RecyclerView, now showing the Interests tab, where Sam appears as a
        // connection.
        ProfileFragment match = openFirstRow(tiaHome, crushes, "Sam");
        assertEquals(View.GONE, visibility(match, R.id.fragment_profile_btnSendRequest));
        assertEquals(View.GONE, visibility(match, R.id.fragment_profile_llRespond));
        assertEquals(View.VISIBLE, details(tiaHome).getView().findViewById(R.id.fragment_profile_detail_ibChat).getVisibility());
        HomeActivity samHome = home(sam);
        // null keeps the first tab, Interests, where Tia must appear for Sam too.
        RecyclerView interests = connections(samHome, null);
        waitFor(() -> firstName(interests).equals("Tia"));
    }

    @Test
    public void aRejectedRequestLeavesTheCrushTabAndMakesNoConnection() throws Exception {
        JsonObject kim = person("Kim"), lou = person("Lou");
        // Kim's request goes straight through the API, so the test starts on Lou's side.
        api("sendRequest", "{\"crush_id\":\"" + id(lou) + "\"}", token(kim));
        HomeActivity home = home(lou);
        RecyclerView crushes = connections(home, R.id.fragment_connections_rbCrush);
        tap(openFirstRow(home, crushes, "Kim").getView().findViewById(R.id.fragment_profile_btnReject));
        assertSnackbar(home, "Request rejected.");
        waitFor(() -> crushes.getAdapter().getItemCount() == 0);
        // After a reject, neither Kim's interest list nor her request list holds an entry.
        assertEquals(0, listSize("getInterestList", kim));
        assertEquals(0, listSize("getRequestList", kim));
    }

    @Test
    public void aRequestSentMeanwhileShowsTheServersMessageAndAnEndedSessionLogsOut() throws Exception {
        JsonObject ned = person("Ned"), ola = person("Ola");
        HomeActivity home = home(ned);
        ProfileFragment profile = openCard(home, id(ola));
        // The request is sent behind the already open profile, so the button still shows and the
        // server refuses the tap.
        api("sendRequest", "{\"crush_id\":\"" + id(ola) + "\"}", token(ned));
        View send = profile.getView().findViewById(R.id.fragment_profile_btnSendRequest);
        tap(send);
        assertSnackbar(home, "Request already sent.");
        assertEquals(profile, shown(home, R.id.activity_home_flContainer));

        // Replacing the stored token with "expired" makes the next call fail as an ended session:
        // Home finishes, LoginActivity comes next and the stored login is cleared.
        Preference.getInstance().setAccessToken("expired");
        tap(send);
        waitFor(home::isFinishing);
        next(home, LoginActivity.class);
        assertFalse(Preference.getInstance().isLoggedIn());
    }
}
