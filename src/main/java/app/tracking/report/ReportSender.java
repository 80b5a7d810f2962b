/*
 * Sends a report string to the log endpoint as a gzipped POST body and turns the server's JSON
 * reply into a success flag. sendByPost first requires a non-empty app id. It then gets a
 * parameter map from buildParams, URL-encodes it into a query string with an optional asid pair,
 * and appends that string to the log URL. The reply counts as success only on HTTP 200 with a JSON
 * body whose content field is ok; every other outcome, including an exception thrown inside the
 * request block, returns false.
 */
package app.tracking.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import app.analysis.core.AnalysisController;
import app.sdk.appset.AppSetIdHelper;
import app.strings.SettingsChecker;

/**
 * Posts report data to the log endpoint, with the common device and app parameters
 * appended to the URL as a query string.
 */
public class ReportSender {

    private final static boolean   DEBUG          = false;

    private static List<String>    pendingReports = null;
    private static List<String>    failedReports  = null;


    /**
     * Skips null or empty names and null values but keeps empty-string values, so a blank field
     * still becomes name= in the query; the null check also matters because ConcurrentHashMap
     * rejects null values.
     */
    private static void putIfNotEmpty(Map<String, String> paramsData, String name, String value) {

        if (paramsData == null || TextUtils.isEmpty(name) || null == value) {
            return;
        }

        paramsData.put(name, value);
    }


    public static boolean sendByPost(String data) {
        // Without an app id nothing is sent and the caller gets false, before any parameters or
        // connection are built.
        if (TextUtils.isEmpty(AnalysisController.getInstance().getUserIdInfo().appId)) {
            return false;
        }
        String directUrl = UrlConfig.getLogUrl();
        Map paramsArray = buildParams();

        if (paramsArray != null) {
            StringBuilder builder = new StringBuilder();
            // Pairs are joined with & in the map's iteration order, which ConcurrentHashMap does
            // not fix; a value such as a b is encoded as a+b.
            for (Iterator iterator = paramsArray.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                String values = (String) paramsArray.get(key);
                if (builder.length() > 0) {
                    builder.append('&');
                }
                if (values == null) {
                    values = "";
                }

                // UTF-8 is always supported on Java, so this catch is not expected to run.
                try {
                    builder.append(URLEncoder.encode(key, "UTF-8"));
                    builder.append('=');
                    builder.append(URLEncoder.encode(values, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            // The asid pair comes after the map pairs and only when an app set id is present; its
            // leading & follows the app id pair, which the earlier check keeps non-empty.
            if (!TextUtils.isEmpty(AppSetIdHelper.getAppSetId())) {

                try {
                    builder.append('&');
                    builder.append(URLEncoder.encode("asid", "UTF-8"));
                    builder.append('=');
                    builder.append(URLEncoder.encode(AppSetIdHelper.getAppSetId(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String url = directUrl;
            // If the log URL already has a query, the parameters are joined with & instead of
            // starting a new query with ?; the log URL here has none, so the result is the URL,
            // then ?, then the pairs.
            if (url.contains("?")) {
                url += "&" + builder.toString();
            } else {
                url += "?" + builder.toString();
            }
            directUrl = url;
        }
        URL url = null;
        try {
            url = new URL(directUrl);
            Log.d("====>", "sendDataByPost: url" + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL is only printed; this null check turns it into a false return.
        if (url == null) {
            return false;
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        String body = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Connecting times out after 25 seconds and reading after 12; redirects are not
            // followed, so a 3xx reply is not 200 and yields false.
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Encoding" , "gzip");
            Context context = AnalysisController.getInstance().getContext();
            if(context!=null){
                conn.setRequestProperty("User-Agent", DeviceInfo.getUserAgent(context));
            }
            // Closing the gzip stream writes the gzip trailer, so it must happen before
            // getResponseCode, which completes the request and waits for the reply.
            OutputStream outputStream = new GZIPOutputStream(conn.getOutputStream());
            // The body is sent as the gzipped UTF-8 bytes of data, as the header says.
            outputStream.write(data.getBytes("UTF-8"));
            outputStream.close();

            final int responseCode = conn.getResponseCode();
            // Any status other than 200 returns false without reading the body.
            if (responseCode == 200) {

                try {
                    is = conn.getInputStream();
                    os = new ByteArrayOutputStream();
                    byte[] buffer   = new byte[1024];
                    int    numBytes = -1;
                    while ((numBytes = is.read(buffer)) != -1) {
                        os.write(buffer, 0, numBytes);
                    }
                    // Decoded with the platform default charset.
                    body = os.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // The streams are closed even if reading failed; a null body then falls
                    // through to the emptiness check below and returns false.
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }

                AnalysisLogger.log("===> sendData body: " + body);

                if (!TextUtils.isEmpty(body)) {
                    // A body that is not valid JSON, or one without a content field, throws
                    // JSONException, and the outer catch turns that into false.
                    JSONObject result  = new JSONObject(body);
                    String     content = result.getString("content");
                    AnalysisLogger.log("===> sendData result: " + content);

                    if ("ok".equals(content)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {

            // The connection is released on every path, including the returns inside the try.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



        }

    }


    /**
     * Builds a new map on each call. String.valueOf never returns null, so the sdk type, sdk
     * version, network type and the log flag of 1 are always put. putAll of the device info map
     * runs last, so its entries replace earlier ones with the same key.
     */
    private static Map buildParams() {

        Map<String, String> paramsData = new ConcurrentHashMap<String, String>();


         /* Always set the app id, used to identify the app */
        putIfNotEmpty(paramsData, SettingsChecker.APP_ID, AnalysisController.getInstance().getUserIdInfo().appId);

        Context context = AnalysisController.getInstance().getContext();

        putIfNotEmpty(paramsData, SettingsChecker.DEVICE_ID, DeviceUtils.getDeviceId(context));

        putIfNotEmpty(paramsData, SettingsChecker.OPEN_ID, DeviceUtils.getOpenId());

        /* The sdkType */
        putIfNotEmpty(paramsData, SettingsChecker.SDK_TYPE, String.valueOf(AnalysisController.getInstance().getUserIdInfo().sdkType));

        /* Always set the channel */
        putIfNotEmpty(paramsData, SettingsChecker.CHANNEL, AnalysisController.getInstance().getUserIdInfo().channel);

        /* The ClientSDKVersionCode, used to identify sdk version */
        putIfNotEmpty(paramsData, SettingsChecker.SDK_VERSION, String.valueOf(ALYSDKConstant.SDK_VERSION_CODE));

        putIfNotEmpty(paramsData, SettingsChecker.NETWORK_TYPE, String.valueOf(DeviceUtils.getNetworkType(AnalysisController.getInstance().getContext())));

        putIfNotEmpty(paramsData, SettingsChecker.LOG_FLAG, String.valueOf(1));

        putIfNotEmpty(paramsData, SettingsChecker.COUNTRY, DeviceUtils.getCountry(AnalysisController.getInstance().getContext()));

        paramsData.putAll(DeviceInfo.getDeviceInfoMap(context));

        return paramsData;

    }


    public static List<String> getPendingReports() {
        return pendingReports;
    }

    public static List<String> getFailedReports() {
        return failedReports;
    }

}
