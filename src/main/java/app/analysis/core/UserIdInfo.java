/*
 * Plain mutable holder for user identity, app, device and campaign identifiers plus config maps.
 * It has no logic or locking, so callers such as the AF id sender read fields like pid and token
 * directly.
 */
package app.analysis.core;

import java.util.Map;

public class UserIdInfo {
    /**
     *  用户id
     */
    public String userId;

    public String pid;

    public String token;

    /**
     * channel and source start as empty strings, while the other string fields start as null until
     * assigned.
     */
    public String channel = "";

    public String source = "";

    public Map<String, Object> configMap;

    public Map<String, String> extraMap;

    /**
     * Stays 0 until something assigns it.
     */
    public long lastCheckTime;

    /**
     * 应用key
     */
    public String appKey;

    public int versionCode;

    public boolean enabled ;

    public String referrer;

    public String customerId;
    public String deviceId;
    public String firebaseId;
    public String afId;
    public boolean privacyDisabled;
    /** Filled at init from the app key and the device. */
    public String appId;
    public String productId;
    public String apiKey;
    public String pdtId;
    public String useId;
    public String gaid;
    public String campaignId;
    public int sourceType;
    public int sdkType;
    public int platformId;
    /** Extra event parameters. */
    public Map<String, String> params;
}
