// Stand-in for the in-app update mode.
package eu.dkaratzas.android.inapp.update;

public enum a_2 {
    FLEXIBLE
}
