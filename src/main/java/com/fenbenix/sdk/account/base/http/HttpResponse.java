/*
 * Immutable status code and body text. For codes of 400 and above, the body is the server's error
 * body, or "" when there is none.
 */
package com.fenbenix.sdk.account.base.http;

/** The status and body of an HTTP answer. */
public class HttpResponse {
    private final int responseCode;
    private final String body;

    public HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }
}
