// Stand-in for the Google Play billing 1.x flow parameters (product id and product type).
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;
    final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder h() {
        return new Builder();
    }

    public static class Builder {
        private String sku = "";
        private String type = "";

        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder b(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }
}
