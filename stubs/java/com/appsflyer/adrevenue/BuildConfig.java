// Stand-in for AppsFlyer's ad revenue connector (an attribution service): the class its presence
// is probed by.
package com.appsflyer.adrevenue;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.9.0";
}
