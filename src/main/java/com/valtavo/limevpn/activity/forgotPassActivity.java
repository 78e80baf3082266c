/*
 * Sends a password-reset request for an email address. The submit button reads the trimmed address
 * and rejects it when empty. Otherwise requestReset posts method=resetpassword to the billing URL
 * through ApiRequestTask while a modal progress dialog shows. responseCallback moves to the main
 * thread, dismisses the dialog and turns the JSON reply into a toast; only a "success" result also
 * closes the screen. onCreate sets the activity field before initViews runs, and the listeners and
 * the callback use that field as their Context, so that order must hold.
 */
package com.valtavo.limevpn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.api.NameValuePair;
import com.valtavo.limevpn.api.ResultCallback;
import com.valtavo.limevpn.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class forgotPassActivity extends AppCompatActivity {

    private Button submitButton;
    private EditText emailEditText;
    private ProgressDialog progressDialog;
    /**
     * Holds this activity from onCreate on; the toasts and the progress dialog use it as their
     * Context.
     */
    public Activity activity = null;

    /**
     * Last submitted address, already trimmed; requestReset reads it, so the click handler must
     * set it before calling.
     */
    private String email = "";

    private void initViews()
    {
        emailEditText = findViewById(R.id.edt_username);
        submitButton = findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty: "  " becomes "" and fails
                // the check below.
                email = emailEditText.getText().toString().trim();
                if (email.length()==0) {
                    Toast.makeText(activity, "Please enter email address", Toast.LENGTH_SHORT).show();
                    emailEditText.requestFocus();
                } else {
                    requestReset();
                }
            }
        });
    }

    private void requestReset()
    {
        // Checked before the dialog is built, so with no network nothing is shown and no request
        // is sent.
        if(!NetworkUtils.isNetworkAvailable(activity)){
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The "method" pair selects the server action; login and register post to the same URL
        // with other method values.
        params.add(new NameValuePair("method", "resetpassword"));
        params.add(new NameValuePair("email", ""+email));

        // A fresh dialog for each request; setCanceledOnTouchOutside(false) keeps taps outside it
        // from closing it while the request runs.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
        new ApiRequestTask(url, params, true, responseCallback).execute();
    }

    /**
     * Handles the reset reply. Posting to the main looper lets the dialog and toasts be touched on
     * the UI thread, whichever thread calls onResult.
     */
    ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(final String result)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nulling the field after dismissal leaves onDestroy nothing to dismiss.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    System.out.println("Response------------------------" + result);
                    // Only text that starts with { and ends with } is parsed; null, empty or a
                    // reply such as an HTML page goes straight to the generic error_msg toast.
                    if (result != null && result.length() > 0 && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = JsonUtils.getStringValue(jsonObject, "result");
                            // Compared case-insensitively, so "SUCCESS" also counts. Any other
                            // status, such as "pending", falls to the error_msg branch.
                            if (status.equalsIgnoreCase("success")) {
                                String message = JsonUtils.getStringValue(jsonObject, "message");
                                // An empty server message falls back to a fixed hint; the screen
                                // finishes in both cases.
                                if(message.length() == 0)
                                    Toast.makeText(activity, "Please check your email for password recovery", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, ""+message, Toast.LENGTH_LONG).show();
                                finish();
                            } else if (status.equalsIgnoreCase("error")) {
                                String error = JsonUtils.getStringValue(jsonObject, "message");
                                Toast.makeText(activity, ""+error, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException ex) {
                            // Text that passes the brace check but is not valid JSON lands here
                            // and gets the same error_msg toast.
                            ex.printStackTrace();
                            Toast.makeText(activity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        activity = this;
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
}
