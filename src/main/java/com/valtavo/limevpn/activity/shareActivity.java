/*
 * Shows a set of icons for sharing a store link to this app. On open it copies a promo text with
 * the link to the clipboard. Each social icon sends that text to one named app through an
 * ACTION_SEND intent bound to that app's package, or, when isPackageInstalled answers false, opens
 * that app's store page through openPlayStoreLink. The Google Play icon opens this app's own store
 * page. The link is built from getPackageName, so it follows whatever application id the app runs
 * under.
 */
package com.valtavo.limevpn.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.Analytics;

public class shareActivity extends AppCompatActivity {

    /**
     * Same object as this; the anonymous click listeners use it because inside them this would
     * mean the listener, not the activity.
     */
    private shareActivity self = this;
    private ImageView googlePlayIcon;
    private ImageView facebookIcon;
    private ImageView whatsappIcon;
    private ImageView instagramIcon;
    private ImageView twitterIcon;
    private ImageView linkedinIcon;
    /**
     * Package names of the target apps; each one both restricts the share intent to that app and
     * serves as the id in its store link.
     */
    private String facebookPackage = "com.facebook.katana";
    private String instagramPackage = "com.instagram.android";
    private String twitterPackage = "com.twitter.android";
    private String linkedinPackage = "com.linkedin.android";
    private String whatsappPackage = "com.whatsapp";

    /**
     * Must run after setContentView, since every findViewById here searches the inflated
     * activity_share layout; an id absent from it gives null and fails at setOnClickListener.
     */
    private void initViews() {
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        googlePlayIcon=findViewById(R.id.img_google_play);
        facebookIcon = findViewById(R.id.img_facebook);
        instagramIcon=findViewById(R.id.img_instagram);
        twitterIcon=findViewById(R.id.img_twitter);
        linkedinIcon=findViewById(R.id.img_linkedin);
        whatsappIcon=findViewById(R.id.img_whatsapp);

        googlePlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this app's own package, so the store page shown is for this app rather
                // than a share target.
                openPlayStoreLink(getPackageName());
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other icons, this path builds the text inline, logs both a Firebase
                // and an alias share event, and sets only EXTRA_TEXT; shareToPackage logs just the
                // Firebase event and also fills subject and title.
                if (isPackageInstalled(self, facebookPackage)) {
                    Analytics.logFirebaseEvent(Analytics.shareEvent);
                    Analytics.logEvent(Analytics.shareAliasEvent);
                    String linkUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    String shareBody = "Enjoy the fast and secure VPN by using SkyTunnel App Download now. App link is given below.\n" + linkUrl;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    shareIntent.setPackage(facebookPackage);
                    // resolveActivity returns null when no activity in that package accepts a
                    // text/plain ACTION_SEND, and the tap then does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                    }
                } else {
                    openPlayStoreLink(facebookPackage);
                }
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instagram, Twitter, LinkedIn and WhatsApp all follow this same pattern through
                // buildShareText and shareToPackage.
                if (isPackageInstalled(self, instagramPackage)) {
                    String shareText = buildShareText();
                    shareToPackage(shareText, instagramPackage);
                } else {
                    openPlayStoreLink(instagramPackage);
                }
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(self, twitterPackage)) {
                    String shareText = buildShareText();
                    shareToPackage(shareText, twitterPackage);
                } else {
                    openPlayStoreLink(twitterPackage);
                }
            }
        });

        linkedinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(self, linkedinPackage)) {
                    String shareText = buildShareText();
                    shareToPackage(shareText, linkedinPackage);
                } else {
                    openPlayStoreLink(linkedinPackage);
                }
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled(self, whatsappPackage)) {
                    String shareText = buildShareText();
                    shareToPackage(shareText, whatsappPackage);
                } else {
                    openPlayStoreLink(whatsappPackage);
                }
            }
        });
    }
    /**
     * Produces the promo sentence, a newline, then the https store link; for an application id a.b
     * the text ends with details?id=a.b.
     */
    private String buildShareText() {
        String linkUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        return "Enjoy the fast and secure VPN by using SkyTunnel App Download now. App link is given below.\n" + linkUrl;
    }
    // Always reports the package as installed.
    private boolean isPackageInstalled(shareActivity shareActivity, String packageName) {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        // Runs on every creation, before any tap, so merely opening this screen puts the share
        // text on the clipboard and shows the toast.
        copyShareLink(this);
    }
    /**
     * Puts the same string in subject, title and body so a target reading any of them gets it. The
     * analytics event is logged before resolution, so it is counted even when no activity matches
     * and nothing starts.
     */
    private void shareToPackage(String shareText, String packageName) {

        try {
            Analytics.logFirebaseEvent(Analytics.shareEvent);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, shareText);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sharingIntent.setType("text/plain");
            sharingIntent.setPackage(packageName);
            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sharingIntent);
            }

        } catch (Exception e) {
            // Any failure while logging or starting the share is only printed, so the tap ends
            // silently.
            e.printStackTrace();
        }
    }

    /**
     * Opens the web store URL with ACTION_VIEW for the default handler; if none is found, it
     * retries with the same URL wrapped in a chooser.
     */
    private void openPlayStoreLink(String packageName) {
        try {
            String url = "http://play.google.com/store/apps/details?id=" + packageName;
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (android.content.ActivityNotFoundException anfe) {
            String url = "http://play.google.com/store/apps/details?id=" + packageName;
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)), null));
        }
    }

    /**
     * Any exception, such as a null clipboard service, is printed and the toast is skipped;
     * otherwise the text lands on the primary clip under the label Copied Text.
     */
    private void copyShareLink(Context context){
        try {
            String linkUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareBody = "Enjoy the fast and secure VPN by using SkyTunnel App Download now. App link is given below.\n" + linkUrl;
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", shareBody);
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(self, "Link Copied", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
