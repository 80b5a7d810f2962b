/*
 * Runs one HTTP request at a time per instance on a shared background pool and reports the result
 * to an optional listener. Subclasses supply the URL, the parameters, the body, an extra header,
 * the method and the policy hooks. startRequest sets the running flag and submits a PosterTask,
 * which builds the URL, sends the request, reads a 200 body and then calls onSuccess, retries or
 * calls onFailure. Every path that ends a started task clears the running flag, and while it is
 * set further starts are ignored.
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;

/**
 * 具体的是get/post 有具体的类处理 poster
 */
public abstract class AbstractPoster {
    /**
     * Blocks overlapping requests on one instance; startRequest sets it and the task clears it
     * before it returns, including before a retry restarts it.
     */
    private boolean running;
    /**
     * Counts retries started by the task; it is only ever incremented here, and subclasses can
     * read it through getRetryCount.
     */
    private int retryCount;
    /**
     * Optional; every callback site checks it for null, so a poster with no listener still runs
     * and only logs.
     */
    private PosterListener listener;
    /**
     * Cleared when a run starts and written only when the response code is 200; the outcome check
     * at the end of the task reads it.
     */
    String responseBody = "";
    /**
     * One cached thread pool shared by all posters, created lazily on the first start under the
     * class lock.
     */
    private static ExecutorService executor;

    public abstract String getUrl();

    /**
     * Pairs appended to the URL query for both GET and POST, with values read as String; a null
     * result stops the run unless allowsNullParams returns true.
     */
    public abstract Map getParams();

    public abstract String getExtraHeader();

    /**
     * Returning false switches to GET, which turns off output and skips writing the body.
     */
    public boolean isPostMethod() {
        return true;
    }
    /**
     * @return POST 请求的请求体
     */
    public abstract String getBody();
    /**
     * @return 请求返回 200 时是否都视为发送成功
     */
    public boolean isResponseAccepted() {
        // With the default false, a 200 with an empty body goes to the retry-or-failure branch
        // instead of onSuccess.
        return false;
    }

    /**
     * Consulted only when the result is not a success: true counts a retry and starts a new task,
     * false reports failure.
     */
    public abstract boolean shouldRetry();
    /**
     * 由具体 poster 控制参数为空时是否仍发送请求
     */
    public abstract boolean allowsNullParams();

    public boolean isRunning() {
        return running;
    }

    private void clearRunning() {
        running = false;
    }

    public void setListener(PosterListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Each instance makes one attempt; its fields keep the parsed URL and the parameter map, so
     * the debug log after the response can rebuild the query.
     */
    private class PosterTask implements Runnable {
        URL requestUrl = null;
        Map params = null;

        @Override
        public void run() {
            String urlStr = getUrl();
            // Reset first so that a body left by an earlier attempt on the same poster is not read
            // as this run's success.
            responseBody = "";
            try {
                if (TextUtils.isEmpty(urlStr)) {
                    clearRunning();
                    if (listener != null) {
                        // Only the empty-URL case reports -400; the null-params exit and the
                        // malformed-URL exit below return without a callback.
                        listener.onFailure("url is null", -400);
                    }
                    return;
                }

                params = getParams();
                if (params == null && !allowsNullParams()) {
                    clearRunning();
                    if (ALYSDKConstant.DEBUG) {
                        AnalysisLogger.log("PosterTask fail: map is null");
                    }
                    return;
                }

                // The device id is written into the subclass's map only when that map is non-empty
                // and lacks it, so {a=1} gains the device id entry while an empty map stays empty.
                if (params != null && params.size() > 0 && !params.containsKey(SettingsChecker.DEVICE_ID_KEY)) {
                    putParam(params, SettingsChecker.DEVICE_ID_KEY, DeviceUtils.getDeviceId(
                            AnalysisController.getInstance().getContext()));
                }

                urlStr = buildUrl(params, urlStr);
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("PosterTask urlStr: " + urlStr);
                    AnalysisLogger.log("PosterTask param: "
                            + MapFormatter.format(params));
                }
                requestUrl = new URL(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when an exception above left requestUrl unset, for example a malformed
            // URL string; no listener is called here.
            if (requestUrl == null) {
                clearRunning();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("PosterTask fail: url is null");
                }
                return;
            }

            HttpURLConnection connection = null;
            int responseCode = 0;
            try {
                connection = (HttpURLConnection) requestUrl.openConnection();
                // Connecting may take up to 25 s and each read up to 15 s; a timeout throws into
                // the catch below and leaves responseCode at 0 if no code was read.
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);

                String method = "POST";
                if (!isPostMethod()) {
                    method = "GET";
                }

                connection.setRequestMethod(method);
                // Redirects are not followed, so any 3xx code is handled like other non-200 codes.
                connection.setInstanceFollowRedirects(false);

                if (isPostMethod()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty(SettingsChecker.HEADER_KEY_1,
                            SettingsChecker.HEADER_VALUE_1);
                } else {
                    connection.setDoOutput(false);
                    connection.setRequestProperty(SettingsChecker.HEADER_KEY_1,
                            SettingsChecker.HEADER_VALUE_1);
                }

                connection.setRequestProperty(SettingsChecker.HEADER_KEY_2,
                        SettingsChecker.HEADER_VALUE_2);
                connection.setRequestProperty(SettingsChecker.HEADER_KEY_3,
                        SettingsChecker.HEADER_VALUE_3);

                String extHeader = getExtraHeader();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log(SettingsChecker.EXTRA_HEADER_KEY + ": " + extHeader);
                }
                if (!TextUtils.isEmpty(extHeader)) {
                    connection.setRequestProperty(SettingsChecker.EXTRA_HEADER_KEY, extHeader);
                }
                if (isPostMethod()) {
                    OutputStream out = connection.getOutputStream();
                    out.write(getBody().getBytes("UTF-8"));
                    out.close();
                }

                // This code is what both listener callbacks receive.
                responseCode = connection.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("PosterTask http url: " + requestUrl);
                    AnalysisLogger.log("PosterTask http method: "
                            + (!isPostMethod() ? "GET" : "POST"));
                    // An empty URL makes buildUrl return only the encoded query string.
                    String log = buildUrl(params, "");
                    AnalysisLogger.log("PosterTask http param: " + log);
                }

                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("PosterTask http code: " + responseCode);
                }

