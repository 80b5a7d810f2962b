/*
 * Base class for one HTTP request run on a shared cached thread pool: subclasses supply the URL,
 * the parameter map, an extra header value and the retry policy, and startRequest hands a
 * RequestWorker to the executor. The worker encodes the parameters into a GET query string or a
 * form-style POST body, sets the headers, reads the body only on status 200, then reports to the
 * PosterListener. The running flag blocks a second start until the worker clears it; on retry the
 * worker clears it and calls startRequest again, queueing a fresh worker. The headers map is
 * shared between callers of addHeader and the worker thread.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;

public abstract class HttpRequestTask {

    /**
     * Shared by every instance and created lazily in startRequest; a cached pool lets many tasks
     * run at once.
     */
    private static ExecutorService executor;
    /**
     * Copied onto each connection after the fixed headers, so an entry here replaces a fixed
     * header with the same name.
     */
    protected Map<String,String> headers = new ConcurrentHashMap<>();
    private PosterListener listener;
    /**
     * Set in startRequest and cleared by the worker on each of its return paths, including before
     * a retry.
     */
    private boolean running;
    /**
     * Only ever grows here, so a shouldRetry that caps attempts can compare getRetryCount against
     * its limit.
     */
    private int retryCount;

    /**
     * 构造参数，null表示没有参数
     *
     * @return 参数
     */
    public abstract Map getParams();

    /**
     * url
     *
     * @return url
     */
    public abstract String getUrl();

    /**
     * Sent under SettingsChecker.EXTRA_HEADER; a null or empty value means the header is left off.
     */
    public abstract String getExtraHeaderValue();

    /**
     * 请求失败后是否重试
     *
     * @return true:重试  false：不重试
     */
    public abstract boolean shouldRetry();

    /**
     * When true the parameters travel as a form-encoded body with CONTENT_TYPE_POST; otherwise
     * they are appended to the URL.
     */
    public boolean isPostRequest(){
        return false;
    }

    /**
     * Only read for GET requests, where it picks the JSON content type instead of the form one;
     * the parameters still go into the query string.
     */
    public boolean isJsonBody() {
        return false;
    }

    /**
     * When false, a null parameter map ends the request quietly: running is cleared but the
     * listener is not called.
     */
    public abstract boolean allowsNullParams();

    /**
     * When true, a 200 response with an empty body counts as success instead of going to retry or
     * failure.
     */
    public boolean shouldAcceptEmptyResponse() {
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    protected void resetRunning() {
        running = false;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * One attempt on a pool thread that ends by reporting success, starting a retry, or reporting
     * failure.
     */
    private class RequestWorker implements Runnable {

        @Override
        public void run() {
            String urlStr = getUrl();
            // An empty URL fails at once with code -400, without touching the network.
            if (TextUtils.isEmpty(urlStr)) {
                resetRunning();
                if (listener != null) {
                    listener.onFailure("url is null", -400);
                }
                return;
            }
            HttpURLConnection conn = null;

            Map map = null;
            try {
                map = getParams();
                // The device id goes in as a header, not a parameter, and only for a non-empty map
                // lacking that key; an exception from getParams leaves map null.
                if (map != null && map.size() > 0) {
                    if (! map.containsKey(SettingsChecker.DEVICE_ID_KEY)) {
                        String deviceID = DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext());
                        addHeader(SettingsChecker.DEVICE_ID_KEY,deviceID);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Checked after the try block, so a getParams that threw is handled the same as one
            // that returned null.
            if (map == null && !allowsNullParams()) {
                resetRunning();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("GetterTask fail: map is null");
                }
                return;
            }

            if (!isPostRequest()){
                urlStr = buildUrlWithParams(map,urlStr);
            }

            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.log("GetterTask urlStr: " + urlStr);
                AnalysisLogger.log("GetterTask param: " + MapFormatter.format(map));
            }

            URL url = null;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // A malformed URL ends the request without notifying the listener.
            if (url == null) {
                resetRunning();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("GetterTask fail: url is null");
                }
                return;
            }

            String httpResult = "";
            int httpCode = 0;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Allows 25 seconds to connect and 15 seconds for each read.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod(isPostRequest() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx status yields no body and falls into the
                // retry or failure path.
                conn.setInstanceFollowRedirects(false);
                if (isPostRequest()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(SettingsChecker.CONTENT_TYPE_HEADER, SettingsChecker.CONTENT_TYPE_POST);
                } else {
                    conn.setDoOutput(false);
                    if (isJsonBody()){
                        conn.setRequestProperty(SettingsChecker.CONTENT_TYPE_HEADER, SettingsChecker.CONTENT_TYPE_JSON);
                    }else{
                        conn.setRequestProperty(SettingsChecker.CONTENT_TYPE_HEADER, SettingsChecker.CONTENT_TYPE_FORM);
                    }
                }
                conn.setRequestProperty(SettingsChecker.ACCEPT_HEADER, SettingsChecker.ACCEPT_VALUE);
                conn.setRequestProperty(SettingsChecker.USER_AGENT_HEADER, SettingsChecker.USER_AGENT_VALUE);
                String extraHeader = getExtraHeaderValue();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log(SettingsChecker.EXTRA_HEADER+": "+extraHeader);
                }
                if (!TextUtils.isEmpty(extraHeader)){
                    conn.setRequestProperty(SettingsChecker.EXTRA_HEADER, extraHeader);
                }
                // Custom headers come last, so they override any fixed header set above.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (isPostRequest()){
                    OutputStream out = conn.getOutputStream();
                    // The body uses the same key=value&key=value encoding, built by passing an
                    // empty base; with null params allowed it is an empty string.
                    out.write(buildUrlWithParams(map,"").getBytes("UTF-8"));
                    out.close();
                }

                httpCode = conn.getResponseCode();//这行代码会触发请求

                AnalysisLogger.log("GetterTask http url: " + url);
                AnalysisLogger.log("GetterTask http method: " + (isPostRequest() ?"POST" : "GET"));
                if (isPostRequest()){
                    String params =  buildUrlWithParams(map,"");
                    AnalysisLogger.log("GetterTask http body: " + params);
                }
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("GetterTask http code: " + httpCode);
                }

                // Only a 200 body is read; any other status leaves httpResult empty. The bytes are
                // turned into text with the platform default charset.
                if (httpCode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, n);
                    }
                    httpResult = output.toString();
                    inputStream.close();
                    output.close();
                }
            } catch (Exception e) {
                // Any I/O failure leaves httpResult empty and httpCode at 0 if getResponseCode
                // never returned.
                AnalysisLogger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // A non-empty body can only come from a 200 response, so success is always reported
            // with code 200.
            if (!TextUtils.isEmpty(httpResult)){
                if (listener != null){
                    listener.onSuccess(httpResult,httpCode);
                }
                resetRunning();
            }else{
                if (httpCode == 200  && shouldAcceptEmptyResponse()){
                    if (listener != null){
                        listener.onSuccess(httpResult,httpCode);
                    }
                    resetRunning();
                }else{
                    // running must be cleared before startRequest, or its running check would drop
                    // the retry; no limit is applied here, so shouldRetry alone decides when to
                    // stop.
                    if (shouldRetry()){
                        incrementRetryCount();
                        resetRunning();
                        startRequest();
                    }else{
                        resetRunning();
                        if (listener != null) {
                            // With no network the failure is reported as "no network" with code
                            // 10004; otherwise the message is empty and the code is the HTTP
                            // status, or 0 when none arrived.
                            if (!AnalysisController.getInstance().isNetworkAvailable()) {
                                listener.onFailure("no network", 10004);
                            } else {
                                listener.onFailure("", httpCode);
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * 使用线程池执行，只要任务在运行就不再发起请求
     */
    public synchronized void startRequest() {
        // Calls made while a worker is queued or running are ignored without notice.
        if (isRunning()) {
            return;
        }
        running = true;
        if (executor == null) {
            // The method's instance lock does not cover other instances, so the class lock guards
            // creation of the shared pool.
            synchronized (HttpRequestTask.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new RequestWorker());
        if (ALYSDKConstant.DEBUG) {
            AnalysisLogger.log("startRequest...");
        }
    }

    public void setListener(PosterListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        this.retryCount++;
    }

    public void addAbHeader(){
        // ConcurrentHashMap rejects null values, so ConfigHolder.abData must be non-null when this
        // is called.
        headers.put("ab",ConfigHolder.abData);
    }

    public void addHeader(String key, String value){
        // Empty keys and null values are dropped silently, which also keeps ConcurrentHashMap from
        // throwing.
        if (!TextUtils.isEmpty(key)  && value != null){
            headers.put(key,value);
        }
    }

    /**
     * 把map参数按照format: key=value&key=value完成转化，同时编码key和value
     */
    private String buildUrlWithParams(final Map params,String oldUrl){
        // A null map returns the base unchanged, so a GET sends the bare URL and a POST an empty
        // body.
        if (params == null) {
            return oldUrl;
        }
        if (params != null) {
            final StringBuilder encodedParams = new StringBuilder();
            for (final Object key : params.keySet()) {
                String value = (String)params.get(key);
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                // A null value is sent with an empty value, e.g. {a=null} becomes "a=".
                if (value == null){
                    value = "";
                }
                // URLEncoder uses form encoding, so {q="a b", n="1"} becomes "q=a+b&n=1" in the
                // map's iteration order.
                try {
                    encodedParams.append(URLEncoder.encode((String)key, "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(value, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                }
            }
            // An empty base returns just the encoded pairs; otherwise "/p" with {a=1} becomes
            // "/p?a=1" and "/p?x=2" becomes "/p?x=2&a=1". An empty map still adds the separator,
            // giving "/p?".
            if (oldUrl.isEmpty()){
                return encodedParams.toString();
            }
            if (oldUrl.contains("?")){
                return oldUrl+"&"+encodedParams.toString();
            }
            return oldUrl+"?"+encodedParams.toString();
        }
        return oldUrl;
    }
}
