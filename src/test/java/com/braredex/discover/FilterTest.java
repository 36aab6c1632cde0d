/*
 * Checks the filter screen reached from the home toolbar. Choices made through spinners, the age
 * bar and radio buttons are applied, and the grid must then match what the discover API returns
 * for the same criteria. Users are built with profile so that each differs from the match in one
 * criterion. openFilter, pick, selected and dragAgeMax drive the filter views as a user would.
 * PeopleTest's tap waits out the double-tap guard before each press.
 */
package com.braredex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.customview.RangeSeekBar;
import com.braredex.fragment.FilterFragment;
import com.braredex.fragment.HomeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

/** J11: the filter screen narrows the discover grid; clear brings the whole list back. */
public class FilterTest extends PeopleTest {

    /**
     * Builds JSON fields, without braces, for person. The birthday lies age years and 20 days
     * back, so the user has just passed that birthday and is exactly age whole years old.
     */
    private static String profile(String citizen, String education, int age, String want, String smoke, String drink) {
        return "\"about_me\":\"Hi\",\"birthday\":\"" + LocalDate.now().minusYears(age).minusDays(20) + "\",\"live_in\":\""
                + citizen + "\",\"citizen_of\":\"" + citizen + "\",\"education\":\"" + education + "\",\"want_child\":\"" + want
                + "\",\"i_smoke\":\"" + smoke + "\",\"i_drink\":\"" + drink + "\"";
    }

    @Test
    public void filterNarrowsTheGridAndReopensWithIt() throws Exception {
        JsonObject me = person("Pia");
        // The match meets every criterion. Each of the next three breaks exactly one: citizenship,
        // an age past 40, or smoking.
        String match = person("Tess", profile("ctr7", "edu5", 32, "1", "0", "1")).get("_id").getAsString();
        String otherCountry = person("Uma", profile("ctr6", "edu5", 32, "1", "0", "1")).get("_id").getAsString();
        String tooOld = person("Vera", profile("ctr7", "edu5", 60, "1", "0", "1")).get("_id").getAsString();
        String smoker = person("Wyn", profile("ctr7", "edu5", 32, "1", "1", "1")).get("_id").getAsString();
        HomeActivity home = home(me);
        waitFor(() -> !shownIds(home).isEmpty());

        FilterFragment filter = openFilter(home);
        pick(filter, R.id.fragment_filter_spCitizen, "Singapore");
        pick(filter, R.id.fragment_filter_spEducation, "Doctorate");
        // Moves the upper thumb from its starting 25 to 40, and the max label must follow.
        dragAgeMax(filter, 40);
        assertEquals("40", ((TextView) filter.getView().findViewById(R.id.fragment_filter_tvAgeMax)).getText().toString());
        tap(filter.getView().findViewById(R.id.fragment_filter_rbChildrenYes));
        tap(filter.getView().findViewById(R.id.fragment_filter_rbSmokeNo));
        tap(filter.getView().findViewById(R.id.fragment_filter_rbDrinkYes));
        tap(filter.getView().findViewById(R.id.fragment_filter_btnApply));

        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
        // These are the criteria the choices above are expected to send, with the lower age at 18.
        List<String> expected = discovered(me, ",\"citizen_of\":\"ctr7\",\"education\":\"edu5\",\"age_range\":\"18-40\","
                + "\"want_child\":\"1\",\"i_smoke\":\"0\",\"i_drink\":\"1\"");
        waitFor(() -> shownIds(home).equals(expected));
        assertTrue(expected.contains(match));
        assertFalse(expected.contains(otherCountry) || expected.contains(tooOld) || expected.contains(smoker));

        // the filter in force comes back on the filter screen
        filter = openFilter(home);
        // Reopening the screen must read the filter in force back into its views.
        assertEquals("Singapore", selected(filter, R.id.fragment_filter_spCitizen));
        assertEquals("Doctorate", selected(filter, R.id.fragment_filter_spEducation));
        assertEquals("40", ((TextView) filter.getView().findViewById(R.id.fragment_filter_tvAgeMax)).getText().toString());
    }

