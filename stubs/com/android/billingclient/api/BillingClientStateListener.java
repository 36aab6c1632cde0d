// Stand-in for Play Billing 1.x's connection listener, written from BillingManager's calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
