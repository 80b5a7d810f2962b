/*
 * Builds the request for an install report posted to a fixed URL. getParams gathers device,
 * locale, user-id and campaign values from AnalysisController, DeviceUtils, PrefsHelper and
 * AppConfigManager into headers through addHeader. It then adds referrer fields, either parsed
 * from stored referrer data or derived from the promotion state and a stored flag. Finally it
 * stores a comma-joined, URL-encoded summary of the referrer result and two extras in prefs. The
 * base task's retry, null-params and empty-response hooks are overridden here, and OpenIdListener
 * writes a fetched id into the same headers.
 */
package app.config;

import static app.strings.SettingsChecker.*;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.codec.ValueEncoder;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import analysis.net.HttpRequestTask;
import app.analysis.core.AnalysisController;

public class InstallReferrerTracker extends HttpRequestTask {


	/**
	 * Null or empty input yields "" without calling the decoder; the one-argument
	 * URLDecoder.decode uses the platform default charset, as URLEncoder.encode does below.
	 */
	private String decodeValue(String value) {
		if(!TextUtils.isEmpty(value)) {
			return URLDecoder.decode(value);
		} else {
			return "";
		}
	}

	private String encodeValue(String value) {
		if(!TextUtils.isEmpty(value)) {
			return URLEncoder.encode(value);
		} else {
			return "";
		}
	}

    @Override
    public String getUrl() {
        return "https://stat.analytics.example/install";
    }

	@Override
	public String getExtraHeaderValue() {
		return KEY_TRACKER_TAG;
	}

	/**
	 * Any status other than missing, invalid or disabled counts as available, so
	 * SERVICE_VERSION_UPDATE_REQUIRED gives true. A Throwable from the check, such as a missing
	 * Play services class, gives false.
	 */
	public boolean isGmsAvailable(Context context) {

		int resultCode;

		try {
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		} catch (Throwable t) {
			if (ALYSDKConstant.DEBUG_LOG_ENABLED) {t.printStackTrace();}
			AnalysisLogger.logError("===> isGMSExist error:" + t.getMessage());
			return false;
		}


		return !(resultCode == ConnectionResult.SERVICE_MISSING ||
				resultCode == ConnectionResult.SERVICE_INVALID ||
				resultCode == ConnectionResult.SERVICE_DISABLED);
	}

	@Override
	public boolean allowsNullParams() {
		return false;
	}

	@Override
	public boolean shouldAcceptEmptyResponse() {
		return true;
	}

	@Override
	public boolean shouldRetry() {
		// Retries while getRetryCount() is 0 through 5, and only once AnalysisController reports
		// it is initialized.
		return getRetryCount() < 6 &&
				AnalysisController.getInstance().isInitialized();
	}

