// Stand-in for the Google Play billing 1.x connection listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int resultCode);

    void onBillingServiceDisconnected();
}
