// Stand-in for the Google Play billing 1.x client: connects, answers unpaid; only test code may make a launched flow paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static String testOrderId = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test code only: the next launched flow ends paid with a purchase of the launched product and this order id.
    public static void setTestPurchase(String orderId) {
        testOrderId = orderId;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(0);
            }
        });
    }

    public boolean b() {
        return ready;
    }

    public int a(String feature) {
        return ready ? 0 : -1;
    }

    public Purchase.PurchasesResult b(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.type.equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesListener == null) {
            return;
        }
        if (ready && testOrderId != null) {
            Purchase purchase = new Purchase(testOrderId, params.sku, params.type);
            testOrderId = null;
            ownedPurchases.add(purchase);
            purchasesListener.onPurchasesUpdated(0, Collections.singletonList(purchase));
        } else {
            // 1 = the user left the flow without paying
            purchasesListener.onPurchasesUpdated(1, null);
        }
    }

    public void a() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
