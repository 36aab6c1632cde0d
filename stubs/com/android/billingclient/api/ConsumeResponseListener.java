// Stand-in for Play Billing 1.x's consume listener, written from BillingManager's calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
