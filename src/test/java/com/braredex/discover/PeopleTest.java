/*
 * Base for the discover tests, adding to AppTest a way to create users with completed profiles
 * through the API and to list the ids the discover API returns for a user. It also drives the home
 * grid. home stores the session and starts HomeActivity. grid, shownIds and homeFragment read what
 * home shows, while scrollToEnd, tap, openCard and openProfile move through it. Each of those
 * settles the main looper after acting, so the next read sees the result.
 */
package com.braredex.discover;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.adapter.DiscoverAdapter;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.fragment.ProfileFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Set-up shared by the discover tests: users with completed profiles, and the home screen's grid. */
abstract class PeopleTest extends AppTest {

    /** Registers a user, completes the profile with the given JSON fields and returns a fresh login. */
    static JsonObject person(String name, String fields) throws IOException {
        JsonObject data = newAccount(name, "user");
        // fields is spliced in ahead of a comma, so it must hold at least one field and no braces.
        api("addEditProfile/" + data.get("_id").getAsString(), "{" + fields + ",\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        // Logs in again after the edit and returns that login's data object.
        return login(data);
    }

    static JsonObject login(JsonObject data) throws IOException {
        // Posts the account's email with a fixed password and returns the reply's data object.
        return api("login", "{\"email\":\"" + data.get("email").getAsString() + "\",\"password\":\"secret123\"}", null)
                .getAsJsonObject("data");
    }

    /** A plain profile: citizen of India, a bachelor, born in 1995, no children, no smoking, no drinking. */
    static JsonObject person(String name) throws IOException {
        return person(name, "\"username\":\"" + name.toLowerCase() + "\",\"about_me\":\"Hello\",\"birthday\":\"1995-03-02\","
                + "\"live_in\":\"ctr1\",\"citizen_of\":\"ctr1\",\"education\":\"edu3\",\"gender\":\"female\","
                + "\"interested_in\":\"male\",\"have_child\":\"0\",\"want_child\":\"0\",\"i_smoke\":\"0\",\"i_drink\":\"0\"");
    }

    /** The ids the stand-in lists for this user with the given discover criteria, all on one page. */
    static List<String> discovered(JsonObject me, String criteria) throws IOException {
        JsonObject reply = api("discoverUser/" + me.get("_id").getAsString(),
                "{\"page\":\"1\",\"limit\":\"100000\",\"user_type\":\"user\"" + criteria + "}", me.get("token").getAsString());
        List<String> ids = new ArrayList<>();
        for (JsonElement item : reply.getAsJsonObject("data").getAsJsonArray("list")) {
            ids.add(item.getAsJsonObject().get("_id").getAsString());
        }
        return ids;
    }

    /** Logs the user in as LoginFragment does and opens home on the discover grid. */
    static HomeActivity home(JsonObject me) {
        storeSession(me);
        return start(HomeActivity.class, null);
    }

    static RecyclerView grid(HomeActivity home) {
        return home.findViewById(R.id.fragment_home_rvDiscover);
    }

    /** The user ids in the grid, without the loading row. */
    static List<String> shownIds(HomeActivity home) {
        DiscoverAdapter adapter = (DiscoverAdapter) grid(home).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows typed loadMore are the paging row, not a user, so they are skipped.
            if (!"loadMore".equals(adapter.getDiscoverData(i).getType())) {
                ids.add(adapter.getDiscoverData(i).getId());
            }
        }
        return ids;
    }

    /** Scrolls the grid to its end until a scroll loads nothing more. */
    static void scrollToEnd(HomeActivity home) {
        RecyclerView grid = grid(home);
        // Starting at -1 makes the loop run at least once. It stops when a scroll leaves the row
        // count unchanged; an added page or loading row keeps it going.
        int count = -1;
        while (count != grid.getAdapter().getItemCount()) {
            count = grid.getAdapter().getItemCount();
            grid.scrollToPosition(count - 1);
            // After the jump, the grid is moved by one more pixel so its scroll listeners see
            // movement at the end.
            grid.scrollBy(0, 1);
            settle();
        }
    }

    /** Taps a view as a user would, past the screens' half-second double-tap guards. */
    static void tap(View view) {
        // Idles a full second, past the half-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** Finds the user's card in the grid, loading pages as needed, and taps it: the ProfileFragment it opens. */
    static ProfileFragment openCard(HomeActivity home, String userId) {
        waitFor(() -> !shownIds(home).isEmpty());
        scrollToEnd(home);
        // Once scrollToEnd has loaded every page and no loading row comes before the users, this
        // index is also the adapter position.
        int position = shownIds(home).indexOf(userId);
        grid(home).scrollToPosition(position);
        settle();
        tap(grid(home).findViewHolderForAdapterPosition(position).itemView);
        return (ProfileFragment) shown(home, R.id.activity_home_flContainer);
    }

    /** The user's card, then the profile's Details. */
    static ProfileDetailFragment openProfile(HomeActivity home, String userId) {
        // The card leads to the profile, then to its Details.
        openCard(home, userId);
        return details(home);
    }

    static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) shown(home, R.id.activity_home_flContainer);
    }
}
