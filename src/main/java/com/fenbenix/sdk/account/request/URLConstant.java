/*
 * Builds the URL for each account server endpoint. Every public method passes a path and
 * alternating name/value pairs to url, which adds the product id and the device id and joins
 * everything as a query onto the build's API base. Parameters keep the order of the pairs,
 * followed by pdtid and deviceId, because a LinkedHashMap keeps insertion order. Values such as
 * the gaid, the current user and the device id are read at call time.
 */
package com.fenbenix.sdk.account.request;

import com.fenbenix.sdk.account.BuildConfig;
import com.fenbenix.sdk.account.base.http.UrlQuery;
import com.fenbenix.sdk.account.base.utils.DeviceInfoHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** The account server's addresses; every request names the product and the device. */
public class URLConstant {

    private static String url(String path, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads the arguments two at a time; i + 1 < length drops a trailing key that has no
        // value, so three arguments give one pair. A null value becomes an empty string, and a
        // repeated key keeps only its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // Added after the caller's pairs, so they replace any caller pair with the same name.
        params.put("pdtid", LoginCenter.getProductId());
        params.put("deviceId", DeviceInfoHelper.getDeviceId());
        // No separator is added between the base and the path, so each path brings its own leading
        // slash.
        return BuildConfig.ACCOUNT_API + path + "?" + new UrlQuery().addParams(params);
    }

    public static String getGuestRegistApi() {
        // The gaid is read from LoginCenter each time the URL is built.
        return url("/guest/register", "gaid", LoginCenter.getGaid());
    }

    public static String getGuestLoginApi(String ggid, String gaid) {
        return url("/guest/login", "ggid", ggid, "gaid", gaid);
    }

    public static String getAccountLoginApi(String account, String password) {
        return url("/account/login", "account", account, "password", password);
    }

    public static String getAccountRegistOrBindApi(String ggid, String account, String password, String gaid) {
        return url("/account/registerOrBind", "ggid", ggid, "account", account, "password", password, "gaid", gaid);
    }

    public static String getFacebookLoginOrBindUrl(String ggid, String accessToken, String appId, String gaid, String fbUserId) {
        return url("/facebook/loginOrBind", "ggid", ggid, "accessToken", accessToken, "appId", appId, "gaid", gaid, "fbUserId", fbUserId);
    }

    public static String getFacebookUnBindUrl(String ggid, String atoken, String gaid) {
        return url("/facebook/unbind", "ggid", ggid, "atoken", atoken, "gaid", gaid);
    }

    public static String getGooglePlayLoginOrBindUrl(String ggid, String idToken, String gaid) {
        return url("/google/loginOrBind", "ggid", ggid, "idToken", idToken, "gaid", gaid);
    }

    public static String getGooglePlayUnBindUrl(String ggid, String atoken, String gaid) {
        return url("/google/unbind", "ggid", ggid, "atoken", atoken, "gaid", gaid);
    }

    public static String getTwitterLoginOrBindUrl(String consumerKey, String consumerSecret, String accessToken,
                                                  String accessSecret, String ggid, String gaid) {
        return url("/twitter/loginOrBind", "consumerKey", consumerKey, "consumerSecret", consumerSecret,
                "accessToken", accessToken, "accessSecret", accessSecret, "ggid", ggid, "gaid", gaid);
    }

    public static String getTwitterUnBindUrl(String ggid, String atoken, String gaid) {
        return url("/twitter/unbind", "ggid", ggid, "atoken", atoken, "gaid", gaid);
    }

    /** Deletes the current user's account; null when no one is logged in. */
    public static String getDeleteAccountUrl() {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        // Callers must check for null before using the result.
        if (user == null) {
            return null;
        }
        // Uses the active user's own ggid and atoken.
        return url("/account/delete", "ggid", user.ggid, "atoken", user.atoken);
    }

    public static String getVerifyemail(String account, String ggid, String email, String gaid) {
        return url("/account/verifyEmail", "account", account, "ggid", ggid, "email", email, "gaid", gaid);
    }

    /** Asks the server to mail a password reset link for the account. */
    public static String getLookupPwdUrl(String account) {
        // Carries only the account, plus the product and device parameters that url adds.
        return url("/account/lookupPassword", "account", account);
    }
}
