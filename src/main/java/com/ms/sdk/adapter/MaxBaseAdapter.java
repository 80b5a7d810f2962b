package com.ms.sdk.adapter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdk;
import com.ms.sdk.adapter.networkInit.MaxInitManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the impression data for a MAX ad as a JSON string. If any put throws, the empty string is
 * returned.
 */
public abstract class MaxBaseAdapter extends MsBaseAdapter<MaxAd> {

    @Override
    public String generateShowInfo(MaxAd ad) {
        String showInfo = "";
        JSONObject showInfoJson = new JSONObject();
        try {

            // After defining your custom properties,
            // you can return the JSONObject.toString() to insert into your impressionData.
            showInfoJson.put("Revenue", ad.getRevenue());                        // In USD
            showInfoJson.put("NetworkName", ad.getNetworkName());                // ex - AppLovin, AdMob, Vungle
            showInfoJson.put("NetworkPlacement", ad.getNetworkPlacement());      // The ID of the placement that was used to load an ad
            showInfoJson.put("AdUnitId", ad.getAdUnitId());                      // The AppLovin MAX Ad Unit ID
            showInfoJson.put("AdFromat", ad.getFormat().getLabel() == null ? "" : ad.getFormat().getLabel());
            // Country is added only while the shared activity reference still holds an activity.
            // Otherwise the key is left out.
            if (MaxInitManager.mActRef.get() != null)
                showInfoJson.put("Country", AppLovinSdk.getInstance(MaxInitManager.mActRef.get()).getConfiguration().getCountryCode()); //The user's country code
            showInfoJson.put("DspName", ad.getDspName() == null ? "unknow" : ad.getDspName());
            showInfoJson.put("DspId", ad.getDspId() == null ? "unknow" : ad.getDspId());
            showInfoJson.put("CreativeId", ad.getCreativeId() != null ? ad.getCreativeId() : "unknow");

            // Each network response writes the same "latency" and "credentials" keys, so only the
            // last entry in the waterfall survives. An empty list leaves both keys out.
            List<MaxNetworkResponseInfo> responseInfoList = ad.getWaterfall().getNetworkResponses();
            for (MaxNetworkResponseInfo responseInfo : responseInfoList) {
                showInfoJson.put("latency", responseInfo.getLatencyMillis());       // The latency in milliseconds
                showInfoJson.put("credentials", responseInfo.getCredentials());     //JSONObject which contains the auction parameters such as Ad Unit IDs and other relevant credentials for a particular network.
            }
            showInfo = showInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return showInfo;
    }
}
