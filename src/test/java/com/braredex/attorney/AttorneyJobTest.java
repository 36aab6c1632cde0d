/*
 * Shared layer for the attorney tests. It builds completed attorney and user accounts, connections
 * and premium payments straight on the ApiServer. It also has helpers that tap, scroll and read
 * RecyclerView rows as a user would. Every account builder ends with relogin, because the login
 * reply is what storeSession reads and the test must get data that reflects the set-up. Screen
 * helpers advance the main looper's fake clock to pass tap guards and let layout run. They call
 * waitFor on the SwipeRefreshLayout's enabled state, which is off while a page loads, to know that
 * a page is in.
 */
package com.braredex.attorney;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.AttorneyListFragment;
import com.braredex.fragment.ConnectionsFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

/** Set-up and screen helpers shared by the attorney job tests. */
public abstract class AttorneyJobTest extends AppTest {
    /**
     * A Robolectric system property, set around each test in this family only.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /** Spinners tell their listener once per change, as on a device (not again from setSelection). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared so that later test classes get Robolectric's default spinner behaviour.
        System.clearProperty(REAL_SPINNER);
    }

    /** Logs in again, so the data carries what set-up changed (profile complete, premium). */
    static JsonObject relogin(JsonObject data) throws IOException {
        // Reuses the email from the earlier login reply and the fixed password newAccount
        // registers.
        return api("login", "{\"email\":\"" + data.get("email").getAsString()
                + "\",\"password\":\"secret123\"}", null).getAsJsonObject("data");
    }

    /** An attorney whose profile is complete, in the given state with the given years of experience. */
    static JsonObject attorney(String name, String countryId, String stateId, int experience) throws IOException {
        JsonObject data = newAccount(name, "attorney");
        // Concatenated without escaping, so names must hold no quotes. The paypal_email_address is
        // the account's own email with a pay. prefix, so it is unique per account.
        api("addEditProfile/" + id(data), "{\"name_of_firm\":\"" + name + " LLP\",\"license_no\":\"L-" + name
                + "\",\"paypal_email_address\":\"pay." + data.get("email").getAsString() + "\",\"about_me\":\"Family law\""
                + ",\"country_id\":\"" + countryId + "\",\"state_id\":\"" + stateId + "\",\"experience\":\"" + experience
                + "\",\"is_profile_complete\":\"1\"}", token(data));
        return relogin(data);
    }

    /** A user whose profile is complete. */
    static JsonObject user(String name) throws IOException {
        JsonObject data = newAccount(name, "user");
        // The username is the lowercased name; the other profile values are the same for every
        // user.
        api("addEditProfile/" + id(data), "{\"username\":\"" + name.toLowerCase() + "\",\"about_me\":\"Hello\""
                + ",\"birthday\":\"1990-05-14\",\"gender\":\"female\",\"live_in\":\"ctr1\",\"citizen_of\":\"ctr1\""
                + ",\"education\":\"edu3\",\"is_profile_complete\":\"1\"}", token(data));
        return relogin(data);
    }

    /** Pays through the API stand-in's checkout, as the app's premium purchase ends. */
    static JsonObject premium(JsonObject data) throws IOException {
        // nanoTime keeps each nonce distinct; the amount and device type are fixed.
        api("checkout", "{\"nonce\":\"nonce-" + System.nanoTime() + "\",\"amount\":9.99,\"device_type\":\"android\"}",
                token(data));
        return relogin(data);
    }

    /** A request each way: an accepted connection. */
    static void connect(JsonObject a, JsonObject b) throws IOException {
        // Each request is sent with its sender's own token.
        api("sendRequest", "{\"crush_id\":\"" + id(b) + "\"}", token(a));
        api("sendRequest", "{\"crush_id\":\"" + id(a) + "\"}", token(b));
    }

    /** Taps a view as a user would: after the screens' half-second tap guard. */
    static void click(View view) {
        // One second of looper time, past the half-second guard, so taps in a row are not dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        // settle then lets any request the tap started reply.
        settle();
    }

