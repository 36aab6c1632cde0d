/*
 * Checks the discover grid on the home screen against the API's own one-page listing. After
 * scrolling to the end, the grid must show the same ids in the same order, and the last card must
 * open a profile detail for that user. A second test ends the session through the API before home
 * starts. It expects home to finish into login with the session cleared.
 */
package com.braredex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.activity.LoginActivity;
import com.braredex.connections.NotificationsTest;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J10: the discover grid on home, paged, and a card opening the profile. */
public class DiscoverTest extends PeopleTest {

    @Test
    public void gridPagesToTheEndAndACardOpensTheProfile() throws Exception {
        JsonObject me = person("Mia");
        List<String> others = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            others.add(person("Neighbour" + i).get("_id").getAsString());
        }
        // One unpaged call gives the expected ids. It must hold all eleven others, and never the
        // user who is asking.
        List<String> expected = discovered(me, "");
        assertTrue(expected.containsAll(others));
        assertFalse(expected.contains(me.get("_id").getAsString()));

        HomeActivity home = home(me);
        waitFor(() -> !shownIds(home).isEmpty());
        // The observer is attached once the first page is in, so every later page's loading row is
        // checked.
        List<String> badInserts = NotificationsTest.badInserts(grid(home).getAdapter());
        scrollToEnd(home);
        // every page, in order, and no loading row left once nextPage is 0
        assertEquals(expected, shownIds(home));
        assertEquals(expected.size(), grid(home).getAdapter().getItemCount());
        // each loading row was reported as one row at its own place
        assertEquals(new ArrayList<String>(), badInserts);

        int last = expected.size() - 1;
        // The last card exists only after every page has loaded, which scrollToEnd has ensured.
        tap(grid(home).findViewHolderForAdapterPosition(last).itemView);
        ProfileDetailFragment detail = details(home);
        assertEquals(expected.get(last), detail.getDiscoverModel().getId());
        TextView name = detail.getView().findViewById(R.id.fragment_profile_detail_tvName);
        assertEquals(detail.getDiscoverModel().getFullName(), name.getText().toString());
    }

    @Test
    public void anEndedSessionLogsOutToTheLoginScreen() throws Exception {
        JsonObject me = person("Ola");
        storeSession(me);
        // Logging out through the API before home starts means the stored token fails on home's
        // first request.
        api("logout", null, me.get("token").getAsString());
        HomeActivity home = start(HomeActivity.class, null);
        waitFor(home::isFinishing);
        next(home, LoginActivity.class);
        assertFalse(Preference.getInstance().isLoggedIn());
    }
}
