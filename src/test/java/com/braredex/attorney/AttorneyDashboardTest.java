package com.braredex.attorney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.fragment.AttorneyDashboardFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import org.junit.Test;

/** J15: the attorney dashboard lists the clients who brought the attorney into a group chat. */
public class AttorneyDashboardTest extends AttorneyJobTest {

    private static RecyclerView clients(HomeActivity home) {
        AttorneyDashboardFragment dashboard = (AttorneyDashboardFragment) shown(home, R.id.activity_home_flContainer);
        return dashboard.getView().findViewById(R.id.fragment_attorney_dashboard_rvChatList);
    }

    @Test
    public void dashboardPagesThroughClientsAndOpensOneReadOnly() throws Exception {
        JsonObject lawyer = attorney("Dana", "ctr2", "st5", 4);
        for (int i = 0; i < 11; i++) {
            JsonObject client = user("Client" + i);
            JsonObject crush = user("Crush" + i);
            connect(client, crush);
            api("addQBDialogId", "{\"int_id\":\"" + id(crush) + "\",\"grp_dialg_id\":\"grp" + System.nanoTime()
                    + "\",\"attorney_id\":\"" + id(lawyer) + "\"}", token(client));
        }
        storeSession(lawyer);
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = clients(home);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        scrollToEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());

        // Newest first: the last client is on top; tapping the client opens their profile, read only.
        View row = row(list, 0);
        assertEquals("Crush10", ((TextView) row.findViewById(R.id.row_attorney_dashboard_tvNameOna)).getText().toString());
        click(row.findViewById(R.id.row_attorney_dashboard_llViewUser));
        ProfileDetailFragment detail = (ProfileDetailFragment) shown(home, R.id.activity_home_flContainer);
        View view = detail.getView();
        assertEquals("Client10", ((TextView) view.findViewById(R.id.fragment_profile_detail_tvName)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_ibChat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnReportAbuse).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney).getVisibility());
    }

    @Test
    public void noClientsShowsTheEmptyViewAndAnEndedSessionLogsOut() throws Exception {
        JsonObject lawyer = attorney("Eli", "ctr3", "st8", 2);
        storeSession(lawyer);
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = clients(home);
        View empty = home.findViewById(R.id.layout_empty_view_ll_main);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // The session ends on the server; the next reload (a tap on the empty view) goes back to login.
        api("logout", null, token(lawyer));
        click(empty);
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedClass(home));
        assertFalse(Preference.getInstance().isLoggedIn());
        assertTrue(Preference.getInstance().getAccessToken() == null || Preference.getInstance().getAccessToken().isEmpty());
    }
}