	@Override
	public Map getParams() {

		Context context = AnalysisController.getInstance().getContext();

		String gmsAvailable = isGmsAvailable(context) ? "1":"0";

		// Sent as "1" or "0".
		addHeader(KEY_GMS_AVAILABLE, gmsAvailable);

		String fixedValue = getFixedValue(context);

		addHeader(KEY_FIXED_VALUE, fixedValue);

		String storedA = PrefsHelper.getString(KEY_STORED_A);
		addHeader(KEY_STORED_A, storedA);

		String storedB = PrefsHelper.getString(KEY_STORED_B);
		addHeader(KEY_STORED_B, storedB);

		String packageName = context.getPackageName();
		if(!TextUtils.isEmpty(packageName)) {
			addHeader(KEY_PACKAGE_NAME, packageName);
		}

		// KEY_NOT_SET, KEY_RESERVED and the "o" header below are always sent with empty values.
		addHeader(KEY_NOT_SET, "");

		int deviceFlag = DeviceUtils.getDeviceFlag(context);
		addHeader(KEY_DEVICE_FLAG, String.valueOf(deviceFlag));

		addHeader(KEY_RESERVED, "");

		String language = Locale.getDefault().getLanguage();
		if(!TextUtils.isEmpty(language)) {
			addHeader(KEY_LANGUAGE, language);
		}

		// Set when pdtId, useId or the device id is empty. The method then returns null at the end
		// of the header block, but the headers added before that point remain.
		boolean notEnoughParameters = false;

		//pdtId
		String pdtId = AnalysisController.getInstance().getUserIdInfo().pdtId;
		if(!TextUtils.isEmpty(pdtId)) {
			addHeader(KEY_PDT_ID, pdtId);
		} else {
			if (ALYSDKConstant.DEBUG_LOG_ENABLED) AnalysisLogger.log("===> pdtid notEnoughParameters");
			notEnoughParameters = true;
		}

		int sourceType = AnalysisController.getInstance().getUserIdInfo().sourceType;
		addHeader(KEY_SOURCE_TYPE, String.valueOf(sourceType));
		//useId
		String useId = AnalysisController.getInstance().getUserIdInfo().useId;
		if(!TextUtils.isEmpty(useId)) {
			addHeader(KEY_USE_ID, useId);
		} else {
			if (ALYSDKConstant.DEBUG_LOG_ENABLED) AnalysisLogger.log("===> getUseId notEnoughParameters");
			notEnoughParameters = true;
		}


		//deviceID
		String deviceId = DeviceUtils.getDeviceId(context);
		if(!TextUtils.isEmpty(deviceId)) {
			addHeader(KEY_DEVICE_ID, deviceId);
		} else {
			if (ALYSDKConstant.DEBUG_LOG_ENABLED) AnalysisLogger.log("===> par1 notEnoughParameters");
			notEnoughParameters = true;
		}

		String secondaryId = DeviceUtils.getSecondaryId(context);
		if(!TextUtils.isEmpty(secondaryId)) {
			addHeader(KEY_SECONDARY_ID, secondaryId);
		}

		String brand = DeviceUtils.getBrand();
		if(!TextUtils.isEmpty(brand)) {
			addHeader(KEY_BRAND, brand);
		}

		String model = DeviceUtils.getModel();
		if(!TextUtils.isEmpty(model)) {
			addHeader(KEY_MODEL, model);
		}

		String osVersion = String.valueOf(DeviceUtils.getOsVersion());
		if(!TextUtils.isEmpty(osVersion)) {
			addHeader(KEY_OS_VERSION, osVersion);
		}
		String osRelease = DeviceUtils.getOsRelease();
		if(!TextUtils.isEmpty(osRelease)) {
			addHeader(KEY_OS_RELEASE, osRelease);
		}
		String userId="";
		addHeader("o",userId);

		String campaignId = AnalysisController.getInstance().getUserIdInfo().campaignId;
		if(!TextUtils.isEmpty(campaignId)) {
			addHeader(KEY_CAMPAIGN_ID, campaignId);
		}

		// The callback adds its result under KEY_GAID via OpenIdListener. The openId read next is
		// a separate value and is added only when non-empty.
		DeviceUtils.safeFetchId(context,new OpenIdListener(this));

		String openId = DeviceUtils.getOpenId();

		if(!TextUtils.isEmpty(openId)) {
			addHeader(KEY_OPEN_ID, openId);
		}

		int time = AppConfigManager.getStoredInt(context);
		addHeader(KEY_STORED_INT, String.valueOf(time));

		// Null is returned only after every header above has been added, including the stored int.
		if(notEnoughParameters) {
			return null;
		}

		String referrerData = PrefsHelper.getString(KEY_REFERRER_DATA);

		String strFlg = PrefsHelper.getString(KEY_FLAG_A);

		// hasGot is true only for the exact string "1". ReferrerResultHandler writes "0" after a
		// 200 response.
		boolean hasGot = strFlg != null && strFlg.equals("1");

		// Without stored referrer data, the result comes from AppConfigManager. Example: with
		// promotion on and an empty fallback referrer, the result is KEY_PROMO_FALLBACK_A. With
		// promotion off and hasGot false, both the result and the promo field are
		// KEY_PROMO_DEFAULT.
		if(TextUtils.isEmpty(referrerData)) {

			String referrerFallback = AppConfigManager.getReferrer();


			// Extra A and the encoded value need both a campaign id and promotion mode. The
			// encoder input is useId, KEY_SALT and campaignId concatenated.
			if (!TextUtils.isEmpty(campaignId) && AppConfigManager.isApkPromotion()) {
				addHeader(KEY_REFERRER_EXTRA_A, campaignId);

				String value = ValueEncoder.encode(KEY_ENCRYPT_KEY, AnalysisController.getInstance().getUserIdInfo().useId + KEY_SALT + campaignId);
				addHeader(KEY_REFERRER_ENCRYPTED, value);
			}

			if(!hasGot) {
				addHeader(KEY_REFERRER_RESULT, AppConfigManager.isApkPromotion() ? (TextUtils.isEmpty(referrerFallback) ? KEY_PROMO_FALLBACK_A : referrerFallback) : KEY_PROMO_DEFAULT);
				addHeader(KEY_REFERRER_PROMO, KEY_PROMO_DEFAULT);
			} else {
				addHeader(KEY_REFERRER_RESULT, AppConfigManager.isApkPromotion() ? (TextUtils.isEmpty(referrerFallback) ? KEY_PROMO_FALLBACK_A : referrerFallback) : KEY_PROMO_VALUE_A);
				addHeader(KEY_REFERRER_PROMO, AppConfigManager.isApkPromotion() ? KEY_PROMO_VALUE_B : KEY_PROMO_VALUE_A);
			}

		} else {


			referrerData = decodeValue(referrerData);

			// Both splits take regular expressions. A record counts only if it splits into exactly
			// two parts with a non-empty key and value; a record with no separator or with two
			// separators is skipped.
			String[] referrers = referrerData.split(RECORD_SEPARATOR);
			boolean hasUseful = false;
			boolean isPrimary = false;
			boolean isSecondary = false;

			for (String sub:referrers) {
				String[] pair = sub.split(PAIR_SEPARATOR);
				if(pair.length == 2) {
					String key = pair[0];
					String value = pair[1];

					if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						// Keys are compared after trimming, but addHeader receives the untrimmed
						// key.
						if(key.trim().equals(KEY_REFERRER_RESULT.trim())) {
							hasUseful = true;
						} else if(key.trim().equals(KEY_REFERRER_ENCRYPTED.trim())) {
							// The stored value is encoded as the campaign id is above: the key, then
							// useId, salt and the value.
							value = ValueEncoder.encode(KEY_ENCRYPT_KEY, AnalysisController.getInstance().getUserIdInfo().useId + KEY_SALT + value);
						} else if(KEY_IS_PRIMARY.equals(key.trim())) {
							isPrimary = AppConfigManager.isUnsetSource(value);
						} else if(KEY_IS_SECONDARY.equals(key.trim())) {
							isSecondary = AppConfigManager.isUnsetCampaign(value);
						}
						addHeader(key, value);
					}

					if (ALYSDKConstant.DEBUG_LOG_ENABLED) AnalysisLogger.log("===> sendAppsflyer referrers key:" + key + "=" + value);
				}
			}

			// Without a stored result pair, a placeholder result is sent.
			if(!hasUseful) {
				addHeader(KEY_REFERRER_RESULT, "unkown");
			}


			// This runs after the stored pairs are added. So when both isPrimary and isSecondary
			// hold, the result written here comes after any result taken from stored data.
			if (!hasGot) {

				if (isPrimary && isSecondary) {
					addHeader(KEY_REFERRER_RESULT, KEY_PROMO_DEFAULT);
				}
				addHeader(KEY_REFERRER_PROMO, KEY_PROMO_DEFAULT);
			} else {

				if (isPrimary && isSecondary) {
					addHeader(KEY_REFERRER_RESULT, KEY_PROMO_VALUE_A);
				}

				addHeader(KEY_REFERRER_PROMO, (isPrimary && isSecondary) ? KEY_PROMO_VALUE_A : KEY_PROMO_VALUE_B);
			}
		}

		// This reads the referrer result back from headers. If it is absent, decodeValue turns the
		// null into "".
		String referrerKey = headers.get(KEY_REFERRER_RESULT);

		// Missing extras become empty fields. Example: result "abc", extra A "c1" and no extra B
		// are joined as "abc,c1,", encoded to "abc%2Cc1%2C" and stored under KEY_REFERRER_ENCODED.
		String extraA="";
		String extraB="";


		//referrer,extraA,extraB
		String finParam = encodeValue(decodeValue(referrerKey) + "," + (TextUtils.isEmpty(headers.get(KEY_REFERRER_EXTRA_A)) ? extraA : decodeValue(headers.get(KEY_REFERRER_EXTRA_A))) + "," + (TextUtils.isEmpty(headers.get(KEY_REFERRER_EXTRA_B)) ? extraB : decodeValue(headers.get(KEY_REFERRER_EXTRA_B))));

		PrefsHelper.putString(KEY_REFERRER_ENCODED, finParam);

		// The header map itself is returned as the request params.
		return headers;
	}

	/**
	 * Always returns "-1"; the context is not read.
	 */
	private String getFixedValue(Context context) {
		return "-1";
	}

}
