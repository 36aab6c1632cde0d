// Stand-in for Play Billing 1.x's purchase flow parameters, written from BillingManager's calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    /**
     * These are never read: Play Billing's params have getters such as getSku and getSkuType, but
     * this stub has none.
     */
    private String sku;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
