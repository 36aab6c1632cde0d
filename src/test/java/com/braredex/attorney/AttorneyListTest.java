/*
 * Robolectric tests drive the home screen's attorney list against the server by creating attorneys
 * with set countries, states and years of experience, signing in a premium user who has a
 * connection, and reading the names the list shows. The first test pages through the whole list,
 * applies a filter through the filter form, and then clears it. The second test feeds a filter
 * straight into the list fragment's result handler. It then takes the only attorney on the second
 * page out of the results before the list asks for that page. Both tests treat the swipe-refresh
 * parent being enabled again as the sign that a reload has ended.
 */
package com.braredex.attorney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.AttorneyListFragment;
import com.braredex.fragment.FilterAttorneyFragment;
import com.braredex.model.CountryModel;
import com.braredex.model.FilterModel;
import com.braredex.model.StateModel;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J13: the approved attorneys, paged, and the filter by country, state and experience. */
public class AttorneyListTest extends AttorneyJobTest {

    /** Opens the filter from the list's toolbar, with its countries and the first country's states loaded. */
    private static View openFilter(HomeActivity home) {
        // The filter button sits in the list fragment's toolbar, so the fragment shown before the
        // click must be the list; after the click the container shows the filter form.
        click(shown(home, R.id.activity_home_flContainer).getView().findViewById(R.id.toolbar_ibFilter));
        FilterAttorneyFragment filter = (FilterAttorneyFragment) shown(home, R.id.activity_home_flContainer);
        View form = filter.getView();
        Spinner states = form.findViewById(R.id.fragment_filter_attorney_spState);
        // The state spinner fills only after the countries and their states come back, so frames
        // run until it has entries; callers then select from a filled spinner.
        waitFor(() -> {
            frames();
            return states.getCount() > 0;
        });
        return form;
    }

    /**
     * Applying or clearing a filter reloads the list. Frames run first so the wait below does not
     * see the state from before the reload began.
     */
    private static void waitForReload(RecyclerView list) {
        frames();
        waitFor(((SwipeRefreshLayout) list.getParent())::isEnabled);
    }

    @Test
    public void listPagesThroughAttorneysAndFiltersByCountryStateAndExperience() throws Exception {
        // A clock suffix of up to five digits, such as T4821, marks this run's attorneys so the
        // name checks can tell them from any others on the server.
        String tag = "T" + System.nanoTime() % 100000;
        attorney("Scot3" + tag, "ctr3", "st9", 3);
        attorney("Scot5" + tag, "ctr3", "st9", 5);
        attorney("Scot20" + tag, "ctr3", "st9", 20);
        attorney("Wales3" + tag, "ctr3", "st10", 3);
        // Eight more attorneys bring this run to twelve, more than one page of ten, so the list
        // has to fetch a second page.
        for (int i = 0; i < 8; i++) {
            attorney("Extra" + i + tag, "ctr2", "st5", 10);
        }
        JsonObject ann = user("Ann");
        JsonObject ben = premium(user("Ben"));
        connect(ann, ben);
        // The premium session is stored before the activity starts, so the home screen opens
        // already signed in.
        storeSession(premium(ann));
        HomeActivity home = start(HomeActivity.class, null);

        // Ten a page; scrolling to the end brings the rest, each attorney once.
        RecyclerView list = openAttorneyList(home);
        // The first page holds exactly ten. After scrolling, turning the names into a set proves
        // that no attorney was appended twice.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        List<String> names = texts(list, R.id.row_attorney_tvName);
        assertEquals(names.size(), new HashSet<>(names).size());
        assertTrue(names.contains("Wales3" + tag) && names.contains("Extra7" + tag));

        // United Kingdom, Scotland, 0-6 years (the slider's default range).
        View form = openFilter(home);
        Spinner countries = form.findViewById(R.id.fragment_filter_attorney_spCountry);
        Spinner states = form.findViewById(R.id.fragment_filter_attorney_spState);
        assertEquals("India", ((CountryModel) countries.getItemAtPosition(0)).getCountryName());
        // Choosing another country reloads the states; the wait ends once the first reloaded state
        // is the expected one.
        countries.setSelection(2);
        waitFor(() -> {
            frames();
            return "England".equals(((StateModel) states.getItemAtPosition(0)).getStatename());
        });
        // Index 1 of the reloaded states is the state the rows below show as Scotland.
        states.setSelection(1);
        // With the slider untouched the range ends at 6, so experience 3 and 5 pass and 20 is left
        // out.
        assertEquals("6", ((TextView) form.findViewById(R.id.fragment_filter_attorney_tvExperienceMax)).getText().toString());
        click(form.findViewById(R.id.fragment_filter_attorney_btnApply));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof AttorneyListFragment);
        waitForReload(list);
        scrollToEnd(list);
        names = texts(list, R.id.row_attorney_tvName);
        assertTrue(names.contains("Scot3" + tag) && names.contains("Scot5" + tag));
        // The other state, the large experience value and the other country's attorneys must all
        // be gone from the filtered list.
        assertFalse(names.contains("Scot20" + tag) || names.contains("Wales3" + tag) || names.contains("Extra0" + tag));
        View scot3 = row(list, names.indexOf("Scot3" + tag));
        assertEquals("Scotland, United Kingdom", ((TextView) scot3.findViewById(R.id.row_attorney_tvCountry)).getText().toString());
        assertEquals("3 Year", ((TextView) scot3.findViewById(R.id.row_attorney_tvExperienceYears)).getText().toString());

