/*
 * Offers a free trial. The three plan rows only change which label is highlighted and which
 * description and price are shown; the request carries just method and clientid, not the chosen
 * plan. startTrial shows a progress dialog and hands the request to ApiRequestTask with
 * responseListener, which moves back to the main thread, removes the dialog and reads the JSON
 * result. Success opens MainActivity and closes this screen; every other outcome shows an error
 * toast and leaves the user here to try again.
 */
package com.valtavo.limevpn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.api.NameValuePair;
import com.valtavo.limevpn.api.ResultCallback;
import com.valtavo.limevpn.network.NetworkUtils;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class trialActivity extends AppCompatActivity {
    private LinearLayout monthlyLayout;
    private LinearLayout yearlyLayout;
    private LinearLayout twoYearsLayout;
    private TextView monthlyText;
    private TextView twoYearsText;
    private TextView yearlyText;
    private Button trialButton;
    private TextView messageText;
    private TextView priceText;
    /**
     * Created anew by each startTrial call; the callback dismisses and nulls it, and onDestroy
     * dismisses it if still up.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Decimal string form of the stored user id, filled in onCreate before any tap can reach
     * startTrial.
     */
    private String clientId = "";

    /**
     * Row taps only recolour labels and rewrite two texts; nothing stores which plan was picked.
     */
    private void initViews() {
        monthlyLayout = findViewById(R.id.ly_monthly);
        yearlyLayout = findViewById(R.id.ly_yearly);
        twoYearsLayout = findViewById(R.id.ly_2_years);
        monthlyText = findViewById(R.id.txt_monthly);
        yearlyText = findViewById(R.id.txt_yearly);
        twoYearsText = findViewById(R.id.txt_2_years);
        messageText = findViewById(R.id.txt_msg_1);
        priceText = findViewById(R.id.txt_msg_4);
        trialButton = findViewById(R.id.btn_trial);

        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrial();
            }
        });
        monthlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's label gets the first colour and the other two get the second,
                // so exactly one label stands out; the other two rows repeat this with their own
                // texts.
                monthlyText.setTextColor(Color.parseColor("#484d5d"));
                yearlyText.setTextColor(Color.parseColor("#c6c7ce"));
                twoYearsText.setTextColor(Color.parseColor("#c6c7ce"));
                messageText.setText("A monthly plan for top security");
                priceText.setText("$2.49/month after trial ends");

            }
        });
        yearlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlyText.setTextColor(Color.parseColor("#484d5d"));
                monthlyText.setTextColor(Color.parseColor("#c6c7ce"));
                twoYearsText.setTextColor(Color.parseColor("#c6c7ce"));
                messageText.setText("A Yearly plan for top security");
                priceText.setText("$17.88/Year after trial ends");

            }
        });twoYearsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoYearsText.setTextColor(Color.parseColor("#484d5d"));
                yearlyText.setTextColor(Color.parseColor("#c6c7ce"));
                monthlyText.setTextColor(Color.parseColor("#c6c7ce"));
                messageText.setText("A 2 Year plan for top security");
                priceText.setText("$24.00/2 years after trial ends");

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial);
        context = this;
        // The int becomes text here, e.g. a stored id 42 becomes "42"; 0 is the default argument
        // passed to the store.
        clientId = "" + PreferenceStore.getInt(PreferenceStore.userIdKey, 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending leaves its dialog showing: it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void startTrial() {
        // Without a connection no dialog or request is created and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {

            String url = ApiUrls.billingUrl;
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new NameValuePair("method", "starttrial"));
            postParameters.add(new NameValuePair("clientid", "" + clientId));
            // The dialog appears before the request is sent, covering the screen so the trial
            // button cannot be tapped again while waiting.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The outcome comes back only through responseListener, not from this call.
            new ApiRequestTask(url, postParameters, true, responseListener).execute();
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Receives the raw response body; all UI work is posted to the main looper, since dialogs,
     * toasts and activity starts must run on the main thread and the callback may arrive on
     * another thread.
     */
    ResultCallback responseListener = new ResultCallback() {
        @Override
        public void onResult(final String response) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first means the dialog goes away for every outcome, including
                    // malformed or failed responses.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // A shape test: null, empty, or text not wrapped in braces, such as an HTML
                    // error page, skips parsing and shows the generic error.
                    if (response != null && response.length() > 0 && response.startsWith("{") && response.endsWith("}")) {
                        try {

                            JSONObject json = new JSONObject(response);
                            String result = JsonUtils.getStringValue(json, "result");
                            // Compared ignoring case, so {"result":"SUCCESS"} also opens
                            // MainActivity.
                            if (result.equalsIgnoreCase("success")) {
                                Analytics.logFirebaseEvent(Analytics.trialActivatedEvent);
                                Analytics.logEvent(Analytics.trialActivatedAliasEvent);
                                startActivity(new Intent(context, MainActivity.class));
                                // finish removes this screen, so back from MainActivity does not
                                // return to the trial offer.
                                finish();
                            } else if (result.equalsIgnoreCase("error")) {
                                // For an error reply the user sees the generic message followed by
                                // the server's own message field, as two long toasts.
                                String message = getResources().getString(R.string.error_msg);
                                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                                message = JsonUtils.getStringValue(json, "message");
                                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                            } else {
                                // Any other result value falls back to the generic message.
                                String message = getResources().getString(R.string.error_msg);
                                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Braced text that still fails to parse, such as {oops}, ends here
                            // with the generic message.
                            String message = getResources().getString(R.string.error_msg);
                            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = getResources().getString(R.string.error_msg);
                        Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    };
}
