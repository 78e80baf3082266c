/*
 * Settings screen with two image switches, auto-reconnect and help-improve. Each is loaded from
 * PreferenceStore with false as its default, flipped on click, written straight back to the store
 * and redrawn as switch_on or switch_off.
 */
package com.valtavo.limevpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.PreferenceStore;

public class vpnSettingActivity extends AppCompatActivity  {

    private ImageView autoReconnectSwitch,helpImproveSwitch;
    private RelativeLayout wireguardConfigLayout;
    private boolean autoReconnectOn =false;
    private boolean helpImproveOn =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_setting);

        // Read before the views are bound, so the first draw below matches the stored state.
        autoReconnectOn = PreferenceStore.getBoolean(PreferenceStore.autoReconnectKey,false);
        helpImproveOn = PreferenceStore.getBoolean(PreferenceStore.helpImproveKey,false);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        autoReconnectSwitch = findViewById(R.id.switch_auto_reconnect);
        helpImproveSwitch = findViewById(R.id.switch_help_improve);
        wireguardConfigLayout = findViewById(R.id.rl_wireguardConfing);

        wireguardConfigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The initial image reflects the stored value; each click handler below redraws it after a
        // toggle.
        if (helpImproveOn) {
            helpImproveSwitch.setImageResource(R.drawable.switch_on);
        } else {
            helpImproveSwitch.setImageResource(R.drawable.switch_off);
        }

        if (autoReconnectOn) {
            autoReconnectSwitch.setImageResource(R.drawable.switch_on);
        } else {
            autoReconnectSwitch.setImageResource(R.drawable.switch_off);
        }

        autoReconnectSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flip, persist, then redraw: the stored value and the image change together on
                // each tap, and the field keeps the state between taps without rereading the
                // store.
                autoReconnectOn = !autoReconnectOn;
                PreferenceStore.putBoolean(PreferenceStore.autoReconnectKey, autoReconnectOn);
                if (autoReconnectOn) {
                    autoReconnectSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    autoReconnectSwitch.setImageResource(R.drawable.switch_off);
                }
            }
        });

        helpImproveSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle pattern as auto-reconnect, stored under helpImproveKey.
                helpImproveOn = !helpImproveOn;
                PreferenceStore.putBoolean(PreferenceStore.helpImproveKey, helpImproveOn);
                if (helpImproveOn) {
                    helpImproveSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    helpImproveSwitch.setImageResource(R.drawable.switch_off);
                }
            }
        });

    }

}
