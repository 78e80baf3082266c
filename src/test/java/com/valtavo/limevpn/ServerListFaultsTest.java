/*
 * Opens the location, sub-location and titled server-list screens, and sorts ServerLocation and
 * VpnServer lists by their miles value. The test object subscribes itself to the default EventBus
 * during one click, so a ServerConfig posted by a tapped row lands in posted. RecyclerViews are
 * measured and laid out by hand before any row is read.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.limevpn.activity.vpnLocationActivity;
import com.valtavo.limevpn.activity.vpnServersActivity;
import com.valtavo.limevpn.activity.vpnSubLocationActivity;
import com.valtavo.limevpn.model.ServerConfig;
import com.valtavo.limevpn.model.ServerLocation;
import com.valtavo.limevpn.model.VpnServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The Pro row's screen opens, servers sort by distance, and the titled server list shows and posts its rows. */
@RunWith(RobolectricTestRunner.class)
public class ServerListFaultsTest {

    /**
     * Collects every ServerConfig posted while this instance is registered; JUnit makes a new
     * instance for each test, so the list starts empty each time.
     */
    private final ArrayList<ServerConfig> posted = new ArrayList<>();

    @Subscribe
    public void onServer(ServerConfig config) {
        posted.add(config);
    }

    @Before
    public void setUp() {
        // Runs before every test, on the application that Robolectric provides.
        TestBackend.offlineImages(RuntimeEnvironment.getApplication());
    }

    @Test
    public void proRowOpensItsScreen() {
        vpnLocationActivity locations = Robolectric.buildActivity(vpnLocationActivity.class).setup().get();
        locations.findViewById(R.id.ly_pro).performClick();
        RecyclerView list = locations.findViewById(R.id.rv_location);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 480 by 800 first; without this, the holder lookup for position 0 returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After the Pro row is chosen, the location list holds exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        Intent opened = shadowOf(locations).getNextStartedActivity();
        assertEquals(vpnSubLocationActivity.class.getName(), opened.getComponent().getClassName());

        // The intent captured from the click is used to build the sub-location screen, so it
        // receives the same extras: the title Pro and an empty list.
        Activity sub = Robolectric.buildActivity(vpnSubLocationActivity.class, opened).setup().get();
        assertEquals("Pro", ((TextView) sub.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(0, ((RecyclerView) sub.findViewById(R.id.rv_sub_location)).getAdapter().getItemCount());
    }

    @Test
    public void locationsAndServersSortByTheWholeDistance() {
        // If distances were cut to whole numbers, 0.6 and 0.0 would both become 0. A stable sort
        // would then keep 0.6 ahead of 0.0, so this order only passes when the full fractional
        // value is compared.
        double[] unsorted = {0.6, 1.2, 0.0};
        ArrayList<ServerLocation> locations = new ArrayList<>();
        ArrayList<VpnServer> servers = new ArrayList<>();
        for (double value : unsorted) {
            ServerLocation location = new ServerLocation();
            location.setMiles(value);
            locations.add(location);
            VpnServer server = new VpnServer();
            server.setMiles(value);
            servers.add(server);
        }
        Collections.sort(locations);
        Collections.sort(servers);
        double[] sorted = {0.0, 0.6, 1.2};
        for (int i = 0; i < sorted.length; i++) {
            // The delta is 0 because the sorted values are the same doubles that were set, not
            // values computed from them.
            assertEquals(sorted[i], locations.get(i).getMiles(), 0);
            assertEquals(sorted[i], servers.get(i).getMiles(), 0);
        }
    }

    @Test
    public void titledListShowsItsServersAndPostsTheTappedOne() {
        VpnServer server = new VpnServer();
        server.setName("Canada");
        server.setCountryCode("CA");
        server.setCity("Toronto");
        server.setOvpnPath("//localhost/ovpn/ca-tor1.ovpn");
        ArrayList<VpnServer> servers = new ArrayList<>();
        servers.add(server);
        // The screen takes its heading from the title extra and its rows from the vpnServers list;
        // the row text joins the two as Streaming - Canada.
        Intent intent = new Intent().putExtra("title", "Streaming").putExtra("vpnServers", servers);
        Activity activity = Robolectric.buildActivity(vpnServersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_location);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_country);
        assertEquals("Streaming - Canada", title.getText().toString());

        // Registration covers only the click, and unregistering in finally keeps this test object
        // off the process-wide default bus even if the click throws.
        EventBus.getDefault().register(this);
        try {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The posted config carries the tapped server's country code and ovpn path. The screen
        // then sets RESULT_OK and finishes.
        assertEquals("CA", posted.get(0).countryCode);
        assertEquals("//localhost/ovpn/ca-tor1.ovpn", posted.get(0).ovpnPath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
