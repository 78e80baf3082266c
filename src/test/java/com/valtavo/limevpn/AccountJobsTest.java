/*
 * Drives the login, sign-up, password-reset and trial screens under Robolectric against a local
 * billing backend. The tests check validation toasts, which screen opens next, what lands in
 * PreferenceStore and which analytics events fire. Accounts get unique e-mails and are created
 * either through the screens or directly with TestBackend.post. TestBackend.await polls until the
 * asynchronous requests have finished. Some tests repoint the static ApiUrls.billingUrl to provoke
 * failures.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.limevpn.activity.MainActivity;
import com.valtavo.limevpn.activity.forgotPassActivity;
import com.valtavo.limevpn.activity.loginActivity;
import com.valtavo.limevpn.activity.registerActivity;
import com.valtavo.limevpn.activity.trialActivity;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BillingBackend;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Against the backend stand-in: sign up, log in, password reset, free trial. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The backend is kept so a test can reach its other URLs, such as the IP echo one.
     */
    private BillingBackend server;

    @Before
    public void setUp() throws Exception {
        // Fetches the backend for this application before each test; the tests rely on the
        // screens' requests reaching it.
        server = TestBackend.use(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserts right after the click with no waiting, so it only suits checks the screen makes
     * before any request, such as empty fields or no network.
     */
    private static void clickExpectingToast(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through the
     * started screens in order.
     */
    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        // nanoTime keeps the address unique, because the backend refuses a second account with the
        // same e-mail.
        String email = "login" + System.nanoTime() + "@example.com";
        // The account is made directly on the backend, so only the login screen is under test.
        TestBackend.post("method", "register", "firstname", "Grace", "lastname", "Hopper", "email", email, "password", "cobol");
        Activity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        clickExpectingToast(activity, R.id.btn_submit, "Please enter email address");
        type(activity, R.id.edt_username, email);
        clickExpectingToast(activity, R.id.btn_submit, "Please enter password");
        // A missing password must also move focus to the password field.
        assertTrue(activity.findViewById(R.id.edt_password).hasFocus());
        type(activity, R.id.edt_password, "cobol");
        activity.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        // The default of true proves that false was stored: a login without remember me is not
        // kept for the next start.
        assertFalse(PreferenceStore.getBoolean(PreferenceStore.loggedInKey, true));
        assertEquals("Grace", PreferenceStore.getString(PreferenceStore.firstNameKey, ""));
        assertTrue(PreferenceStore.getInt(PreferenceStore.userIdKey, 0) > 0);

        // Not remembered: the form shows again; remembered, the next start skips it.
        Activity again = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertFalse(again.isFinishing());
        type(again, R.id.edt_username, email);
        type(again, R.id.edt_password, "cobol");
        // Ticking remember me before submitting is what makes the stored flag true below.
        again.findViewById(R.id.ly_remember_me).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(again::isFinishing);
        assertTrue(PreferenceStore.getBoolean(PreferenceStore.loggedInKey, false));

        Activity remembered = Robolectric.buildActivity(loginActivity.class).setup().get();
        // With the flag stored, the screen finishes during setup and goes straight to MainActivity
        // without showing the form.
        assertTrue(remembered.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(remembered));
    }

    @Test
    public void loginTogglesRememberMeAndOpensResetAndRegister() {
        Activity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        ImageView remember = activity.findViewById(R.id.img_remember);
        activity.findViewById(R.id.ly_remember_me).performClick();
        // Each click on remember me swaps between the checked and unchecked drawables.
        assertEquals(R.drawable.chk_remember_sel, shadowOf(remember.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.ly_remember_me).performClick();
        assertEquals(R.drawable.chk_remember, shadowOf(remember.getDrawable()).getCreatedFromResId());

        // Forgot password opens the reset page as a view intent, not as a screen of the app.
        activity.findViewById(R.id.txt_forgot_password).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals(ApiUrls.passwordResetUrl, reset.getDataString());

        activity.findViewById(R.id.txt_dont_have_account).performClick();
        assertEquals(registerActivity.class.getName(), nextActivity(activity));
        // The sign-up link also finishes the login screen it replaces.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerLinksOpenLoginAndTerms() {
        Activity register = Robolectric.buildActivity(registerActivity.class).setup().get();
        register.findViewById(R.id.txt_terms_of_service).performClick();
        // The terms link is a view intent whose data is the terms URL from the string resources.
        assertEquals(register.getString(R.string.terms_of_use_url), shadowOf(register).getNextStartedActivity().getDataString());
        register.findViewById(R.id.txt_existing_user).performClick();
        assertEquals(loginActivity.class.getName(), nextActivity(register));
        // Both links finish the register screen after starting the next one.
        assertTrue(register.isFinishing());
    }

    @Test
    public void signUpThenTrialThenMainShowsThePlan() throws Exception {
        Activity register = Robolectric.buildActivity(registerActivity.class).setup().get();
        // Validation checks one field at a time, top to bottom: first name, last name, e-mail,
        // password, each with its own toast.
        clickExpectingToast(register, R.id.btn_submit, "Please enter firstname");
        type(register, R.id.edt_firstname, "Ada");
        clickExpectingToast(register, R.id.btn_submit, "Please enter lastname");
        type(register, R.id.edt_lastname, "Lovelace");
        clickExpectingToast(register, R.id.btn_submit, "Please enter email address");
        type(register, R.id.edt_username, "signup" + System.nanoTime() + "@example.com");
        clickExpectingToast(register, R.id.btn_submit, "Please enter password");
        type(register, R.id.edt_password, "engine");
        register.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(register::isFinishing);
        // A successful sign-up finishes the screen and starts trialActivity; the same intent then
        // builds the trial screen, so any extras it carries arrive.
        Intent toTrial = shadowOf(register).getNextStartedActivity();
        assertEquals(trialActivity.class.getName(), toTrial.getComponent().getClassName());
        // Sign-up stores the new user id and first name just as login does.
        assertTrue(PreferenceStore.getInt(PreferenceStore.userIdKey, 0) > 0);
        assertEquals("Ada", PreferenceStore.getString(PreferenceStore.firstNameKey, ""));

        Activity trial = Robolectric.buildActivity(trialActivity.class, toTrial).setup().get();
        String monthly = text(trial, R.id.txt_msg_4);
        // Picking the yearly plan must replace the monthly price line with the yearly one.
        trial.findViewById(R.id.ly_yearly).performClick();
        assertNotEquals(monthly, text(trial, R.id.txt_msg_4));
        assertEquals("$17.88/Year after trial ends", text(trial, R.id.txt_msg_4));
        // Both event logs are emptied first, so the checks below see only what the trial button
        // logged.
        FirebaseAnalytics.getLoggedEvents().clear();
        e.c.a.a_2.getLoggedEvents().clear();
        trial.findViewById(R.id.btn_trial).performClick();
        TestBackend.await(trial::isFinishing);
        Intent toMain = shadowOf(trial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains(Analytics.trialActivatedEvent));
        assertTrue(e.c.a.a_2.getLoggedEvents().contains(Analytics.trialActivatedAliasEvent));

        // MainActivity is built from the trial screen's intent and must show Trial once its
        // account request returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        try {
            MainActivity main = controller.get();
            TestBackend.await(() -> text(main, R.id.txt_plan_value).equals("Trial"));
        } finally {
            // Destroying in finally stops the main screen even when the wait fails, so its work
            // does not spill into later tests.
            controller.pause().stop().destroy();
        }
    }

    /**
     * An unknown e-mail must show the server's message and keep the screen open; a registered one
     * closes it with a confirmation naming the address.
     */
    @Test
    public void passwordResetClosesOnlyForAKnownEmail() throws Exception {
        String email = "reset" + System.nanoTime() + "@example.com";
        TestBackend.post("method", "register", "firstname", "Rosalind", "lastname", "Franklin", "email", email, "password", "xray");
        Activity activity = Robolectric.buildActivity(forgotPassActivity.class).setup().get();
        type(activity, R.id.edt_username, "nobody" + System.nanoTime() + "@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(() -> "Client Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.edt_username, email);
        activity.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals("Password reset instructions have been sent to " + email, ShadowToast.getTextOfLatestToast());

        // Left while the request is pending (a server that never answers): the dialog goes too.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is bound with a backlog of one and never accepted, so the request to its
            // https port stays pending with no reply. Because billingUrl is static, every screen's
            // next request goes there.
            ApiUrls.billingUrl = "https://localhost:" + silent.getLocalPort() + "/";
            ActivityController<forgotPassActivity> pending = Robolectric.buildActivity(forgotPassActivity.class).setup();
            type(pending.get(), R.id.edt_username, email);
            pending.get().findViewById(R.id.btn_submit).performClick();
            // The latest dialog is the progress dialog shown while the request runs.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Destroying the screen must dismiss the dialog it owns.
            pending.pause().stop().destroy();
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Four error sources are checked in order: the server's own message for a wrong password, its
     * message for a duplicate address, a reply of the wrong shape, and no network.
     */
    @Test
    public void errorsShowTheServerMessageTheGenericErrorOrTheOfflineToast() throws Exception {
        String email = "errors" + System.nanoTime() + "@example.com";
        TestBackend.post("method", "register", "firstname", "Alan", "lastname", "Kay", "email", email, "password", "smalltalk");
        Activity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        type(login, R.id.edt_username, email);
        type(login, R.id.edt_password, "wrong");
        login.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(() -> "Email or Password Invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        Activity register = Robolectric.buildActivity(registerActivity.class).setup().get();
        type(register, R.id.edt_firstname, "Alan");
        type(register, R.id.edt_lastname, "Kay");
        type(register, R.id.edt_username, email);
        type(register, R.id.edt_password, "smalltalk");
        register.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(() -> "A user already exists with that email address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // The IP echo URL answers with something other than an account reply, which must fall back
        // to the generic error_msg string.
        ApiUrls.billingUrl = server.ipEchoUrl();
        type(login, R.id.edt_password, "smalltalk");
        login.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(() -> login.getString(R.string.error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // Restores the api URL, so only the missing network can cause the next failure.
        ApiUrls.billingUrl = server.apiUrl();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reports offline at once, before any request, which is
        // why no wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickExpectingToast(login, R.id.btn_submit, "Please check your internet connection.");
        assertFalse(login.isFinishing());
    }
}
