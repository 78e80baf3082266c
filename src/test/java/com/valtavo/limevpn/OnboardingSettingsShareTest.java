/*
 * Checks the onboarding pager, the VPN settings screen and the share screen by clicking their
 * views in Robolectric. It asserts on three things: which drawable resource each ImageView shows,
 * what PreferenceStore holds afterwards, and which intent each click started. Each test builds
 * fresh activities with setup(), which runs create, start and resume. Started intents are then
 * read back from the activity's shadow.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.valtavo.limevpn.activity.loginActivity;
import com.valtavo.limevpn.activity.registerActivity;
import com.valtavo.limevpn.activity.shareActivity;
import com.valtavo.limevpn.activity.vpnSettingActivity;
import com.valtavo.limevpn.activity.welcomeActivity;
import com.valtavo.limevpn.tracking.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Onboarding, VPN settings, share. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSettingsShareTest {

    /**
     * Returns the resource id that Robolectric recorded when the view's current drawable was
     * created, so image state is compared against R.drawable ids rather than pixels; a drawable
     * not loaded from a resource would match none of them.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onboardingDotsFollowThePageAndLinksOpenRegisterAndLogin() {
        welcomeActivity activity = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Index 3 is the fourth page, so the selected dot must move to the fourth pointer while
        // the first pointer goes back to the plain dot.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.dot_sel, drawable(activity.findViewById(R.id.img_pointer_fourth)));
        assertEquals(R.drawable.dot, drawable(activity.findViewById(R.id.img_pointer_first)));

        // Going to registration must also finish the welcome screen, which the isFinishing
        // assertion checks.
        activity.findViewById(R.id.txt_create_account).performClick();
        assertEquals(registerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second welcome screen is built for the sign-in link because the first one is already
        // finishing after the register click.
        welcomeActivity second = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        second.findViewById(R.id.txt_sign_in).performClick();
        assertEquals(loginActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchesAreStoredAndShownOnReopen() {
        vpnSettingActivity activity = Robolectric.buildActivity(vpnSettingActivity.class).setup().get();
        ImageView autoReconnect = activity.findViewById(R.id.switch_auto_reconnect);
        // Robolectric starts each test with empty preferences, so the switch has to render as off
        // when nothing has been stored.
        assertEquals(R.drawable.switch_off, drawable(autoReconnect));
        autoReconnect.performClick();
        assertEquals(R.drawable.switch_on, drawable(autoReconnect));
        // The click has to write the flag through PreferenceStore, not only swap the image,
        // because the reopened screen below must show it as on.
        assertTrue(PreferenceStore.getBoolean(PreferenceStore.autoReconnectKey, false));

        vpnSettingActivity reopened = Robolectric.buildActivity(vpnSettingActivity.class).setup().get();
        assertEquals(R.drawable.switch_on, drawable(reopened.findViewById(R.id.switch_auto_reconnect)));
        // The help-improve switch was never touched, so it stays off; this shows each switch keeps
        // its own stored value.
        assertEquals(R.drawable.switch_off, drawable(reopened.findViewById(R.id.switch_help_improve)));
    }

    @Test
    public void shareCopiesTheLinkAndSendsToOneApp() {
        // Registers one resolvable activity for a text/plain ACTION_SEND limited to a single
        // package, so a package manager query for exactly that intent returns this target.
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), whatsapp);

        shareActivity activity = Robolectric.buildActivity(shareActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is already on the clipboard right after setup, before any click; only its tail
        // is checked, ending in the details query with this app's package id.
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.endsWith("details?id=" + app.getPackageName()));

        // Tapping that target's icon must start an ACTION_SEND addressed to that package, carrying
        // the same text that was copied.
        activity.findViewById(R.id.img_whatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(copied, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
