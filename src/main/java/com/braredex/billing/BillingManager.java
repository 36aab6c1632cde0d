/*
 * Opens a Play Billing connection as soon as an instance is built and, once setup succeeds,
 * consumes the in-app purchases already owned before launching the purchase flow for the requested
 * sku and type. The library then reports the result to onPurchasesUpdated, because the client is
 * built with this object as its listener. That method shows a snackbar on cancel or error and
 * passes the first purchase to the fragment given in the constructor, but only if it is a
 * UserSettingsFragment or a GetPremiumDialog. Other fragment types get nothing back.
 */
package com.braredex.billing;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.GraphRequest;
import com.braredex.R;
import com.braredex.dialog.GetPremiumDialog;
import com.braredex.fragment.UserSettingsFragment;
import com.braredex.util.Utils;

import java.util.List;

/**
 * Handles the interactions with the Play Store through the Billing library: connects, consumes
 * old purchases, starts the purchase flow and hands the result back to the calling fragment.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built once in the constructor. Setup, consuming, launching and result delivery all go
     * through this one client.
     */
    private final BillingClient mBillingClient;
    private final Activity mActivity;
    private String inappType;
    private final Fragment mFragment;

    /**
     * Connects to the billing service and starts the purchase flow for the given sku once ready.
     */
    public BillingManager(Activity activity, String skuId, String InappType, Fragment fragment) {
        mActivity = activity;
        inappType = InappType;
        mFragment = fragment;
        // The client's context comes from the fragment's host activity, so the fragment must be
        // attached when this constructor runs. The flow itself is later launched on mActivity.
        mBillingClient = BillingClient.newBuilder(mFragment.getActivity()).setListener(this).build();

        // Connecting is asynchronous. The purchase flow is started only from this callback, so
        // nothing is launched when setup fails.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The billing client is ready. You can query purchases here.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Only in-app purchases are queried here, so subscriptions are never consumed.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    //consume old purchases
                    if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            // Each consume is asynchronous and is not awaited. The flow below can
                            // be launched before these finish.
                            consumePurchase(purchase.getPurchaseToken());
                        }
                    }
                    Log.i(GraphRequest.TAG, "onBillingSetupFinished() response: " + responseCode);
                    // Uses the constructor's arguments, which the callback captures.
                    startPurchaseFlow(skuId, InappType);
                } else {
                    Log.w(GraphRequest.TAG, "onBillingSetupFinished() error code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. No reconnect is attempted here.
                Log.w(GraphRequest.TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    private void consumePurchase(String purchaseToken) {
        // The consume result is not inspected.
        mBillingClient.consumeAsync(purchaseToken, (responseCode, outToken) -> {
        });
    }


    /**
     * Start a purchase flow
     */
    public void startPurchaseFlow(String skuId, String inType) {
        // Matching is exact and case-sensitive. Any value other than INAPP or SUBS launches
        // nothing, and a null value throws here.
        if (inType.equals("INAPP")) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.launchBillingFlow(mActivity, flowParams);
        } else if (inType.equals("SUBS")) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.SUBS).build();
            mBillingClient.launchBillingFlow(mActivity, flowParams);
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d(GraphRequest.TAG, "onPurchasesUpdated() response: " + responseCode);
        // An OK response with a null list fails this check and falls to the error branch, which
        // shows the common error snackbar.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            onPurchaseResponse(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Utils.showSnackBar(mActivity, mActivity.findViewById(android.R.id.content), true, mActivity.getString(R.string.title_cancel_subscribe));
            // When purchases is null, as the list may be after a cancel, the forward below does
            // nothing.
            onPurchaseResponse(purchases);
        } else {
            Log.d("@@@@@", "Purchased Error");
            Utils.showSnackBar(mActivity, mActivity.findViewById(android.R.id.content), true, mActivity.getString(R.string.alert_common_error));
            onPurchaseResponse(purchases);
        }
    }


    private void onPurchaseResponse(List<Purchase> purchases) {
        // Only element 0 is forwarded, so a non-null list must hold at least one purchase.
        if (mFragment != null && purchases != null) {
            if (mFragment instanceof UserSettingsFragment) {
                ((UserSettingsFragment) mFragment).sendPaymentNonceToServer(purchases.get(0));
            } else if (mFragment instanceof GetPremiumDialog) {
                ((GetPremiumDialog) mFragment).sendPaymentNonceToServerFromDialog(purchases.get(0));
            }
        }
    }
}
