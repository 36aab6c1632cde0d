/*
 * Checks the three tabs of the connections screen opened from the home drawer. Accounts and
 * requests are set up through the API before the session is stored and home is started. The
 * private helpers make every click first wait out the screens' click filters, and scroll a row
 * into view before tapping one of its views. They also run edit-mode removal as a fixed sequence:
 * edit, tick rows, done, confirm. NotificationsTest supplies the shared helpers that create
 * complete users, open drawer items and read row text.
 */
package com.braredex.connections;

import static com.braredex.connections.NotificationsTest.badInserts;
import static com.braredex.connections.NotificationsTest.completeUser;
import static com.braredex.connections.NotificationsTest.openFromDrawer;
import static com.braredex.connections.NotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.adapter.DiscoverAdapter;
import com.braredex.fragment.ConnectionsFragment;
import com.braredex.fragment.ProfileFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J16: the connections tabs, from the drawer. */
public class ConnectionsTest extends AppTest {

    /** Clicks past the screens' 500 ms click filters. */
    private static void click(View view) {
        // Idling 600 ms moves the main looper's clock past the 500 ms window, so the click is not
        // dropped as a repeat of the one before.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    private static void clickRow(RecyclerView list, int position, int viewId) {
        // The returned text is ignored. The call scrolls the row into view and lays the list out,
        // so the view holder looked up below is not null.
        text(list, position, R.id.row_discover_tvName);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
    }

    /** Edit, select the rows, done, yes. */
    private static void removeInEditMode(View screen, RecyclerView list, int... positions) {
        click(screen.findViewById(R.id.toolbar_ibEdit));
        for (int position : positions) {
            // Each position is ticked against the list as it stands, which does not change until
            // the removal is confirmed.
            clickRow(list, position, R.id.row_discover_cbSelect);
        }
        click(screen.findViewById(R.id.toolbar_tvDone));
        // Done opens a confirmation, and only its positive button sends the removal.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void tabsListTheirConnectionsOpenProfilesAndRemoveInEditMode() throws Exception {
        // The match's request to me is accepted, which fills the interests tab. My own request to
        // asked fills the requested tab. Eleven more users requesting me fill the crush tab.
        JsonObject me = completeUser("Mia");
        JsonObject match = completeUser("Ari");
        JsonObject asked = completeUser("Ben");
        api("sendRequest", "{\"crush_id\":\"" + id(me) + "\"}", token(match));
        api("acceptRejectRequest", "{\"ids\":[\"" + id(match) + "\"],\"req_status\":\"accepted\"}", token(me));
        api("sendRequest", "{\"crush_id\":\"" + id(asked) + "\"}", token(me));
        // Eleven crushes is one more than a page of ten, so the last one needs a second page.
        for (int i = 0; i < 11; i++) {
            api("sendRequest", "{\"crush_id\":\"" + id(me) + "\"}", token(completeUser("Cy" + i)));
        }
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        ConnectionsFragment connections = openFromDrawer(home, R.id.layout_drawer_tvConnections, ConnectionsFragment.class);
        View screen = connections.getView();
        RecyclerView list = screen.findViewById(R.id.fragment_connections_rvDiscover);

        // interests: the match; a row opens the profile, back returns to the list
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Ari"));
        // Tapping the row's card opens the profile in the home container. The name shown must be
        // the match's.
        clickRow(list, 0, R.id.row_discover_cvParent);
        settle();
        ProfileFragment profile = (ProfileFragment) shown(home, R.id.activity_home_flContainer);
        assertEquals("Ari", ((TextView) profile.getView().findViewById(R.id.fragment_profile_tvName)).getText().toString());
        home.onBackPressed();
        settle();
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof ConnectionsFragment);

        // edit mode cancels the match and the list reloads empty
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Removing the only interest must reload the tab to zero rows and show the empty view.
        removeInEditMode(screen, list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 0
                && screen.findViewById(R.id.layout_empty_view_ll_main).getVisibility() == View.VISIBLE);

        // requests: the one I sent
        click(screen.findViewById(R.id.fragment_connections_rbRequested));
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Ben"));
        assertEquals(1, list.getAdapter().getItemCount());

