/*
 * Wires the three rows of the help screen. Back closes it, live chat opens the Intercom messenger
 * through the shared client, and feedback starts feedbackActivity on top. This screen stays open
 * beneath feedbackActivity, so pressing back returns here.
 */
package com.valtavo.limevpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;

import io.intercom.android.sdk.Intercom;

/**
 * The two ways to get help: live chat through Intercom and the feedback screen.
 */
public class helpSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ly_live_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses Intercom's process-wide client, so the user it shows is whichever one was
                // registered with that client before.
                Intercom.client().displayMessenger();
            }
        });

        findViewById(R.id.ly_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(helpSupportActivity.this, feedbackActivity.class));
            }
        });
    }

}
