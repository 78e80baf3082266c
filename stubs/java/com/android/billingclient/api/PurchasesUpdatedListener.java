// Stand-in for the Google Play billing 1.x purchase listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
}
