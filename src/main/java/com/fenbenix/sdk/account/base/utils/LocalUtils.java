/*
 * Maps the device's configured locale, read through LoginCenter's context, to a language code,
 * falling back to "en" when the context, its resources or the locale are absent.
 */
package com.fenbenix.sdk.account.base.utils;

import android.content.res.Configuration;
import android.util.Log;

import com.fenbenix.sdk.account.business.LoginCenter;

import java.util.Locale;

public class LocalUtils {

    public static String getLocalLanguage(){
        if(LoginCenter.getContext()==null||LoginCenter.getContext().getResources()==null){
            return "en";
        }
        Configuration config = LoginCenter.getContext().getResources().getConfiguration(); // 获取设置对象
        Locale locale = config.locale; // 取得当前设备默认语言
        if(null==locale) return "en";
        Log.i("AASDK_2.0.1.7","device language is : "+ locale.toString());
        // Mainland Chinese yields "zh_simple"; any other locale whose language contains "zh", such
        // as zh_HK, yields "zh_tradition".
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)||locale.toString().contains("zh_CN")){
            return "zh_simple";
        }else if(locale.equals(Locale.TRADITIONAL_CHINESE)||locale.toString().contains("zh_TW")||locale.getLanguage().contains("zh")){
            // 另外判断 中文语言
            return "zh_tradition";
        }
        // Other locales return their full toString, such as "en_US".
        return locale.toString();
    }
}
