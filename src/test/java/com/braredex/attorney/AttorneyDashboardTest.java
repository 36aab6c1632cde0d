/*
 * Drives an attorney's HomeActivity against accounts made on the ApiServer. Clients connect with
 * others and call addQBDialogId naming the attorney, then the dashboard list is checked. The tests
 * cover paging 11 clients with a first page of 10, and a read-only profile opened from a row. They
 * also cover a second page that comes back empty, and an offline reload that leaves
 * pull-to-refresh on. The last is an empty list whose reload after a server-side logout returns to
 * LoginActivity and clears the stored session. Every test starts from a stored session rather than
 * the login screen.
 */
package com.braredex.attorney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.fragment.AttorneyDashboardFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;

/** J15: the attorney dashboard lists the clients who brought the attorney into a group chat. */
public class AttorneyDashboardTest extends AttorneyJobTest {

    private static RecyclerView clients(HomeActivity home) {
        // The cast fails unless the home container shows AttorneyDashboardFragment.
        AttorneyDashboardFragment dashboard = (AttorneyDashboardFragment) shown(home, R.id.activity_home_flContainer);
        return dashboard.getView().findViewById(R.id.fragment_attorney_dashboard_rvChatList);
    }

    @Test
    public void dashboardPagesThroughClientsAndOpensOneReadOnly() throws Exception {
        JsonObject lawyer = attorney("Dana", "ctr2", "st5", 4);
        // Eleven clients are one more than the first page holds, so exactly one row has to come
        // from a second page.
        for (int i = 0; i < 11; i++) {
            JsonObject client = user("Client" + i);
            JsonObject crush = user("Crush" + i);
            connect(client, crush);
            // The group dialog id only has to be unique, which nanoTime makes it.
            api("addQBDialogId", "{\"int_id\":\"" + id(crush) + "\",\"grp_dialg_id\":\"grp" + System.nanoTime()
                    + "\",\"attorney_id\":\"" + id(lawyer) + "\"}", token(client));
        }
        storeSession(lawyer);
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = clients(home);
        // The first page stops at 10 rows although 11 clients exist.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        // Reaching the end loads the next page, which adds the eleventh row.
        scrollToEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());

        // Newest first: the last client is on top; tapping the client opens their profile, read only.
        View row = row(list, 0);
        // Row 0 shows the crush of the client made last, so the list runs newest first.
        assertEquals("Crush10", ((TextView) row.findViewById(R.id.row_attorney_dashboard_tvNameOna)).getText().toString());
        click(row.findViewById(R.id.row_attorney_dashboard_llViewUser));
        // The tap replaced the dashboard in the home container with the client's profile.
        ProfileDetailFragment detail = (ProfileDetailFragment) shown(home, R.id.activity_home_flContainer);
        View view = detail.getView();
        assertEquals("Client10", ((TextView) view.findViewById(R.id.fragment_profile_detail_tvName)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_ibChat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnReportAbuse).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney).getVisibility());
    }

    /** The client brings the attorney into the group chat of the client's connection with the crush. */
    private static void bringIn(JsonObject client, JsonObject crush, JsonObject attorney) throws Exception {
        api("addQBDialogId", "{\"int_id\":\"" + id(crush) + "\",\"grp_dialg_id\":\"grp" + System.nanoTime()
                + "\",\"attorney_id\":\"" + id(attorney) + "\"}", token(client));
    }

    /**
     * The oldest of 11 clients turns to another attorney after the first page: the second page is
     * empty, its loading row goes, and with no next page a later scroll asks for none.
     */
    @Test
    public void anEmptyLastPageLeavesNoLoadingRowAndEndsPaging() throws Exception {
        // A second attorney takes over one client once the first page has loaded.
        JsonObject lawyer = attorney("Fay", "ctr2", "st5", 4), other = attorney("Gus", "ctr2", "st5", 4);
        JsonObject first = null, firstCrush = null;
        for (int i = 0; i < 11; i++) {
            JsonObject client = user("Client" + i), crush = user("Crush" + i);
            connect(client, crush);
            bringIn(client, crush, lawyer);
            // The first client made is the oldest, so with newest first it is the one row a second
            // page would hold.
            if (i == 0) {
                first = client;
                firstCrush = crush;
            }
        }
        storeSession(lawyer);
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = clients(home);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Moving that client to the other attorney leaves this one with 10, so the second page
        // comes back empty.
        bringIn(first, firstCrush, other);
        // Registered after the first page, so only what the scrolls cause is recorded.
        java.util.List<String> seen = notifications(list);
        scrollAgainToEnd(list);
        // Back to 10: the loading row is gone and no client was added.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollAgainToEnd(list);
        // One insert (the loading row at 10, giving 11) and one change (its removal). The second
        // scroll produced nothing, so no page was asked for.
        assertEquals(Arrays.asList("insert 10+1 of 11", "change"), seen);
    }

    /** A reload while offline (a tap on the empty view) leaves pull to refresh on, to retry with. */
    @Test
    public void pullToRefreshStaysOnAfterAnOfflineReload() throws Exception {
        storeSession(attorney("Hana", "ctr3", "st8", 2));
        HomeActivity home = start(HomeActivity.class, null);
        // The pull-to-refresh layout around the dashboard list.
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_attorney_dashboard_swipe_refresh);
        View empty = home.findViewById(R.id.layout_empty_view_ll_main);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // getActiveNetworkInfo now returns null, so the reload runs as if offline.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(empty);
        // The offline reload shows the fragment tagged NoServiceDialog.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NoServiceDialog") != null);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void noClientsShowsTheEmptyViewAndAnEndedSessionLogsOut() throws Exception {
        JsonObject lawyer = attorney("Eli", "ctr3", "st8", 2);
        storeSession(lawyer);
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = clients(home);
        View empty = home.findViewById(R.id.layout_empty_view_ll_main);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // No client has brought this attorney in, so the list has no rows at all, not even a
        // loading one.
        assertEquals(0, list.getAdapter().getItemCount());

        // The session ends on the server; the next reload (a tap on the empty view) goes back to login.
        api("logout", null, token(lawyer));
        click(empty);
        // The activity finishes once the reload's reply reports the ended session.
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedClass(home));
        assertFalse(Preference.getInstance().isLoggedIn());
        // Either null or empty counts as a cleared token.
        assertTrue(Preference.getInstance().getAccessToken() == null || Preference.getInstance().getAccessToken().isEmpty());
    }
}
