/*
 * Lists the servers of one country, titling each row with the country name and the server name and
 * loading a flag by the server's country code. Tapping a row posts a ServerConfig built from that
 * server's country code, name, city and OpenVPN config path on the default EventBus, then ends the
 * hosting activity with RESULT_OK. The server list is held by reference as passed in.
 */
package com.valtavo.limevpn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.activity.vpnSubLocationActivity;
import com.valtavo.limevpn.model.ServerConfig;
import com.valtavo.limevpn.model.VpnServer;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VpnSubLocationAdapter extends RecyclerView.Adapter<VpnSubLocationAdapter.VpnSubLocationViewHolder> {

    private Context context;
    private List<VpnServer> locations;
    /**
     * Shared prefix for every row title, since all rows belong to the same country.
     */
    private String countryName;

    public VpnSubLocationAdapter(Context context, List<VpnServer> locations,
                                 String countryName) {
        this.context = context;
        this.locations = locations;
        this.countryName = countryName;
    }

    @Override
    public VpnSubLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_vpn_sub_servers, parent, false);
        return new VpnSubLocationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty server list shows no rows.
        return locations.size();
    }


    public class VpnSubLocationViewHolder extends RecyclerView.ViewHolder {
        TextView title, distance;
        ImageView flagImage;

        public VpnSubLocationViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_country);
            distance = itemView.findViewById(R.id.txt_distance);
            flagImage = itemView.findViewById(R.id.img_country);
        }
    }

    @Override
    public void onBindViewHolder(VpnSubLocationViewHolder holder, final int position) {

        final VpnServer server = locations.get(position);

        // With countryName "A" and a server named "B", the row reads "A - B".
        holder.title.setText(countryName + " - " + server.getName());
        // Truncating cast, so 7.8 km shows as "Distance 7 KM".
        holder.distance.setText("Distance " + String.valueOf((int) server.getKilometers()) + " KM");

        try {
            // Uses each server's own country code, not countryName; a failure while building or
            // starting the load is only logged.
            String image = "https://www.countryflags.io/" + server.getCountryCode() + "/flat/64.png";
            Picasso.with(context).load(image).into(holder.flagImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures the final server for this position, so each row posts its own
        // server's details when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish the chosen server, then return to the caller
                EventBus.getDefault().post(new ServerConfig(server.getCountryCode(), server.getName(),
                        server.getCity(), server.getOvpnPath()));

                // The activity's own launching intent is returned as result data, so the caller
                // receives the extras it sent, not the chosen server. The server reaches listeners
                // only through the EventBus post. Context must be the hosting Activity.
                Intent intent = ((Activity) context).getIntent();
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });


    }
}
