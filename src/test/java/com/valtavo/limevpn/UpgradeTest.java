package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.valtavo.limevpn.activity.upgradeActivity;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Upgrade shows the backend's prices, an unpaid flow changes nothing, a paid one upgrades. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static String serverPlan(int clientId) throws Exception {
        return new JSONObject(TestBackend.post("method", "clientproducts", "userid", "" + clientId))
                .getJSONObject("products").getJSONArray("product").getJSONObject(0).getString("name");
    }

    @Test
    public void onlyAPaidPurchaseUpgradesThePlan() throws Exception {
        TestBackend.use(RuntimeEnvironment.getApplication());
        String email = "upgrade" + System.nanoTime() + "@example.com";
        int clientId = new JSONObject(TestBackend.post("method", "register", "firstname", "Linus", "lastname", "Pauling",
                "email", email, "password", "vitamin")).getInt("clientid");
        TestBackend.post("method", "starttrial", "clientid", "" + clientId);
        int serviceId = new JSONObject(TestBackend.post("method", "clientproducts", "userid", "" + clientId))
                .getJSONObject("products").getJSONArray("product").getJSONObject(0).getInt("id");
        PreferenceStore.putInt(PreferenceStore.userIdKey, clientId);
        PreferenceStore.putInt(PreferenceStore.serviceIdKey, serviceId);
        PreferenceStore.putString(PreferenceStore.vpnAccStatusKey, "Active");
        PreferenceStore.putString(PreferenceStore.planNameKey, "Trial");

        ActivityController<upgradeActivity> controller = Robolectric.buildActivity(upgradeActivity.class).setup();
        upgradeActivity activity = controller.get();
        TextView monthly = activity.findViewById(R.id.txt_monthly_amount);
        TestBackend.await(() -> monthly.getText().toString().equals("$2.49"));
        activity.findViewById(R.id.ly_pro).performClick();
        assertEquals("$4.99", monthly.getText().toString());

        Dialog productsDialog = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_upgrade).performClick();
        controller.pause().resume();
        assertSame(productsDialog, ShadowDialog.getLatestDialog());
        assertEquals("Trial", PreferenceStore.getString(PreferenceStore.planNameKey, ""));
        assertEquals("Trial", serverPlan(clientId));

        BillingClient.setTestPurchase("GPA.test-1");
        activity.findViewById(R.id.btn_upgrade).performClick();
        controller.pause().resume();
        TestBackend.await(() -> PreferenceStore.getString(PreferenceStore.planNameKey, "").equals("LimeVPN Pro"));
        assertEquals("LimeVPN Pro", serverPlan(clientId));
        controller.pause().stop().destroy();
    }
}
