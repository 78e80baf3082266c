// Stand-in for the in-app update status reported to the handler.
package eu.dkaratzas.android.inapp.update;

public class b_2 {
    private final boolean downloaded;

    public b_2(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean a() {
        return downloaded;
    }
}
