/*
 * Runs one HTTP request at a time per object, on its own thread, and reports the outcome to a
 * PosterListener. Subclasses supply the URL, query parameters, extra header, body and retry
 * policy. start() spawns a thread running PosterTask, which builds the URL, sends a POST or GET,
 * reads the body on HTTP 200 and passes the result to handleResult. The running flag blocks
 * overlapping starts and is cleared before the listener is called, so a listener or a retry can
 * start the same object again.
 */
package analysis.net;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.sdk.analysis.constant.SdkConstant;
import app.analysis.core.AnalysisController;

public abstract class HttpPoster {
    private boolean running;

    private static ExecutorService executor;

    public abstract String getUrl();

    public abstract Map getParams();

    public abstract String getExtraHeader();

    private PosterListener listener;

    /**
     * Set only when the server answers HTTP 200; handleResult treats any non-empty value as
     * success.
     */
    String responseBody = "";

    private int retryCount;

    public int getRetryCount() {
        return retryCount;
    }

    public abstract boolean needsRetry();

    public abstract boolean allowsEmptyParams();

    public boolean usesPost() {
        return true;
    }

    /**
     * Returns at once if a request is already running; otherwise a new thread does the network
     * work, so the caller never blocks.
     */
    public synchronized void start() {
        if (isRunning())
            return;

        running = true;

        synchronized (this) {
            Thread t = new Thread(new PosterTask());
            t.setName(getThreadName());
            t.start();
        }
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.debug("start " + getThreadName() + " Post Request...");
        }
    }
    public String getThreadName() {
        return "normal";
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(PosterListener listener) {
        this.listener = listener;
    }

    /**
     * Called by handleResult before each retry; the count is never reset here, so it grows across
     * all retries of this object.
     */
    public void incrementRetry() {
        retryCount++;
    }

    private class PosterTask implements Runnable {
        URL url = null;
        Map map = null;

        @Override
        public void run() {
            final String urlStr = getUrl();
            // An empty URL, or a null map the subclass does not allow, is reported as code -400
            // without any network call.
            if (TextUtils.isEmpty(urlStr)){
                handleResult("url is null",null, -400);
                return;
            }
            try {
                map = getParams();
                if (map == null && !allowsEmptyParams()) {
                    handleResult("map is null", null, -400);
                    return;
                }
                // The device id is added only to a non-empty map that lacks it; a null or empty
                // map is sent as is.
                if (map != null && map.size() > 0 && !map.containsKey(SdkConstant.KEY_DEVICE_ID)) {
                    putParam(map, SdkConstant.KEY_DEVICE_ID, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
                }

                // Parameters go into the query string even for POST, where the body comes
                // separately from getBody. A non-String key or value makes buildUrl throw, which
                // the catch below reports as -400.
                String urlString = buildUrl(map, urlStr);
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.debug("PosterTask urlStr: " + urlString);
                    AnalysisLogger.debug("PosterTask param: " + MapFormatter.format(map));
                }
                url = new URL(urlString);
            } catch (Exception e) {
                e.printStackTrace();
                handleResult(e.toString(), null, -400);
                return;
            }

            HttpURLConnection conn = null;
            int responseCode = 0;
            try {
                conn = (HttpURLConnection) url.openConnection();

                // Waits at most 25 s to connect and 15 s per read. Redirects are not followed, so
                // a 3xx reply leaves the body empty and is handled like any other non-200 code.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod(usesPost() ? "POST" : "GET");
                conn.setInstanceFollowRedirects(false);
                if (usesPost()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(SdkConstant.HEADER_CONTENT_TYPE_NAME, SdkConstant.HEADER_CONTENT_TYPE_VALUE);
                } else {
                    conn.setDoOutput(false);
                    conn.setRequestProperty(SdkConstant.HEADER_CONTENT_TYPE_NAME, SdkConstant.HEADER_CONTENT_TYPE_VALUE);
                }
                conn.setRequestProperty(SdkConstant.HEADER_ACCEPT_NAME, SdkConstant.HEADER_ACCEPT_VALUE);
                conn.setRequestProperty(SdkConstant.HEADER_ENCODING_NAME, SdkConstant.HEADER_ENCODING_VALUE);
                final String extraHeader = getExtraHeader();
                if (!TextUtils.isEmpty(extraHeader)){
                    conn.setRequestProperty(SdkConstant.HEADER_EXTRA_NAME, extraHeader);
                }
                if (usesPost()) {
                    OutputStream os = conn.getOutputStream();
                    os.write(getBody().getBytes("UTF-8"));
                    os.close();
                }
                responseCode = conn.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.debug("PosterTask http code: " + responseCode);
                }
                // Any code but 200 leaves responseBody untouched and reaches handleResult, so a
                // 500 ends as onFailure with code 500 unless a retry is made.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = is.read(bytes)) != -1) {
                        bos.write(bytes, 0, length);
                    }
                    responseBody = bos.toString();
                    is.close();
                    bos.close();
                }
            } catch (Exception e) {
                // The exception is only logged; responseCode keeps its value (0 if no response was
                // read), and the finally block still reports it.
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.debug("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    conn.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The result is reported on every path, including errors that are rethrown
                handleResult("",responseBody, responseCode);
            }
        }
    }

    // Appends the URL-encoded parameters to the base URL as a query string
    private String buildUrl(Map params, String baseUrl) {
        // Example: params {a="1", b=null} with base "base" give "base?a=1&b=", and with base
        // "base?x=1" give "base?x=1&a=1&b=". An empty map still adds the separator, giving
        // "base?".
        if (params == null) {
            return baseUrl;
        }
        String encodedParams;
        if (params != null) {
            StringBuilder encodedParamsBuilder = new StringBuilder();
            for (Object o : params.keySet()) {
                String key = (String) o;
                String value = (String) params.get(key);
                if (encodedParamsBuilder.length() > 0) {
                    encodedParamsBuilder.append('&');
                }

                if (value == null) {
                    value = "";
                }

                try {
                    encodedParamsBuilder.append(URLEncoder.encode(key,
                            "UTF-8"));
                    encodedParamsBuilder.append('=');
                    encodedParamsBuilder.append(URLEncoder.encode(value,
                            "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            encodedParams = encodedParamsBuilder.toString();
        } else {
            encodedParams = "";
        }
        if (baseUrl.isEmpty()) {
            return encodedParams;
        }
        if (baseUrl.contains("?")) {
            return baseUrl + "&" + encodedParams;
        } else {
            return baseUrl + "?" + encodedParams;
        }
    }

    // Passes the outcome to the listener, or restarts the request when a retry is wanted
    private void handleResult(String failMsg,String response, int code) {
        // Cleared first, so that start() below, or a listener that starts again, is not refused by
        // isRunning. Without a listener nothing is reported and no retry is made. Otherwise the
        // checks run in order: a non-empty body succeeds whatever the code; an empty body with 200
        // succeeds only if acceptsEmptyResponse; then a retry if the subclass asks; then "no
        // network" with 10004 when offline; otherwise the given message and code. Example: an
        // empty URL, with no retry and the network up, ends as onFailure("url is null", -400).
        running = false;
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(response)) {
            listener.onSuccess(response, code);
            return;
        }
        if (code == 200 && acceptsEmptyResponse()) {
            listener.onSuccess(response,code);
            return;
        }
        if (needsRetry()) {
            incrementRetry();
            start();
            return;
        }
        if (!AnalysisController.getInstance().isNetworkAvailable()) {
            listener.onFailure("no network", 10004);
            return;
        }
        listener.onFailure(failMsg,code);
    }

    public boolean acceptsEmptyResponse() {
        return false;

    }

    /**
     * Skips a null map, an empty key or a null value without notice.
     */
    public void putParam(Map<String, String> params, String key, String value) {
        if (params != null && !TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    public abstract String getBody();

}
