/*
 * Opens the account, subscription-required, help and feedback screens and checks what each one
 * shows and starts. Inputs are seeded through PreferenceStore before an activity is built. Results
 * are read from view text, toasts, the log, the activity's started intents and the list returned
 * by e.c.a.a_2.getLoggedEvents().
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.limevpn.activity.accountActivity;
import com.valtavo.limevpn.activity.feedbackActivity;
import com.valtavo.limevpn.activity.helpSupportActivity;
import com.valtavo.limevpn.activity.subsRequireActivity;
import com.valtavo.limevpn.activity.upgradeActivity;
import com.valtavo.limevpn.tracking.Analytics;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The four screens MainActivity opens: account, subscription required, help and support, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Reads the text of the TextView with the given id as a plain String; a view of another type
     * fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsTheStoredUserAndPlan() {
        // The profile and plan are stored before the activity is built, because the screen is
        // expected to show them as soon as it is set up.
        PreferenceStore.putString(PreferenceStore.firstNameKey, "Ada");
        PreferenceStore.putString(PreferenceStore.lastNameKey, "Lovelace");
        PreferenceStore.putString(PreferenceStore.emailKey, "ada@example.com");
        PreferenceStore.putString(PreferenceStore.planNameKey, "LimeVPN Pro");
        PreferenceStore.putString(PreferenceStore.nextDueDateKey, "2030-01-31");
        Activity activity = Robolectric.buildActivity(accountActivity.class).setup().get();
        assertEquals("Ada Lovelace", text(activity, R.id.txt_account_name));
        assertEquals("ada@example.com", text(activity, R.id.txt_account_email));
        assertEquals("LimeVPN Pro", text(activity, R.id.txt_account_plan));
        // The expected renewal text is one day after the stored due date, written day-month-year,
        // so the stored value is not shown unchanged.
        assertEquals("Next Renewal On : 01-02-2030", text(activity, R.id.txt_account_expiry));

        // With a trial plan, a registration date and a due date made only of zeros, the label
        // changes to Expires On. The date shown is then six days after the registration date.
        PreferenceStore.putString(PreferenceStore.planNameKey, "Trial");
        PreferenceStore.putString(PreferenceStore.regDateKey, "2030-01-01");
        PreferenceStore.putString(PreferenceStore.nextDueDateKey, "0000-00-00");
        // A new activity is built so the changed preferences are read again; the first instance
        // keeps what it showed.
        activity = Robolectric.buildActivity(accountActivity.class).setup().get();
        assertEquals("Expires On : 07-01-2030", text(activity, R.id.txt_account_expiry));
        activity.findViewById(R.id.ly_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionRequiredOpensUpgrade() {
        Activity activity = Robolectric.buildActivity(subsRequireActivity.class).setup().get();
        activity.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(upgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOffersLiveChatAndFeedback() {
        Activity activity = Robolectric.buildActivity(helpSupportActivity.class).setup().get();
        // The log is cleared after setup, so entry 0 for the live-chat tag comes from the click
        // and not from anything logged while the screen was created.
        ShadowLog.clear();
        activity.findViewById(R.id.ly_live_chat).performClick();
        assertTrue(ShadowLog.getLogsForTag("Intercom").get(0).msg.startsWith("display messenger"));
        activity.findViewById(R.id.ly_feedback).performClick();
        assertEquals(feedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackRejectsAnEmptyMessageAndMailsAnotherOne() {
        Activity activity = Robolectric.buildActivity(feedbackActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.edt_feedback);
        // Sending with the field empty must show the empty-feedback toast and put focus back in
        // the field. It must also start nothing and leave the screen open.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(message.hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The list is cleared first, so index 0 below is the event from this send rather than one
        // left from earlier.
        e.c.a.a_2.getLoggedEvents().clear();
        message.setText("The app hangs");
        activity.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the support address from resources as a mailto URI, with the typed
        // message as EXTRA_TEXT.
        assertEquals("mailto:" + activity.getString(R.string.support_email), mail.getData().toString());
        assertEquals("The app hangs", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A successful send logs the report-bug event and then finishes the screen.
        assertEquals(Analytics.reportBugEvent, e.c.a.a_2.getLoggedEvents().get(0));
        assertTrue(activity.isFinishing());
    }
}
