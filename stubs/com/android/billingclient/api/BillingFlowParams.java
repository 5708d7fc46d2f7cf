// Stand-in for the store's purchase flow parameters: the product to buy.
package com.android.billingclient.api;

public class BillingFlowParams {

    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * An unset product stays null in this stub, unlike Play Billing, which throws
         * IllegalArgumentException.
         */
        public BillingFlowParams a() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
