/*
 * Covers the support chat screen and its Intercom client, a GET through ApiRequestTask against the
 * local backend, and the fallback values JsonUtils gives when a key is missing or holds the wrong
 * type.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valtavo.limevpn.activity.intercomActivity;
import com.valtavo.limevpn.api.ApiRequestTask;
import com.valtavo.limevpn.api.JsonUtils;
import com.valtavo.limevpn.tracking.PreferenceStore;

import io.intercom.android.sdk.Intercom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The support chat screen, ApiRequestTask GET and the JsonUtils defaults. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndApiTest {

    @Test
    public void chatRegistersTheStoredUserAndOpensTheMessenger() {
        // The stored user id must be registered with Intercom as the string "42", and the unread
        // count set here must show on the counter.
        PreferenceStore.putInt(PreferenceStore.userIdKey, 42);
        Intercom.client().setUnreadConversationCount(3);
        Activity activity = Robolectric.buildActivity(intercomActivity.class).setup().get();
        assertEquals("42", Intercom.client().getUserId());
        assertEquals("3", ((TextView) activity.findViewById(R.id.unread_counter)).getText().toString());
        // Clearing the log first makes the click's message the first one under the Intercom tag.
        ShadowLog.clear();
        activity.findViewById(R.id.messenger_button).performClick();
        assertEquals("display messenger for user 42", ShadowLog.getLogsForTag("Intercom").get(0).msg);

        // With a user id of 0, the chat screen finishes during setup.
        PreferenceStore.putInt(PreferenceStore.userIdKey, 0);
        assertTrue(Robolectric.buildActivity(intercomActivity.class).setup().get().isFinishing());
    }

    /**
     * Blocks the test until the task calls back: the callback stores the body and sets done, and
     * TestBackend.await polls that flag.
     */
    private static String get(String url) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        new ApiRequestTask(url, null, false, r -> {
            result.set(r);
            done.set(true);
        }).execute();
        TestBackend.await(done::get);
        return result.get();
    }

    @Test
    public void getReturnsTheBodyWithoutLineBreaksAndNullOnNotFound() throws Exception {
        // The profile files share the backend's host, so everything from /billing/ on is cut off
        // the api URL.
        String base = TestBackend.use(RuntimeEnvironment.getApplication()).apiUrl().replaceFirst("/billing/.*$", "");
        String profile = get(base + "/ovpn/us-ny1.ovpn");
        // ApiRequestTask joins the lines without breaks, so the profile's first lines run
        // together, unlike ProfileDownloadTask, which keeps them.
        assertTrue(profile, profile.startsWith("clientdev tunproto udpremote us-ny1.vpnservice.example 1194"));
        assertTrue(profile.contains("auth-user-pass"));
        // A file the backend does not have yields null in the callback.
        assertNull(get(base + "/ovpn/nowhere.ovpn"));
    }

    @Test
    public void jsonUtilsFallBackToDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"  Pro \",\"id\":\"abc\"}");
        assertEquals(0, JsonUtils.getIntValue(json, "missing"));
        assertEquals(0.0, JsonUtils.getDoubleValue(json, "missing"), 0.0);
        assertEquals("", JsonUtils.getStringValue(json, "missing"));
        // Wrong types fall back too: the string "abc" gives 0 from both number getters, and string
        // values come back trimmed.
        assertEquals(0, JsonUtils.getIntValue(json, "id"));
        assertEquals(0.0, JsonUtils.getDoubleValue(json, "id"), 0.0);
        assertEquals("Pro", JsonUtils.getStringValue(json, "name"));
    }
}
