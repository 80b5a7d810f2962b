/*
 * Builds an application/x-www-form-urlencoded string by adding key=value pairs in the order they
 * are added. Both keys and values are encoded as UTF-8, and toString returns the text built so
 * far.
 */
package com.fenbenix.sdk.account.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Builds an encoded query: a=1&b=2. */
public class UrlQuery {
    private final StringBuilder query = new StringBuilder();

    public UrlQuery addParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public UrlQuery addParam(String key, String value) {
        // "&" goes only between pairs, so the first pair has none before it.
        if (query.length() > 0) {
            query.append('&');
        }
        // A null value becomes empty: addParam("a", null) then addParam("q", "x y") gives
        // "a=&q=x+y".
        query.append(encode(key)).append('=').append(encode(value == null ? "" : value));
        return this;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so the raw-text fallback is not expected to run.
            return text;
        }
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
