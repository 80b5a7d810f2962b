package app.analysis.core;

import java.util.Map;

/**
 * Plain data holder. channel and source start empty, and the other references start null.
 */
public class UserIdInfo {
    /**
     *  用户id
     */
    public String userId;

    public String pid;

    public String token;

    public String channel = "";

    public String source = "";

    public Map<String, Object> extras;

    public Map<String,String> stringExtras;

    public long lastUpdate;

    /**
     * 应用key
     */
    public String appKey;

    public int version;

    public boolean enabled ;

    public String referrer;
}
