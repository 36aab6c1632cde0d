package com.braredex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;

/** J12: a discovered person's profile: details, see more, swipe down back. */
public class ProfileDetailTest extends PeopleTest {

    @Test
    public void showsThePersonExpandsTheAboutAndSwipesBack() throws Exception {
        String about = "I like long walks.\nOld films.\nCooking for friends.\nSailing.\nJazz on Sundays.";
        JsonObject lena = person("Lena", "\"username\":\"lena90\",\"about_me\":\"" + about.replace("\n", "\\n") + "\",\"birthday\":\"1990-07-04\","
                + "\"live_in\":\"ctr3\",\"citizen_of\":\"ctr3\",\"education\":\"edu4\",\"have_child\":\"0\",\"want_child\":\"1\","
                + "\"i_smoke\":\"0\",\"i_drink\":\"1\"");
        HomeActivity home = home(person("Kai"));
        ProfileDetailFragment detail = openProfile(home, lena.get("_id").getAsString());
        View view = detail.getView();

        assertEquals("Lena", text(view, R.id.fragment_profile_detail_tvName));
        assertEquals("lena90", text(view, R.id.fragment_profile_detail_tvUserName));
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 7, 4), LocalDate.now()).getYears()),
                text(view, R.id.fragment_profile_detail_tvAge));
        assertEquals("1990", text(view, R.id.fragment_profile_detail_tvBirthYear));
        assertEquals("United Kingdom", text(view, R.id.fragment_profile_detail_tvCountry));
        assertEquals("Master's Degree", text(view, R.id.fragment_profile_detail_tvEducation));
        String yes = home.getString(R.string.yes), no = home.getString(R.string.no);
        assertEquals(yes, text(view, R.id.fragment_profile_detail_tvWantChildren));
        assertEquals(no, text(view, R.id.fragment_profile_detail_tvHaveChildren));
        assertEquals(no, text(view, R.id.fragment_profile_detail_tvSmoke));
        assertEquals(yes, text(view, R.id.fragment_profile_detail_tvDrink));
        assertEquals(about, text(view, R.id.fragment_profile_detail_tvAbout));
        // not connected yet: no chat and no attorney
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_ibChat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragment_profile_detail_btnTalkAttorney).getVisibility());

        TextView aboutView = view.findViewById(R.id.fragment_profile_detail_tvAbout);
        View seeMore = view.findViewById(R.id.fragment_profile_detail_tvSeeMore);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        tap(seeMore);
        assertEquals(View.GONE, seeMore.getVisibility());
        assertEquals(20, aboutView.getMaxLines());

        swipeDown(view.findViewById(R.id.fragment_profile_detail_flParent));
        assertTrue(shown(home, R.id.activity_home_flContainer) instanceof HomeFragment);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void swipeDown(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, top = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x, top + 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_MOVE, x, top + 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, top + 350, 0));
        settle();
    }
}
