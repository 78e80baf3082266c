/*
 * Runs the app's main screen. It shows tunnel state, traffic and uptime, refreshes the user's plan
 * from the billing API, and starts or stops an OpenVPN tunnel for a server chosen through
 * PreferenceStore. A server choice arrives as a pending entry, meaning the *AliasKey preferences
 * plus vpnConnIsConnectAliasKey, written by onMessageEvent or countryListCallback.
 * refreshConnectionStatus then acts on it according to accountStatus and
 * BaseApplication.isVpnStarted. toggleVpn copies a pending entry into the live vpnConn* keys and
 * downloads the profile with ProfileDownloadTask, then connectVpn and startVpnService obtain VPN
 * consent and launch the tunnel. Tunnel state and byte-count callbacks drive updateConnectionUi, a
 * 10-second connect watchdog and an uptime timer read from connectedTimeKey.
 */
package com.valtavo.limevpn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.skyfishjy.library.RippleBackground;
import com.valtavo.limevpn.BaseApplication;
import com.valtavo.limevpn.ProfileDownloadTask;
import com.valtavo.limevpn.R;
import com.valtavo.limevpn.VpnPreparer;
import com.valtavo.limevpn.adapter.CountryPagerAdapter;
import com.valtavo.limevpn.adapter.EnhancedWrapContentViewPager;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.api.NameValuePair;
import com.valtavo.limevpn.api.ResultCallback;
import com.valtavo.limevpn.ipcheck.IpApi;
import com.valtavo.limevpn.ipcheck.IpClient;
import com.valtavo.limevpn.model.Country;
import com.valtavo.limevpn.model.ServerConfig;
import com.valtavo.limevpn.model.ServerLocation;
import com.valtavo.limevpn.model.VpnServer;
import com.valtavo.limevpn.network.NetworkUtils;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.m;
import de.blinkt.openvpn.core.v;

import com.squareup.picasso.Picasso;

import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the Play Billing listeners, it implements v.b_2 and v.e_2, whose callbacks are the two
 * a(...) overloads near the end. onResume passes this activity to v.a under both types, and onStop
 * passes it to v.b the same way.
 */
