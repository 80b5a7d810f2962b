/*
 * Sends one blocking POST over HttpURLConnection and returns the status and body text. The two
 * shorter overloads fill in the form content type and UTF-8. The request writes the body, reads
 * the answer from the normal stream or from the error stream, and always disconnects.
 */
package com.fenbenix.sdk.account.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** A POST with a form body, optional headers, content type and charset. */
public class HttpClientHelper {
    /**
     * Used for both the connect and the read timeout. When one runs out, the caller gets an
     * IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static HttpResponse httpPost(String url, String body, Map<String, String> headers) throws IOException {
        return httpPost(url, body, headers, null, "UTF-8");
    }

    public static HttpResponse httpPost(String url, String body, Map<String, String> headers, String contentType) throws IOException {
        return httpPost(url, body, headers, contentType, "UTF-8");
    }

    public static HttpResponse httpPost(String url, String body, Map<String, String> headers, String contentType,
                                        String charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            // With a null contentType and charset "UTF-8", the header is
            // "application/x-www-form-urlencoded;charset=UTF-8". The headers map is applied after
            // this, so a "Content-Type" entry in it replaces this value.
            conn.setRequestProperty("Content-Type",
                    (contentType == null ? "application/x-www-form-urlencoded" : contentType) + ";charset=" + charset);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The output stream is opened and closed even when body is null, so the POST goes out
            // with an empty body. The try block closes the stream before the response is
            // requested.
            try (OutputStream out = conn.getOutputStream()) {
                if (body != null) {
                    out.write(body.getBytes(charset));
                }
            }
            int code = conn.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the body is taken from the
            // error stream. That stream may be null, and read turns null into "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(code, read(in, charset));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Collects every byte before decoding, so a multi-byte character split across two 4096-byte
     * reads still decodes correctly. The stream is closed in every case.
     */
    public static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        }
    }
}
