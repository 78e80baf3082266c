// Stand-in for the Play Store in-app update manager: a check reports no downloaded update.
package eu.dkaratzas.android.inapp.update;

import android.app.Activity;
import android.util.Log;

public class InAppUpdateManager {
    private a_2 mode;
    private e_2 handler;

    public interface e_2 {
        void a(b_2 status);

        void a(int responseCode, Throwable throwable);
    }

    public static InAppUpdateManager a(Activity activity, int requestCode) {
        return new InAppUpdateManager();
    }

    public InAppUpdateManager a(boolean resumeUpdates) {
        return this;
    }

    public InAppUpdateManager a(a_2 mode) {
        this.mode = mode;
        return this;
    }

    public InAppUpdateManager b(String message) {
        return this;
    }

    public InAppUpdateManager a(String actionText) {
        return this;
    }

    public InAppUpdateManager a(e_2 handler) {
        this.handler = handler;
        return this;
    }

    public void a() {
        Log.i("InAppUpdate", "check for a " + mode + " update: none downloaded");
        if (handler != null) {
            handler.a(new b_2(false));
        }
    }

    public void b() {
        Log.i("InAppUpdate", "no downloaded update to complete");
    }
}
