/*
 * Offers a back button that closes the screen and an upgrade button that opens upgradeActivity.
 */
package com.valtavo.limevpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;

/**
 * Shown when the trial or plan has run out; the upgrade button opens upgradeActivity.
 */
public class subsRequireActivity extends AppCompatActivity {

    private Button upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs_require);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        upgradeButton = findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so leaving the upgrade screen comes back here.
                startActivity(new Intent(subsRequireActivity.this, upgradeActivity.class));
            }
        });
    }

}