    @Test
    public void aFilterNobodyMatchesShowsTheEmptyViewAndClearBringsEveryoneBack() throws Exception {
        JsonObject me = person("Quinn");
        person("Rae");
        HomeActivity home = home(me);
        waitFor(() -> !shownIds(home).isEmpty());
        View empty = homeFragment(home).getView().findViewById(R.id.layout_empty_view_ll_main);
        assertEquals(View.GONE, empty.getVisibility());

        // 18 years old, from Germany, at high school, wanting children, smoking and drinking: no one
        FilterFragment filter = openFilter(home);
        pick(filter, R.id.fragment_filter_spCitizen, "Germany");
        pick(filter, R.id.fragment_filter_spEducation, "High School");
        dragAgeMax(filter, 18);
        tap(filter.getView().findViewById(R.id.fragment_filter_rbChildrenYes));
        tap(filter.getView().findViewById(R.id.fragment_filter_rbSmokeYes));
        tap(filter.getView().findViewById(R.id.fragment_filter_rbDrinkYes));
        tap(filter.getView().findViewById(R.id.fragment_filter_btnApply));
        // No one matches, so the grid must empty and the empty view must show.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(shownIds(home).isEmpty());

        // Clear on a freshly opened filter screen must bring back the unfiltered list. scrollToEnd
        // then loads every page before the grid is compared with the one-page listing.
        tap(openFilter(home).getView().findViewById(R.id.fragment_filter_btnClearFilter));
        waitFor(() -> !shownIds(home).isEmpty());
        scrollToEnd(home);
        assertEquals(discovered(me, ""), shownIds(home));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aFilterAppliedOfflineLeavesPullToRefreshOn() throws Exception {
        JsonObject me = person("Sol");
        person("Tia");
        HomeActivity home = home(me);
        waitFor(() -> !shownIds(home).isEmpty());
        FilterFragment filter = openFilter(home);
        // The network goes away only after the filter screen has loaded, so only the apply meets
        // the offline check.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(filter.getView().findViewById(R.id.fragment_filter_btnApply));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NoServiceDialog") != null);
        // Home's refresh layout must stay enabled so a later pull can retry.
        assertTrue(homeFragment(home).getView().findViewById(R.id.fragment_home_srRefresh).isEnabled());
    }

    private static FilterFragment openFilter(HomeActivity home) {
        tap(homeFragment(home).getView().findViewById(R.id.toolbar_ibFilter));
        FilterFragment filter = (FilterFragment) shown(home, R.id.activity_home_flContainer);
        // Waits for the form to become visible before any spinner is read or set.
        waitFor(() -> filter.getView().findViewById(R.id.fragment_filter_svData).getVisibility() == View.VISIBLE);
        return filter;
    }

    /** Picks the spinner entry shown with the given text. */
    private static void pick(FilterFragment filter, int spinnerId, String text) {
        Spinner spinner = filter.getView().findViewById(spinnerId);
        // Entries are matched on the text each one renders, so tests name them as the user sees
        // them.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(shownText(spinner, i))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // No entry shows the given text, so the test fails instead of applying a different filter.
        throw new AssertionError("no " + text);
    }

    private static String selected(FilterFragment filter, int spinnerId) {
        Spinner spinner = filter.getView().findViewById(spinnerId);
        return shownText(spinner, spinner.getSelectedItemPosition());
    }

    private static String shownText(Spinner spinner, int position) {
        // Asks the adapter to build the entry's view with no recycled view, and reads its text.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    /** Drags the upper thumb of the age bar (18 to 80, starting at 25) to the given age. */
    private static void dragAgeMax(FilterFragment filter, int age) {
        RangeSeekBar bar = filter.getView().findViewById(R.id.fragment_filter_sbAge);
        // The thumb radius is 10 dp in pixels. The track starts one radius in from the left
        // padding and ends one radius before the right padding.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius;
        float width = bar.getWidth() - bar.getPaddingRight() - radius - left;
        // Maps an age to x over the 62 years from 18 to 80. Example: the starting 25 lies at left
        // + 7/62 of width, and age 40 at left + 22/62, about 0.35 of width.
        float from = left + (25 - 18) / 62f * width, to = left + (age - 18) / 62f * width;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down at the upper thumb's current place, one move to the target, then up there, 50 ms
        // apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
    }
}
