/*
 * Checks the notification list opened from the home drawer: paging by ten, row text and time, row
 * taps, the empty view with an offline retry, and logout on an ended session. It also holds static
 * helpers that ConnectionsTest reuses. completeUser creates an account and completes its profile
 * through the API. openFromDrawer clicks a drawer item and casts the fragment shown. badInserts
 * records insert notices that reach past the adapter's rows. text scrolls to a row and reads one
 * of its views.
 */
package com.braredex.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.adapter.NotificationAdapter;
import com.braredex.fragment.NotificationListFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** J19: the notification list, from the drawer. */
public class NotificationsTest extends AppTest {

    /**
     * Registers a user and completes the profile with a lower-cased username, an about text and a
     * fixed birthday. It returns the registration data, which carries the id and token.
     */
    static JsonObject completeUser(String name) throws IOException {
        JsonObject data = newAccount(name, "user");
        api("addEditProfile/" + data.get("_id").getAsString(), "{\"username\":\"" + name.toLowerCase()
                + "\",\"about_me\":\"About " + name + "\",\"birthday\":\"1990-04-05\",\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        // The edit's reply is not read, so the returned object is marked complete here as well.
        data.addProperty("is_profile_complete", true);
        return data;
    }

    /** Clicks a drawer item of a fresh home screen (past the click filters) and returns its screen. */
    static <T> T openFromDrawer(HomeActivity home, int itemId, Class<T> type) {
        // Uses the same 600 ms idle the click filters need. settle lets the fragment transaction
        // run before the container is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home.findViewById(itemId).performClick();
        settle();
        return type.cast(shown(home, R.id.activity_home_flContainer));
    }

    @Test
    public void notificationsFromAnotherUserArePagedWithTheirTime() throws Exception {
        JsonObject me = completeUser("Nia");
        String meId = me.get("_id").getAsString();
        String token = newAccount("Omar", "user").get("token").getAsString();
        // Each send-then-cancel pair from the other user is expected to leave one notification for
        // me. That makes eleven, one past a page of ten.
        for (int i = 0; i < 11; i++) {
            api("sendRequest", "{\"crush_id\":\"" + meId + "\"}", token);
            api("acceptRejectRequest", "{\"ids\":[\"" + meId + "\"],\"req_status\":\"cancelled\"}", token);
        }
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        NotificationListFragment screen = openFromDrawer(home, R.id.layout_drawer_tvNotifications, NotificationListFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.fragment_notification_rvNotification);
        // At this point only the first page, ten rows, has loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        List<String> badInserts = badInserts(list.getAdapter());

        assertEquals("Omar sent you a request.", text(list, 0, R.id.row_notification_tvName));
        assertEquals("just now", text(list, 0, R.id.row_notification_tvTimeAgo));
        // a tap on a row reaches the list's listener
        int[] tapped = {-1};
        ((NotificationAdapter) list.getAdapter()).setOnListItemClick(position -> tapped[0] = position);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, tapped[0]);

        // scrolling to the end of page 1 loads page 2 (one more); page 2 is the last
        waitFor(() -> text(list, 10, R.id.row_notification_tvName).equals("Omar sent you a request."));
        text(list, 10, R.id.row_notification_tvName);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
        // the loading row was reported as one row at its own place
        assertEquals(new ArrayList<String>(), badInserts);
    }

    /** Records each insert the adapter reports beyond its rows ("start+count of rows"). */
    public static List<String> badInserts(RecyclerView.Adapter<?> adapter) {
        List<String> bad = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // An insert is recorded when it is negative or runs past the row count at notify
                // time. Example: with 11 rows, an insert at 10 of 1 passes, while an insert at 11
                // of 1 is recorded as "11+1 of 11".
                if (start < 0 || start + count > adapter.getItemCount()) {
                    bad.add(start + "+" + count + " of " + adapter.getItemCount());
                }
            }
        });
        return bad;
    }

    /** Scrolls towards the row as a user would (to the last one there is), lays the list out and returns the row's text ("" when not shown). */
    static String text(RecyclerView list, int position, int viewId) {
        // Clamps to the last row. For an empty list, min(position, -1) gives -1, and max lifts it
        // to 0.
        list.scrollToPosition(Math.max(0, Math.min(position, list.getAdapter().getItemCount() - 1)));
        // The short idle lets the scroll be laid out before the holder is looked up.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returning "" for a row that is not laid out keeps waitFor conditions polling instead of
        // throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void noNotificationsShowTheEmptyView() throws Exception {
        storeSession(completeUser("Lone"));
        HomeActivity home = start(HomeActivity.class, null);
        NotificationListFragment screen = openFromDrawer(home, R.id.layout_drawer_tvNotifications, NotificationListFragment.class);
        View empty = screen.getView().findViewById(R.id.layout_empty_view_ll_main);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // a retry tapped while offline leaves pull-to-refresh on for a later pull
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        empty.performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NoServiceDialog") != null);
        SwipeRefreshLayout pull = screen.getView().findViewById(R.id.fragment_notification_list_swipe_refresh);
        // Pull-to-refresh must stay enabled so the user can pull again once back online.
        assertTrue(pull.isEnabled());
    }

    @Test
    public void anEndedSessionLogsOutToTheLoginScreen() throws Exception {
        storeSession(completeUser("Gone"));
        HomeActivity home = start(HomeActivity.class, null);
        Preference.getInstance().setAccessToken("expired");
        openFromDrawer(home, R.id.layout_drawer_tvNotifications, NotificationListFragment.class);
        waitFor(() -> !Preference.getInstance().isLoggedIn());
        next(home, LoginActivity.class);
    }
}
