/*
 * Shows a titled list of VPN servers passed in as JSON. The intent's country_name becomes the
 * title, and its sub_location string is decoded by Gson into an ArrayList of VpnServer for
 * VpnSubLocationAdapter, the form in which CategoryAdapter in vpnLocationActivity sends them.
 */
package com.valtavo.limevpn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.limevpn.R;
import com.valtavo.limevpn.adapter.VpnSubLocationAdapter;
import com.valtavo.limevpn.model.VpnServer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class vpnSubLocationActivity extends AppCompatActivity  {

    private RecyclerView recyclerView;
    private VpnSubLocationAdapter adapter;
    private TextView titleView;
    public Activity activity;
    private ArrayList<VpnServer> subLocations = new ArrayList<>();
    private String countryName,subLocationJson;

    private void initViews() {
        titleView  = findViewById(R.id.txt_title);
        // With no extras at all, countryName stays null and subLocations keeps its initial empty
        // list, so the adapter still gets a non-null list.
        if(getIntent().getExtras()!=null){
            countryName = getIntent().getStringExtra("country_name");
            subLocationJson = getIntent().getStringExtra("sub_location");
            // TypeToken keeps the generic element type so that Gson builds VpnServer objects for
            // the list.
            Type listType = new TypeToken<ArrayList<VpnServer>>(){}.getType();
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing "sub_location" leaves an empty list.
            subLocations  = gson.fromJson(subLocationJson, listType);
            if (subLocations == null) {
                subLocations = new ArrayList<>();
            }
            titleView.setText(countryName);
        }

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rv_sub_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // countryName goes to the adapter as well as into the title view.
        adapter = new VpnSubLocationAdapter(this, subLocations,countryName);
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_sub_location);
        // Set before initViews, which uses it for the layout manager.
        activity = this;
        initViews();
    }


}
