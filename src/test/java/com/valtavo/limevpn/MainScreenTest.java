/*
 * Runs MainActivity and the screens it opens under Robolectric against the local billing backend.
 * Each test starts from a newly registered account with an active trial, stored as the signed-in
 * user. Tests change the account on the backend and pause and resume the activity to make it
 * reload. They wait with TestBackend.await for text, preferences or the connection to change. The
 * connect tests pick a server through PreferenceStore keys or the location screens, answer the VPN
 * consent request through the shadow activity, and then read the connection label and the profile
 * that was used.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtavo.limevpn.activity.MainActivity;
import com.valtavo.limevpn.activity.accountActivity;
import com.valtavo.limevpn.activity.feedbackActivity;
import com.valtavo.limevpn.activity.helpSupportActivity;
import com.valtavo.limevpn.activity.loginActivity;
import com.valtavo.limevpn.activity.shareActivity;
import com.valtavo.limevpn.activity.upgradeActivity;
import com.valtavo.limevpn.activity.vpnSettingActivity;
import com.valtavo.limevpn.activity.subsRequireActivity;
import com.valtavo.limevpn.activity.vpnLocationActivity;
import com.valtavo.limevpn.activity.vpnSubLocationActivity;
import com.valtavo.limevpn.model.Country;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.BillingBackend;

/** The main screen: plan, connect, nearest server, server choice and public IP, with the backend and engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The backend, the running main screen for tearDown to destroy, and the id of the account's
     * trial service, which is needed to upgrade it or change its dates.
     */
    private BillingBackend server;
    private ActivityController<MainActivity> controller;
    private int serviceId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.use(RuntimeEnvironment.getApplication());
        // The started flag is static and outlives each test, so it is reset here.
        BaseApplication.isVpnStarted = false;
        // A null prepare result means consent was already given, so connecting starts without the
        // consent screen; tests that need that screen set an intent.
        ShadowVpnService.setPrepareResult(null);
        String email = "main" + System.nanoTime() + "@example.com";
        JSONObject client = new JSONObject(TestBackend.post("method", "register", "firstname", "Alan",
                "lastname", "Turing", "email", email, "password", "enigma"));
        // The registration reply holds the client id; after the trial starts, that trial is the
        // first product listed by clientproducts, and its id is kept.
        int clientId = client.getInt("clientid");
        TestBackend.post("method", "starttrial", "clientid", "" + clientId);
        serviceId = new JSONObject(TestBackend.post("method", "clientproducts", "userid", "" + clientId))
                .getJSONObject("products").getJSONArray("product").getJSONObject(0).getInt("id");
        // The user is stored the way a login would store it, so MainActivity opens for this
        // account.
        PreferenceStore.putInt(PreferenceStore.userIdKey, clientId);
        PreferenceStore.putString(PreferenceStore.firstNameKey, "Alan");
        PreferenceStore.putString(PreferenceStore.lastNameKey, "Turing");
        PreferenceStore.putString(PreferenceStore.emailKey, email);
    }

    @After
    public void tearDown() {
        // Null when a test never started the main screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        de.blinkt.openvpn.core.m.c();
    }

    private MainActivity startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The plan label stays empty until the account request has answered, so a non-empty label
        // means the screen is loaded.
        TestBackend.await(() -> text(main, R.id.txt_plan_value).length() > 0);
        return main;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives dates in the backend's yyyy-MM-dd form relative to today; daysAgo(3) on the 20th gives
     * the 17th.
     */
    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * Sets the four selection keys MainActivity reads when connecting, pointing at the given
     * profile path.
     */
    private void chooseServer(String path) {
        PreferenceStore.putString(PreferenceStore.vpnConnCountryKey, "USA");
        PreferenceStore.putString(PreferenceStore.vpnConnCountryCodeKey, "US");
        PreferenceStore.putString(PreferenceStore.vpnConnCityKey, "New York");
        PreferenceStore.putString(PreferenceStore.vpnConnOvpnKey, path);
    }

    /**
     * Keeps only the host and port of the api URL: scheme https, host h, port 1 and path
     * /billing/x yield //h:1/ovpn/name.ovpn.
     */
    private String serverPath(String name) {
        return server.apiUrl().replaceFirst("^https:(//[^/]+)/.*$", "$1") + "/ovpn/" + name + ".ovpn";
    }

    /**
     * Grants both location permissions and gives the enabled GPS provider this last known fix,
     * which LocationService reads before trying the network provider.
     */
    private void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void awaitConnected(MainActivity main) throws Exception {
        TestBackend.await(() -> text(main, R.id.txt_connection_status).startsWith("Connected to"));
    }

    @Test
    public void planExpiryAndDrawerHeaderComeFromTheAccount() throws Exception {
        MainActivity main = startMain();
        // A fresh trial shows Trial as the plan, initials made from the first and last names, and
        // a visible upgrade button.
        assertEquals("Trial", text(main, R.id.txt_plan_value));
        assertEquals("AT", text(main, R.id.txt_shortname));
        assertEquals("Alan Turing", text(main, R.id.txt_fullname));
        assertTrue(text(main, R.id.txt_acc_expiry_msg).startsWith("Your account expiry date is "));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccUpgrade).getVisibility());
        assertEquals("Active", PreferenceStore.getString(PreferenceStore.vpnAccStatusKey, ""));
        // The IP line shows the address the backend sees, which is the loopback one for a local
        // test.
        assertEquals("IP Address : 127.0.0.1", text(main, R.id.txt_ipAddress));
    }

    @Test
    public void paidPlanShowsRenewalAndHidesUpgradeUntilItsDueDatePasses() throws Exception {
        // Upgrades the trial service on the backend to product 2 on a monthly cycle.
        TestBackend.post("method", "upgradeproduct", "serviceid", "" + serviceId, "billingcycle", "monthly",
                "newproductid", "2", "transid", "GPA.main-1");
        // An empty cached plan name forces the label to come from the fresh account reply.
        PreferenceStore.putString(PreferenceStore.planNameKey, "");
        MainActivity main = startMain();
        TestBackend.await(() -> text(main, R.id.txt_dateTitle).equals("Next Renewal On :"));
        assertEquals("LimeVPN Pro", text(main, R.id.txt_plan_value));
        assertEquals(View.GONE, main.findViewById(R.id.btnAccUpgrade).getVisibility());

        // Registered 40 days ago and due 3 days ago, the renewal day, one after the due date, is 2
        // days past, so the account turns to expire.
        server.setServiceDates(serviceId, daysAgo(40), daysAgo(3));
        // Pausing and resuming make the screen reload the account.
        controller.pause().resume();
        TestBackend.await(() -> PreferenceStore.getString(PreferenceStore.vpnAccStatusKey, "").equals("expire"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccUpgrade).getVisibility());
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        chooseServer(serverPath("us-ny1"));
        // A non-null prepare result makes connecting ask for consent with request code 1.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        MainActivity main = startMain();
        com.google.firebase.analytics.FirebaseAnalytics.getLoggedEvents().clear();
        main.findViewById(R.id.img_vpn_status).performClick();
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        // Answering OK lets the download and the connection go ahead.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        awaitConnected(main);
        // The status joins the chosen country and city with a dash.
        assertEquals("Connected to USA - New York", text(main, R.id.txt_connection_status));
        assertTrue(de.blinkt.openvpn.a_2.getLastProfile().contains("remote us-ny1.vpnservice.example 1194"));
        assertEquals(PreferenceStore.getString(PreferenceStore.vpnUnameKey, "x"), de.blinkt.openvpn.a_2.getLastUsername());
        assertEquals(R.drawable.vpn_connected, shadowOf(((ImageView) main.findViewById(R.id.img_vpn_status)).getDrawable()).getCreatedFromResId());
        assertTrue(com.google.firebase.analytics.FirebaseAnalytics.getLoggedEvents().contains(Analytics.connectToVpnEvent));
        de.blinkt.openvpn.core.v.updateByteCount(3072, 0);
        TestBackend.await(() -> text(main, R.id.textDownload).equals("↓: 1.5 kB/s"));

        // Back on the screen after leaving it, the connected time runs again.
        controller.pause();
        // Idling first runs whatever pause posted before the label is blanked, so only a restarted
        // timer can fill it again.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) main.findViewById(R.id.txt_connected_time)).setText("");
        controller.resume();
        TestBackend.await(() -> text(main, R.id.txt_connected_time).length() > 0);

        // A second tap on the same icon disconnects.
        main.findViewById(R.id.img_vpn_status).performClick();
        TestBackend.await(() -> text(main, R.id.txt_connection_status).equals("Not Connected"));
        assertEquals(R.drawable.vpn_not_connected, shadowOf(((ImageView) main.findViewById(R.id.img_vpn_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void smartLocationConnectsToTheNearestServer() throws Exception {
        // A fix near Paris must pick the Paris server as the nearest one.
        placeDeviceAt(48.80, 2.30);
        MainActivity main = startMain();
        main.findViewById(R.id.txt_smart_location).performClick();
        awaitConnected(main);
        assertEquals("France - Paris", text(main, R.id.txt_selected_server));
        assertTrue(de.blinkt.openvpn.a_2.getLastProfile().contains("remote fr-par1.vpnservice.example"));
    }

    @Test
    public void chosenServerReachesMainAndConnects() throws Exception {
        // A fix near Tokyo must put Japan at the top of the country list.
        placeDeviceAt(35.0, 139.0);
        MainActivity main = startMain();
        ActivityController<vpnLocationActivity> locations = Robolectric.buildActivity(vpnLocationActivity.class).setup();
        RecyclerView list = locations.get().findViewById(R.id.rv_location);
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out views on its own; measuring and laying out at a fixed size
        // creates the view holders that are clicked below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Japan", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_country)).getText().toString());
        // The second country opens its server list, which is built here from the intent the
        // location screen started.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        vpnSubLocationActivity sub = Robolectric.buildActivity(vpnSubLocationActivity.class,
                shadowOf(locations.get()).getNextStartedActivity()).setup().get();
        RecyclerView servers = sub.findViewById(R.id.rv_sub_location);
        servers.measure(0, 0);
        servers.layout(0, 0, 480, 2000);
        servers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a server closes the server list, and the main screen, still running, connects to
        // that country.
        assertTrue(sub.isFinishing());
        awaitConnected(main);
        assertTrue(text(main, R.id.txt_connection_status).startsWith("Connected to " + sub.getIntent().getStringExtra("country_name")));

        // The fastest row must connect to the nearest server, which for this fix is the Tokyo one.
        locations.get().findViewById(R.id.ll_fastest).performClick();
        TestBackend.await(() -> de.blinkt.openvpn.a_2.getLastProfile().contains("jp-tyo1"));
        awaitConnected(main);
        assertEquals("Connected to Japan - Tokyo", text(main, R.id.txt_connection_status));
    }

    @Test
    public void connectErrorPaths() throws Exception {
        MainActivity main = startMain();
        // With no server chosen, the toast appears at once.
        main.findViewById(R.id.img_vpn_status).performClick();
        assertEquals("Please select server", ShadowToast.getTextOfLatestToast());

        // The backend has no profile at this path, so the failed download must show the init_fail
        // toast and leave the started flag false.
        chooseServer(serverPath("xx-none1"));
        main.findViewById(R.id.img_vpn_status).performClick();
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.init_fail)));
        assertEquals(false, BaseApplication.isVpnStarted);

        // Registered 10 days ago with no due date counts like a trial that ended 6 days after
        // registration, 4 days ago. The account expires, and tapping connect opens
        // subsRequireActivity.
        server.setServiceDates(serviceId, daysAgo(10), "0000-00-00");
        controller.pause().resume();
        TestBackend.await(() -> PreferenceStore.getString(PreferenceStore.vpnAccStatusKey, "").equals("expire"));
        main.findViewById(R.id.img_vpn_status).performClick();
        assertEquals(subsRequireActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedLocationIsAskedAgainOnlyWhileTheSystemWouldAsk() throws Exception {
        // Each of the three screens requests both location permissions with request code 1.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        MainActivity main = startMain();
        // The main screen asks only when smart location is tapped; the other two ask as they are
        // created.
        main.findViewById(R.id.txt_smart_location).performClick();
        Activity[] screens = {main, Robolectric.buildActivity(loginActivity.class).setup().get(),
                Robolectric.buildActivity(vpnLocationActivity.class).setup().get()};
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (Activity screen : screens) {
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(1, asked.requestCode);
            // While the system would still show a rationale, a denial must trigger a new request,
            // which is a new object.
            packageManager.setShouldShowRequestPermissionRationale(perms[0], true);
            screen.onRequestPermissionsResult(1, perms, denied);
            assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
            asked = shadowOf(screen).getLastRequestedPermission();
            // Once the system would no longer show a rationale, a denial must leave the last
            // request unchanged.
            packageManager.setShouldShowRequestPermissionRationale(perms[0], false);
            screen.onRequestPermissionsResult(1, perms, denied);
            assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        }
    }

    @Test
    public void countryPagesAreSetUpOnceBillingIsReady() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // There is one page and one indicator dot for each Country value.
        assertEquals(Country.values().length, pager.getAdapter().getCount());
        assertEquals(Country.values().length, ((ViewGroup) main.findViewById(R.id.dots_indicator)).getChildCount());
        // With unbounded height, the pager must take its page's measured height.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View page = pager.getChildAt(0);
        assertTrue(page.getMeasuredHeight() > 0);
        assertEquals(page.getMeasuredHeight(), pager.getMeasuredHeight());
    }

    @Test
    public void drawerMenuOpensEachPlaceAndSignsOut() throws Exception {
        MainActivity main = startMain();
        // Rows and screens line up by index, and each click's started intent is consumed before
        // the next click.
        int[] rows = {R.id.ly_account_menu, R.id.ly_vpn_setting_menu, R.id.ly_help_support_menu, R.id.ly_feedback_menu,
                R.id.ly_share_menu, R.id.ly_menu_upgrade};
        Class<?>[] screens = {accountActivity.class, vpnSettingActivity.class, helpSupportActivity.class,
                feedbackActivity.class, shareActivity.class, upgradeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        int[] links = {R.id.ly_about_menu, R.id.ly_privacy_menu, R.id.ly_terms_menu, R.id.ly_rate_menu};
        // The rate link opens the store page for this package.
        String[] urls = {main.getString(R.string.about_url), main.getString(R.string.privacy_policy_url),
                main.getString(R.string.terms_of_use_url), "http://play.google.com/store/apps/details?id=" + main.getPackageName()};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        ShadowLog.clear();
        main.findViewById(R.id.ly_live_support_menu).performClick();
        assertTrue(ShadowLog.getLogsForTag("Intercom").get(0).msg.startsWith("display messenger"));

        // A stored server choice must also be cleared by signing out.
        PreferenceStore.putString(PreferenceStore.vpnConnCountryKey, "USA");
        main.findViewById(R.id.ly_signout_menu).performClick();
        assertEquals(loginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Each getter's default differs from the expected value, which proves that sign-out wrote
        // every key instead of leaving it unset.
        assertEquals(0, PreferenceStore.getInt(PreferenceStore.userIdKey, -1));
        assertEquals("", PreferenceStore.getString(PreferenceStore.emailKey, null));
        assertEquals("", PreferenceStore.getString(PreferenceStore.vpnConnCountryKey, null));
        assertEquals(false, PreferenceStore.getBoolean(PreferenceStore.loggedInKey, true));
    }

    @Test
    public void noLocationOffersSettingsAndDeclinedConsentAlerts() throws Exception {
        // Permission is granted but no provider has a fix, so smart location must offer the
        // settings alert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        main.findViewById(R.id.txt_smart_location).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handling finish, so the settings intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        chooseServer(serverPath("us-ny1"));
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        main.findViewById(R.id.img_vpn_status).performClick();
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Declining consent must show an alert with an okay button and leave the VPN marked as not
        // started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay) != null);
        assertEquals(false, BaseApplication.isVpnStarted);
    }
}
