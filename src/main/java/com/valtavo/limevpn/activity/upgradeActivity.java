/*
 * Lets the user pick a subscription plan (basic or pro) and a billing cycle, buy it through Play
 * Billing, and then report the purchase to the app's own billing server. Plan and cycle clicks
 * keep three pieces of shared state in step: currentPlan, billingCycle and the store SKU in
 * productId. The upgrade button starts the store flow for that SKU, and onPurchasesUpdated sets
 * purchaseReady. refreshPurchases runs on resume, restart and billing setup, and once a matching
 * owned subscription is found it sends the order id to the server through upgradeProduct. A
 * separate getproducts request fills in the server product ids and the USD prices shown for each
 * cycle.
 */
package com.valtavo.limevpn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.valtavo.limevpn.R;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.api.NameValuePair;
import com.valtavo.limevpn.api.ResultCallback;
import com.valtavo.limevpn.network.NetworkUtils;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself twice in initBillingClient: as the purchases listener and as the
 * connection-state listener, so the callbacks below arrive on this same instance.
 */
public class upgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {
    private BillingClient billingClient;
    private LinearLayout proContentLayout;
    private LinearLayout basicContentLayout;
    private LinearLayout basicPlanLayout;
    private LinearLayout proPlanLayout;
    private LinearLayout monthlyPlanLayout;
    private LinearLayout biennialPlanLayout;
    private LinearLayout yearlyPlanLayout;
    private Button upgradeButton;

    private TextView basicText, proText;
    private TextView txtShowMore;

    private Activity activity;

    /**
     * Holds either basicPlan (1) or proPlan (2) and decides which prices and SKU are used; it
     * starts on basic, which matches the default productId "basic_monthly" and billingCycle
     * "monthly".
     */
    int currentPlan = 1;
    private int basicPlan = 1;
    private int proPlan = 2;
    /**
     * basicPid and proPid stay empty until productsCallback reads the server product ids; one of
     * them is then copied into newProductId when a plan tab is tapped.
     */
    private String basicPid = "";
    private String proPid = "";
    private String serviceId = "";
    private String basicProductId, proProductId;
    /**
     * Takes one of "monthly", "yearly" or "biennially" from the cycle click handlers, and is sent
     * unchanged as the billingcycle parameter in upgradeProduct.
     */
    private String billingCycle = "monthly";
    /**
     * Sent as newproductid to the server, so it must hold a server pid (from the products
     * response), not a store SKU.
     */
    private String newProductId = "";
    private String selectedPlanId = "";
    TextView monthlyAmountText, oneYearAmountText, twoYearAmountText;
    private ProgressDialog progressDialog;
    String basicMonthlyPrice, basicAnnualPrice, basicBiennialPrice;
    String proMonthlyPrice, proAnnualPrice, proBiennialPrice;
    /**
     * Store SKU used both to launch the billing flow and to pick out the matching owned
     * subscription in refreshPurchases.
     */
    private String productId = "basic_monthly";
    private Purchase.PurchasesResult purchasesResult;
    /**
     * Set only by onPurchasesUpdated. It gates refreshPurchases so that an owned subscription is
     * reported to the server only after a purchase update has come through on this screen.
     */
    private boolean purchaseReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        activity = this;
        // The stored int service id (0 when none is saved) is turned into a string by
        // concatenation, because every request parameter is a string.
        serviceId = "" + PreferenceStore.getInt(PreferenceStore.serviceIdKey, 0);

        System.out.println("upgradeactivity serviceId=====" + serviceId);

        // The billing connection starts first so that its asynchronous setup callback can run
        // refreshPurchases. initViews must come before updatePrices and updateUpgradeButton,
        // because both write to views that it looks up.
        initBillingClient();
        initViews();
        updatePrices(currentPlan);
        updateUpgradeButton();
        // Prices are filled in asynchronously: until productsCallback stores them and calls
        // updatePrices again, the price fields hold no value.
        fetchProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending leaves its dialog showing: it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The client is set to null in finally even if the call throws, so any later
        // refreshPurchases or launchBillingFlow fails its null guard instead of using a released
        // client; exceptions here are dropped on purpose.
        if (billingClient != null) {
            try {
                billingClient.a();
                
            } catch (Exception e) {

            } finally {
                billingClient = null;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop, Android calls onRestart and then onResume, so refreshPurchases runs twice
        // when the user comes back to this screen.
        refreshPurchases();
    }

    // check status
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the store purchase screen resumes this activity, which is when a new
        // subscription is usually picked up and reported.
        refreshPurchases();
    }

