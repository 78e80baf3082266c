/*
 * Opens the Intercom messenger for the signed-in user. onCreate reads the stored user id and
 * closes the screen when it is not above zero. Otherwise it registers that id with the Intercom
 * client, wires the messenger button, and shows the unread conversation count read once at
 * startup. onResume adds the unread listener and hands push messages to the client; onPause
 * removes the listener.
 */
package com.valtavo.limevpn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.PreferenceStore;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;
import io.intercom.android.sdk.identity.Registration;

public class intercomActivity extends AppCompatActivity  implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and outlives each one; each onCreate rebuilds it
     * from PreferenceStore.
     */
    private static String userId = "";
    private TextView unreadCounter;

    /**
     * The same instance is added in onResume and removed in onPause, so each removal matches a
     * registration.
     */
    private final UnreadConversationCountListener unreadListener = new UnreadConversationCountListener() {
        @Override public void onCountUpdate(int count) {
        }
    };

    private void updateCounterVisibility(int unreadCount, TextView unreadCounter) {
        // A count of 0 hides the badge with INVISIBLE, which keeps its layout space; a count of 3
        // shows it with the text "3".
        unreadCounter.setVisibility(unreadCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.messenger_button) {
            Intercom.client().displayMessenger();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercom);
        // A stored id of 0 or less, including the default 0 when none was saved, means nobody is
        // signed in, so the screen finishes.
        if(PreferenceStore.getInt(PreferenceStore.userIdKey, 0) > 0) {
            // The int becomes text for Registration.withUserId; for example 42 becomes "42".
            userId = ""+PreferenceStore.getInt(PreferenceStore.userIdKey, 0);
            System.out.println("Intercom User id is====" + userId);

            if (TextUtils.isEmpty("YOUR_INTERCOM_APP_ID") || TextUtils.isEmpty("YOUR_INTERCOM_API_KEY")) {
                findViewById(R.id.not_initialized).setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty("")) {
                    Intercom.client().setUserHash("");
                }
                Intercom.client().registerIdentifiedUser(Registration.create()
                        .withUserId(userId));

                final Button messengerLauncher = findViewById(R.id.messenger_button);
                messengerLauncher.setOnClickListener(this);

                unreadCounter = findViewById(R.id.unread_counter);
                final int unreadConversationsCount = Intercom.client().getUnreadConversationCount();
                unreadCounter.setText(String.valueOf(unreadConversationsCount));
                updateCounterVisibility(unreadConversationsCount, unreadCounter);
            }
        } else {
            finish();
        }
    }

    /**
     * Paired with onResume, so the listener stays registered only while the screen is in the
     * foreground.
     */
    @Override protected void onPause() {
        super.onPause();
        Intercom.client().removeUnreadConversationCountListener(unreadListener);
    }

    @Override public void onResume() {
        super.onResume();
        Intercom.client().addUnreadConversationCountListener(unreadListener);
        Intercom.client().handlePushMessage();
    }
}