        // crushes: ten a page, the eleventh on scrolling; rejecting two reloads from page 1
        click(screen.findViewById(R.id.fragment_connections_rbCrush));
        // The newest comes first: Cy10, the last created, heads the list. Cy0 is row 10, on page
        // two, which text reaches by scrolling to the end.
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Cy10"));
        waitFor(() -> text(list, 10, R.id.row_discover_tvName).equals("Cy0"));
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
        // This ticks rows 0 and 1 (Cy10 and Cy9). The reload from page 1 then leaves 9 rows,
        // headed by Cy8 and ending with Cy0.
        removeInEditMode(screen, list, 0, 1);
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Cy8"));
        waitFor(() -> text(list, 8, R.id.row_discover_tvName).equals("Cy0"));
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void aTabChosenWhileTheFirstLoadsPagesAndTicksTwoRowsAtOnce() throws Exception {
        JsonObject me = completeUser("Ida");
        for (int i = 0; i < 11; i++) {
            api("sendRequest", "{\"crush_id\":\"" + id(me) + "\"}", token(completeUser("Jo" + i)));
        }
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        // The drawer is clicked directly, not through openFromDrawer, so nothing settles before
        // the crush tab is chosen. The interests request is still unanswered at that moment.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.layout_drawer_tvConnections).performClick();
        View screen = shown(home, R.id.activity_home_flContainer).getView();
        // crushes, chosen before the interests have answered
        screen.findViewById(R.id.fragment_connections_rbCrush).performClick();
        RecyclerView list = screen.findViewById(R.id.fragment_connections_rvDiscover);
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Jo10"));
        settle();
        // The late interests answer, which is empty for this user, must neither show the empty
        // view nor raise an error over the crush rows.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_empty_view_ll_main).getVisibility());
        assertFalse(snackbars(home).contains(home.getString(R.string.alert_common_error)));

        // The observer is attached only now, so it checks the second page's loading row and rows.
        List<String> badInserts = badInserts(list.getAdapter());
        waitFor(() -> text(list, 10, R.id.row_discover_tvName).equals("Jo0"));
        assertEquals(new ArrayList<String>(), badInserts);

        // two ticks within half a second both select their rows
        click(screen.findViewById(R.id.toolbar_ibEdit));
        // This scrolls row 0 into view. The two checkbox clicks then follow with no idle between
        // them, inside the 500 ms click window.
        text(list, 0, R.id.row_discover_tvName);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_discover_cbSelect).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_discover_cbSelect).performClick();
        DiscoverAdapter adapter = (DiscoverAdapter) list.getAdapter();
        assertTrue(adapter.getDiscoverData(0).isSelected() && adapter.getDiscoverData(1).isSelected());
    }

    @Test
    public void emptyTabsShowTheEmptyViewAndDoneWithNothingSelectedSendsNothing() throws Exception {
        JsonObject me = completeUser("Eve");
        JsonObject match = completeUser("Fox");
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        View screen = openFromDrawer(home, R.id.layout_drawer_tvConnections, ConnectionsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.fragment_connections_rvDiscover);
        View empty = screen.findViewById(R.id.layout_empty_view_ll_main);
        // The screen opens on interests. Each pass waits for that tab's empty view, with the edit
        // button invisible, then moves on to crush and then to requested.
        for (int tab : new int[]{R.id.fragment_connections_rbCrush, R.id.fragment_connections_rbRequested}) {
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.toolbar_ibEdit).getVisibility());
            click(screen.findViewById(tab));
        }
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The request is sent after the screen has loaded. Going to interests and back to
        // requested makes the tab fetch again and show it.
        api("sendRequest", "{\"crush_id\":\"" + id(match) + "\"}", token(me));
        click(screen.findViewById(R.id.fragment_connections_rbInterests));
        click(screen.findViewById(R.id.fragment_connections_rbRequested));
        waitFor(() -> text(list, 0, R.id.row_discover_tvName).equals("Fox"));
        click(screen.findViewById(R.id.toolbar_ibEdit));
        text(list, 0, R.id.row_discover_tvName);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_discover_cbSelect).getVisibility());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Done with no row ticked must open no confirmation: the latest dialog stays the one from
        // before. The toolbar must also leave edit mode.
        click(screen.findViewById(R.id.toolbar_tvDone));
        settle();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar_tvDone).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_ibEdit).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEndedSessionLogsOutToTheLoginScreen() throws Exception {
        storeSession(completeUser("Old"));
        HomeActivity home = start(HomeActivity.class, null);
        // The stored token is replaced after home has started, so the connections request goes out
        // with it. Its rejection must clear the session and open login.
        Preference.getInstance().setAccessToken("expired");
        openFromDrawer(home, R.id.layout_drawer_tvConnections, ConnectionsFragment.class);
        waitFor(() -> !Preference.getInstance().isLoggedIn());
        next(home, LoginActivity.class);
    }
}