    private void initViews() {
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("subsc prod id--" + productId + "---" + currentPlan);

                Log.d("upgradeActivity", "initBillingClient: =================="+ serviceId);
                Log.d("upgradeActivity", "initBillingClient: =================="+ billingCycle);
                Log.d("upgradeActivity", "initBillingClient: =================="+ newProductId);
                Log.d("upgradeActivity", "initBillingClient: =================="+ selectedPlanId);
                // The SKU is read at click time, so it reflects whichever plan and cycle were
                // tapped last.
                launchBillingFlow(productId);
            }
        });

        proContentLayout = (LinearLayout) findViewById(R.id.ly_pro_content);
        basicContentLayout = (LinearLayout) findViewById(R.id.ly_basic_content);
        basicPlanLayout = (LinearLayout) findViewById(R.id.ly_basic);
        proPlanLayout = (LinearLayout) findViewById(R.id.ly_pro);
        monthlyPlanLayout = (LinearLayout) findViewById(R.id.ly_monthly_plan);
        biennialPlanLayout = (LinearLayout) findViewById(R.id.ly_2_years_plan);
        yearlyPlanLayout = (LinearLayout) findViewById(R.id.ly_yearly_plan);
        txtShowMore = (TextView) findViewById(R.id.txt_show_more);

        basicText = (TextView) findViewById(R.id.txt_basic);
        proText = (TextView) findViewById(R.id.txt_pro);
        monthlyAmountText = (TextView) findViewById(R.id.txt_monthly_amount);
        oneYearAmountText = (TextView) findViewById(R.id.txt_one_year_amount);
        twoYearAmountText = (TextView) findViewById(R.id.txt_two_year_amount);

        txtShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is chosen by currentPlan and opened in whatever app handles
                // ACTION_VIEW. Any failure to start it, such as no handler, is caught and only
                // logged.
                try {
                    String url = "";
                    if (currentPlan == basicPlan) {
                        url = "https://www.vendor.example/order/?plan=basic&period=biennially";
                    } else if (currentPlan == proPlan) {
                        url = "https://www.vendor.example/order/?plan=basic&period=biennially";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        basicPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newProductId = basicProductId;
                Log.d("upgradeActivity", "onClick: =============?? "+newProductId);
                basicContentLayout.setVisibility(View.VISIBLE);
                proContentLayout.setVisibility(View.GONE);

                basicPlanLayout.setBackgroundResource(R.drawable.ly_selected_basic_bg);
                proPlanLayout.setBackgroundResource(R.drawable.ly_unselected_pro_bg);

                basicText.setTextColor(Color.parseColor("#ffffff"));
                proText.setTextColor(Color.parseColor("#5c5c5d"));


                // Of the two assignments in this handler, this one holds: the basic pid from the
                // products response, or an empty string if that response has not arrived yet.
                newProductId = basicPid;
                currentPlan = basicPlan;

                // The SKU is rebuilt from the cycle that was already chosen plus the plan just
                // set. For example, a yearly cycle followed by a tap on basic gives
                // "basic_yearly"; a biennial cycle gives an empty SKU.
                if (billingCycle.equals("monthly")) {
                    if (currentPlan == basicPlan) {
                        productId = "basic_monthly";
                    } else {
                        productId = "pro_monthly";
                    }
                } else if (billingCycle.equals("yearly")) {
                    if (currentPlan == basicPlan) {
                        productId = "basic_yearly";
                    } else {
                        productId = "pro_yearly";
                    }
                } else {
                    if (currentPlan == basicPlan) {
                        productId = "";
                    } else {
                        productId = "";
                    }
                }

                // This redraws the three amounts with basic prices and re-checks button
                // visibility, since that rule differs between the basic and pro tabs.
                updatePrices(basicPlan);
                updateUpgradeButton();

            }
        });

        proPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newProductId = proProductId;
                Log.d("upgradeActivity", "onClick: =============?? "+newProductId);
                basicContentLayout.setVisibility(View.GONE);
                proContentLayout.setVisibility(View.VISIBLE);

                basicPlanLayout.setBackgroundResource(R.drawable.ly_unselected_basic_bg);
                proPlanLayout.setBackgroundResource(R.drawable.ly_selected_pro_bg);

                proText.setTextColor(Color.parseColor("#ffffff"));
                basicText.setTextColor(Color.parseColor("#5c5c5d"));

                // For example, with billingCycle "monthly" the branch below gives productId
                // "pro_monthly", and newProductId becomes the pro pid from the server.
                newProductId = proPid;
                currentPlan = proPlan;

                if (billingCycle.equals("monthly")) {
                    if (currentPlan == basicPlan) {
                        productId = "basic_monthly";
                    } else {
                        productId = "pro_monthly";
                    }
                } else if (billingCycle.equals("yearly")) {
                    if (currentPlan == basicPlan) {
                        productId = "basic_yearly";
                    } else {
                        productId = "pro_yearly";
                    }
                } else {
                    if (currentPlan == basicPlan) {
                        productId = "";
                    } else {
                        productId = "";
                    }
                }

                // This switches the amounts to pro prices, then re-checks whether an active pro
                // account should hide the button.
                updatePrices(proPlan);
                updateUpgradeButton();
            }
        });

        monthlyPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the cycle, the SKU and the highlight change here. Prices are not redrawn,
                // because all three cycle amounts for the current plan are already on screen.
                billingCycle = "monthly";

                if (currentPlan == basicPlan) {
                    productId = "basic_monthly";
                } else {
                    productId = "pro_monthly";
                }

                monthlyPlanLayout.setBackgroundResource(R.drawable.ly_selected_bg);
                biennialPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);
                yearlyPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);

            }
        });

        biennialPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cycle stores an empty SKU for both plans, so a launch from this state
                // passes an empty string to the billing builder.
                billingCycle = "biennially";
                if (currentPlan == basicPlan) {
                    productId = "";
                } else {
                    productId = "";
                }

                monthlyPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);
                biennialPlanLayout.setBackgroundResource(R.drawable.ly_selected_bg);
                yearlyPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);

            }
        });

        yearlyPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, currentPlan 2 gives "pro_yearly" and currentPlan 1 gives
                // "basic_yearly".
                billingCycle = "yearly";
                if (currentPlan == basicPlan) {
                    productId = "basic_yearly";
                } else {
                    productId = "pro_yearly";
                }

                monthlyPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);
                biennialPlanLayout.setBackgroundResource(R.drawable.ly_unselected_bg);
                yearlyPlanLayout.setBackgroundResource(R.drawable.ly_selected_bg);

            }
        });
    }

    /**
     * Reports a completed store purchase to the billing server. orderNumber is the store order id
     * and is sent as transid, together with the service id, the cycle and the server pid. With no
     * network it only shows a toast and returns, without a dialog or a request.
     */
    private void upgradeProduct(String orderNumber) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new NameValuePair("method", "upgradeproduct"));
        nameValuePairList.add(new NameValuePair("serviceid", "" + serviceId));
        nameValuePairList.add(new NameValuePair("billingcycle", "" + billingCycle));
        nameValuePairList.add(new NameValuePair("newproductid", "" + newProductId));
        nameValuePairList.add(new NameValuePair("transid", "" + orderNumber));

        // The dialog is stored in the shared field, which upgradeCallback dismisses and clears; a
        // second request started before the first answers would replace the reference.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiRequestTask requestTask = new ApiRequestTask(url, nameValuePairList, true, upgradeCallback);
        requestTask.execute();
    }

    /**
     * Asks the server for the product list with method getproducts. The answer is handled by
     * productsCallback, which stores pids and prices and then redraws them.
     */
    private void fetchProducts() {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new NameValuePair("method", "getproducts"));

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiRequestTask requestTask = new ApiRequestTask(url, nameValuePairList, true, productsCallback);
        requestTask.execute();
    }

    // API Call Back
    ResultCallback upgradeCallback = new ResultCallback() {
        @Override
        public void onResult(final String result) {

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the field after dismissing keeps onDestroy from touching a dialog
                    // that is already gone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    System.out.println("result+++++" + result);

                    // A quick shape check before parsing: a null, empty or non-brace response goes
                    // straight to the generic error toast without a JSONException.
                    if (result != null && result.length() > 0 && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = JsonUtils.getStringValue(json, "result");
                            // On success the new plan name is saved where updateUpgradeButton
                            // reads it. For example, with an active account and the pro plan name
                            // saved, the button is then hidden on both tabs.
                            if (status.equalsIgnoreCase("success")) {
                                String newPlanName = JsonUtils.getStringValue(json, "newproductname");
                                PreferenceStore.putString(PreferenceStore.planNameKey, newPlanName);
                                updateUpgradeButton();
                            } else if (status.equalsIgnoreCase("error")) {
                                String msg = JsonUtils.getStringValue(json, "message");
                                Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                    // Prices are redrawn for the current tab whatever the outcome, including after
                    // an error.
                    updatePrices(currentPlan);
                }
            });
        }
    };

    /**
     * Handles the getproducts response on the main thread. It expects products.product to be an
     * array of objects with pid, name and pricing.USD, and missing arrays or keys end in the
     * JSONException toast.
     */
    ResultCallback productsCallback = new ResultCallback() {
        @Override
        public void onResult(final String result) {

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    System.out.println("result++getproduct+++" + result);

                    if (result != null && result.length() > 0 && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = JsonUtils.getStringValue(json, "result");
                            if (status.equalsIgnoreCase("success")) {
                                if (json.has("products")) {
                                    JSONObject productsJson = json.getJSONObject("products");
                                    JSONArray productArray = productsJson.getJSONArray("product");
                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject product = productArray.getJSONObject(i);
                                        String id = JsonUtils.getStringValue(product, "pid");
                                        String productName = JsonUtils.getStringValue(product, "name");

                                        // The basic product's pid is also copied into
                                        // newProductId, so an upgrade sent before any tab is
                                        // tapped carries the basic id.
                                        if (productName.equalsIgnoreCase("LimeVPN Basic")) {
                                            newProductId = id;
                                            Log.d("upgradeActivity", "run: ------->>111 "+ newProductId);
                                        }

                                        // Only products with USD pricing and one of the two plan
                                        // names update pids and prices; any other product in the
                                        // array is skipped.
                                        if (product.has("pricing")) {
                                            JSONObject priceJson = product.getJSONObject("pricing");
                                            if (priceJson.has("USD")) {
                                                JSONObject usdPriceJson = priceJson.getJSONObject("USD");
                                                if (productName.equals("LimeVPN Basic")) {
                                                    basicPid = id;
                                                    basicMonthlyPrice = JsonUtils.getStringValue(usdPriceJson, "monthly");
                                                    basicAnnualPrice = JsonUtils.getStringValue(usdPriceJson, "annually");
                                                    basicBiennialPrice = JsonUtils.getStringValue(usdPriceJson, "biennially");
                                                } else if (productName.equals("LimeVPN Pro")) {
                                                    proPid = id;
                                                    proMonthlyPrice = JsonUtils.getStringValue(usdPriceJson, "monthly");
                                                    proAnnualPrice = JsonUtils.getStringValue(usdPriceJson, "annually");
                                                    proBiennialPrice = JsonUtils.getStringValue(usdPriceJson, "biennially");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                String msg = JsonUtils.getStringValue(json, "message");
                                Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }

                    // This runs for every branch, so the views show whatever prices have been
                    // stored so far, even when the request failed.
                    updatePrices(currentPlan);
                }
            });
        }
    };

    // Billing Client

    private void initBillingClient() {
        // startConnection returns at once; the result arrives later in onBillingSetupFinished or
        // onBillingServiceDisconnected on this activity.
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();
        billingClient.startConnection(this);
    }

    // Iab Purchases
    private void refreshPurchases() {

        // This does nothing unless the client exists and its b() check passes. Owned purchases are
        // then read for the "subs" type.
        if (billingClient != null && billingClient.b()) {
            purchasesResult = billingClient.b("subs");
            if (purchasesResult != null && purchasesResult.a() != null) {
                for (Purchase purchase : purchasesResult.a()) {
                    System.out.println("sku detail===PUP===" + purchase.b());
                    System.out.println("sku purchased productId===PUP===" + purchase.e());
                    String purchasedProductIdKey = purchase.e();
                    // A purchase is reported only when its SKU equals the selected productId
                    // (ignoring case) and a purchase update has been seen. For example, after
                    // buying "pro_yearly" with the pro tab and yearly cycle selected, its order id
                    // is sent to upgradeProduct.
                    if (purchasedProductIdKey.equalsIgnoreCase(productId) && purchaseReady) {
                        String orderId = purchase.a();
                        System.out.println("sku just purchased orderId===PUP===" + orderId);
                        // Both analytics events are logged before the server call, so they are
                        // recorded even if that request later fails.
                        Analytics.logFirebaseEvent(Analytics.subscriptionStartedEvent);
                        Analytics.logEvent(Analytics.subscriptionStartedAliasEvent);
                        System.out.println("sku Plan purchased successfully!===PUP===");
                        upgradeProduct(orderId);
                    }
                }
            }
        }
    }

    /**
     * Visibility comes from the saved account status and plan name. On the pro tab the button
     * hides only for an active pro account; on the basic tab it also hides for an active basic
     * account. For example, an active basic account sees the button on the pro tab but not on the
     * basic tab.
     */
    private void updateUpgradeButton() {
        String planName = PreferenceStore.getString(PreferenceStore.planNameKey, "");
        String accStatus = PreferenceStore.getString(PreferenceStore.vpnAccStatusKey, "");

        if (currentPlan == proPlan) {
            if (accStatus.equalsIgnoreCase("active") && planName.equalsIgnoreCase("LimeVPN Pro")) {
                upgradeButton.setVisibility(View.GONE);
            } else {
                upgradeButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (accStatus.equalsIgnoreCase("active") && planName.equalsIgnoreCase("LimeVPN Pro")) {
                upgradeButton.setVisibility(View.GONE);
            } else if (accStatus.equalsIgnoreCase("active") && planName.equalsIgnoreCase("LimeVPN Basic")) {
                upgradeButton.setVisibility(View.GONE);
            } else {
                upgradeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any plan value other than basicPlan shows pro prices. Each amount is the stored string with
     * a dollar sign in front.
     */
    private void updatePrices(int plan) {

        if (plan == basicPlan) {
            monthlyAmountText.setText("$" + basicMonthlyPrice);
            oneYearAmountText.setText("$" + basicAnnualPrice);
            twoYearAmountText.setText("$" + basicBiennialPrice);
        } else {
            monthlyAmountText.setText("$" + proMonthlyPrice);
            oneYearAmountText.setText("$" + proAnnualPrice);
            twoYearAmountText.setText("$" + proBiennialPrice);
        }
    }

    /**
     * No reconnect is tried here; later calls rely on the client's b() guard to skip work while
     * disconnected.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Only a zero result code with a non-null list sets the flag, and no code in this class clears
     * it again.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == 0 && purchases != null)
            purchaseReady = true;
    }

    /**
     * The SKU and the "subs" type string are passed to the params builder. The flow starts only
     * when the client is present, its b() check passes, and the feature query returns 0.
     */
    private void launchBillingFlow(String sku) {
        // 0 means the subscriptions feature is supported
        if (billingClient != null && billingClient.b() && billingClient.a("subscriptions") == 0) {

            BillingFlowParams.Builder builder = BillingFlowParams.h();
            builder.a(sku);
            builder.b("subs");
            BillingFlowParams flowParams = builder.build();
            // An activity reference from which the billing flow will be launched.
            billingClient.launchBillingFlow(activity, flowParams);

        } else {
            // This shows when the client was released, is not ready, or reports the feature as
            // unavailable; nothing is retried.
            Toast.makeText(activity, "Billing service not setup correctly, Please try again after some " +
                    "time.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingSetupFinished(int resultCode) {
        // The onResume refresh may run before the asynchronous connection is ready and then skip
        // itself, so refreshing here, on a zero result code, makes sure owned subscriptions are
        // still checked once setup completes.
        if (billingClient != null && billingClient.b()) {
            if (resultCode == 0) {
                refreshPurchases();
            }
        }
    }



}
