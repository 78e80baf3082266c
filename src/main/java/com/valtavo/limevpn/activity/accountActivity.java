/*
 * Fills the account screen once, in onCreate, from values saved in PreferenceStore: full name,
 * email, plan name, and a date line derived from the registration and next due dates. Dates are
 * parsed as yyyy-MM-dd and shown as dd-MM-yyyy. Nothing is fetched here, and the screen is not
 * refreshed while it is open.
 */
package com.valtavo.limevpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The signed-in user's name, email, plan and expiry or renewal date, all read from PreferenceStore.
 */
public class accountActivity extends AppCompatActivity {

    private TextView nameText, emailText, planText, expiryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText = findViewById(R.id.txt_account_name);
        emailText = findViewById(R.id.txt_account_email);
        planText = findViewById(R.id.txt_account_plan);
        expiryText = findViewById(R.id.txt_account_expiry);

        // Each value defaults to an empty string, so a missing key shows a blank field instead of
        // failing.
        String firstName = PreferenceStore.getString(PreferenceStore.firstNameKey, "");
        String lastName = PreferenceStore.getString(PreferenceStore.lastNameKey, "");
        String planName = PreferenceStore.getString(PreferenceStore.planNameKey, "");
        String regDate = PreferenceStore.getString(PreferenceStore.regDateKey, "");
        String nextDueDate = PreferenceStore.getString(PreferenceStore.nextDueDateKey, "");

        // Trimming drops the joining space when a part is empty: a first name X alone shows "X",
        // and no names at all shows nothing.
        nameText.setText((firstName + " " + lastName).trim());
        emailText.setText(PreferenceStore.getString(PreferenceStore.emailKey, ""));
        planText.setText(planName);

        // As MainActivity.updatePlanDetails: a trial (or no due date) ends 6 days after
        // registration, a paid plan renews the day after its due date.
        try {
            // The first format reads the stored dates and the second one displays them.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat oldSdf = new SimpleDateFormat("dd-MM-yyyy");
            Calendar cal = Calendar.getInstance();
            // For example, a trial registered on the 10th of a month shows the 16th as its expiry,
            // and a paid plan due on the 10th shows the 11th as its renewal.
            if (planName.equalsIgnoreCase("trial") || nextDueDate.equals("0000-00-00")) {
                cal.setTime(sdf.parse(regDate));
                cal.add(Calendar.DATE, 6);
                expiryText.setText("Expires On : " + oldSdf.format(cal.getTime()));
            } else if (nextDueDate.length() > 0) {
                // Reached only for a non-trial plan with a due date; without a due date the expiry
                // text keeps its layout value.
                cal.setTime(sdf.parse(nextDueDate));
                cal.add(Calendar.DATE, 1);
                expiryText.setText("Next Renewal On : " + oldSdf.format(cal.getTime()));
            }
        } catch (Exception e) {
            // An empty or malformed date throws from parse and leaves the expiry text unchanged; a
            // trial with no stored registration date is one such case.
            e.printStackTrace();
        }
    }

}
