/*
 * Starts the app the way the system does: it checks that the application object is
 * BaseApplication, then resolves the launcher intent for this package from the manifest. It starts
 * whichever activity that resolves to and checks that the onboarding pager and the static
 * appContext are ready.
 */
package com.valtavo.limevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.viewpager.widget.ViewPager;

import com.valtavo.limevpn.activity.welcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher activity of the manifest, inside BaseApplication. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsOnboarding() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The launcher query is limited to this app's package, so only its own manifest entry can
        // answer.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        assertEquals(welcomeActivity.class.getName(), info.activityInfo.name);

        // The start intent keeps the launcher action and category, and names the resolved
        // component explicitly. The class is loaded by its manifest name, not hard-coded, so the
        // test follows whatever the manifest declares.
        Intent start = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), start).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The onboarding pager must offer five pages once the launcher activity has been set up.
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(BaseApplication.appContext);
    }
}
