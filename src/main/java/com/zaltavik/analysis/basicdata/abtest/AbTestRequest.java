/*
 * Builds the A/B test request that BaseGetter sends as a POST to the A/B test URL from UrlConfig,
 * with the device id as an extra header. Its parameters combine the base device parameters with
 * the Android id and the uid passed to the constructor.
 */
package com.zaltavik.analysis.basicdata.abtest;

import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;

import java.util.Iterator;
import java.util.Map;

import analysis.net.BaseGetter;
import app.analysis.core.AnalysisController;
import app.strings.SettingsChecker;
import app.tracking.report.UrlConfig;

public class AbTestRequest extends BaseGetter {

    private String uid = "";

    public AbTestRequest(String uid) {
        this.uid = uid;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getDeviceId(AnalysisController.getInstance().getContext());
    }

    @Override
    public String getUrl() {
        return UrlConfig.getAbTestUrl();
    }

    /**
     * Retrying stops once getRetryCount reaches 3 or the analysis controller reports it is not
     * initialized.
     */
    @Override
    public boolean shouldRetry() {
        //次数超过控制次数 停止重试
        if (getRetryCount() >= 3) {
            return false;
        }

        //sdk没有初始化 停止重试
        if (!AnalysisController.getInstance().isInitialized()) {
            return false;
        }

        return true;
    }

    @Override
    public Map getParams() {
        Map deviceParams = DeviceInfo.getBaseParams(AnalysisController.getInstance().getContext());
        deviceParams.put(SettingsChecker.ANDROID_ID, DeviceUtils.getAndroidId(AnalysisController.getInstance().getContext()));
        deviceParams.put("uid", uid);

        // Each device entry is copied through putParam into the inherited params field, which is
        // what gets returned, not deviceParams itself.
        Iterator iterator = deviceParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            putParam((String) entry.getKey(), (String) entry.getValue());
        }
        return params;
    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public String getThreadName() {
        return "abTest";
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