    /** Lets the main looper's clock run, so layout passes and posted work happen. */
    static void frames() {
        // Fake time only, with no real sleep, so replies from network threads are not waited for
        // here.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The row at the position, laid out (scrolled to first). */
    static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder, hence the scroll and a frame first.
        list.scrollToPosition(position);
        frames();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position when the row still has no holder, as past the adapter's end.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls to the end until the list stops growing; pull to refresh is off while a page loads. */
    static void scrollToEnd(RecyclerView list) {
        // The list's direct parent must be the SwipeRefreshLayout, or the cast fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        int count;
        // Repeats while a pass added rows: with 25 clients and pages of 10 the counts go 10, 20,
        // 25, and the pass that adds none ends the loop.
        do {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            frames();
            // Pull-to-refresh comes back on once the page is in.
            waitFor(swipe::isEnabled);
            frames();
        } while (list.getAdapter().getItemCount() > count);
    }

    /** From now on, the list adapter's notifications: "change", or "insert start+count of itemCount". */
    static List<String> notifications(RecyclerView list) {
        List<String> seen = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Nothing unregisters the observer, so it records for as long as the adapter lives.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen.add("change");
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                // The count is read after the insert: a loading row added at 10 to a list of 10 is
                // recorded as "insert 10+1 of 11".
                seen.add("insert " + start + "+" + count + " of " + adapter.getItemCount());
            }
        });
        return seen;
    }

    /** Scrolls to the top, then to the last row, so the list's scroll listener sees the end again. */
    static void scrollAgainToEnd(RecyclerView list) {
        // Leaving the end first means the next scroll arrives at the end afresh.
        list.scrollToPosition(0);
        frames();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frames();
        // Same wait as scrollToEnd, but a single pass that does not require the list to grow.
        waitFor(((SwipeRefreshLayout) list.getParent())::isEnabled);
        frames();
    }

    /** The text views with the given id in every row, each row scrolled to in turn. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row is scrolled to and bound in turn. No further page is loaded here, so the
            // list must already hold every row wanted.
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The position of the row whose text view shows the text, scrolling through the whole list; -1 when none. */
    static int rowWith(RecyclerView list, int textId, String text) {
        // Loads every page first, so a match on a later page is found too.
        scrollToEnd(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(((TextView) row(list, i).findViewById(textId)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** From Home's drawer: Connections, then the first of the interests (an accepted connection), and its details. */
    static ProfileDetailFragment openConnection(HomeActivity home) {
        click(home.findViewById(R.id.layout_drawer_tvConnections));
        ConnectionsFragment connections = (ConnectionsFragment) shown(home, R.id.activity_home_flContainer);
        RecyclerView people = connections.getView().findViewById(R.id.fragment_connections_rvDiscover);
        // Waits for at least one connection; row 0 is the one opened.
        waitFor(() -> people.getAdapter().getItemCount() > 0);
        // Tapping the card opens the profile, and details then taps its Details button.
        click(row(people, 0).findViewById(R.id.row_discover_cvParent));
        return details(home);
    }

    /** The connection's Talk to attorney button: the attorney list, its first page loaded. */
    static RecyclerView openAttorneyList(HomeActivity home) {
        ProfileDetailFragment detail = openConnection(home);
        click(detail.getView().findViewById(R.id.fragment_profile_detail_btnTalkAttorney));
        AttorneyListFragment list = (AttorneyListFragment) shown(home, R.id.activity_home_flContainer);
        RecyclerView attorneys = list.getView().findViewById(R.id.fragment_attorney_list_rvAttorney);
        // Pull-to-refresh back on means the first page has loaded.
        waitFor(((SwipeRefreshLayout) attorneys.getParent())::isEnabled);
        return attorneys;
    }

    /** The shown Snackbar's text, or null. */
    static String snackbar(Activity activity) {
        // Finds only the first bar text under the decor view, whereas snackbars in AppTest
        // collects all of them.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The class name of the activity the given one started last, or null. */
    static String nextStartedClass(Activity from) {
        // Like next, this removes the intent from the shadow's record, so it can be read only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Also null when the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
