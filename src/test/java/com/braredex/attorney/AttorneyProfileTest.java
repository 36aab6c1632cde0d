/*
 * Tests an attorney's profile screen end to end against the server and the QuickBlox chat service:
 * the rating summary, the rating form, the ratings list and the group chat opened from the
 * profile. Each test seeds attorneys and ratings through API calls, stores a session and starts
 * the home screen. It then either walks from the attorney list or adds the profile through
 * openProfile with the list's arguments. Tests that touch chat log in to QuickBlox and wait for
 * the login before opening anything. Premium status decides whether rating and chat act or offer
 * an upgrade.
 */
package com.braredex.attorney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.qb.QbDialogHolder;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.customview.SimpleRatingBar;
import com.braredex.dialog.GetPremiumDialog;
import com.braredex.fragment.AttorneyProfileFragment;
import com.braredex.fragment.GiveRatingFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.fragment.RatingListFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J14: an attorney's profile with its review summary, the ratings, giving one, and the group chat. */
public class AttorneyProfileTest extends AttorneyJobTest {

    /**
     * Reads a TextView's text as a String; the cast fails if the id belongs to another kind of
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Touches the bar on the given star. */
    private static void tapStars(SimpleRatingBar bar, int stars) {
        // Splits the bar's inner width into five equal stars and touches the middle of the
        // requested one. With a width of 500 and no padding, 2 stars gives x = 100 * 1.5 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f * (stars - 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make the tap, at the bar's vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** On the rating screen: stars and review, then Submit. */
    private static void rate(HomeActivity home, int stars, String review) {
        // The cast fails unless the rating form is the fragment shown at that moment.
        View form = ((GiveRatingFragment) shown(home, R.id.activity_home_flContainer)).getView();
        tapStars(form.findViewById(R.id.fragment_rating_list_rbRating), stars);
        ((EditText) form.findViewById(R.id.fragment_give_rating_etReview)).setText(review);
        click(form.findViewById(R.id.fragment_give_rating_btnSubmit));
    }

    @Test
    public void profileRatingsAndTheGroupChatWithTheAttorney() throws Exception {
        // A clock-suffixed name lets the row be found among attorneys from other runs.
        String gil = "Gil" + System.nanoTime() % 100000;
        JsonObject lawyer = attorney(gil, "ctr4", "st11", 8);
        // One rating of 4 from another user gives the summary a single review to start from.
        api("addEditAttorneyRatings", "{\"attorney_id\":\"" + id(lawyer) + "\",\"star\":\"4\",\"review\":\"Clear advice\"}",
                token(user("Rae")));
        JsonObject ann = user("Ann");
        JsonObject ben = premium(user("Ben"));
        connect(ann, ben);
        storeSession(premium(ann));
        HomeActivity home = start(HomeActivity.class, null);
        // The chat login must finish before the chat button is used, since that button creates a
        // group dialog.
        ChatHelper.getInstance().QBlogin(home);
        waitFor(QBChatService.getInstance()::isLoggedIn);

        // From the connection's Talk to attorney, the list, then the attorney's row.
        RecyclerView list = openAttorneyList(home);
        click(row(list, rowWith(list, R.id.row_attorney_tvName, gil)));
        AttorneyProfileFragment profile = (AttorneyProfileFragment) shown(home, R.id.activity_home_flContainer);
        View page = profile.getView();
        // The data scroll view becomes visible once the profile has loaded, so the texts below are
        // read only after that.
        waitFor(() -> page.findViewById(R.id.fragment_attorney_profile_svData).getVisibility() == View.VISIBLE);
        assertEquals(gil, text(page, R.id.fragment_attorney_profile_tvName));
        assertEquals("Ontario, Canada", text(page, R.id.fragment_attorney_profile_tvStateCountry));
        // The single seeded 4 gives 4.0, and the count line tells of that one other reviewer.
        assertEquals("4.0/5 Stars", text(page, R.id.fragment_attorney_profile_tvTotalRatings));
        assertEquals("and 1 more people have reviewed this attorney", text(page, R.id.fragment_attorney_profile_tvRatingCountInfo));

        // Rate now: the summary takes the new rating in.
        click(page.findViewById(R.id.fragment_attorney_profile_btnRateNow));
        // The new 2 with the seeded 4 averages (4 + 2) / 2 = 3.0, and the form returns to the same
        // profile instance.
        rate(home, 2, "Slow replies");
        waitFor(() -> shown(home, R.id.activity_home_flContainer) == profile
                && "3.0/5 Stars".equals(text(page, R.id.fragment_attorney_profile_tvTotalRatings)));

        // The ratings, newest first, with the average; rating again from there replaces Ann's.
        click(page.findViewById(R.id.fragment_attorney_profile_tvShow));
        RatingListFragment ratingList = (RatingListFragment) shown(home, R.id.activity_home_flContainer);
        View ratings = ratingList.getView();
        RecyclerView rows = ratings.findViewById(R.id.fragment_rating_list_rvRatings);
        SimpleRatingBar average = ratings.findViewById(R.id.fragment_rating_list_rbRating);
        // Two rows: the seeded rating and the one just given.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(3.0f, average.getRating(), 0.01f);
        // Newest first, so the rating just given is on top.
        assertEquals("Slow replies", text(row(rows, 0), R.id.row_rating_tvReview));
        assertEquals("Clear advice", text(row(rows, 1), R.id.row_rating_tvReview));
        click(ratings.findViewById(R.id.fragment_rating_list_tvRateNow));
        // Rating again replaces the earlier 2 with 5, giving (4 + 5) / 2 = 4.5, while the row
        // count stays at two.
        rate(home, 5, "Sorted it out");
        waitFor(() -> shown(home, R.id.activity_home_flContainer) == ratingList && average.getRating() == 4.5f);
        // Frames run so the rows are redrawn before they are read.
        frames();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Sorted it out", text(row(rows, 0), R.id.row_rating_tvReview));
        // Going back must show the same profile with its summary also moved to 4.5.
        click(ratings.findViewById(R.id.toolbar_ibBack));
        waitFor(() -> shown(home, R.id.activity_home_flContainer) == profile
                && "4.5/5 Stars".equals(text(page, R.id.fragment_attorney_profile_tvTotalRatings)));

        // Chat: a group of Ann, Ben and the attorney, kept on Ann and Ben's connection.
        click(page.findViewById(R.id.fragment_attorney_profile_ibChat));
        // The chat screen is started for a result; the wait lasts until Robolectric has recorded
        // that start.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chat = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        QBChatDialog group = (QBChatDialog) chat.intent.getSerializableExtra("dialog");
        assertEquals(QBDialogType.GROUP, group.getType());
        // The server's copy of the group has three occupants.
        assertEquals(3, QBRestChatService.getChatDialogById(group.getDialogId()).perform().getOccupants().size());
        // The group's id must be stored on the connection's model, held by the
        // ProfileDetailFragment.
        waitFor(() -> group.getDialogId().equals(
                ((ProfileDetailFragment) home.getSupportFragmentManager().findFragmentByTag("ProfileDetailFragment"))
                        .getDiscoverModel().getGroupDialogId()));
        // From the attorney's side, the client list holds exactly one entry, whose group dialog id
        // is the new group.
        JsonArray clients = api("getAttornyClientList", "{\"page\":\"1\",\"limit\":\"10\"}", token(lawyer))
                .getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, clients.size());
        assertEquals(group.getDialogId(), clients.get(0).getAsJsonObject().get("grp_dialg_id").getAsString());
    }