public class MainActivity extends AppCompatActivity implements v.b_2, v.e_2,
        PurchasesUpdatedListener, BillingClientStateListener {
    private m vpnManager = new m();
    /**
     * Random Country used when the pager sits on page 0. pickRandomLocation fills it, and
     * toggleVpn picks one if it is still null.
     */
    private Country selectedLocation = null;
    /**
     * Plan fields are loaded from PreferenceStore by updatePlanDetails and overwritten by
     * clientProductsCallback. Dates are yyyy-MM-dd text. nextDueDate may be the text 0000-00-00,
     * which updatePlanDetails and checkSubscriptionAndConnect treat as no due date, counting from
     * regDate instead.
     */
    private String regDate = "";
    private String planName = "";
    private String nextDueDate = "";
    private String userName = "";
    private String password = "";
    /**
     * Starts empty and is set only by clientProductsCallback and checkTrialExpiry. Connecting
     * directly needs it to equal active, ignoring case. Any other value, including the initial
     * empty string, sends a tap or a pending choice through checkSubscriptionAndConnect instead.
     */
    private String accountStatus = "";
    private TextView uploadText;
    private TextView downloadText;
    private TextView ipAddressText;
    private TextView statusText;
    private TextView statusDescText;
    private ImageView vpnStatusImage;
    private ImageView connectButton;
    private TextView selectedServerText;
    private ImageView countryFlagImage;
    private TextView connectionStatusText;
    private TextView dateTitleText;
    private Button accUpgradeButton;
    /**
     * Arguments of connectVpn parked while the system VPN consent screen is open. onActivityResult
     * hands them to startVpnService once consent comes back as RESULT_OK.
     */
    private String pendingServer;
    private String pendingConfig;
    private String pendingUsername;
    private String pendingPassword;
    /**
     * stopVpn uses this binder only when it is non-null. The connection object built in the
     * constructor sets it to null on disconnect.
     */
    private IOpenVPNServiceInternal vpnService;
    private TextView connectedTimeText;
    private LinearLayout speedMeterLayout;
    private LinearLayout countrySelectLayout;
    private InAppUpdateManager updateManager;
    /**
     * Live server choice as read back from the vpnConn* keys inside toggleVpn. toggleVpn prefixes
     * savedServerPath with https: to form the profile download URL.
     */
    private String savedServerName = "";
    private String savedServerCountryCode = "";
    private String savedServerCity = "";
    private String savedServerPath = "";
    private LinearLayout upgradeMenuLayout;
    private EnhancedWrapContentViewPager serverPager;
    private CircleIndicator pagerIndicator;
    private DrawerLayout drawerLayout;
    private TextView shortNameText;
    private TextView fullNameText;
    private TextView emailText;
    private TextView planValueText;
    private TextView expiryDateText;
    private TextView expiryMsgText;
    private BillingClient billingClient;
    private RippleBackground rippleBackground;
    /**
     * Cached result of the subs purchase query. Null means not yet queried, which is the condition
     * that lets querySubscriptions run the query and initServerSelection.
     */
    private Purchase.PurchasesResult subscriptionPurchase = null;
    private String userId = "";
    private TextView smartLocationText;
    /**
     * True while updateConnectionUi shows the intermediate connecting state. The 10-second
     * watchdog stops the tunnel if this is still true when it fires, and a CONNECTED or finished
     * update clears it.
     */
    private boolean connecting = false;
    public IpApi apiService;
    /**
     * Filled by countryListCallback with one ServerLocation per country that has at least one
     * server. serversByCountry holds that country's servers under its country code. Both are
     * cleared at the start of each reply.
     */
    private ArrayList<ServerLocation> countryList = new ArrayList<>();
    private HashMap<String, ArrayList<VpnServer>> serversByCountry = new HashMap<>();
    private boolean countriesLoaded;
    private Activity hostActivity;
    /**
     * Shown by fetchCountries and dismissed by countryListCallback, or by onDestroy if the screen
     * goes away first.
     */
    private ProgressDialog progressDialog;
    /**
     * At most one Timer runs at a time, because startUptimeTimer cancels the previous one before
     * scheduling a new UptimeTask.
     */
    private Timer uptimeTimer;
    private UptimeTask uptimeTask;
    private Vibrator vibrator;
    /**
     * Profile download started by toggleVpn, kept so that finish can cancel a download that is
     * still running.
     */
    private ProfileDownloadTask vpnConnectTask;

    public MainActivity() {
        // Service connection that is created but never bound
        new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                vpnService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }
        };
    }

    /**
     * The isCancelled check avoids a second cancel. cancel(true) allows interruption of a download
     * still in flight when the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        if (vpnConnectTask != null && !vpnConnectTask.isCancelled()) {
            vpnConnectTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the consent screen launched by connectVpn, and on RESULT_OK the parked
        // pending values start the tunnel. Every other outcome, a refused consent or any other
        // request code, lands in the else branch and shows the alert.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.startVpnService(this.pendingServer, this.pendingConfig, this.pendingUsername, this.pendingPassword);
        } else {
            // toggleVpn ignores taps while the ripple runs, so stopping it here lets the user try
            // again.
            rippleBackground.stopRippleAnimation();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            final AlertDialog dialog;
            dialogBuilder.setCancelable(false);
            // The alert is built from dialog_useralert and closes only through its okay text,
            // because setCancelable(false) blocks the back key and outside taps.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_useralert, null);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.create();
            TextView okBtn = dialogView.findViewById(R.id.txt_okay);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout, so setContentView must come first.
        setContentView(R.layout.activity_main);

        // In-App Update
        setupInAppUpdate();
        // hostActivity is this activity itself, used as the Context for toasts, dialogs, network
        // checks, Picasso and LocationService.
        hostActivity = this;
        // Stored user id as text. The default 0, used when none is stored, makes setupIntercomUser
        // skip registration.
        userId = "" + PreferenceStore.getInt(PreferenceStore.userIdKey, 0);
        // apiService must exist before fetchPublicIp, which uses it at once. Retrofit delivers the
        // reply later on the main thread, after ipAddressText has been assigned further down.
        apiService = IpClient.getClient().create(IpApi.class);
        fetchPublicIp();

        // Registers onMessageEvent for ServerConfig events. onDestroy makes the matching
        // unregister call.
        EventBus.getDefault().register(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The up button shows the menu icon, and onOptionsItemSelected turns its press into
        // opening the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.menu_icon);

        // Used by toggleVpn for the 200 ms tap feedback.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Must run before updatePlanDetails, since it assigns the drawer's plan, expiry and
        // upgrade views that updatePlanDetails writes to.
        this.setupNavigationDrawer();
        serverPager = findViewById(R.id.viewpager);
        pagerIndicator = findViewById(R.id.dots_indicator);
        speedMeterLayout = findViewById(R.id.speedMeterLayout);
        uploadText = findViewById(R.id.textUpload);
        downloadText = findViewById(R.id.textDownload);
        ipAddressText = findViewById(R.id.txt_ipAddress);
        rippleBackground = findViewById(R.id.content);
        connectButton = findViewById(R.id.buttonConnect);
        statusText = findViewById(R.id.txtStat);
        statusDescText = findViewById(R.id.txtStatDesc);
        vpnStatusImage = findViewById(R.id.img_vpn_status);
        countryFlagImage = findViewById(R.id.img_country_flag);
        connectedTimeText = findViewById(R.id.txt_connected_time);
        smartLocationText = findViewById(R.id.txt_smart_location);
        selectedServerText = findViewById(R.id.txt_selected_server);
        connectionStatusText = findViewById(R.id.txt_connection_status);
        dateTitleText = findViewById(R.id.txt_dateTitle);
        accUpgradeButton = findViewById(R.id.btnAccUpgrade);
        countrySelectLayout = findViewById(R.id.ly_vpn_country_select);
        expiryMsgText = findViewById(R.id.txt_acc_expiry_msg);

        // Initialize Billing Client
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // This activity is both the purchases listener and the setup listener, so
        // onBillingSetupFinished later runs the subscription query and the first pager setup.
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(this);

        // Fills plan and expiry views from stored preferences before the fresh clientproducts
        // reply arrives.
        updatePlanDetails();

        smartLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location is a runtime permission from API 23 on. Older versions grant it at
                // install, so location is requested directly there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasLocationPermission()) {
                        requestLocation();
                    } else {
                        requestLocationPermission();
                    }
                } else {
                    // Get Location from Location Service
                    requestLocation();

                }

            }
        });

        countrySelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, vpnLocationActivity.class);
                startActivity(in);
            }
        });

        accUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, upgradeActivity.class);
                startActivity(in);
            }
        });

        vpnStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("MainActivity", "onClick: ==============>> "+connecting);
                Log.d("MainActivity", "onClick: ==============>> "+ BaseApplication.isVpnStarted);
                Log.d("MainActivity", "onClick: ==============>> "+accountStatus);
                Log.d("MainActivity", "onClick: ==============>> "+"<<===============");
                // A running tunnel is torn down fully: the profile is cleared, the service
                // stopped, the uptime timer stopped and the flag reset. An account not marked
                // active goes through the date-based check in checkSubscriptionAndConnect.
                // Otherwise toggleVpn connects.
                if (BaseApplication.isVpnStarted) {
                    clearVpnProfile();
                    stopVpn();
                    stopUptimeTimer();
                    BaseApplication.isVpnStarted = false;
                } else if(!accountStatus.equalsIgnoreCase("active")){
                    checkSubscriptionAndConnect();
                }else {
                    toggleVpn();

                }
            }
        });

        setupIntercomUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending leaves its dialog showing: it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted ServerConfig on the main thread. Any running tunnel is stopped
     * first, so refreshConnectionStatus then takes its tunnel-down branch. With an active account
     * it connects to the new choice; otherwise the choice goes through
     * checkSubscriptionAndConnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerConfig config) {
        if (BaseApplication.isVpnStarted) {
            stopVpn();
            BaseApplication.isVpnStarted = false;
        }
        // The choice goes to the alias keys with the pending flag set. toggleVpn copies them to
        // the live keys only when it actually connects.
        PreferenceStore.putString(PreferenceStore.vpnConnCountryAliasKey, config.country);
        PreferenceStore.putString(PreferenceStore.vpnConnCountryCodeAliasKey, config.countryCode);
        PreferenceStore.putString(PreferenceStore.vpnConnCityAliasKey, config.city);
        PreferenceStore.putString(PreferenceStore.vpnConnOvpnAliasKey, config.ovpnPath);
        PreferenceStore.putBoolean(PreferenceStore.vpnConnIsConnectAliasKey, true);

        refreshConnectionStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button, used here as the drawer toggle.
        if (item.getItemId() == android.R.id.home) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The uptime timer stops while the screen is in the background. Nothing in onResume
        // restarts it; only updateConnectionUi with connected true does.
        stopUptimeTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 comes from requestLocationPermission. An empty grantResults, as when the
        // request is interrupted, makes the handler do nothing.
        if (requestCode == 1) {
            Map<String, Integer> perms = new HashMap<>();
            // initial
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Both permissions default to granted, so one missing from the returned arrays does
            // not block the location request.
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // The location is fetched only when both are granted. A denial is asked again only
                // while shouldShowRequestPermissionRationale is true, so after a permanent denial
                // nothing further happens.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Get Location from Location Service
                    requestLocation();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Permission Denied: asked again while the system would still show it
                    requestLocationPermission();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume repeats this call right afterwards. Once subscriptionPurchase holds a result,
        // querySubscriptions does nothing.
        this.querySubscriptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop makes the matching v.b calls with the same two listener types.
        v.a((v.e_2) this);
        v.a((v.b_2) this);
        // Each resume re-runs the guarded billing query and re-downloads the account's products,
        // so plan details and accountStatus follow server-side changes.
        querySubscriptions();
        fetchClientProducts();

        Intercom.client().handlePushMessage();

        // Runs before the clientproducts reply returns. It therefore sees accountStatus as the
        // previous reply left it, or empty on the first resume. In that case a pending choice goes
        // to checkSubscriptionAndConnect.
        refreshConnectionStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        v.b((v.e_2) this);
        v.b((v.b_2) this);
    }


    /**
     * Posts method=clientproducts with the stored user id to the billing URL, and
     * clientProductsCallback parses the reply. Without a network it only shows a toast and leaves
     * the stored plan fields as they are.
     */
    private void fetchClientProducts() {
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiUrls.billingUrl;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("method", "clientproducts"));
        nameValuePairs.add(new NameValuePair("userid", "" + PreferenceStore.getInt(PreferenceStore.userIdKey, 0)));

        Log.d("MainActivity", "clientProductThread: --------------->> " + PreferenceStore.getInt(PreferenceStore.userIdKey, 0));

        new ApiRequestTask(url, nameValuePairs, true, clientProductsCallback).execute();
    }

    /**
     * Reads the coordinates once, calls stopUsingGps, and asks the server for countries near that
     * point. When LocationService reports it cannot get a location, its settings alert is shown
     * instead.
     */
    private void requestLocation() {
        LocationService locationService = new LocationService(hostActivity);
        if (locationService.canGetLocation()) {

            final double latitude = locationService.getLatitude();
            final double longitude = locationService.getLongitude();
            locationService.stopUsingGps();

            fetchCountries(latitude, longitude);
        } else {
            locationService.showSettingsAlert();
        }
    }

    private void setupInAppUpdate() {
        // Configures the update manager with the message and action text that the snackbar below
        // repeats, then calls updateManager.a(). The listener's error callback is left empty.
        updateManager = InAppUpdateManager.a(this, 530)
                .a(true)
                .a(eu.dkaratzas.android.inapp.update.a_2.FLEXIBLE)
                .b("An update has just been downloaded.")
                .a("RESTART")
                .a(new InAppUpdateManager.e_2() {
                    @Override
                    public void a(eu.dkaratzas.android.inapp.update.b_2 event) {
                        // The snackbar stays until acted on, and its RESTART action calls
                        // updateManager.b().
                        if (event.a()) {
                            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("RESTART", view -> updateManager.b());
                            snackbar.show();
                        }
                    }

                    @Override
                    public void a(int responseCode, Throwable throwable) {

                    }
                });

        updateManager.a();
    }

    /**
     * Queries subs purchases and rebuilds server selection only when billingClient.b() passes and
     * no result is cached yet. This keeps repeated resumes from re-picking a random country and
     * resetting the pager.
     */
    private void querySubscriptions() {
        if (this.billingClient != null && this.billingClient.b() &&
                this.subscriptionPurchase == null) {
            this.subscriptionPurchase = billingClient.b("subs");
            this.initServerSelection();
        }
    }

    // Intercom User Setup
    private void setupIntercomUser() {
        // The default id 0 means there is no user to identify. Otherwise the user is registered by
        // id first, and the stored first name and email are then sent as attributes. Empty strings
        // are sent as they are when nothing is stored.
        if (userId.equalsIgnoreCase("0")) {
            return;
        }
        String first_name = PreferenceStore.getString(PreferenceStore.firstNameKey, "");
        String email = PreferenceStore.getString(PreferenceStore.emailKey, "");

        System.out.println("Intercom User id is====" + userId);
        // Create and Register a user
        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId));

        // Update a user

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(first_name)
                .withEmail(email)
                .build();
        Intercom.client().updateUser(userAttributes);
    }

    // Check VPN Subscription Plan Status
    private boolean isPlanExpired() {
        // Parses nextDueDate as midnight of that day and compares it with this moment minus one
        // day. The plan therefore counts as expired just after midnight that ends the due day:
        // with the due date on day D, at 00:30 on D+1 the shifted time is 00:30 on D, which is
        // later, so the result is true. An empty or unparsable date throws, is caught, and gives
        // false.
        boolean isExpired = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf.parse(nextDueDate);

            Date d2 = new Date();
            Calendar cal = java.util.Calendar.getInstance();
            try {
                cal.add(Calendar.DATE, -1);
                d2 = cal.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //in milliseconds
            long timestamp = d2.getTime();
            long timestamp2 = d1.getTime();

            if (timestamp > timestamp2) {
                isExpired = true;
            } else {
                isExpired = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    /**
     * Every drawer row shares menuClickListener, which switches on the view id. The header texts
     * are filled from the stored names and email.
     */
    private void setupNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.findViewById(R.id.ly_account_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_vpn_setting_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_help_support_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_live_support_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_rate_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_feedback_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_about_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_privacy_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_terms_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_share_menu).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.ly_signout_menu).setOnClickListener(menuClickListener);
        upgradeMenuLayout = navigationView.findViewById(R.id.ly_menu_upgrade);
        upgradeMenuLayout.setOnClickListener(menuClickListener);
        shortNameText = navigationView.findViewById(R.id.txt_shortname);
        fullNameText = navigationView.findViewById(R.id.txt_fullname);
        emailText = navigationView.findViewById(R.id.txt_email);
        planValueText = navigationView.findViewById(R.id.txt_plan_value);
        expiryDateText = navigationView.findViewById(R.id.txt_expiry_date);
        TextView upgradeText = navigationView.findViewById(R.id.txt_upgrade);


        String first_name = PreferenceStore.getString(PreferenceStore.firstNameKey, "");
        String last_name = PreferenceStore.getString(PreferenceStore.lastNameKey, "");

        // Initials take the first letter of each stored name and skip an empty one: only a first
        // name gives one letter, and no names give an empty badge.
        String shortName = "";
        if (first_name.length() > 0) {
            shortName += first_name.charAt(0);
        }

        if (last_name.length() > 0) {
            shortName += last_name.charAt(0);
        }
        shortNameText.setText(shortName);
        // With both names empty this shows a single space.
        fullNameText.setText(first_name + " " + last_name);
        emailText.setText("" + PreferenceStore.getString(PreferenceStore.emailKey, ""));

        // Items of the NavigationView's own menu are only checked and consumed; the clickable rows
        // registered above do the navigation.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                return true;
            }
        });

    }

    /**
     * Handles every drawer row by view id, closing the drawer first so it is shut when the user
     * comes back to this screen.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            drawerLayout.closeDrawers();
            switch (view.getId()) {
                case R.id.ly_account_menu:
                    startActivity(new Intent(MainActivity.this, accountActivity.class));
                    break;
                case R.id.ly_help_support_menu:
                    startActivity(new Intent(MainActivity.this, helpSupportActivity.class));
                    break;
                case R.id.ly_vpn_setting_menu:
                    startActivity(new Intent(MainActivity.this, vpnSettingActivity.class));
                    break;
                case R.id.ly_live_support_menu:
                    Intercom.client().displayMessenger();
                    break;
                case R.id.ly_rate_menu:
                    // Opens the store listing with ACTION_VIEW. If no activity handles it, the
                    // fallback starts a chooser for the same listing.
                    Uri uri;
                    try {
                        uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())), null));
                    }
                    break;
                case R.id.ly_feedback_menu:
                    startActivity(new Intent(MainActivity.this, feedbackActivity.class));
                    break;
                case R.id.ly_about_menu:
                    // The URLs come from string resources. Any failure to start a viewer is caught
                    // and only logged.
                    try {
                        String url = getResources().getString(R.string.about_url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ly_share_menu:
                    startActivity(new Intent(MainActivity.this, shareActivity.class));
                    break;
                case R.id.ly_privacy_menu:
                    try {
                        String url = getResources().getString(R.string.privacy_policy_url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ly_terms_menu:
                    try {
                        String url = getResources().getString(R.string.terms_of_use_url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ly_menu_upgrade:
                    startActivity(new Intent(MainActivity.this, upgradeActivity.class));
                    break;
                case R.id.ly_signout_menu:
                    // Log out functionality
                    if (BaseApplication.isVpnStarted) {  // if vpn is connected
                        // With the tunnel up, toggleVpn takes its stop path synchronously, unless
                        // a ripple animation is running, in which case it does nothing. The
                        // explicit teardown below runs either way.
                        toggleVpn();
                    }
                    Intercom.client().logout();
                    // Identity and the pending server selection are wiped. The live vpnConn* keys
                    // and the pending flag are not changed here.
                    PreferenceStore.putBoolean(PreferenceStore.loggedInKey, false);
                    PreferenceStore.putBoolean(PreferenceStore.rememberKey, false);
                    PreferenceStore.putInt(PreferenceStore.userIdKey, 0);
                    PreferenceStore.putString(PreferenceStore.firstNameKey, "");
                    PreferenceStore.putString(PreferenceStore.lastNameKey, "");
                    PreferenceStore.putString(PreferenceStore.emailKey, "");
                    PreferenceStore.putString(PreferenceStore.vpnConnCountryAliasKey, "");
                    PreferenceStore.putString(PreferenceStore.vpnConnCountryCodeAliasKey, "");
                    PreferenceStore.putString(PreferenceStore.vpnConnCityAliasKey, "");

                    clearVpnProfile();
                    stopVpn();
                    stopUptimeTimer();
                    BaseApplication.isVpnStarted = false;
                    // Finishing after starting the login screen removes this activity, so back
                    // does not lead to the signed-out main screen.
                    startActivity(new Intent(MainActivity.this, loginActivity.class));
                    finish();
                    break;
            }
        }
    };

    /**
     * Marks the account as expire, both in memory and in vpnAccStatusKey, when its period has
     * ended; it never sets the status back to active. A trial lasts until midnight six days after
     * regDate, and any other plan until midnight of the day after nextDueDate. For example, a
     * trial registered on day D becomes expire from D+6 00:00 on. Unparsable dates are caught and
     * leave the status alone.
     */
    private void checkTrialExpiry() {
        String regDate = PreferenceStore.getString(PreferenceStore.regDateKey, "");
        String planName = PreferenceStore.getString(PreferenceStore.planNameKey, "");
        String nextDueDate = PreferenceStore.getString(PreferenceStore.nextDueDateKey, "");

        if (planName.equalsIgnoreCase("trial") && regDate.length() > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
                Date reg_d = sdf.parse(regDate);

                System.out.println("date difff====reg_d===" + reg_d);

                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(reg_d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cal.add(Calendar.DATE, 6);

                Date exp_d = cal.getTime();
                System.out.println("date difff====exp_d===" + exp_d);
                try {
                    Date today = new Date();
                    System.out.println("date difff====today===" + today);
                    //in milliseconds
                    long timestamp = today.getTime();
                    long timestamp2 = exp_d.getTime();
                    long diff = timestamp2 - timestamp;
                    if (timestamp2 <= timestamp) {
                        System.out.println("account expired in trial");
                        accountStatus = "expire";
                        PreferenceStore.putString(PreferenceStore.vpnAccStatusKey, accountStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!planName.equalsIgnoreCase("trial") && nextDueDate.length() > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
                Date reg_d = sdf.parse(nextDueDate);

                System.out.println("date difff====reg_d===" + reg_d);

                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(reg_d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cal.add(Calendar.DATE, 1);

                Date exp_d = cal.getTime();
                try {
                    Date today = new Date();
                    System.out.println("date difff====today===" + today);
                    //in milliseconds
                    long timestamp = today.getTime();
                    long timestamp2 = exp_d.getTime();
                    long diff = timestamp2 - timestamp;

                    if (timestamp2 <= timestamp) {
                        System.out.println("account expired in basic or pro");
                        accountStatus = "expire";
                        PreferenceStore.putString(PreferenceStore.vpnAccStatusKey, accountStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // setup Server Pager using PageAdapter
    private void setupServerPager() {
        // Called only from initServerSelection, so the pager gets its adapter only after a billing
        // path has run. Until then getCurrentItem stays 0 and toggleVpn takes the random-location
        // branch.
        serverPager.setAdapter(new CountryPagerAdapter(this, hasExtendedLocations()));
        pagerIndicator.setViewPager(serverPager);
    }

    /**
     * onRequestPermissionsResult matches request code 1. connectVpn also uses 1 for its consent
     * activity, but that reply arrives through onActivityResult, so the two do not mix.
     */
    private void requestLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(this, perms, 1);
    }

    // Refresh connection status
    private void refreshConnectionStatus() {
        // The label and flag come from the pending alias keys, so they show the latest choice even
        // before it is connected. Nothing changes when country or city is empty.
        final String country = PreferenceStore.getString(PreferenceStore.vpnConnCountryAliasKey, "");
        final String country_code = PreferenceStore.getString(PreferenceStore.vpnConnCountryCodeAliasKey, "");
        final String city = PreferenceStore.getString(PreferenceStore.vpnConnCityAliasKey, "");

        if (country.length() > 0 && city.length() > 0) {
            selectedServerText.setText(country + " - " + city);
            countryFlagImage.setVisibility(View.VISIBLE);
            try {
                // The flag image is fetched from a public flag service by country code. Exceptions
                // thrown while starting the load are only logged.
                String flagUrl = "https://www.countryflags.io/" + country_code + "/flat/64.png";
                Picasso.with(hostActivity).load(flagUrl).into(countryFlagImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // All three cases need the pending flag. With the tunnel up and the account active, a stop
        // now and a connect 500 ms later move it to the new server; the first toggleVpn's stop
        // path clears isVpnStarted, which is why the delayed call connects. With the tunnel down
        // and the account active, it connects. If the account is not active, the flag is cleared
        // and the date check decides.
        if (BaseApplication.isVpnStarted && PreferenceStore.getBoolean(PreferenceStore.vpnConnIsConnectAliasKey, false) && accountStatus.equalsIgnoreCase("active")) {
            // If user requesting for other server from vpn location page
            Log.d("MainActivity", "switchConnection: ---------------------1111");
            toggleVpn();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleVpn();
                }
            }, 500);
        } else if (PreferenceStore.getBoolean(PreferenceStore.vpnConnIsConnectAliasKey, false) && accountStatus.equalsIgnoreCase("active")) {
            Log.d("MainActivity", "switchConnection: ---------------------2222");
            // If user requesting for other server from vpn location page
            toggleVpn();
        } else if(PreferenceStore.getBoolean(PreferenceStore.vpnConnIsConnectAliasKey, false) && !accountStatus.equalsIgnoreCase("active")){
            // Cleared before the check so that later refreshes do not repeat it for the same
            // choice.
            PreferenceStore.putBoolean(PreferenceStore.vpnConnIsConnectAliasKey, false);
            Log.d("MainActivity", "switchConnection: ---------------------3333");
            checkSubscriptionAndConnect();
        }
    }

    /**
     * Does nothing when no timer exists. The reference is nulled because a cancelled
     * java.util.Timer cannot be scheduled again, and startUptimeTimer makes a fresh one.
     */
    private void stopUptimeTimer() {
        try {
            if (uptimeTimer != null) {
                uptimeTimer.cancel();
                uptimeTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUptimeTimer() {
        stopUptimeTimer();
        try {
            uptimeTask = new UptimeTask();
            uptimeTimer = new Timer();
            // The first run comes after one second, then one every second on the Timer's own
            // thread. UptimeTask moves the view update to the main thread.
            uptimeTimer.schedule(uptimeTask, 1000, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the plan fields from PreferenceStore and sets the drawer plan, the expiry texts and
     * the upgrade entries' visibility. Later blocks overwrite earlier ones: the upgrade entries
     * are first hidden only for an unexpired pro plan, then the non-trial branch sets them again
     * from the due date. Shown dates use dd-MM-yyyy.
     */
    private void updatePlanDetails() {
        regDate = PreferenceStore.getString(PreferenceStore.regDateKey, "");
        planName = PreferenceStore.getString(PreferenceStore.planNameKey, "");
        nextDueDate = PreferenceStore.getString(PreferenceStore.nextDueDateKey, "");
        userName = PreferenceStore.getString(PreferenceStore.vpnUnameKey, "");
        password = PreferenceStore.getString(PreferenceStore.vpnPassKey, "");
        Log.d("MainActivity", "updatePlanDetails: -----------------------"+">> "+ regDate);
        Log.d("MainActivity", "updatePlanDetails: -----------------------"+">> "+ nextDueDate);

        // An empty plan name leaves the previously shown value.
        if (planName.length() > 0) {
            planValueText.setText(planName);
        }

        if (planName.equalsIgnoreCase("pro") && !isPlanExpired()) {
            upgradeMenuLayout.setVisibility(View.GONE);
            accUpgradeButton.setVisibility(View.GONE);
        } else {
            upgradeMenuLayout.setVisibility(View.VISIBLE);
            accUpgradeButton.setVisibility(View.VISIBLE);
        }

        // The trial expiry shown is regDate plus six days, the same cutoff checkTrialExpiry uses:
        // registration on day D shows D+6.
        if (planName.equalsIgnoreCase("trial") && regDate.length() > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
                Date reg_d = sdf.parse(regDate);
                Log.d("MainActivity", "updatePlanDetails: ----------------->>111 "+reg_d);

                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(reg_d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cal.add(Calendar.DATE, 6);

                Date exp_d = cal.getTime();
                String nextDueDate1 = oldSdf.format(exp_d);
                expiryDateText.setText("" + nextDueDate1);
                expiryMsgText.setText("Your account expiry date is " + nextDueDate1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!planName.equalsIgnoreCase("trial") && nextDueDate.length() > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
                // 0000-00-00 is taken as no due date. The shown expiry is then regDate plus six
                // days, labelled as a free trial, and the upgrade entries are shown.
                if (nextDueDate.equals("0000-00-00")) {
                    Date reg_d = sdf.parse(regDate);

                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(reg_d);
                        cal.add(Calendar.DATE, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Date exp_d = cal.getTime();
                    String nextDueDate1 = oldSdf.format(exp_d);
                    expiryDateText.setText("" + nextDueDate1);
                    dateTitleText.setText("Expires On :");
                    expiryMsgText.setText("Your account Free Trial Expiry Date is " + nextDueDate1);
                    upgradeMenuLayout.setVisibility(View.VISIBLE);
                    accUpgradeButton.setVisibility(View.VISIBLE);
                } else {
                    // A real due date is shown one day later as the renewal date, the same one-day
                    // shift used by checkTrialExpiry and checkSubscriptionAndConnect.
                    Date due_d = sdf.parse(nextDueDate);

                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(due_d);
                        cal.add(Calendar.DATE, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Date due_date = cal.getTime();
                    String nextDueDate1 = oldSdf.format(due_date);
                    expiryDateText.setText("" + nextDueDate1);
                    dateTitleText.setText("Next Renewal On :");
                    expiryMsgText.setText("Your account's Next Renewal Date is " + nextDueDate1);

                    try {
                        Date today = new Date();
                        //in milliseconds
                        long timestamp = today.getTime();
                        long timestamp2 = due_date.getTime();
                        long diff = timestamp2 - timestamp;

                        // The comparison is against the exact current time, so the upgrade entries
                        // reappear at midnight of the shown renewal date and stay hidden before
                        // it.
                        if (timestamp2 > timestamp) {  // if due date is greater than current date
                            System.out.println("date difff====timestamp===" + diff);
                            diff = diff / (24 * 60 * 60 * 1000);
                            upgradeMenuLayout.setVisibility(View.GONE);
                            accUpgradeButton.setVisibility(View.GONE);
                        } else { // due date has expired
                            upgradeMenuLayout.setVisibility(View.VISIBLE);
                            accUpgradeButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts or stops the tunnel depending on BaseApplication.isVpnStarted. A running ripple means
     * a connect is under way, so the call is ignored. Otherwise it vibrates for 200 ms and starts
     * the ripple only when connecting. The Runnable is run directly on the calling thread, not
     * posted. A connect promotes a flagged pending choice to the live keys, then downloads the
     * profile and continues in connectVpn through onSuccess.
     */
    private void toggleVpn() {

        if (!rippleBackground.isRippleAnimationRunning()) {
            // VibrationEffect exists from API 26 on; older versions use the plain duration call.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
            if(!BaseApplication.isVpnStarted)
            {
                Log.i("ANIM", "Ripple Animation Start");
                rippleBackground.startRippleAnimation();
            }

            Log.i("TAG", "button click");
            new Runnable() {
                @Override
                public void run() {
                    Log.d("MainActivity", "run: ========================="+"<<<"+" 11111");
                    if (BaseApplication.isVpnStarted) {
                        Log.d("MainActivity", "run: ========================="+"<<<"+" 22222");
                        stopVpn();
                        BaseApplication.isVpnStarted = false;

                    } else {
                        Log.d("MainActivity", "run: ========================="+"<<<"+" 33333");
                        Country country = null;
                        // Page 0 uses a random country. Pages 1 to 3, and higher pages because
                        // hasExtendedLocations returns true, map straight to Country.values() by
                        // index. Only the Country's profile type is used afterwards, to choose the
                        // download type.
                        if (serverPager.getCurrentItem() == 0) {
                            if (selectedLocation == null) {
                                pickRandomLocation();
                            }
                            country = selectedLocation;
                        } else {
                            if (serverPager.getCurrentItem() < 4) {
                                country = Country.values()[serverPager.getCurrentItem()];
                            } else {
                                if (hasExtendedLocations())
                                    country = Country.values()[serverPager.getCurrentItem()];
                            }
                        }

                        // A pending choice is promoted here: the alias keys are copied to the live
                        // keys and the pending flag is cleared. In this class the live keys are
                        // written only at this point.
                        if(PreferenceStore.getBoolean(PreferenceStore.vpnConnIsConnectAliasKey, false)){
                            PreferenceStore.putBoolean(PreferenceStore.vpnConnIsConnectAliasKey,false);
                            String vpnConnCountry = PreferenceStore.getString(PreferenceStore.vpnConnCountryAliasKey, "");
                            String vpnConnCountryCode = PreferenceStore.getString(PreferenceStore.vpnConnCountryCodeAliasKey, "");
                            String vpnConnCity = PreferenceStore.getString(PreferenceStore.vpnConnCityAliasKey, "");
                            String vpnConnOvpn = PreferenceStore.getString(PreferenceStore.vpnConnOvpnAliasKey, "");

                            PreferenceStore.putString(PreferenceStore.vpnConnCountryKey, vpnConnCountry);
                            PreferenceStore.putString(PreferenceStore.vpnConnCountryCodeKey, vpnConnCountryCode);
                            PreferenceStore.putString(PreferenceStore.vpnConnCityKey, vpnConnCity);
                            PreferenceStore.putString(PreferenceStore.vpnConnOvpnKey, vpnConnOvpn);

                            PreferenceStore.putBoolean(PreferenceStore.vpnConnIsConnectKey,false);
                        }

                        savedServerName = PreferenceStore.getString(PreferenceStore.vpnConnCountryKey, "");
                        savedServerCountryCode = PreferenceStore.getString(PreferenceStore.vpnConnCountryCodeKey, "");
                        savedServerCity = PreferenceStore.getString(PreferenceStore.vpnConnCityKey, "");
                        savedServerPath = PreferenceStore.getString(PreferenceStore.vpnConnOvpnKey, "");

                        // With neither a city nor a path stored there is nothing to connect to.
                        // The ripple is stopped so the next tap is not ignored.
                        if (savedServerCity.length() == 0 && savedServerPath.length() == 0) {
                            Toast.makeText(hostActivity, "Please select server", Toast.LENGTH_SHORT).show();
                            rippleBackground.stopRippleAnimation();
                            return;
                        }
                        Log.i("LOG", "Connecting to " + savedServerCity);

                        VpnPreparer.prepare(MainActivity.this);

                        // Prefixing https: turns a stored path that starts with // into a full
                        // https URL.
                        String ovpnUrl = "https:"+ savedServerPath;
                        String profileName = "" + savedServerCity;
                        Log.d("MainActivity", "run: ===============>>>>>> "+savedServerName);
                        Log.d("MainActivity", "run: ===============>>>>>> "+savedServerCountryCode);
                        Log.d("MainActivity", "run: ===============>>>>>> "+savedServerCity);
                        Log.d("MainActivity", "run: ===============>>>>>> "+savedServerPath);
                        Log.d("MainActivity", "run: ===============>>>>>> ");

                        Log.d("MainActivity", "run: ===============>>>>>><<<<<"+country.getProfileType());
                        Log.d("MainActivity", "run: ===============>>>>>><<<<<"+ovpnUrl);
                        Log.d("MainActivity", "run: ===============>>>>>><<<<<"+profileName);
                        // The task is kept in vpnConnectTask so finish can cancel it. onError
                        // stops the ripple so toggleVpn accepts taps again, and appends the
                        // message to the init_fail text.
                        vpnConnectTask = new ProfileDownloadTask(MainActivity.this, country.getProfileType(), new ProfileDownloadTask.ProfileCallback() {
                            @Override
                            public void onSuccess(String profileName, String ovpnConfig, String username, String password) {
                                Log.d("MainActivity", "startVpn: =================>>> <<<====================");
                                Log.d("MainActivity", "startVpn: =================>>> "+profileName);
                                Log.d("MainActivity", "startVpn: =================>>> "+ovpnConfig);
                                Log.d("MainActivity", "startVpn: =================>>> "+username);
                                Log.d("MainActivity", "startVpn: =================>>> <<<====================");
                                connectVpn(profileName, ovpnConfig, username, password);
                            }

                            @Override
                            public void onError(String message) {
                                Log.i("ANIM", "Ripple Animation Stop" + message);
                                rippleBackground.stopRippleAnimation();
                                Toast.makeText(MainActivity.this, getString(R.string.init_fail) + message, Toast.LENGTH_SHORT).show();
                            }
                        }, ovpnUrl, profileName);
                        vpnConnectTask.execute();

                    }

                }
            }.run();

        } else {
            Log.i("TAG", "Skip button click");
        }

    }

    private void checkSubscriptionAndConnect() {
        // Date gate used when accountStatus is not active. It connects through toggleVpn while
        // today is not past the last allowed day, and otherwise opens subsRequireActivity. Today
        // is cut to midnight by formatting and reparsing as dd-MM-yyyy, and the limit is cut the
        // same way, so compareTo compares whole days. Any parse failure, such as an empty regDate,
        // is caught and nothing happens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
        if (nextDueDate.equals("0000-00-00")) {
            // no due date set: trial period counts from the registration date
            try {
                Date d1 = new Date();
                String sdate = new SimpleDateFormat("dd-MM-yyyy").format(d1);
                d1 = oldSdf.parse(sdate);

                Date d2 = sdf.parse(regDate);
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(d2);
                    cal.add(Calendar.DATE, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The last allowed day is regDate plus six. Registered on day D, taps connect
                // through D+6 and open the subscription screen from D+7.
                int diff = d1.compareTo(oldSdf.parse(oldSdf.format(cal.getTime())));
                if (diff > 0) {
                    // Subscription required
                    Intent intent = new Intent(hostActivity, subsRequireActivity.class);
                    startActivity(intent);
                } else {
                    toggleVpn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // due date set: check it against today
            try {
                Date d1 = new Date();
                String sdate = new SimpleDateFormat("dd-MM-yyyy").format(d1);
                d1 = oldSdf.parse(sdate);

                Date d2 = sdf.parse(nextDueDate);
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(d2);
                    cal.add(Calendar.DATE, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The last allowed day is the day after nextDueDate. Due on day D, taps connect
                // through D+1 and open the subscription screen from D+2.
                int diff = d1.compareTo(oldSdf.parse(oldSdf.format(cal.getTime())));

                if (diff > 0) {
                    // Subscription required
                    Intent intent = new Intent(hostActivity, subsRequireActivity.class);
                    startActivity(intent);
                } else {
                    toggleVpn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Location Permission
    public boolean hasLocationPermission() {
        // Fine and coarse location must both be granted; one alone gives false.
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the public address through IpApi. Retrofit runs the callback on the Android main
     * thread, so the text view is set directly. The body is deserialized as Object and shown
     * through toString. Failures are only logged and leave the previous text.
     */
    public void fetchPublicIp() {
        retrofit2.Call<Object> call = apiService.fetchIp();
        call.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {
                if (response.isSuccessful()) {
                    ipAddressText.setText("IP Address : "+response.body().toString());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                Log.d("MainActivity", "onResponse: =========>>> fails");
            }
        });
    }

    /**
     * Picks a fresh random country and rebuilds the pager. Reached from both billing paths.
     */
    void initServerSelection() {
        pickRandomLocation();
        setupServerPager();
    }

    /**
     * Calls r.g with this activity every time. The toast and stopVPN call need a non-null
     * vpnService, and a RemoteException from it is passed to v.a. It does not touch
     * BaseApplication.isVpnStarted; every caller in this class resets that flag itself.
     */
    public void stopVpn() {
        de.blinkt.openvpn.core.r.g(this);
        if (vpnService != null) {
            try {
                Toast.makeText(hostActivity, "Disconnect", Toast.LENGTH_SHORT).show();
                vpnService.stopVPN(false);
            } catch (RemoteException e) {
                v.a(e);
            }
        }
    }

    /**
     * Returns false instead of throwing when m.c() fails. The callers in this class ignore the
     * result.
     */
    public boolean clearVpnProfile() {
        try {
            m.c();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * nextInt(8) gives 0 to 7, shifted to indices 1 to 8, so index 0 is never picked. For example,
     * offset 4 selects Country.values()[5]. With the flag false the indices would run from 1 to 3.
     */
    void pickRandomLocation() {
        Random random = new Random();
        int offsetRange = hasExtendedLocations() ? 8 : 3;
        int offset = random.nextInt(offsetRange);
        int offsetId = offset + 1;
        selectedLocation = Country.values()[offsetId];
    }

    /**
     * VpnService.prepare returns an Intent while the user has not yet given this app VPN consent,
     * and null once consent exists. With an Intent, the arguments wait in the pending fields and
     * the consent screen opens with request code 1, resuming in onActivityResult. Otherwise the
     * service starts at once.
     */
    private void connectVpn(String profileName, String ovpnConfig, String username, String password) {
        Intent permissionIntent = VpnService.prepare(this);

        if (permissionIntent != null) {
            this.pendingServer = profileName;
            this.pendingConfig = ovpnConfig;
            this.pendingUsername = username;
            this.pendingPassword = password;
            this.startActivityForResult(permissionIntent, 1);
        } else
            this.startVpnService(profileName, ovpnConfig, username, password);

    }

    /**
     * Passes the config, the device model and the credentials to de.blinkt.openvpn.a_2.a. It then
     * marks the tunnel as started before any CONNECTED state arrives. A RemoteException leaves the
     * flag unchanged and is only logged.
     */
    private void startVpnService(String profileName, String ovpnConfig, String username, String password) {
        try {
            String deviceModel = Build.MODEL;
            de.blinkt.openvpn.a_2.a(hostActivity, ovpnConfig, deviceModel, username, password);
            BaseApplication.isVpnStarted = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Response code 0 is the Play Billing OK code. On success the subs purchases are queried and
     * server selection is set up, without the cached-result check that querySubscriptions applies.
     */
    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.i("TAG", "onBillingSetupFinished");
        if (this.billingClient != null && this.billingClient.b() && responseCode == 0) {
            this.subscriptionPurchase = billingClient.b("subs");
            this.initServerSelection();
        }
    }

    @Override
    public void e(String responseStr) {

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchase) {
        Log.i("TAG", "MESSAGE");
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    /**
     * The cumulative byteIn and byteOut totals are halved and passed, with true and the resources,
     * to OpenVPNService.a for the display text. runOnUiThread runs the update at once when already
     * on the main thread and posts it there from any other thread.
     */
    @Override
    public void a(final long diffIn, final long diffOut, final long byteIn, final long byteOut) {
        Log.d("MainActivity", "updateByteCount: =====================>>> called" + diffIn + " " + diffOut);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String download = OpenVPNService.a(byteIn / 2, true, getResources());
                String upload = OpenVPNService.a(byteOut / 2, true, getResources());
                downloadText.setText(String.format("↓: %s", download));
                uploadText.setText(String.format("↑: %s", upload));
            }
        });

    }

    /**
     * Tunnel state callback. CONNECTED marks the tunnel as started. CONNECTED, NOPROCESS and
     * USER_VPN_PERMISSION_CANCELLED count as finished, which stops the ripple. Every other state,
     * AUTH_FAILED included, reaches updateConnectionUi as neither connected nor finished, which is
     * the connecting case; AUTH_FAILED only adds a toast.
     */
    @Override
    public void a(final String state, final String logmessage, int localizedResId, final de.blinkt.openvpn.core.e_2 level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Mainactivity====vpnstate====="+state);
                Log.i("VPN_STATE", state + " " + logmessage + " " + level.toString());


                boolean connState = state.equals("CONNECTED");
                boolean finished = connState || state.equals("NOPROCESS") || state.equals("USER_VPN_PERMISSION_CANCELLED");
                if (state.equals("CONNECTED")) {
                    BaseApplication.isVpnStarted = true;
                }
                if (state.equals("AUTH_FAILED")) {
                    Toast.makeText(getApplicationContext(), "Wrong Username or Password!", Toast.LENGTH_SHORT).show();
                }
                updateConnectionUi(connState, finished);
            }
        });

    }

    /**
     * Maps the two flags to three looks: connected; idle, when finished without a connection; and
     * connecting otherwise. Connected starts the uptime timer, refetches the public address and
     * logs both analytics events on every such update. The connected label reads the live vpnConn*
     * keys, not the pending ones.
     */
    public void updateConnectionUi(final boolean connected, final boolean finished) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    Log.i("ANIM_UI", "Ripple Animation Stop");
                    rippleBackground.stopRippleAnimation();
                }

                vpnStatusImage.setImageResource(connected ? R.drawable.vpn_connected : R.drawable.vpn_not_connected);

                if (connected) {
                    startUptimeTimer();
                    connectedTimeText.setVisibility(View.VISIBLE);
                    ipAddressText.setVisibility(View.VISIBLE);
                    fetchPublicIp();
                } else {
                    connectedTimeText.setVisibility(View.GONE);
                    ipAddressText.setVisibility(View.INVISIBLE);
                    stopUptimeTimer();
                }

                // Timer for canceling vpn connection if time exceeds

                if (connected) {
                    Analytics.logFirebaseEvent(Analytics.connectToVpnEvent);
                    Analytics.logEvent(Analytics.sessionStartEvent);
                    String countryName = PreferenceStore.getString(PreferenceStore.vpnConnCountryKey, "");
                    String countryCity = PreferenceStore.getString(PreferenceStore.vpnConnCityKey, "");
                    connectionStatusText.setText("Connected to "+countryName+" - "+countryCity);
                    connecting = false;
                } else if (finished) {
                    connectionStatusText.setText("Not Connected");
                    connectedTimeText.setVisibility(View.GONE);
                    // Clearing connecting here also means a watchdog still pending finds nothing
                    // to stop.
                    connecting = false;
                } else {
                    connectionStatusText.setText("Connecting...");
                    // Each connecting update restamps connectedTimeKey, so the uptime shown after
                    // CONNECTED counts from the last intermediate state. Each update also
                    // schedules a check after 2*1000*5 = 10000 ms. The earliest pending check
                    // fires first, so an attempt still connecting 10 s after its first
                    // intermediate state is stopped.
                    vpnStatusImage.setImageResource(R.drawable.vpn_connecting);
                    connecting = true;
                    PreferenceStore.putLong(PreferenceStore.connectedTimeKey, System.currentTimeMillis());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("MainActivity handler start connection=="+connecting);
                            if(connecting)
                            {
                                System.out.println("MainActivity handler stop connection==");
                                stopVpn();
                                BaseApplication.isVpnStarted = false;
                            }
                        }
                    },2*1000*5);
                }


                // The button image, status text and description follow the same state, and the
                // speed meter is visible only while connected.
                connectButton.setImageResource(connected ? R.drawable.disconnect_btn : R.drawable.connect_btn);
                statusText.setText(connected ? R.string.connected : (finished ? R.string.connect : R.string.connecting));
                statusDescText.setText(connected ? R.string.connected_desc : R.string.connect_desc);
                speedMeterLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
            }
        });

    }

    // Requests the server country list for the given coordinates.
    private void fetchCountries(final double lat, final double lon) {

        // The network check comes before the dialog is created, so no progress dialog is left open
        // when offline.
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Posts method=countrylist with the coordinates to the billing URL. countryListCallback
        // handles the reply and dismisses the dialog.
        nameValuePairs.add(new NameValuePair("method", "countrylist"));
        nameValuePairs.add(new NameValuePair("lat", "" + lat));
        nameValuePairs.add(new NameValuePair("lon", "" + lon));

        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new ApiRequestTask(url, nameValuePairs, true, countryListCallback).execute();
    }

    /**
     * The reply is handled on the main thread through a main-looper Handler, because it touches
     * views and toasts. It must be text in JSON object form. A result of success stores each
     * product's fields, error shows the server's message, and anything else shows error_msg.
     */
    ResultCallback clientProductsCallback = new ResultCallback() {
        @Override
        public void onResult(final String result) {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                public void run() {
                    if (result == null || result.length() <= 0 || !result
                            .startsWith("{") || !result.endsWith("}")) {
                        Toast.makeText(hostActivity, "" + getResources().getString(R
                                .string.error_msg), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String responseMsg = JsonUtils.getStringValue(jsonObject, "result");
                            if (responseMsg.equalsIgnoreCase("success")) {
                                if (jsonObject.has("products")) {
                                    JSONObject jObj_products = jsonObject.getJSONObject("products");
                                    if (jObj_products.has("product")) {
                                        JSONArray jArr_product = jObj_products.getJSONArray("product");

                                        // Every product overwrites the same fields and
                                        // preferences, so with several products the last one in
                                        // the array wins.
                                        for (int i = 0; i < jArr_product.length(); i++) {
                                            JSONObject resObj_t = jArr_product.getJSONObject(i);

                                            regDate = JsonUtils.getStringValue(resObj_t, "regdate");
                                            planName = JsonUtils.getStringValue(resObj_t, "name");
                                            nextDueDate = JsonUtils.getStringValue(resObj_t, "nextduedate");
                                            userName = JsonUtils.getStringValue(resObj_t, "username");
                                            password = JsonUtils.getStringValue(resObj_t, "password");
                                            accountStatus = JsonUtils.getStringValue(resObj_t, "status");
                                            Log.d("MainActivity", "run: -------------->> "+regDate);

                                            int service_id = JsonUtils.getIntValue(resObj_t, "id");

                                            PreferenceStore.putInt(PreferenceStore.serviceIdKey, service_id);
                                            PreferenceStore.putString(PreferenceStore.planNameKey, planName);
                                            PreferenceStore.putString(PreferenceStore.regDateKey, regDate);
                                            PreferenceStore.putString(PreferenceStore.nextDueDateKey, nextDueDate);
                                            PreferenceStore.putString(PreferenceStore.vpnUnameKey, userName);
                                            PreferenceStore.putString(PreferenceStore.vpnPassKey, password);
                                            PreferenceStore.putString(PreferenceStore.vpnAccStatusKey, accountStatus);
                                            // Runs for each product after its status is stored. If
                                            // that product's period has ended, it replaces the
                                            // server's status with expire.
                                            checkTrialExpiry();

                                            if (resObj_t.has("customfields")) {
                                                JSONObject jObj_customfields = resObj_t.getJSONObject("customfields");
                                                if (jObj_customfields.has("customfield")) {
                                                    JSONArray jArr_customfield = jObj_customfields.getJSONArray("customfield");
                                                    for (int k = 0; k < jArr_customfield.length(); k++) {
                                                        JSONObject obj_customfield = jArr_customfield.getJSONObject(k);
                                                        String fieldId = JsonUtils.getStringValue(obj_customfield, "id");

                                                        // For a pro product that carries custom field id 8,
                                                        // the stored pro profile path is cleared.
                                                        if (fieldId.equalsIgnoreCase("8") && planName.equalsIgnoreCase("pro")) {
                                                            PreferenceStore.putString(PreferenceStore.proOvpnPathKey, "");
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (responseMsg.equalsIgnoreCase("error")) {
                                String responseText = JsonUtils.getStringValue(jsonObject, "message");
                                Toast.makeText(hostActivity, "" + responseText, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(hostActivity, "" + getResources().getString(R
                                        .string.error_msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(hostActivity, "" + getResources().getString(R
                                    .string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs after every reply, failed or not, so the views reflect whatever
                    // PreferenceStore now holds.
                    updatePlanDetails();
                }
            };
            mainHandler.post(myRunnable);
        }
    };

    /**
     * Parses the countrylist reply on the main thread. The dialog is dismissed and both
     * collections cleared first, so a bad or failed reply leaves them empty. The reply must be a
     * JSON array. A country is kept only if its data array has at least one server, and its
     * servers are stored under its country code, where a repeated code replaces the earlier list.
     */
    ResultCallback countryListCallback = new ResultCallback() {
        @Override
        public void onResult(final String result) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    System.out.println("result+++++++++++++++++" + result);
                    countryList.clear();
                    serversByCountry.clear();

                    if (result == null || result.length() <= 0 || !result
                            .startsWith("[") || !result.endsWith("]")) {
                        Toast.makeText(hostActivity, "" + getResources().getString(R
                                .string.error_msg), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject resObj = jsonArray.getJSONObject(i);
                                String k_country = JsonUtils.getStringValue(resObj, "country");
                                String k_countryCode = JsonUtils.getStringValue(resObj, "country_code");
                                double k_km = JsonUtils.getDoubleValue(resObj, "Kilometers");
                                double k_miles = JsonUtils.getDoubleValue(resObj, "Miles");

                                if (resObj.has("data")) {
                                    JSONArray jArr_data = resObj.getJSONArray("data");
                                    if (jArr_data.length() > 0) {
                                        ServerLocation location = new ServerLocation();
                                        location.setName(k_country);
                                        location.setCountryCode(k_countryCode);
                                        location.setKilometers(k_km);
                                        location.setMiles(k_miles);

                                        countryList.add(location);

                                        ArrayList<VpnServer> serverList = new ArrayList<>();
                                        for (int k = 0; k < jArr_data.length(); k++) {
                                            JSONObject obj_data = jArr_data.getJSONObject(k);
                                            String d_city = JsonUtils.getStringValue(obj_data, "city");
                                            String d_hostname = JsonUtils.getStringValue(obj_data, "hostname");
                                            String d_ovpn_filepath = JsonUtils.getStringValue(obj_data, "openvpn_filepath");
                                            double d_km = JsonUtils.getDoubleValue(obj_data, "Kilometers");
                                            double d_miles = JsonUtils.getDoubleValue(obj_data, "Miles");

                                            VpnServer server = new VpnServer();
                                            server.setName(k_country);
                                            server.setCountryCode(k_countryCode);
                                            server.setCity(d_city);
                                            server.setUnused(d_hostname);
                                            server.setOvpnPath(d_ovpn_filepath);
                                            server.setKilometers(d_km);
                                            server.setMiles(d_miles);

                                            serverList.add(server);
                                        }
                                        serversByCountry.put(k_countryCode, serverList);
                                    }
                                }

                            }
                            countriesLoaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(hostActivity, "" + getResources().getString(R
                                    .string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Sorted by ServerLocation's own ordering, and the first country after sorting
                    // becomes the new pending choice.
                    Collections.sort(countryList);

                    if (countryList.size() > 0) {
                        String code = countryList.get(0).getCountryCode();
                        ArrayList<VpnServer> arrayList = serversByCountry.get(code);
                        // Every stored list holds at least one server, so get(0) exists whenever
                        // the code is found. That server goes to the alias keys with the pending
                        // flag set, and refreshConnectionStatus may connect to it at once if the
                        // account is active.
                        if (arrayList != null) {
                            String countryCode = arrayList.get(0).getCountryCode();
                            String serverName = arrayList.get(0).getName();
                            String city = arrayList.get(0).getCity();
                            String ovpnPath = arrayList.get(0).getOvpnPath();
                            PreferenceStore.putString(PreferenceStore.vpnConnCountryAliasKey, serverName);
                            PreferenceStore.putString(PreferenceStore.vpnConnCountryCodeAliasKey, countryCode);
                            PreferenceStore.putString(PreferenceStore.vpnConnCityAliasKey, city);
                            PreferenceStore.putString(PreferenceStore.vpnConnOvpnAliasKey, ovpnPath);
                            PreferenceStore.putBoolean(PreferenceStore.vpnConnIsConnectAliasKey, true);

                            refreshConnectionStatus();
                        }
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    };

    /**
     * Fixed to true. pickRandomLocation therefore draws from 8 indices, toggleVpn maps pager pages
     * from 4 up to a Country, and CountryPagerAdapter receives the same value.
     */
    private boolean hasExtendedLocations() {
        return true;
    }

    /**
     * Runs on the Timer thread and posts to the main looper, because views may only be touched on
     * the main thread. It shows the time since connectedTimeKey as HH:MM:SS: 3,725,000 ms gives 1
     * h, 2 min and 5 s, shown as 01:02:05. Hours wrap at 24, so 25 hours shows 01. One second or
     * less shows 00:00:00.
     */
    class UptimeTask extends TimerTask {

        @Override
        public void run() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        long startedTime = PreferenceStore.getLong(PreferenceStore.connectedTimeKey, 0L);
                        long currentTime = System.currentTimeMillis();
                        long millis = currentTime - startedTime;

                        if (millis > 1000) {

                            System.out.println("Time==started==" + startedTime);
                            System.out.println("Time==current==" + currentTime);
                            System.out.println("Time==millise==" + millis);
                            int seconds = (int) (millis / 1000) % 60;
                            int minutes = (int) ((millis / (1000 * 60)) % 60);
                            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

                            String time = String.format("%02d", hours) + ":"
                                    + String.format("%02d", minutes) + ":"
                                    + String.format("%02d", seconds);
                            connectedTimeText.setText("" + time);
                            connectedTimeText.setVisibility(View.VISIBLE);
                        } else {
                            connectedTimeText.setText("00:00:00");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    }

}
