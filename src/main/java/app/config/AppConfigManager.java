/*
 * Keeps install attribution values (referrer, campaign, promotion flag, extra) in static fields,
 * loading each from PrefsHelper when the cached value is empty. getConfig reads a JSON config
 * file, either from an absolute path or from the assets, and stores the promotion flag, campaign
 * and referrer it contains. Setting the promotion flag to true calls sendInstall. sendInstall
 * lazily creates one shared InstallReferrerTracker, records it and the current referrer as the
 * pending request, and starts it if the controller is initialized. It also registers
 * NetworkStateListener, which restarts the idle tracker once the network connects.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.net.LoginRequestListener;
import app.tracking.net.NetworkMonitor;

public class AppConfigManager {
    /**
     * Null or empty means the getter reloads the value from prefs on its next call.
     */
    private static String referrer;
    private static String campaign;
    /**
     * Overwritten from prefs on each isApkPromotion call.
     */
    private static boolean promotion;
    private static String extra;
    static LoginRequestListener networkListener = new NetworkStateListener();
    /**
     * Created at most once, under the class lock in sendInstall; NetworkStateListener reads it to
     * restart the request.
     */
    static InstallReferrerTracker referrerTracker;
    /** The install request in flight and the referrer it carries; cleared when it is answered. */
    static InstallReferrerTracker pendingRequest;
    static String pendingReferrer;


    /**
     * Read back by getStoredInt.
     */
    public static void setStoredInt(int st) {
        PrefsHelper.putInt(SettingsChecker.STORED_INT_KEY, st);
    }

    @Deprecated
    public static void getConfig() {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) return;
        String flag = PrefsHelper.getString(SettingsChecker.SEND_FLAG_KEY);
        // Once the send flag is "1", the config file is never read again, so the stored
        // attribution stays as it is.
        boolean sendFlag = flag != null && flag.equals("1");
        if (sendFlag) {//已经有记录
            return;
        }
        // Two levels of JSON: the outer object holds the body as a string, which is parsed again.
        String config = readConfigFile(SettingsChecker.CONFIG_FILE_PATH, context.getResources());
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                String configBody = jsonObject.optString(SettingsChecker.CONFIG_BODY_KEY);
                if (!TextUtils.isEmpty(configBody)) {
                    JSONObject configObj = new JSONObject(configBody);
                    boolean prom = configObj.optBoolean(SettingsChecker.PROMOTION_KEY);
                    // Runs before campaign and referrer are stored, so a sendInstall triggered
                    // here captures the referrer cached before this call.
                    setPromotion(prom);
                    String campaign = configObj.optString(SettingsChecker.CAMPAIGN_KEY);
                    if (!TextUtils.isEmpty(campaign)) setCampaign(campaign);
                    String referrer = configObj.optString(SettingsChecker.REFERRER_KEY);
                    if (!TextUtils.isEmpty(referrer)) setReferrer(referrer);
                }
            } catch (Exception e) {
                // On a parse error, values stored before the failing step are kept.
                e.printStackTrace();
            }
        }
    }

    public static boolean isApkPromotion() {
        String str = PrefsHelper.getString(SettingsChecker.PROMOTION_FLAG_KEY);
        // Only "1" counts as promotion; a missing, empty or any other value gives false.
        if (str != null && !str.isEmpty()) {
            promotion = str.equals("1");
        } else {
            promotion = false;
        }
        return promotion;

    }

    private static void setReferrer(String referrer) {
        AppConfigManager.referrer = referrer;
        // Written to both the cache and prefs, so later getters return it without reading prefs.
        PrefsHelper.putString(SettingsChecker.REFERRER_STORE_KEY, referrer);
    }

    private static void setCampaign(String campaign) {
        AppConfigManager.campaign = campaign;
        PrefsHelper.putString(SettingsChecker.CAMPAIGN_STORE_KEY, campaign);
    }

    public static void sendInstall() {
        String flag = PrefsHelper.getString(SettingsChecker.SEND_FLAG_KEY);
        boolean sendFlag = flag != null && flag.equals("1");
        if (ALYSDKConstant.DEBUG) AnalysisLogger.debug("====> will sendInstall,isSend: " + sendFlag);
        // Nothing is sent once the flag is "1", without an API key, or while a request is already
        // running.
        if (sendFlag
                || TextUtils.isEmpty(AnalysisController.getInstance().getUserIdInfo().apiKey)
                || (referrerTracker != null && referrerTracker.isRunning()))
            return;

        // Double-checked so concurrent callers end up sharing one tracker.
        if (referrerTracker == null) {
            synchronized (AppConfigManager.class) {
                if (referrerTracker == null) {
                    referrerTracker = new InstallReferrerTracker();
                }
            }
        }
        // A new handler replaces the previous listener on each call.
        referrerTracker.setListener(new ReferrerResultHandler());
        pendingRequest = referrerTracker;
        pendingReferrer = getReferrer();

        // When the controller is not yet initialized, the request is left for the network listener
        // to start later.
        if (AnalysisController.getInstance().isInitialized())
            referrerTracker.startRequest();
        // restart the tracker once the network becomes available
        NetworkMonitor.getInstance().addReporter(networkListener);
    }

    public static String getReferrer() {
        // An empty cached value falls back to prefs on every call.
        if (!TextUtils.isEmpty(referrer)) return referrer;
        return referrer = PrefsHelper.getString(SettingsChecker.REFERRER_STORE_KEY);
    }

    public static String getCampaign() {
        if (!TextUtils.isEmpty(campaign)) return campaign;
        return campaign = PrefsHelper.getString(SettingsChecker.CAMPAIGN_STORE_KEY);
    }

    public static String getExtra() {
        if (!TextUtils.isEmpty(extra)) return extra;
        return extra = PrefsHelper.getString(SettingsChecker.EXTRA_STORE_KEY);
    }

    private static String getDecodedSource() {
        try {
            String source = PrefsHelper.getString(SettingsChecker.SOURCE_KEY);
            if (!TextUtils.isEmpty(source)) {
                // Returns "unknow" when the stored source is empty or decoding throws.
                return URLDecoder.decode(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    private static void setPromotion(boolean promotion) {
        // Switching from promotion to non-promotion logs event "D1" as campaign + "_" + the second
        // comma-separated source field. For source "a,b,c" and campaign "x" that is "x_b"; with no
        // stored source, "unknow" has one field, so the log is "x_".
        if (isApkPromotion()) {
            if (!promotion) {//原来推广，现在自然量
                String[] ss = getDecodedSource().split(",");
                String ad = ss.length >= 2 ? ss[1] : "";
                ALYAnalysis.log("D1", getCampaign() + "_" + ad);
            }
        }

        AppConfigManager.promotion = promotion;
        // Stored as "1"/"0", the form isApkPromotion checks.
        PrefsHelper.putString(SettingsChecker.PROMOTION_FLAG_KEY, promotion ? "1" : "0");
        // Only a true flag starts the install request.
        if (AppConfigManager.promotion) {
            sendInstall();
        }
    }

    static boolean isUnsetSource(String campaign) {
        // Also matches the literal "(not set)" and its form-encoded form with "+" for the space. A
        // null argument throws.
        return campaign.equals(SettingsChecker.UNSET_SOURCE_TEXT) || campaign.equals("(not set)") || campaign.equals("(not+set)");
    }

    static boolean isUnsetCampaign(String campaign) {
        return campaign.equals(SettingsChecker.UNSET_CAMPAIGN_TEXT) || campaign.equals("(not set)") || campaign.equals("(not+set)");
    }

    /**
     * Returns null if the file cannot be opened or read.
     */
    private static String readConfigFile(String configFile, Resources resources) {
        String responseString = null;
        try {
            // Absolute paths are read from the file system, anything else from the assets.
            boolean isLocal = configFile.startsWith("/")
                    || configFile.startsWith("\\")
                    || configFile.startsWith(Environment
                    .getExternalStorageDirectory().getAbsolutePath());
            InputStream is = isLocal ? new FileInputStream(new File(
                    configFile)) : resources
                    .getAssets().open(configFile);
            responseString = readStreamAsString(is);
        } catch (Exception ex) {
            Log.i("===>", "Configuration file does not exist.");
        }
        return responseString;
    }

    /**
     * Returns the value stored by setStoredInt.
     */
    public static int getStoredInt(Context context) {
        return PrefsHelper.getInt(SettingsChecker.STORED_INT_KEY);
    }

    /**
     * Read the contents as a string from a stream
     *
     * @param inputStream stream to be read.
     * @return String
     */
    private static String readStreamAsString(InputStream inputStream) {
        String response = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            int i;
            // Copies one byte at a time until end of stream (-1).
            while ((i = inputStream.read()) != -1) {
                bos.write(i);
            }
            byte[] responseBytes = bos.toByteArray();
            response = new String(responseBytes, "UTF-8");
            // Correct new lines
            response = response.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The input stream is closed even when reading failed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

}