    /**
     * A free account is offered premium for rating and chat. The screens only reach an attorney's
     * profile for premium accounts (the connection's Talk to attorney checks first), so the profile
     * is opened here with the arguments the attorney list gives it.
     */
    @Test
    public void freeAccountIsOfferedPremiumForRatingAndChat() throws Exception {
        // The session is a plain user, never passed through premium.
        JsonObject lawyer = attorney("Hal", "ctr5", "st13", 12);
        storeSession(user("Ivy"));
        HomeActivity home = start(HomeActivity.class, null);
        AttorneyProfileFragment profile = openProfile(home, lawyer);
        View page = profile.getView();
        // This account's profile shows no card for the ratings list.
        assertEquals(View.GONE, page.findViewById(R.id.fragment_attorney_profile_cvShowRatingList).getVisibility());

        // Both buttons must bring up the premium dialog and leave the profile in place.
        for (int button : new int[]{R.id.fragment_attorney_profile_btnRateNow, R.id.fragment_attorney_profile_ibChat}) {
            click(page.findViewById(button));
            GetPremiumDialog offer = (GetPremiumDialog) home.getSupportFragmentManager().findFragmentByTag("GetPremiumDialog");
            assertTrue(offer.getDialog().isShowing());
            assertTrue(text(offer.getView(), R.id.dialog_get_premium_message).endsWith("It's only $9.99"));
            // Dismissing and settling removes the dialog before the next button is tried.
            offer.dismiss();
            settle();
            assertTrue(shown(home, R.id.activity_home_flContainer) == profile);
        }
        // Neither click started the chat screen: either no activity was started, or a different
        // one was.
        Intent none = shadowOf(home).getNextStartedActivity();
        assertTrue(none == null || !ChatActivity.class.getName().equals(none.getComponent().getClassName()));
    }

