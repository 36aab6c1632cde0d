/*
 * Tests buying premium from the settings screen and from GetPremiumDialog. Here every
 * BillingClient purchase flow reports a cancel unless setNextPurchase was called just before. So
 * each test first taps with nothing armed and checks that nothing changes, then arms one purchase
 * and taps again. Each result is checked in three places: the screen (snackbar, visibility or
 * dialog state), the local account type in Preference, and the server's acc_type read back by
 * accType. click, openSettings and snackbar are shared from UserSettingsTest.
 */
package com.braredex.settings;

import static com.braredex.settings.UserSettingsTest.click;
import static com.braredex.settings.UserSettingsTest.openSettings;
import static com.braredex.settings.UserSettingsTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.braredex.AppTest;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.dialog.GetPremiumDialog;
import com.braredex.fragment.AttorneyProfileFragment;
import com.braredex.util.Preference;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.Test;

/** J21: premium through the billing stand-in, from the settings screen and from GetPremiumDialog. */
public class PremiumTest extends AppTest {

    @Test
    public void settingsPurchaseMakesTheAccountPremium() throws Exception {
        JsonObject me = newAccount("Pia", "user");
        HomeActivity home = openSettings(me);
        TextView getPremium = home.findViewById(R.id.fragment_user_settings_tvGetPremium);
        assertEquals(View.VISIBLE, getPremium.getVisibility());

        // No purchase is armed yet, so the flow ends as cancelled and the account must stay free
        // both locally and on the server.
        click(getPremium);
        waitFor(() -> snackbar(home, "You cancelled the subscription."));
        settle();
        assertEquals("free", accType(me));
        assertEquals("free", Preference.getInstance().getAccountType());

        // An order id built from nanoTime is new to the server, so the checkout is accepted,
        // unlike the refused case below.
        BillingClient.setNextPurchase(new Purchase("GPA." + System.nanoTime(), "purchase-token"));
        click(getPremium);
        // The checkout reply arrives asynchronously, and the Get premium text is hidden once the
        // account is premium, so its visibility shows that the reply was handled.
        waitFor(() -> getPremium.getVisibility() == View.GONE);
        assertEquals("premium", Preference.getInstance().getAccountType());
        assertTrue(snackbar(home, "Payment successful. Your account is now premium."));
        assertEquals("premium", accType(me));
    }

    @Test
    public void refusedCheckoutLeavesTheAccountFree() throws Exception {
        String orderId = "GPA." + System.nanoTime();
        JsonObject other = newAccount("Olga", "user");
        // A different account records a checkout with this order id first, so when Rex's purchase
        // carries the same id the server refuses it as already recorded.
        api("checkout", "{\"nonce\":\"" + orderId + "\",\"amount\":1,\"device_type\":\"android\"}",
                other.get("token").getAsString());
        JsonObject me = newAccount("Rex", "user");
        HomeActivity home = openSettings(me);

        BillingClient.setNextPurchase(new Purchase(orderId, "purchase-token"));
        click(home.findViewById(R.id.fragment_user_settings_tvGetPremium));
        waitFor(() -> snackbar(home, "This payment has already been recorded."));
        assertEquals("free", Preference.getInstance().getAccountType());
        assertEquals("free", accType(me));
    }

    @Test
    public void premiumDialogChecksOutOnlyAfterAPurchase() throws Exception {
        JsonObject attorney = newAccount("Ada", "attorney");
        JsonObject me = newAccount("Gus", "user");
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, null);
        // As AttorneyListFragment.onDetailClick opens an attorney's profile.
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ATTORNEY_ID", attorney.get("_id").getAsString());
        bundle.putString("BUNDLE_PROFILE_IMAGE", "");
        AttorneyProfileFragment profile = new AttorneyProfileFragment();
        profile.setArguments(bundle);
        home.addFragment(R.id.activity_home_flContainer, shown(home, R.id.activity_home_flContainer), profile, false);
        settle();

        GetPremiumDialog dialog = openPremiumDialog(home);
        // The price in Preference goes through Float.parseFloat, so a stored "1" must appear as
        // "$1.0" at the end of the message.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.dialog_get_premium_message)).getText()
                .toString().endsWith("It's only $" + Float.parseFloat(Preference.getInstance().getPriceToPay())));
        click(dialog.getView().findViewById(R.id.dialog_get_premium_btnGetPremium));
        assertSnackbar(home, "You cancelled the subscription.");
        // A cancelled purchase leaves the dialog open so the user can try again; after a
        // successful one it is dismissed.
        assertTrue(dialog.isAdded());
        assertEquals("free", accType(me));
        assertEquals("free", Preference.getInstance().getAccountType());

        BillingClient.setNextPurchase(new Purchase("GPA." + System.nanoTime(), "purchase-token"));
        click(dialog.getView().findViewById(R.id.dialog_get_premium_btnGetPremium));
        assertSnackbar(home, "Payment successful. Your account is now premium.");
        assertFalse(dialog.isAdded());
        assertEquals("premium", Preference.getInstance().getAccountType());
        assertEquals("premium", accType(me));
    }

    private static GetPremiumDialog openPremiumDialog(HomeActivity home) {
        // For this free account, the profile's Rate now button opens GetPremiumDialog instead of
        // rating.
        click(home.findViewById(R.id.fragment_attorney_profile_btnRateNow));
        // The dialog is shown through a fragment transaction; running pending transactions first
        // makes findFragmentByTag, keyed by the class's simple name, able to find it.
        home.getSupportFragmentManager().executePendingTransactions();
        GetPremiumDialog dialog = (GetPremiumDialog) home.getSupportFragmentManager()
                .findFragmentByTag(GetPremiumDialog.class.getSimpleName());
        assertTrue(dialog != null && dialog.isAdded());
        return dialog;
    }

    private static String accType(JsonObject account) {
        try {
            // Wrapping IOException in AssertionError lets callers use this inside assertions
            // without handling a checked exception.
            return api("getUserProfile/" + account.get("_id").getAsString(), null, account.get("token").getAsString())
                    .getAsJsonObject("data").get("acc_type").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
