/*
 * Forwards ad revenue records to AppsFlyer through one of two APIs. putAdAFRevenue logs through
 * the separate AppsFlyerAdRevenue module, which InitAFRevenue initializes, and putAdAFRevenue15
 * logs through AppsFlyerLib with AFAdRevenueData. isExistAFRev and isExistAFRev15 check which
 * classes are on the classpath, so a caller can pick the matching method. Both methods map the
 * inner mediation name to an AppsFlyer mediation enum, copy country, ad unit, ad type, placement
 * and report id into a parameter map, and report the revenue in USD.
 */
package com.ms.sdk.appsFlyer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ms.sdk.logAdRevData;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.tool.LogHelper;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AFAdRevenueUtil {
    /**
     * The application context is cast to Application, so this needs a context whose application
     * context is an Application instance.
     */
    public void InitAFRevenue(Context context){
        AppsFlyerAdRevenue.initialize(
                new AppsFlyerAdRevenue.Builder( (Application)context.getApplicationContext())
                        .build()
        );
    }

    /**
     * 不读取版本信息，直接判断类是否存在
     * isExistAFRev判断adrevenue包已经存在，使用putAdAFRevenue
     * isExistAFRev15判断AFAdRevenueData存在，使用putAdAFRevenue15
     */

    public Boolean isExistAFRev(){
        // Both checks need AppsFlyerLib and differ only in the second class, so both can be true
        // at once.
        if(BaseHelper.hasClass("com.appsflyer.AppsFlyerLib")&& BaseHelper.hasClass("com.appsflyer.adrevenue.BuildConfig")) {
            return true;
        }
        else {
            return false;
        }
    }

    public Boolean isExistAFRev15(){

        if(BaseHelper.hasClass("com.appsflyer.AppsFlyerLib")&& BaseHelper.hasClass("com.appsflyer.AFAdRevenueData")) {
            return true;
        }
        else {
            return false;
        }
    }

    public void putAdAFRevenue(logAdRevData logData){
        if(logData==null) {LogHelper.cpLogI("af Log Revenue data is null");return;}

        MediationNetwork myMediationNetwork;

        // Only the exact lowercase names "max", "admob" and "ironsource" get a dedicated network;
        // any other name is sent as custom mediation.
        if(logData.getInnerMDName().equals("max")){
            myMediationNetwork = MediationNetwork.applovinmax;
        }
        else if(logData.getInnerMDName().equals("admob"))
        {
            myMediationNetwork = MediationNetwork.googleadmob;
        }
        else if(logData.getInnerMDName().equals("ironsource"))
        {
            myMediationNetwork = MediationNetwork.ironsource;
        }
        else {
            myMediationNetwork=MediationNetwork.customMediation;
        }

        Map<String, String> additionalParams = new HashMap<>();
        additionalParams.put("country", logData.getCountry());
        additionalParams.put("ad_unit", logData.getUnitId());
        String afAdType;
        // On the getAdTypeAF result, empty puts a null ad_type (HashMap accepts null values), "1"
        // gives INTERSTITIAL, and any other value, such as "2", gives REWARDED.
        if(logData.getAdTypeAF(logData.getAdType()).isEmpty()){
            afAdType = null;
        }
        else if(logData.getAdTypeAF(logData.getAdType()).equals("1")){
            afAdType = AppsFlyerAdNetworkEventType.INTERSTITIAL.toString();}
        else
            afAdType=AppsFlyerAdNetworkEventType.REWARDED.toString();
        additionalParams.put("ad_type", afAdType);
        additionalParams.put("placement", logData.getPlacement());
        additionalParams.put("reportId", logData.getUuid());

        // Revenue is always reported as USD; logData.getRevenue() is passed as it is.
        AppsFlyerAdRevenue.logAdRevenue(
                logData.getAdNetwork(),
                myMediationNetwork,
                Currency.getInstance("USD"),
                logData.getRevenue(),
                additionalParams
        );

    }

    public void putAdAFRevenue15(logAdRevData logData){
        if(logData==null) {LogHelper.cpLogI("af Log Revenue data is null");return;}
        com.appsflyer.MediationNetwork  myMediationNetwork;

        if(logData.getInnerMDName().equals("max")){
            myMediationNetwork = com.appsflyer.MediationNetwork.APPLOVIN_MAX;
        }
        else if(logData.getInnerMDName().equals("admob"))
        {
            myMediationNetwork = com.appsflyer.MediationNetwork.GOOGLE_ADMOB;
        }
        else if(logData.getInnerMDName().equals("ironsource"))
        {
            myMediationNetwork = com.appsflyer.MediationNetwork.IRONSOURCE;
        }
        else {
            myMediationNetwork=com.appsflyer.MediationNetwork.CUSTOM_MEDIATION;
        }

        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("country", logData.getCountry());
        additionalParams.put("ad_unit", logData.getUnitId());
        // Unlike putAdAFRevenue, the raw ad type is sent here without the getAdTypeAF mapping.
        additionalParams.put("ad_type", logData.getAdType());
        additionalParams.put("placement", logData.getPlacement());
        additionalParams.put("reportId", logData.getUuid());

        // This API takes the currency as the code string "USD" rather than a Currency object.
        AFAdRevenueData adRevenueData = new AFAdRevenueData(logData.getAdNetwork(), myMediationNetwork, "USD", logData.getRevenue());
        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        appsflyer.logAdRevenue(adRevenueData, additionalParams);

    }

}
