/*
 * Shows a list of VPN servers under a title, both taken from the launching intent. The title is
 * read as a string extra and vpnServers as a serializable ArrayList of VpnServer, and both are
 * handed to VpnSubLocationAdapter.
 */
package com.valtavo.limevpn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.adapter.VpnSubLocationAdapter;
import com.valtavo.limevpn.model.VpnServer;

import java.util.ArrayList;

public class vpnServersActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView recyclerView;
    private ArrayList<VpnServer> servers = new ArrayList<>();
    private LinearLayout backLayout;
    private String title = "";
    private TextView titleView;

    private void initViews() {
        recyclerView = findViewById(R.id.rv_location);
        titleView = findViewById(R.id.txt_title);
        titleView.setText(title + "");
        backLayout = findViewById(R.id.ly_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity field is set in onCreate before initViews, so it is non-null here.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new VpnSubLocationAdapter(activity, servers, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_server);
        activity = this;
        // The field is replaced on the next line, so the adapter gets whatever list object the
        // intent carries.
        servers.clear();
        // Read before initViews, which writes it into the title view; a missing extra gives null,
        // which title + "" shows as the text "null".
        title = getIntent().getStringExtra("title");
        servers = (ArrayList<VpnServer>) getIntent().getSerializableExtra("vpnServers");
        initViews();
    }


}