        // Clearing the filter brings every attorney back.
        click(openFilter(home).findViewById(R.id.fragment_filter_attorney_btnClearFilter));
        // The list reloads after the filter is cleared, and an attorney that the filter had
        // excluded shows again.
        waitForReload(list);
        assertTrue(rowWith(list, R.id.row_attorney_tvName, "Wales3" + tag) >= 0);
    }

    /**
     * Eleven attorneys with the filter's experience; the one on the second page leaves the list
     * after the first page, so the second page is empty: its loading row goes, and with no next
     * page a later scroll asks for none.
     */
    @Test
    public void anEmptyLastPageLeavesNoLoadingRowAndEndsPaging() throws Exception {
        // 100 plus up to 99999 from the clock gives a year count other attorneys are unlikely to
        // share, so a range from this value to itself matches only these eleven.
        String years = String.valueOf(100 + System.nanoTime() % 100000);
        Map<String, String> tokens = new HashMap<>();
        for (int i = 0; i < 11; i++) {
            JsonObject lawyer = attorney("Yrs" + i, "ctr2", "st5", Integer.parseInt(years));
            // Each attorney's own token is kept by id, so the one found on page 2 can edit its own
            // profile.
            tokens.put(id(lawyer), token(lawyer));
        }
        JsonObject ann = user("Ann");
        connect(ann, premium(user("Ben")));
        storeSession(premium(ann));
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = openAttorneyList(home);
        FilterModel filter = new FilterModel();
        filter.setExperienceMin(years);
        filter.setExperienceMax(years);
        // The filter goes straight to the list fragment's result handler with request code 102 and
        // the extra key the form would use, skipping the form.
        shown(home, R.id.activity_home_flContainer).onActivityResult(102, Activity.RESULT_OK,
                new Intent().putExtra("BUNDLE_FILTER_MODEL", filter));
        waitForReload(list);
        // Eleven attorneys match but only the first page of ten is loaded.
        assertEquals(10, list.getAdapter().getItemCount());

        // Asks the server directly for page 2 of the same filter, with experience written as
        // min-max, for example 105-105; its single entry is the attorney the list would fetch
        // next.
        String page = "{\"page\":\"2\",\"limit\":\"10\",\"experience\":\"" + years + "-" + years + "\"}";
        String last = id(api("getApprovedAttorneyList", page, token(ann)).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject());
        // Setting is_profile_complete to 0 takes this attorney out of the approved list, so the
        // app's own request for page 2 comes back empty.
        api("addEditProfile/" + last, "{\"is_profile_complete\":\"0\"}", tokens.get(last));
        // Adapter notifications are recorded from this point on.
        List<String> seen = notifications(list);
        scrollAgainToEnd(list);
        assertEquals(10, list.getAdapter().getItemCount());
        scrollAgainToEnd(list);
        // Only the loading row's insert after the ten rows and one change when the empty page
        // returns are seen. The second scroll adds nothing, so no further page was asked for.
        assertEquals(Arrays.asList("insert 10+1 of 11", "change"), seen);
    }
}
