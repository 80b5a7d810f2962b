/*
 * Maps login modes to sign-in SDKs, with modes 3 and 10 sharing the Facebook class. isExistSdkLib
 * probes for the SDK's class by name, so a caller can tell whether a mode's library is present,
 * and newThirdSdkLoginDeleage builds the matching delegate.
 */
package com.fenbenix.sdk.account.third;

/** Which sign-in serves which login mode: 3 and 10 Facebook, 4 Google, 6 Twitter. */
public class ThirdSdkFactory {

    /**
     * Unknown modes give null, which isExistSdkLib reports as absent.
     */
    private static String sdkClass(int mode) {
        switch (mode) {
            case 3:
            case 10:
                return "com.facebook.FacebookSdk";
            case 4:
                return "androidx.credentials.CredentialManager";
            case 6:
                return "com.twitter.sdk.android.core.Twitter";
            default:
                return null;
        }
    }

    /** True when the app ships the sign-in SDK of the mode. */
    public static boolean isExistSdkLib(int mode) {
        String name = sdkClass(mode);
        if (name == null) {
            return false;
        }
        try {
            // Catching Throwable makes both a missing class and one that fails to load count as
            // absent.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static ThirdLoginSdkDelegate newThirdSdkLoginDeleage(int mode) {
        switch (mode) {
            case 3:
                return new FacebookLoginSdk(false);
            case 10:
                return new FacebookLoginSdk(true);
            case 4:
                return new GooglePlayLoginSdk();
            case 6:
                return new TwitterLoginSdk();
            default:
                return null;
        }
    }
}
