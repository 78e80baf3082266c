package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valtavo.limevpn.activity.MainActivity;
import com.valtavo.limevpn.activity.loginActivity;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2-5 against the backend stand-in: sign up, log in, password reset, free trial. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.use(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        String email = "login" + System.nanoTime() + "@example.com";
        TestBackend.post("method", "register", "firstname", "Grace", "lastname", "Hopper", "email", email, "password", "cobol");
        Activity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_username)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText("cobol");
        activity.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getBoolean2(PreferenceStore.loggedInKey, false));
        assertEquals("Grace", PreferenceStore.getString2(PreferenceStore.firstNameKey, ""));
        assertTrue(PreferenceStore.getInt2(PreferenceStore.userIdKey, 0) > 0);
    }
}
