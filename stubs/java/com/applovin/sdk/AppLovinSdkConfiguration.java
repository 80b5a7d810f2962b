// Stand-in for AppLovin MAX (an ad service): the configuration an initialized SDK reports.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
