package com.fenbenix.sdk.account.request;

import android.text.TextUtils;

import com.fenbenix.sdk.account.base.http.HttpClientHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP-DNS: when the system cannot resolve the account host, a mapping server is asked for its
 * addresses. The system property aas.httpdns.server, where set, names the mapping server in
 * place of the one the code gives.
 */
public class HttpDnsManager {
    static final String SERVER_PROPERTY = "aas.httpdns.server";
    private static final Map<String, List<String>> DNS_MAP = new ConcurrentHashMap<>();
    private static volatile String urlDomain;
    private static volatile String mappingServer;

    public static void addDnsMappingServers(String domain, String server) {
        urlDomain = domain;
        mappingServer = server;
    }

    public static String getUrlDomain() {
        return urlDomain;
    }

    public static Map<String, List<String>> getDnsMap() {
        return DNS_MAP;
    }

    /** Asks the mapping server for the domain's addresses (one per line or comma-separated). */
    public static void callForClientDnsIp(final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                String server = System.getProperty(SERVER_PROPERTY, mappingServer);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    String body;
                    try {
                        body = HttpClientHelper.read(conn.getInputStream(), "UTF-8").trim();
                    } finally {
                        conn.disconnect();
                    }
                    List<String> ips = new ArrayList<>();
                    for (String ip : body.split("[,\\s]+")) {
                        if (!TextUtils.isEmpty(ip)) {
                            ips.add(ip);
                        }
                    }
                    DNS_MAP.put(urlDomain, ips);
                    callback.onResponseSuccess(body);
                } catch (Throwable e) {
                    callback.onResponedFail(e, -1);
                }
            }
        }));
    }
}
