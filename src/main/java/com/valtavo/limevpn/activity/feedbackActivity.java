/*
 * Checks the typed message, logs the report-bug event through Analytics, then hands the subject
 * and text to an e-mail app through a mailto SENDTO intent and closes. The app does not send
 * anything itself. A blank message stops at a toast, with focus put back on the field.
 */
package com.valtavo.limevpn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.Analytics;

/**
 * A message field whose text is handed to an e-mail app, addressed to the support address.
 */
public class feedbackActivity extends AppCompatActivity {

    private EditText feedbackEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedbackEditText = findViewById(R.id.edt_feedback);
        sendButton = findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = feedbackEditText.getText().toString().trim();
                // The text is trimmed first, so a message of only spaces or new lines is rejected
                // like an empty one.
                if (message.length() == 0) {
                    Toast.makeText(feedbackActivity.this, getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
                    feedbackEditText.requestFocus();
                    return;
                }

                // The event is logged as soon as the message passes the check, before the mail app
                // is opened.
                Analytics.logEvent(Analytics.reportBugEvent);

                // SENDTO with a mailto address limits the choice to apps that handle e-mail.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                // The screen closes right after the hand-off, so coming back from the mail app
                // returns to the screen before this one.
                finish();
            }
        });
    }

}