                // Only a 200 body is read, in 1 KB chunks, and it is decoded with the platform
                // default charset; any other code leaves responseBody empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = connection.getInputStream();
                    ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = responseStream.read(buf)) != -1) {
                        responseBuffer.write(buf, 0, len);
                    }
                    responseBody = responseBuffer.toString();
                    responseStream.close();
                    responseBuffer.close();
                }
            } catch (Exception e) {
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    // Runs even after an exception; anything thrown by disconnect, including when
                    // no connection was opened, is only printed.
                    connection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // A non-empty body counts as success whatever the subclass says; an empty 200 counts
            // only if isResponseAccepted returns true; everything else retries or fails.
            if (!TextUtils.isEmpty(responseBody)) {
                if (listener != null) {
                    listener.onSuccess(responseBody, responseCode);
                }
                clearRunning();
            } else if (responseCode == HttpURLConnection.HTTP_OK
                    && isResponseAccepted()) {
                if (listener != null) {
                    listener.onSuccess(responseBody, responseCode);
                }
                clearRunning();
            } else {
                if (shouldRetry()) {
                    incrementRetryCount();
                    // Cleared before startRequest because that method ignores calls while running
                    // is true; the retry is a new task on the pool, not a loop in this thread.
                    clearRunning();
                    startRequest();
                } else {
                    clearRunning();
                    if (listener != null) {
                        // Code 10004 marks a missing network; otherwise the message is empty and
                        // the code is the HTTP status, or 0 if none was received.
                        if (!AnalysisController.getInstance().isNetworkAvailable()) {
                            listener.onFailure("no network", 10004);
                        } else {
                            listener.onFailure("", responseCode);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns at once if this instance is already running; otherwise the attempt runs on the pool
     * and this call does not wait for it.
     */
    public void startRequest() {
        if (isRunning()) {
            return;
        }
        running = true;

        // Checked again inside the lock so that two first callers create only one pool.
        if (executor == null) {
            synchronized (AbstractPoster.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }

        executor.execute(new PosterTask());
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.log("startRequest...");
        }
    }

    private String buildUrl(Map params, String urlStr) {
        if (params == null) {
            return urlStr;
        }
        if (params != null) {
            StringBuilder postParamString = new StringBuilder();
            Iterator<String> responseSet = params.keySet().iterator();
            while (responseSet.hasNext()) {
                String key = responseSet.next();
                String value = (String) params.get(key);
                if (postParamString.length() > 0) {
                    postParamString.append('&');
                }
                if (value == null) {
                    value = "";
                }
                try {
                    postParamString.append(URLEncoder.encode(key, "UTF-8"));
                    postParamString.append('=');
                    postParamString.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (urlStr.isEmpty()) {
                urlStr = postParamString.toString();
            } else {
                if (urlStr.contains("?")) {
                    urlStr += "&" + postParamString.toString();
                } else {
                    urlStr += "?" + postParamString.toString();
                }
            }
        }
        return urlStr;
    }

    /**
     * Skips a null map, a null or empty key, or a null value, so no entry with a null value is
     * ever added.
     */
    public void putParam(Map<String, String> params, String key, String value) {
        if (params == null) {
            return;
        }
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        params.put(key, value);
    }

}
