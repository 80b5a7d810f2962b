/*
 * Runs one HTTP request per start() on a new background thread and reports the outcome to a
 * PosterListener. Subclasses supply the URL, parameter map, extra header and retry policy. The
 * task encodes the map into the query string, sends the request, reads the body on a 200 reply,
 * and hands body and status code to handleResult. The shared params map collects device and ab
 * values through putDeviceParams, putAbParam and putParam, and a subclass's getParams can return
 * it. The running flag blocks a second start until handleResult clears it, and an empty non-200
 * reply calls start again while shouldRetry returns true.
 */
package analysis.net;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseGetter {
    /**
     * Raised only by incrementRetryCount, and nothing in this class resets it, so a shouldRetry
     * implementation can compare it against a limit.
     */
    private int retryCount;
    /**
     * Set in start and cleared in handleResult before any listener call, so the retry's start call
     * made from inside handleResult passes the isRunning guard.
     */
    private boolean running;
    private PosterListener listener;

    /**
     * ConcurrentHashMap accepts no null key or value, which is why putParam skips them.
     */
    protected Map<String, String> params = new ConcurrentHashMap<>();

    public abstract String getUrl();

    /**
     * May return null only when allowNullParams is true; otherwise the task reports "map is null"
     * with code -400. Keys and values must be Strings because buildUrl casts them.
     */
    public abstract Map getParams();

    /**
     * Consulted only after a reply with an empty body and a code other than 200. Returning true
     * triggers incrementRetryCount and a fresh start, so it has to return false at some point for
     * the attempts to stop.
     */
    public abstract boolean shouldRetry();

    public boolean allowNullParams() {
        return false;
    }

    /**
     * A null or empty result means the extra header is not set.
     */
    public abstract String getExtraHeader();

    public boolean shouldCache() {
        return false;
    }

    public boolean useAltHeader() {
        return false;
    }

    /**
     * Only changes the method name. Parameters always travel in the query string, and no request
     * body is written.
     */
    public boolean isPost() {
        return false;
    }

    /**
     * Names the worker thread and tags the debug log lines.
     */
    public String getThreadName() {
        return "normal";
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Stores ConfigHolder.abData URL-encoded under "ab". buildUrl encodes every value again, so a
     * space becomes "+" here and then "%2B" in the sent query.
     */
    public void putAbParam() {
        try {
            String encode = URLEncoder.encode(ConfigHolder.abData, "utf-8");
            params.put("ab", encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each accepted call creates a new thread running GetterTask; the early return keeps at most
     * one request in flight per instance.
     */
    public void start() {
        if (isRunning()) return;
        running = true;
        synchronized (this) {
            Thread poster = new Thread(new GetterTask());
            poster.setName(getThreadName());
            poster.start();
        }
        if (ALYSDKConstant.DEBUG)
            AnalysisLogger.log("start " + getThreadName() + "  Request through HttpGet...");
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(PosterListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * Fills params with device, app and user identity fields. It must run before start for
     * buildUrl to include them. The orientation key is written only for landscape or portrait, and
     * "ab" is encoded the same way as in putAbParam.
     */
    public void putDeviceParams() {
        Context context = AnalysisController.getInstance().getContext();
        params.put("os", "android");
        params.put("androidId", DeviceUtils.getAndroidId(context));
        params.put("systemName", DeviceInfo.getSystemName());
        params.put("systemVersion", DeviceUtils.getOsVersion() + "");
        params.put("brand", DeviceInfo.getBrand());
        params.put("model", DeviceUtils.getModel());
        params.put("appVersion", DeviceInfo.getAppVersion(context) + "");
        params.put("width", DeviceUtils.getScreenWidth(context) + "");
        params.put("height", DeviceUtils.getScreenHeight(context) + "");
        params.put("pkg", DeviceUtils.getPackageName(context) + "");
        params.put("language", DeviceUtils.getLanguage(context));
        params.put("country", DeviceInfo.getCountry() + "");
        params.put("sdkVer", "4210");
        params.put("gaid", PrefsHelper.getString(SettingsChecker.KEY_GAID));
        params.put("pid", AnalysisController.getInstance().getUserIdInfo().pid);
        params.put("token", AnalysisController.getInstance().getUserIdInfo().token);
        params.put("openId", DeviceUtils.getOpenId());
        params.put("platform", "android");
        params.put("drmid", DeviceInfo.getDrmId());
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.put("orieatation", "l");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.put("orieatation", "p");
        }
        try {
            String encode = URLEncoder.encode(ConfigHolder.abData, "utf-8");
            params.put("ab", encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quietly ignores an empty key or a null value, leaving any earlier value for that key
     * unchanged.
     */
    public void putParam(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) return;
        params.put(key, value);
    }

    private class GetterTask implements Runnable {
        @Override
        public void run() {
            // An empty URL is reported with code -400 before getParams is called.
            String url = getUrl();

            if (TextUtils.isEmpty(url)) {
                handleResult("url is null", null, -400);
                return;
            }

            try {
                Map map = getParams();

                request(map, url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void request(Map map, String url) {

            // When allowNullParams is true, a null map sends the bare URL with no query string.
            if (map == null && !allowNullParams()) {
                handleResult("map is null", null, -400);
                return;
            }

            String urlStr = buildUrl(map, url);

            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.log("GetterTask urlStr: " + urlStr);
                AnalysisLogger.log("GetterTask param: " + MapFormatter.format(map));
            }

            // If the URL is malformed, requestUrl stays null. openConnection then throws, and the
            // finally block reports code 0.
            URL requestUrl = null;
            try {
                requestUrl = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection connection = null;
            // These defaults reach handleResult when the request throws, and a non-200 reply also
            // keeps the empty body.
            int responseCode = 0;
            String response = "";
            try {
                connection = (HttpURLConnection) requestUrl.openConnection();
                // Both timeouts are two seconds. A read timeout while the body streams keeps code
                // 200 with an empty body, which handleResult passes to onSuccess.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.setUseCaches(false);
                connection.setRequestMethod(isPost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx reply arrives as its own code with no body
                // and goes down the retry or failure path.
                connection.setInstanceFollowRedirects(false);
                connection.setDoOutput(false);
                if (useAltHeader()) {
                    connection.setRequestProperty(SettingsChecker.REQUEST_HEADER, SettingsChecker.REQUEST_HEADER_ALT_VALUE);
                } else {
                    connection.setRequestProperty(SettingsChecker.REQUEST_HEADER, SettingsChecker.REQUEST_HEADER_VALUE);
                }
                connection.setRequestProperty(SettingsChecker.STATIC_HEADER, SettingsChecker.STATIC_HEADER_VALUE);
                connection.setRequestProperty(SettingsChecker.FIXED_HEADER, SettingsChecker.FIXED_HEADER_VALUE);
                String header = getExtraHeader();
                if (!TextUtils.isEmpty(header))
                    connection.setRequestProperty(SettingsChecker.EXTRA_HEADER, header);
                responseCode = connection.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("GetterTask http code: " + responseCode);
                }

                // Only a 200 reply has its body read; every other code leaves response empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024 * 4];
                    int len;
                    while ((len = inputStream.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }
                    // Decodes the bytes with the platform default charset.
                    response = bos.toString();
                    inputStream.close();
                    bos.close();
                }
            } catch (Exception e) {
                AnalysisLogger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                // Runs whether the request succeeded or threw, so handleResult is called once for
                // each attempt that reaches this point.
                handleResult("", response, responseCode);
                try {
                    connection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Joins the map entries as UTF-8 form-encoded key=value pairs separated by "&", in the
         * map's key order, with a null value sent as empty. It adds "?" or "&" depending on
         * whether url already holds a query. Example: url "/p?x=1" and {a: "b c"} give
         * "/p?x=1&a=b+c", and an empty url returns just "a=b+c".
         */
        private String buildUrl(Map map, String url) {
            if (map == null) return url;

            if (map != null) {
                StringBuilder builder = new StringBuilder();
                for (Object o : map.keySet()) {
                    String key = (String) o;
                    String value = (String) map.get(key);

                    if (builder.length() > 0) {
                        builder.append('&');
                    }

                    if (value == null) {
                        value = "";
                    }

                    try {
                        builder.append(URLEncoder.encode(key, "UTF-8"));
                        builder.append('=');
                        builder.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always available
                    }
                }
                if (url.isEmpty()) {
                    return builder.toString();
                } else {
                    if (url.contains("?")) {
                        return url + "&" + builder.toString();
                    } else {
                        return url + "?" + builder.toString();
                    }
                }
            }
            return url;
        }

        /**
         * Picks the callback from the body first and the code second. Because request passes an
         * empty errorMsg, a final failure shows only the code, for example onFailure("", 404).
         * When the network is unavailable, "no network" with 10004 is reported instead.
         */
        private void handleResult(String errorMsg, String body, int code) {
            if (ALYSDKConstant.DEBUG) {
                AnalysisLogger.log("didComplete in " + getThreadName() + " " +
                        "body:" + (body == null ? "null" : body) + ", " +
                        "code:" + code + ", " +
                        "errorMsg:" + errorMsg);
            }
            running = false;
            if (listener == null) {
                return;
            }

            if (!TextUtils.isEmpty(body)) {
                listener.onSuccess(body, code);
                //body is not empty, whatever the code, run the success callback
            } else {
                if (code == 200) {
                    //body is empty but code is 200, also run the success callback
                    listener.onSuccess(body, code);
                } else {
                    // body is empty and code is not 200, retry if possible
                    if (shouldRetry()) {
                        incrementRetryCount();
                        // The retry runs on a new thread, and this one ends after handleResult
                        // returns.
                        start(); //retry, keep going
                    } else {
                        //no retry left, run the error callback in the listener
                        //can be possible that there is no network
                        if (!AnalysisController.getInstance().isNetworkAvailable()) {
                            listener.onFailure("no network", 10004);
                        } else {
                            listener.onFailure(errorMsg, code);
                        }
                    }
                }
            }
        }
    }
}
