/*
 * Shows the VPN server locations for the device's position, and splits them into an all-locations
 * list, recommended categories and a pro category. On create it checks location permission, reads
 * coordinates through LocationService, then sends a countrylist request. The request's callback
 * runs on the main thread and parses a JSON array of countries, each holding a data array of
 * servers. Parsing fills the shared lists: countries and serversByCountry back the all-locations
 * adapter, while the tag-matched streaming and P2P lists back the category tabs and are handed to
 * vpnSubLocationActivity as JSON. The nearest server found while parsing feeds the fastest button,
 * which posts a ServerConfig on EventBus and closes the screen.
 */
package com.valtavo.limevpn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtavo.limevpn.R;
import com.valtavo.limevpn.adapter.VpnLocationAdapter;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.api.NameValuePair;
import com.valtavo.limevpn.api.ResultCallback;
import com.valtavo.limevpn.model.ServerConfig;
import com.valtavo.limevpn.model.ServerLocation;
import com.valtavo.limevpn.model.VpnServer;
import com.valtavo.limevpn.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vpnLocationActivity extends AppCompatActivity  {

    private RecyclerView recyclerView;
    private LinearLayout fastestButton;
    private VpnLocationAdapter adapter;
    private View recommendedIndicator, allLocationIndicator, proIndicator;
    private LinearLayout recommendedTab, allLocationTab, proTab;
    /**
     * Adapter for the Recommended and Pro tabs; it is rebuilt on each tab click so it reads the
     * current contents of categories.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Set to this in onCreate before initViews runs, because the layout manager, toasts, the
     * dialog and LocationService all use it as their Context.
     */
    public Activity activity;
    /**
     * Countries with at least one server, filled by the server callback and ordered by
     * ServerLocation's own comparison through Collections.sort. The same list object is handed to
     * each VpnLocationAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<ServerLocation> countries = new ArrayList<>();
    /**
     * Copy of the sorted countries with a null placeholder inserted at index 0 after each result.
     */
    private ArrayList<ServerLocation> countriesWithHeader = new ArrayList<>();
    /**
     * Servers per country, keyed by the country_code string from the response; a repeated code
     * replaces the earlier list.
     */
    private HashMap<String, ArrayList<VpnServer>> serversByCountry = new HashMap<>();
    /**
     * Servers whose tag contains the matching word; one server can sit in several of these lists
     * and in serversByCountry at once.
     */
    private ArrayList<VpnServer> recommendedServers = new ArrayList<>();
    private ArrayList<VpnServer> p2pServers = new ArrayList<>();
    private ArrayList<VpnServer> streamingServers = new ArrayList<>();
    /**
     * Row labels for CategoryAdapter, replaced on each Recommended or Pro tab click.
     */
    private ArrayList<String> categories = new ArrayList<>();

    /**
     * Shown while the countrylist request is pending; the callback dismisses and nulls it, and
     * onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Set true only after a result parses without a JSONException; onCreate skips the lookup when
     * it is true.
     */
    private boolean serversLoaded = false;
    /**
     * Smallest server Kilometers value seen so far; 0.0 means no server has been taken yet.
     */
    private double minDistance = 0.0;
    /**
     * Country code, name, city and ovpn path of the nearest server; the fastest button acts only
     * when all four are non-null.
     */
    private String nearestCountryCode, nearestCountry, nearestCity, nearestOvpnPath;

    /**
     * Binds the views and tab listeners, then shows the all-locations adapter over the still-empty
     * countries list, which the server callback later fills and refreshes.
     */
    private void initViews() {
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_location);
        fastestButton = findViewById(R.id.ll_fastest);
        recommendedIndicator = findViewById(R.id.view_recommended);
        allLocationIndicator = findViewById(R.id.view_all_location);
        proIndicator = findViewById(R.id.view_pro);
        TextView recommendedTextButton = findViewById(R.id.txt_recommended);
        TextView allLocationTextButton = findViewById(R.id.txt_all_location);
        recommendedTab = findViewById(R.id.ly_recommended);
        allLocationTab = findViewById(R.id.ly_all_location);
        proTab = findViewById(R.id.ly_pro);

        // Builds a fresh VpnLocationAdapter over the same countries and serversByCountry objects,
        // so it shows whatever the last result loaded.
        allLocationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastestButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                allLocationIndicator.setVisibility(View.VISIBLE);
                recommendedIndicator.setVisibility(View.INVISIBLE);
                proIndicator.setVisibility(View.INVISIBLE);
                adapter = new VpnLocationAdapter(vpnLocationActivity.this, countries, serversByCountry);
                recyclerView.setAdapter(adapter);

            }
        });
        // Hides the fastest button and lists two category rows, whose clicks pass on the streaming
        // or P2P server list.
        recommendedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastestButton.setVisibility(View.GONE);
                recommendedIndicator.setVisibility(View.VISIBLE);
                allLocationIndicator.setVisibility(View.INVISIBLE);
                proIndicator.setVisibility(View.INVISIBLE);
                // Cleared first so that repeated tab clicks don't stack duplicate labels.
                categories.clear();
                categories.add("Video Streaming");
                categories.add("P2P");
                categoryAdapter = new CategoryAdapter();
                recyclerView.setAdapter(categoryAdapter);
            }
        });
        // Lists a single Pro row; CategoryAdapter attaches no server list for that label.
        proTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allLocationIndicator.setVisibility(View.INVISIBLE);
                recommendedIndicator.setVisibility(View.INVISIBLE);
                proIndicator.setVisibility(View.VISIBLE);
                categories.clear();
                categories.add("Pro");
                categoryAdapter = new CategoryAdapter();
                recyclerView.setAdapter(categoryAdapter);

            }
        });

        // The layout manager is set once here; the tab clicks only swap adapters.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The server callback calls notifyDataSetChanged on this field, so it must stay a
        // VpnLocationAdapter over countries.
        adapter = new VpnLocationAdapter(this, countries, serversByCountry);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Request code 1 ties the system's answer to the case 1 branch of onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }
    /**
     * Code 1000 is the request code CategoryAdapter uses to open vpnSubLocationActivity; a
     * RESULT_OK from there closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            vpnLocationActivity.this.finish();
        }
    }

    /**
     * Clears the shared lists and binds the views. It then starts the location lookup directly
     * when permission is held, or below API 23 where permissions are granted at install, and asks
     * for permission otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_location);
        activity = this;
        countries.clear();
        countriesWithHeader.clear();
        serversByCountry.clear();
        recommendedServers.clear();
        p2pServers.clear();
        streamingServers.clear();

        initViews();
        initExtras();

        // Does nothing until a parsed result has set all four nearest-server fields.
        fastestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearestCountryCode != null && nearestCountry != null && nearestCity != null && nearestOvpnPath != null) {
                    ServerConfig cfg = new ServerConfig(nearestCountryCode, nearestCountry, nearestCity, nearestOvpnPath);
                    // The chosen server goes out as a ServerConfig event to whatever subscriber is
                    // registered, and then this screen closes.
                    EventBus.getDefault().post(cfg);
                    finish();
                }

            }
        });

        if (!serversLoaded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasLocationPermission()) {
                    startLocationLookup();
                } else {
                    requestLocationPermission();
                }
            } else {
                startLocationLookup();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending leaves its dialog showing: it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Maps each requested permission to its result, so the check below doesn't depend
                // on the order of the result arrays.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Both start as PERMISSION_GRANTED. A permission absent from the result arrays
                // therefore counts as granted.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array means the request was interrupted, and then nothing
                // happens.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // The lookup starts only when both permissions are granted; a denial with no
                    // rationale left leaves the screen without servers.
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startLocationLookup();

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // A denial asks again right away, while the system would still show it.
                        requestLocationPermission();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initExtras() {

    }

    /**
     * Reads one fix from LocationService, stops it and requests servers for those coordinates.
     * When no location can be had, it shows the settings alert and sends no request.
     */
    private void startLocationLookup() {
        LocationService gps = new LocationService(activity);
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            // Stopped right after reading, since only this single position is used.
            gps.stopUsingGps();
            requestServers(latitude, longitude);

        } else {

            gps.showSettingsAlert();
        }
    }

    /**
     * True only when both fine and coarse location are granted; coarse is checked only after fine
     * passes.
     */
    public boolean hasLocationPermission() {
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    // handling the result from the api call
    ResultCallback serverCallback = new ResultCallback() {
        @Override
        public void onResult(final String result) {

            // Posted to the main looper so that the list changes and notifyDataSetChanged run on
            // the UI thread, whatever thread calls onResult.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Nulled after dismissal so onDestroy finds nothing left to dismiss.
                        progressDialog = null;

                    }
                    System.out.println("result+++++" + result);

                    // All lists are cleared before parsing, so a malformed result leaves them
                    // empty instead of holding the previous load.
                    countries.clear();
                    countriesWithHeader.clear();
                    serversByCountry.clear();
                    recommendedServers.clear();
                    p2pServers.clear();
                    streamingServers.clear();

                    // parsing coming result server calls
                    if (result != null && result.length() > 0 && result.startsWith("[")
                            && result.endsWith("]")) {
                        // Only a non-empty string that starts with [ and ends with ] reaches here;
                        // anything else shows the error toast. Each element is expected to hold
                        // country, country_code, Kilometers, Miles and a data array of servers.
                        try {
                            JSONArray countryList = new JSONArray(result);
                            for (int i = 0; i < countryList.length(); i++) {
                                JSONObject countryObject = countryList.getJSONObject(i);
                                String countryName = JsonUtils.getStringValue(countryObject, "country");
                                String countryCode = JsonUtils.getStringValue(countryObject, "country_code");
                                double kilo = JsonUtils.getDoubleValue(countryObject, "Kilometers");
                                double mile = JsonUtils.getDoubleValue(countryObject, "Miles");
                                // A country without a data array, or with an empty one, is
                                // skipped, so it appears neither in countries nor in
                                // serversByCountry.
                                if (countryObject.has("data")) {
                                    JSONArray serverList = countryObject.getJSONArray("data");
                                    if (serverList != null && serverList.length() > 0) {
                                        ServerLocation serverLocation = new ServerLocation();
                                        serverLocation.setName(countryName);
                                        serverLocation.setCountryCode(countryCode);
                                        serverLocation.setKilometers(kilo);
                                        serverLocation.setMiles(mile);
                                        countries.add(serverLocation);
                                        ArrayList<VpnServer> serverInCountry = new ArrayList<>();
                                        for (int j = 0; j < serverList.length(); j++) {
                                            JSONObject serverObject = serverList.getJSONObject(j);
                                            String cityName = JsonUtils.getStringValue(serverObject, "city");
                                            String hostname = JsonUtils.getStringValue(serverObject, "hostname");
                                            String filePath = JsonUtils.getStringValue(serverObject, "openvpn_filepath");
                                            String tag = JsonUtils.getStringValue(serverObject, "tag");
                                            double serverKilometers = JsonUtils.getDoubleValue(serverObject, "Kilometers");
                                            double serverMiles = JsonUtils.getDoubleValue(serverObject, "Miles");
                                            VpnServer server = new VpnServer();
                                            // The hostname is not kept.
                                            server.setName(countryName);
                                            server.setCountryCode(countryCode);
                                            server.setCity(cityName);
                                            server.setUnused(hostname);
                                            server.setOvpnPath(filePath);
                                            server.setKilometers(serverKilometers);
                                            server.setMiles(serverMiles);
                                            // keep the closest server for the "fastest" shortcut
                                            if (minDistance == 0.0 || minDistance > serverKilometers) {
                                                minDistance = serverKilometers;
                                                nearestCountryCode =countryCode;
                                                nearestCountry=countryName;
                                                nearestCity=cityName;
                                                nearestOvpnPath=filePath;
                                            }
                                            serverInCountry.add(server);
                                            // Case-sensitive substring checks: a tag such as
                                            // "Recommended streaming" puts the server in both the
                                            // recommended and streaming lists.
                                            if (tag.contains("Recommended")) {
                                                recommendedServers.add(server);
                                            }
                                            if (tag.contains("Torrents")) {
                                                p2pServers.add(server);
                                            }
                                            if (tag.contains("streaming")) {
                                                streamingServers.add(server);
                                            }
                                        }
                                        // Keyed by country code, so two entries with the same code
                                        // leave only the later server list.
                                        serversByCountry.put(countryCode, serverInCountry);
                                    }
                                }
                            }

                            // Reached only when every entry parsed; a JSONException part-way
                            // leaves the entries parsed so far in the lists.
                            serversLoaded = true;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "" + getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                    System.out.println("server size of specility====" + recommendedServers.size());
                    System.out.println("server size of p2pServers====" + p2pServers.size());
                    System.out.println("server size of streamingServer====" + streamingServers.size());
                    // Runs on both the success and failure paths; after a failure it sorts
                    // whatever was parsed.
                    Collections.sort(countries);
                    countriesWithHeader.addAll(countries);
                    // The null at index 0 shifts every country down one place in this copy.
                    countriesWithHeader.add(0, null);

                    // Shown even after a failure, but its click does nothing until the
                    // nearest-server fields are set.
                    fastestButton.setVisibility(View.VISIBLE);
                    // The adapter's lists are the same objects just refilled, so a notify is
                    // enough to redraw them.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    // calling the api for getting server list
    private void requestServers(double latitude, double longitude) {
        // Without a network it toasts and returns before the dialog is created, so no dialog or
        // request is left pending.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;

        // Coordinates are sent as decimal strings, e.g. 51.5 becomes "51.5"; the method parameter
        // selects the countrylist call.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("method", "countrylist"));
        params.add(new NameValuePair("lat", latitude + ""));
        params.add(new NameValuePair("lon", longitude + ""));
        // Touching outside can't dismiss the dialog; the callback or onDestroy closes it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // serverCallback receives the response string.
        ApiRequestTask apiRequestTask = new ApiRequestTask(url, params, true, serverCallback);
        apiRequestTask.execute();
    }

    /**
     * Lists the labels in categories. A click opens vpnSubLocationActivity with the label as its
     * title and, for Video Streaming or P2P, the matching server list serialised to JSON by Gson.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        @Override
        public void onBindViewHolder(CategoryHolder holder, final int position) {
            holder.label.setText(categories.get(position));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for result with code 1000, which onActivityResult uses to close this
                    // screen when the sub screen returns RESULT_OK.
                    Intent intent = new Intent(vpnLocationActivity.this, vpnSubLocationActivity.class);
                    intent.putExtra("country_name", categories.get(position));
                    // Labels are compared ignoring case. Any other label, such as Pro, gets no
                    // sub_location extra, and the next screen then shows an empty list.
                    if (categories.get(position).equalsIgnoreCase("Video Streaming")) {
                        Gson gson = new Gson();
                        String subServersListInCountry = gson.toJson(streamingServers);
                        intent.putExtra("sub_location", subServersListInCountry);
                    } else if (categories.get(position).equalsIgnoreCase("P2P")) {
                        Gson gson = new Gson();
                        String subServersListInCountry = gson.toJson(p2pServers);
                        intent.putExtra("sub_location", subServersListInCountry);
                    }

                    activity.startActivityForResult(intent, 1000);
                }
            });

        }


        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated with a null parent, so the row root's layout params are not applied from
            // the RecyclerView.
            View v = layoutInflater.inflate(R.layout.view_recommend_categories, null);  // pass the view to View Holder
            CategoryHolder holder = new CategoryHolder(v);

            return holder;
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {

            TextView label;

            public CategoryHolder(View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.txt_category);
            }
        }
    }
}
