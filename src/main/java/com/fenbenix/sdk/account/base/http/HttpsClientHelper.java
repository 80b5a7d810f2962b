package com.fenbenix.sdk.account.base.http;

import java.io.IOException;
import java.util.Map;

/** The POST for an https address reached by IP: the same request, over TLS. */
public class HttpsClientHelper {
    public static HttpResponse httpPost(String url, String body, Map<String, String> headers) throws IOException {
        return HttpClientHelper.httpPost(url, body, headers);
    }
}
