/*
 * Lists server locations in a RecyclerView, one row per ServerLocation, showing the name, the
 * distance in whole kilometres and a flag loaded from a remote URL with Picasso. Tapping a row
 * looks up that country's servers in subLocations by country code, serializes them to JSON and
 * opens vpnSubLocationActivity for a result with request code 1000. The location list and the map
 * are held by reference as passed in.
 */
package com.valtavo.limevpn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.activity.vpnLocationActivity;
import com.valtavo.limevpn.activity.vpnSubLocationActivity;
import com.valtavo.limevpn.model.ServerLocation;
import com.valtavo.limevpn.model.VpnServer;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VpnLocationAdapter extends RecyclerView.Adapter<VpnLocationAdapter.VpnLocationViewHolder> {

    private Context context;
    private List<ServerLocation> locations;
    /**
     * Keyed by country code, the same value used for the flag URL; each value is the server list
     * for that country.
     */
    private HashMap<String, ArrayList<VpnServer>> subLocations;

    public VpnLocationAdapter(Context context, List<ServerLocation> locations, HashMap<String, ArrayList<VpnServer>> subLocations) {
        this.context = context;
        this.locations = locations;
        this.subLocations = subLocations;

    }

    @Override
    public VpnLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_vpn_servers, parent, false);
        return new VpnLocationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per entry in locations; an empty list shows no rows.
        return locations.size();
    }


    public class VpnLocationViewHolder extends RecyclerView.ViewHolder {
        TextView countryName, distance;
        ImageView flagImage;

        public VpnLocationViewHolder(View itemView) {
            super(itemView);

            countryName = itemView.findViewById(R.id.txt_country);
            distance = itemView.findViewById(R.id.txt_distance);
            flagImage = itemView.findViewById(R.id.img_country);
        }
    }

    @Override
    public void onBindViewHolder(VpnLocationViewHolder holder, final int position) {

        final ServerLocation location = locations.get(position);

        holder.countryName.setText(location.getName());
        // The cast truncates toward zero, e.g. 12.9 km becomes "Distance 12 KM".
        holder.distance.setText("Distance " + String.valueOf((int) location.getKilometers()) + " KM");

        try {
            // The country code is placed directly into the URL path; an exception while building
            // or starting the load is caught and only logged, so binding continues.
            String image = "https://www.countryflags.io/" + location.getCountryCode() + "/flat/64.png";
            Picasso.with(context).load(image).into(holder.flagImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, vpnSubLocationActivity.class);
                // The name and the server list travel as string extras; if the map has no entry
                // for the code, Gson serializes null as the text "null".
                intent.putExtra("country_name", location.getName());
                // Servers of this country are handed over serialized as a string
                intent.putExtra("sub_location", new Gson().toJson(subLocations.get(location.getCountryCode())));
                ((vpnLocationActivity) context).startActivityForResult(intent, 1000);

            }
        });


    }
}
