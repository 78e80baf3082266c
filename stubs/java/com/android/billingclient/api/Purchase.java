// Stand-in for the Google Play billing 1.x purchase (order id, product id) and its query result.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String sku;
    final String type;

    Purchase(String orderId, String sku, String type) {
        this.orderId = orderId;
        this.sku = sku;
        this.type = type;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String e() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> a() {
            return purchases;
        }
    }
}
