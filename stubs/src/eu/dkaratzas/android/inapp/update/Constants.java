// Stand-in for the in-app update wrapper's Constants: the update modes the app asks for.
package eu.dkaratzas.android.inapp.update;

public final class Constants {
    private Constants() {
    }

    public enum UpdateMode { IMMEDIATE }
}