    /** Opens the attorney's profile as the attorney list does, and waits for it to load. */
    private static AttorneyProfileFragment openProfile(HomeActivity home, JsonObject lawyer) {
        Bundle arguments = new Bundle();
        // These are the two argument keys the profile reads, set as the attorney list would set
        // them.
        arguments.putString("BUNDLE_ATTORNEY_ID", id(lawyer));
        arguments.putString("BUNDLE_PROFILE_IMAGE", "");
        AttorneyProfileFragment profile = new AttorneyProfileFragment();
        profile.setArguments(arguments);
        // The profile is added over whatever the container shows now.
        home.addFragment(R.id.activity_home_flContainer, shown(home, R.id.activity_home_flContainer), profile, false);
        settle();
        // Returns only once the profile's data has loaded and become visible.
        waitFor(() -> profile.getView().findViewById(R.id.fragment_attorney_profile_svData).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Eleven ratings: scrolling brings the eleventh, and the list is told of one loading row at its end. */
    @Test
    public void ratingsPageOnWithOneLoadingRow() throws Exception {
        JsonObject lawyer = attorney("Ida", "ctr5", "st13", 9);
        // Eleven users each give one rating, one more than a page of ten.
        for (int i = 0; i < 11; i++) {
            api("addEditAttorneyRatings", "{\"attorney_id\":\"" + id(lawyer) + "\",\"star\":\"4\",\"review\":\"Fine\"}",
                    token(user("Rater" + i)));
        }
        storeSession(user("Jo"));
        HomeActivity home = start(HomeActivity.class, null);
        click(openProfile(home, lawyer).getView().findViewById(R.id.fragment_attorney_profile_tvShow));
        RecyclerView rows = shown(home, R.id.activity_home_flContainer).getView().findViewById(R.id.fragment_rating_list_rvRatings);
        // The first page of ratings holds ten.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        List<String> seen = notifications(rows);
        scrollAgainToEnd(rows);
        assertEquals(11, rows.getAdapter().getItemCount());
        // One insert for the loading row, then two change notifications, with the count ending at
        // eleven.
        assertEquals(Arrays.asList("insert 10+1 of 11", "change", "change"), seen);
    }

    /** Once the profile is closed, a system message about a new dialog no longer reaches it. */
    @Test
    public void aClosedProfileHearsNoMoreSystemMessages() throws Exception {
        JsonObject lawyer = attorney("Kim", "ctr5", "st13", 3);
        storeSession(user("Lou"));
        HomeActivity home = start(HomeActivity.class, null);
        // System messages arrive only over a logged-in chat connection, so the wait comes before
        // the profile is opened.
        ChatHelper.getInstance().QBlogin(home);
        waitFor(QBChatService.getInstance()::isLoggedIn);
        openProfile(home, lawyer);
        // Popping the back stack closes the profile that was just opened.
        home.getSupportFragmentManager().popBackStack();
        settle();

        // The dialog with the attorney is created straight through the REST API, so the app learns
        // of it only from the system message below.
        QBChatDialog request = new QBChatDialog();
        request.setOccupantsIds(Collections.singletonList(lawyer.get("quickbloxId").getAsInt()));
        String dialogId = QBRestChatService.createChatDialog(request).perform().getDialogId();
        QBChatMessage message = new QBChatMessage();
        // The message is addressed to the signed-in chat user and carries the new dialog's id.
        message.setRecipientId(QBChatService.getInstance().getUser().getId());
        message.setProperty("dialog_id", dialogId);
        QBChatService.getInstance().getSystemMessagesManager().sendSystemMessage(message);
        settle();
        // No listener added the dialog to the holder, so the closed profile no longer receives
        // these messages.
        assertFalse(QbDialogHolder.getInstance().hasDialogWithId(dialogId));
    }
}
