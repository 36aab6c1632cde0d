/*
 * Drives the home screen's side drawer in Robolectric, once for a plain user and once for a free
 * attorney. Each test makes a server account with a complete profile, stores its session, starts
 * HomeActivity, then checks the drawer header and which items are shown. choose opens the drawer
 * from the shown fragment's toolbar button, taps an item, lets the closing slide finish and
 * returns the class of the fragment now in the container. Because of this, every call needs the
 * one before it to have left the drawer shut. The user test ends with the two-press exit from
 * Home.
 */
package com.braredex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.AttorneyDashboardFragment;
import com.braredex.fragment.AttorneyProfileFragment;
import com.braredex.fragment.ConnectionsFragment;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.NotificationListFragment;
import com.braredex.fragment.OneToOneChatFragment;
import com.braredex.fragment.UserProfileFragment;
import com.braredex.fragment.UserSettingsFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7: the home screen's drawer, for a user and for an attorney, and back twice to leave. */
public class HomeDrawerTest extends HomeTestBase {

    /** A registered account whose profile is complete, with its session stored. */
    private static JsonObject completeAccount(String name, String type) throws Exception {
        // The account is made through newAccount, then marked complete on the server using its own
        // id and token.
        JsonObject data = newAccount(name, type);
        api("addEditProfile/" + data.get("_id").getAsString(), "{\"is_profile_complete\":\"1\"}",
                data.get("token").getAsString());
        // The request sent the string "1", but the local object gets a boolean true; storeSession
        // receives this local copy, not the server's answer.
        data.addProperty("is_profile_complete", true);
        storeSession(data);
        return data;
    }

    /**
     * Asserts the drawer starts shut, so a caller that left it open fails here instead of toggling
     * it closed. The toolbar button is looked up in the shown fragment's view, not in the
     * activity.
     */
    private static DrawerLayout openDrawer(HomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.activity_home_dlSideMenu);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        tap(shown(home, R.id.activity_home_flContainer).getView().findViewById(R.id.toolbar_ibDrawer));
        // The tap only starts the opening animation; slide runs it to its end before the open
        // check.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** Runs the drawer's slide to its end (the frames that would draw it call computeScroll). */
    private static void slide(DrawerLayout drawer) {
        // Three rounds of half a second each, 1.5 s of looper time, with a computeScroll after
        // every round to move the drawer along as a drawn frame would.
        for (int i = 0; i < 3; i++) {
            frames();
            drawer.computeScroll();
        }
    }

    /** Opens the drawer from the shown screen's toolbar, taps the item and returns the new screen's class. */
    private static Class<?> choose(HomeActivity home, int item) {
        DrawerLayout drawer = openDrawer(home);
        // Drawer items are looked up in the activity, and the same slide then runs the closing
        // animation.
        tap(home, item);
        slide(drawer);
        // Picking an item must close the drawer; otherwise the next choose fails the opening
        // assertion in openDrawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shown(home, R.id.activity_home_flContainer).getClass();
    }

    @Test
    public void userDrawerSwapsEveryScreenAndBackTwiceLeaves() throws Exception {
        // The stored profile URL points at a real PNG in the cache, so the header's image view
        // ends up with a drawable.
        completeAccount("Uma", "user");
        Preference.getInstance().setUserProfileUrl(Uri.fromFile(madePicture("me.png")).toString());
        HomeActivity home = start(HomeActivity.class, null);
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
        assertEquals("Uma", ((TextView) home.findViewById(R.id.layout_drawer_tvName)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.layout_drawer_ivProfile)).getDrawable());
        // For a user the header hides the email and shows Connections and Chats; the attorney test
        // checks the reverse.
        assertEquals(View.GONE, home.findViewById(R.id.layout_drawer_tvEmail).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_drawer_tvConnections).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_drawer_tvChats).getVisibility());

        // Each choose starts from the screen the previous one left. Both the name and the picture
        // lead to UserProfileFragment.
        assertEquals(ConnectionsFragment.class, choose(home, R.id.layout_drawer_tvConnections));
        assertEquals(UserProfileFragment.class, choose(home, R.id.layout_drawer_tvName));
        assertEquals(UserSettingsFragment.class, choose(home, R.id.layout_drawer_tvSettings));
        assertEquals(UserProfileFragment.class, choose(home, R.id.layout_drawer_ivProfile));
        assertEquals(HomeFragment.class, choose(home, R.id.layout_drawer_tvHome));
        assertEquals(OneToOneChatFragment.class, choose(home, R.id.layout_drawer_tvChats));
        assertEquals(NotificationListFragment.class, choose(home, R.id.layout_drawer_tvNotifications));

        // Back does nothing over the notification list; over Home the first press warns, the second leaves.
        home.onBackPressed();
        // Two presses over the notification list, and the activity must still be running
        // afterwards.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Home is shown again so that the next presses reach the exit handling.
        choose(home, R.id.layout_drawer_tvHome);
        home.onBackPressed();
        // Over Home, the first press only shows the exit warning as a toast.
        assertEquals(text(R.string.alert_press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The second press finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void freeAttorneyDrawerHasNoConnectionsNorChats() throws Exception {
        // data is kept so the header email can be compared with the account's own.
        JsonObject data = completeAccount("Avery", "attorney");
        HomeActivity home = start(HomeActivity.class, null);
        // An attorney starts on the dashboard, not on HomeFragment.
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof AttorneyDashboardFragment);
        assertEquals("Avery", ((TextView) home.findViewById(R.id.layout_drawer_tvName)).getText().toString());
        TextView email = home.findViewById(R.id.layout_drawer_tvEmail);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(data.get("email").getAsString(), email.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layout_drawer_tvConnections).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_drawer_tvChats).getVisibility());

        // For an attorney the name opens the attorney profile, while Settings opens the same
        // UserSettingsFragment as for a user.
        assertEquals(AttorneyProfileFragment.class, choose(home, R.id.layout_drawer_tvName));
        assertEquals(NotificationListFragment.class, choose(home, R.id.layout_drawer_tvNotifications));
        assertEquals(UserSettingsFragment.class, choose(home, R.id.layout_drawer_tvSettings));
        assertEquals(AttorneyDashboardFragment.class, choose(home, R.id.layout_drawer_tvHome));
    }
}
