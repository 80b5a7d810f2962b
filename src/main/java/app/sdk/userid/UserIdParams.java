/*
 * Builds the parameters for the user registration request. The first call fills the inherited
 * params map with device identifiers, app info from the controller and an encrypted JSON of device
 * details; later calls reuse that map and only refill the device ID when it is absent or "__".
 * Every call then adds the cached app set ID when one is available.
 */
package app.sdk.userid;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.crypto.CryptoHelper;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import java.util.Map;

import org.json.JSONObject;

import analysis.net.BaseGetter;
import app.analysis.core.AnalysisController;
import app.sdk.appset.AppSetIdHelper;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

public class UserIdParams extends BaseGetter {
    @Override
    public Map getParams() {

        // An empty map means nothing has been collected yet; once any value is added this branch
        // is skipped for good, so a failure part way through is not retried on the next call.
        if (params.isEmpty()) {
            // A failed refresh is only logged; collection continues regardless.
            boolean ok = SettingsChecker.refreshValues();
            if (!ok) {
                AnalysisLogger.log("freshValues failed, exist empty values.");
            }
            Context context = AnalysisController.getInstance().getContext();
            String deviceID = DeviceUtils.getDeviceId(context);
            putParam(SettingsChecker.KEY_DEVICE_ID, deviceID);

            if(ALYSDKConstant.DEBUG){
                AnalysisLogger.log("====> xxx, deviceid:"+deviceID);
            }
            putParam(SettingsChecker.KEY_MAC_ADDRESS, DeviceUtils.getMacAddress(context));
            // Initializes the preferences helper before getOpenId runs; the check avoids
            // initializing it a second time.
            if (!PrefsHelper.isInitialized()) {
                PrefsHelper.init(context);
            }
            String openId = DeviceUtils.getOpenId();
            if(ALYSDKConstant.DEBUG){
                AnalysisLogger.log("====> xxx, openid:"+openId);
            }
            putParam(SettingsChecker.KEY_OPEN_ID, openId);
            putParam(SettingsChecker.KEY_SDK_CHANNEL_ID, "4210");
            String channel = AnalysisController.getInstance().getUserIdInfo().channel;
            String sign = DeviceUtils.buildCacheKey(AnalysisController.getInstance().getUserIdInfo().appId, channel);
            putParam(SettingsChecker.KEY_SIGN, sign);
            int versionCode = AnalysisController.getInstance().getUserIdInfo().versionCode;
            putParam(SettingsChecker.KEY_APP_VERSION_CODE, String.valueOf(versionCode));
            putParam(SettingsChecker.KEY_ANDROID_ID, DeviceUtils.getAndroidId(context));
            String appId = AnalysisController.getInstance().getUserIdInfo().appId;
            putParam(SettingsChecker.KEY_APP_ID, appId);
            String gaid = AnalysisController.getInstance().getUserIdInfo().gaid;
            // TextUtils.isEmpty treats null and "" alike, so the GAID key is left out entirely
            // rather than sent blank.
            if (!TextUtils.isEmpty(gaid)) {
                putParam(SettingsChecker.KEY_GAID, gaid);
            }
            // The serial key is filled with the Android ID, the same value already sent under
            // KEY_ANDROID_ID.
            putParam(SettingsChecker.KEY_SERIAL,DeviceUtils.getAndroidId(AnalysisController.getInstance().getContext()));
            if(ALYSDKConstant.DEBUG){
                AnalysisLogger.log("====> xxx, gaid:"+gaid);
                AnalysisLogger.log("====> xxx, disable:"+AnalysisController.getInstance().getUserIdInfo().privacyDisabled);
            }
            putParam("drmid", DeviceInfo.getDrmId());
            // An exception while reading a detail, building the JSON or encrypting it skips only
            // the device-params entry; the identifiers above are already in the map, so later
            // calls will not rebuild it.
            try {

                JSONObject jsonObject = new JSONObject();
                // Extra device details are skipped when tracking is disabled
                if(!AnalysisController.getInstance().getUserIdInfo().privacyDisabled){
                    jsonObject.put(SettingsChecker.KEY_BRAND, DeviceUtils.getBrand());
                    jsonObject.put(SettingsChecker.KEY_MODEL, DeviceUtils.getModel());
                    jsonObject.put(SettingsChecker.KEY_SCREEN_WIDTH, DeviceUtils.getScreenWidth(context));
                    jsonObject.put(SettingsChecker.KEY_SCREEN_HEIGHT, DeviceUtils.getScreenHeight(context));
                    jsonObject.put(SettingsChecker.KEY_CPU_ABI, DeviceInfo.getCpuAbi());
                    jsonObject.put(SettingsChecker.KEY_CPU_CORES, "" + DeviceInfo.getCpuCores());
                    jsonObject.put(SettingsChecker.KEY_BATTERY, "" + DeviceInfo.getBatteryLevel(context));
                    jsonObject.put(SettingsChecker.KEY_NETWORK, "" + DeviceInfo.getNetworkType(context));
                    jsonObject.put(SettingsChecker.KEY_MEMORY, DeviceInfo.getMemoryInfo(context));
                    jsonObject.put(SettingsChecker.KEY_LOCALE, "" + DeviceInfo.getLocale());
                    jsonObject.put(SettingsChecker.KEY_TIMEZONE, "" + DeviceInfo.getTimeZone(context));
                    jsonObject.put(SettingsChecker.KEY_FREE_STORAGE, "" + DeviceInfo.getFreeStorage());
                    jsonObject.put(SettingsChecker.KEY_TOTAL_STORAGE, "" + DeviceInfo.getTotalStorage());
                    jsonObject.put(SettingsChecker.KEY_BOOT_TIME, "" + DeviceInfo.getBootTime());
                    jsonObject.put(SettingsChecker.KEY_SERIAL_NUMBER, "" + DeviceUtils.getSerial(context));
                    jsonObject.put(SettingsChecker.KEY_UPTIME, "" + DeviceInfo.getUptime());
                    jsonObject.put(SettingsChecker.KEY_DENSITY, "" + DeviceInfo.getDensity());
                    jsonObject.put(SettingsChecker.KEY_CARRIER, "" + DeviceInfo.getCarrier(context));
                    jsonObject.put(SettingsChecker.KEY_SIM_STATE, "" + DeviceInfo.getSimState(context));
                    jsonObject.put(SettingsChecker.KEY_SENSOR, DeviceInfo.getSensors(context));
                    jsonObject.put(SettingsChecker.KEY_SIGNAL, DeviceInfo.getSignalStrength(context));
                    jsonObject.put(SettingsChecker.KEY_RAM_SIZE, "" + DeviceInfo.getRamSize());
                }
                // The OS version is added whether or not privacyDisabled is set, so with it set
                // the encrypted JSON holds only this one key.
                jsonObject.put(SettingsChecker.KEY_OS_VERSION, DeviceUtils.getOsVersion());
                String data = jsonObject.toString();
                // The whole JSON string is encrypted as one value and sent under a single
                // parameter key.
                String encryptData = CryptoHelper.encrypt(data);
                putParam(SettingsChecker.KEY_DEVICE_PARAMS, encryptData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // On later calls only the device ID is checked; a missing value or "__" triggers a
            // fresh lookup, while every other cached value is sent unchanged.
            Object deviceId = params.get(SettingsChecker.KEY_DEVICE_ID);
            if (deviceId == null || "__".equals(deviceId)) {
                String deviceID = DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext());
                putParam(SettingsChecker.KEY_DEVICE_ID, deviceID);
                if(ALYSDKConstant.DEBUG) {
                    AnalysisLogger.log("====> xxx, deviceid:" + deviceID);
                }
            }
        }

        // The app set ID is read on every call, outside the cache check, so it is added as soon as
        // the asynchronous fetch has stored a non-empty value.
        if (AppSetIdHelper.getAppSetId().equals("")||AppSetIdHelper.getAppSetId().equals(null))
        {

        }else{
            if(ALYSDKConstant.DEBUG) {
                AnalysisLogger.log("=====>getAsid: "+AppSetIdHelper.getAppSetId());
            }
            putParam("asid",AppSetIdHelper.getAppSetId());
        }
        return params;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getUserRegisterUrl();
    }

    @Override
    public boolean shouldRetry() {
        // Same limit as the other builders: allowed while getRetryCount() is 0, 1 or 2 and the
        // controller is enabled.
        return this.getRetryCount() < 3 && (AnalysisController.getInstance().isEnabled());
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public String getThreadName() {
        return "GetUserId";
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }
}
