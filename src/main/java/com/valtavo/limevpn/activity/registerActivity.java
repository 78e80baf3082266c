/*
 * Creates an account through the billing endpoint. onCreate forwards a user whose logged-in flag
 * is already stored to MainActivity. Otherwise initViews wires the link back to loginActivity, the
 * terms-of-use link and the submit button. Submit checks that first name, last name, email and
 * password are non-empty, in that order, before attemptRegister posts method=register with all
 * four behind a modal progress dialog. On a success reply the callback stores the new client id
 * with the typed names and email, marks the user logged in and opens trialActivity.
 */
package com.valtavo.limevpn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class registerActivity extends AppCompatActivity {

    private EditText firstNameEditText, lastNameEditText, emailEditText, passwordEditText;
    private Button submitButton;
    private TextView existingUserView, termsView;
    private ProgressDialog progressDialog;

    /**
     * Filled by the submit handler. The success branch saves these typed values, not values from
     * the reply, so they must still hold the submitted input when the reply arrives.
     */
    private String email = "", password = "", firstName = "", lastName="";

    /**
     * Assigned in onCreate. Listeners and the callback use it as their context.
     */
    public Activity currentActivity = null;

    private void hideKeyboard() {
        // HIDE_IMPLICIT_ONLY hides a keyboard that was shown implicitly, such as by focusing a
        // field.
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private void initViews()
    {
        emailEditText = findViewById(R.id.edt_username);
        passwordEditText = findViewById(R.id.edt_password);
        firstNameEditText = findViewById(R.id.edt_firstname);
        lastNameEditText = findViewById(R.id.edt_lastname);
        existingUserView = findViewById(R.id.txt_existing_user);
        termsView = findViewById(R.id.txt_terms_of_service);
        submitButton = findViewById(R.id.btn_submit);

        existingUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start lets login and register replace each other rather than
                // stack up.
                Intent intent = new Intent(currentActivity, loginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The URL comes from a string resource; if no app can open it, startActivity
                    // throws and the exception is only printed.
                    String url = getResources().getString(R.string.terms_of_use_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                firstName = firstNameEditText.getText().toString().trim();
                lastName = lastNameEditText.getText().toString().trim();

                // Fields are checked in screen order and the first empty one is reported and
                // focused; with only the password empty, just "Please enter password" appears.
                if (firstName.length()==0) {
                    Toast.makeText(currentActivity, "Please enter firstname", Toast.LENGTH_SHORT).show();
                    firstNameEditText.requestFocus();
                } else if (lastName.length()==0) {
                    Toast.makeText(currentActivity, "Please enter lastname", Toast.LENGTH_SHORT).show();
                    lastNameEditText.requestFocus();
                } else if (email.length()==0) {
                    Toast.makeText(currentActivity, "Please enter email address", Toast.LENGTH_SHORT).show();
                    emailEditText.requestFocus();
                } else if (password.length()==0) {
                    Toast.makeText(currentActivity, "Please enter password", Toast.LENGTH_SHORT).show();
                    passwordEditText.requestFocus();
                } else {
                    hideKeyboard();
                    attemptRegister();
                }
            }
        });
    }

    private void attemptRegister()
    {
        // Returns before the dialog is built, so with no network no request is sent.
        if(!NetworkUtils.isNetworkAvailable(currentActivity)){
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The same billing URL as login, told apart only by the "method" value.
        params.add(new NameValuePair("method", "register"));
        params.add(new NameValuePair("firstname", ""+firstName));
        params.add(new NameValuePair("lastname", ""+lastName));
        params.add(new NameValuePair("email", ""+email));
        params.add(new NameValuePair("password", ""+password));

        // A fresh dialog for each request; taps outside it do not close it while the request runs.
        progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
        new ApiRequestTask(url, params, true, responseCallback).execute();
    }

    ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(final String result)
        {
            // Posting to the main looper keeps the dialog, toasts and activity start on the UI
            // thread, whichever thread calls onResult.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nulling the field after dismissal leaves onDestroy nothing to dismiss.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Only text that starts with { and ends with } is parsed; null, empty or
                    // non-JSON text gets the generic error_msg toast.
                    if (result != null && result.length() > 0 && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = JsonUtils.getStringValue(jsonObject, "result");
                            // Compared case-insensitively; a status other than success or error
                            // falls to the error_msg branch.
                            if (status.equalsIgnoreCase("success")) {

                                Analytics.logFirebaseEvent(Analytics.signUpEvent);

                                // The register reply names the id "clientid"; login reads "userid"
                                // into the same key.
                                int userId = JsonUtils.getIntValue(jsonObject, "clientid");
                                // Unlike login, this sets the flag to true with no remember-me
                                // choice, so the next onCreate of login or register goes straight
                                // to MainActivity.
                                PreferenceStore.putBoolean(PreferenceStore.loggedInKey, true);
                                PreferenceStore.putInt(PreferenceStore.userIdKey, userId);
                                PreferenceStore.putString(PreferenceStore.firstNameKey, firstName);
                                PreferenceStore.putString(PreferenceStore.lastNameKey, lastName);
                                PreferenceStore.putString(PreferenceStore.emailKey, email);
                                // Two sign-up events are logged: the Firebase event above and
                                // signUpStartedEvent here through logEvent.
                                Analytics.logEvent(Analytics.signUpStartedEvent);
                                // New accounts go to trialActivity rather than MainActivity;
                                // finishing removes this form from the back stack.
                                Intent intent = new Intent(currentActivity, trialActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (status.equalsIgnoreCase("error")) {
                                String error = JsonUtils.getStringValue(jsonObject, "message");
                                Toast.makeText(currentActivity, ""+error, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(currentActivity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException ex) {
                            // Text that passes the brace check but is not valid JSON lands here
                            // with the same error_msg toast.
                            ex.printStackTrace();
                            Toast.makeText(currentActivity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(currentActivity, ""+getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        currentActivity = this;

        // Defaults to false when nothing is stored, so a first launch shows the form.
        boolean isLoggedIn = PreferenceStore.getBoolean(PreferenceStore.loggedInKey, false);

        if(isLoggedIn) {
            // initViews is skipped on this path, so no listener is wired.
            Intent intent = new Intent(currentActivity, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initViews();
        }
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
