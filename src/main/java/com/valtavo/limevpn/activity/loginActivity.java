/*
 * Signs a user in against the billing endpoint. onCreate first checks the stored logged-in flag
 * and, when it is set, forwards to MainActivity without building the form. Otherwise initViews
 * asks for location permission on Android 6.0 and later, then wires the remember-me toggle, the
 * forgot-password link, the link to registerActivity and the submit button. Submit validates the
 * trimmed fields, hides the keyboard and calls attemptLogin, which posts method=login through
 * ApiRequestTask behind a modal progress dialog. responseCallback handles the JSON reply on the
 * main thread; on success it logs an analytics event, stores the profile and remember-me choice,
 * and opens MainActivity.
 */
package com.valtavo.limevpn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class loginActivity extends AppCompatActivity {

    private EditText usernameEditText, passwordEditText;
    private TextView forgotPasswordView, createAccountView;
    private Button submitButton;
    private LinearLayout rememberLayout;
    private ImageView rememberIcon;
    private ProgressDialog progressDialog;

    /**
     * The submit handler sets these from the trimmed fields and attemptLogin reads them, so they
     * hold the last submitted values.
     */
    private String username = "", password = "";
    /**
     * Flipped by the remember-me row and starts false each time the screen is created; a
     * successful login saves it as both the remember flag and the logged-in flag.
     */
    private boolean rememberMe = false;

    /**
     * Assigned in onCreate. Listeners and the callback use it as their context.
     */
    public Activity currentActivity = null;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides a keyboard that was shown implicitly, such as by focusing a
        // field.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private void initViews()
    {
        // Runtime permissions exist from API 23 (M); below that they are granted at install, so no
        // request is made. The request shows its own dialog and does not stop the view setup
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission()) {
            requestLocationPermission();
        }

        usernameEditText = findViewById(R.id.edt_username);
        passwordEditText = findViewById(R.id.edt_password);
        forgotPasswordView = findViewById(R.id.txt_forgot_password);
        createAccountView = findViewById(R.id.txt_dont_have_account);
        submitButton = findViewById(R.id.btn_submit);

        rememberLayout = findViewById(R.id.ly_remember_me);
        rememberIcon = findViewById(R.id.img_remember);
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the checkbox image to match.
                rememberMe = !rememberMe;
                if(rememberMe){
                    rememberIcon.setImageResource(R.drawable.chk_remember_sel);
                } else {
                    rememberIcon.setImageResource(R.drawable.chk_remember);
                }
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the reset page in another app such as a browser; if no app handles the
                    // URL, startActivity throws and the exception is only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.passwordResetUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start keeps login out of the back stack; registerActivity
                // links back here the same way.
                Intent intent = new Intent(currentActivity, registerActivity.class);
                startActivity(intent);
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                // The checks run in order and stop at the first empty field, focusing it; with
                // both fields empty only the email message appears.
                if (username.length()==0) {
                    Toast.makeText(currentActivity, "Please enter email address", Toast.LENGTH_SHORT).show();
                    usernameEditText.requestFocus();
                } else if (password.length()==0) {
                    Toast.makeText(currentActivity, "Please enter password", Toast.LENGTH_SHORT).show();
                    passwordEditText.requestFocus();
                } else {
                    hideKeyboard();
                    attemptLogin();
                }
            }
        });
    }

    private void attemptLogin()
    {
        // Returns before the dialog is built, so with no network no request is sent and no dialog
        // shows.
        if(!NetworkUtils.isNetworkAvailable(currentActivity)){
            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrls.billingUrl;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("method", "login"));
        // The login method takes the email typed in the username field under the name "username".
        params.add(new NameValuePair("username", ""+username));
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
                    System.out.println("result+++++" + result);
                    // Only text that starts with { and ends with } is parsed; null, empty or
                    // non-JSON text such as an HTML page gets the generic error_msg toast.
                    if (result != null && result.length() > 0 && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = JsonUtils.getStringValue(jsonObject, "result");
                            // Compared case-insensitively; a status other than success or error,
                            // such as "pending", falls to the error_msg branch.
                            if (status.equalsIgnoreCase("success")) {

                                Analytics.logFirebaseEvent(Analytics.loginEvent);

                                // The login reply names the id "userid", while the register reply
                                // uses "clientid" for the same stored key.
                                int userId = JsonUtils.getIntValue(jsonObject, "userid");
                                String firstname = JsonUtils.getStringValue(jsonObject, "firstname");
                                String lastname = JsonUtils.getStringValue(jsonObject, "lastname");
                                String email = JsonUtils.getStringValue(jsonObject, "email");

                                // Stored only with remember me ticked; this flag makes the next
                                // onCreate here or in registerActivity skip straight to MainActivity.
                                PreferenceStore.putBoolean(PreferenceStore.loggedInKey, rememberMe);
                                // Saved separately from the logged-in flag, though both take the
                                // same value on login.
                                PreferenceStore.putBoolean(PreferenceStore.rememberKey, rememberMe);
                                // intercomActivity treats a stored userIdKey above 0 as a
                                // signed-in user.
                                PreferenceStore.putInt(PreferenceStore.userIdKey, userId);
                                PreferenceStore.putString(PreferenceStore.firstNameKey, firstname);
                                PreferenceStore.putString(PreferenceStore.lastNameKey, lastname);
                                PreferenceStore.putString(PreferenceStore.emailKey, email);
                                // Finishing keeps this screen out of the back stack, so Back from
                                // MainActivity does not return to the form.
                                Intent intent = new Intent(currentActivity, MainActivity.class);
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
        setContentView(R.layout.activity_login);
        currentActivity = this;

        // Defaults to false when nothing is stored, so a first launch shows the form.
        boolean isLoggedIn = PreferenceStore.getBoolean(PreferenceStore.loggedInKey, false);

        if(isLoggedIn) {
            // initViews is skipped on this path, so no listener is wired and no permission is
            // requested.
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

    //
    // Location Permissions Manager
    //
    private void requestLocationPermission() {
        // Asks for fine and coarse location in one request; request code 1 is the one
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, issued by requestLocationPermission, is handled; any other code does
        // nothing.
        switch (requestCode) {
            case 1: {
                // Both start as PERMISSION_GRANTED, so a permission absent from the result arrays
                // counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Empty result arrays mean the request was interrupted, for example cancelled, so
                // nothing is requested again.
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // A denial of either permission issues the same request again, while the
                    // system would still show it.
                    if ((perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestLocationPermission();
                    }
                }
                break;
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted; if either is missing, initViews
     * requests both.
     */
    public boolean hasLocationPermission() {
        if((ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }
}
