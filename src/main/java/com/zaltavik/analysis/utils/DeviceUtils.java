/*
 * Collects device, app, network and process facts for the analysis SDK, and adds helpers for
 * hashing, URL encoding, JSON and UTF-8 file I/O. Most lookups catch their own failures and return
 * an empty string, 0, null or false instead of throwing. Device identity is shared through the
 * SdkInfoHolder info object and PrefsHelper. safeFetchId and getDeviceId read the held id first
 * and the stored one second, and IdFetchTask writes both once it has resolved an id. The open id
 * is kept in a static field after its first stored or generated value, and md5Hex backs the open
 * id, the sub-process key and the cache key.
 */
package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;

import app.analysis.internal.core.SdkInfoHolder;
import app.strings.SettingsChecker;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceUtils {

	/**
	 * These values match the literals that getNetworkType returns: -1 when nothing is connected, 0
	 * for unknown or failure, 1 for the first probed network, and 2, 3 or 4 for the mobile subtype
	 * buckets.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_NONE = -1;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	public static final int TYPE_17 = 17;
	public static final int TYPE_18 = 18;

	/**
	 * Process-wide cache for getOpenId. Once it is non-empty, it is returned without touching
	 * prefs.
	 */
	public static String openId;

	// Serializes the map as JSON and URL-encodes the result.
	public static String toEncodedJson(Map<String, String> map) {
		try {
			final JSONObject json = new JSONObject();
			for (Map.Entry<String, String> entry : map
					.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
			// Any failure, such as a null map, ends in the catch and yields an empty string rather
			// than partial output.
			return URLEncoder.encode(json.toString(), "UTF-8");
		} catch (Throwable e) {
		}
		return "";
	}

	public static String buildIdString(final String first, final String second) {
		// Plain concatenation: first "a" and second "b" give "2aXXb^^^^00,00", and a null part is
		// written as "null".
		return "2" + first + "XX" + second + "^^^^00,00";
	}

	public static int getVersionCode(final Context context) {
		try {
			// Any lookup failure, including a null context, falls through to 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					16384).versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getOsVersion() {
		int version = 0;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// Returns today's midnight (local time) in milliseconds.
	public static long getDate() {
		// Stays 0 if the calendar work throws. Calendar.getInstance uses the default time zone, so
		// the midnight is local to it.
		long date = 0L;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(11, 0);
			calendar.set(12, 0);
			calendar.set(13, 0);
			calendar.set(14, 0);
			date = calendar.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Has no catch, so a null context or missing service throws to the caller. getScreenHeight
	 * behaves the same way.
	 */
	public static int getScreenWidth(final Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getNetworkType(final Context context) {
		// A null context is reported as 0, the same code as an unknown subtype or a caught
		// failure.
		if (context == null) {
			return 0;
		}
		try {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivitymanager.getNetworkInfo(1);
			// The first probed network wins. If it is connected or connecting, 1 is returned
			// without looking at the second network.
			if ((wifiInfo != null) && wifiInfo.isConnectedOrConnecting()) {
				return 1;
			} else {
				NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(0);
				// A missing, unavailable or idle second network gives -1.
				if ((mobileInfo == null) || !mobileInfo.isAvailable()
						|| !mobileInfo.isConnectedOrConnecting()) {
					return -1;
				}
				// Each listed subtype is mapped into one of three buckets, and any subtype not
				// listed falls to default and returns 0.
				switch (mobileInfo.getSubtype()) {
				case 1:
				case 2:
				case 4:
				case 7:
				case 11:
					return 2;
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 12:
				case 14:
				case 15:
				case 17:
				case 18:
					return 3;
				case 13:
					return 4;
				default:
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getScreenHeight(final Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static String getProcessName(final Context context) {
		try {
			// Returns null when the service gives no list, when no entry matches, or on any
			// exception.
			List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningAppProcesses();
			if (list == null) {
				return null;
			}
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// Only the entry whose pid equals this process's pid counts, and a null name is
				// skipped.
				if ((info.pid == android.os.Process.myPid()) && (info.processName != null)) {
					return info.processName;
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static boolean isMainProcess(final Context context) {
		if (context == null) {
			return false;
		}
		String processName = getProcessName(context);
		// True only when the process name equals the package name. A null name, from
		// getProcessName failing, gives false.
		return isCurrentProcess(context, processName);
	}

	public static boolean isNetworkAvailable(final Context context) {
		return isConnected(getActiveNetworkInfo(context));
	}

	public static String getOsRelease() {
		String release = "";
		try {
			release = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return release;
	}

	public static String getModel() {
		String model;
		try {
			// Spaces become underscores, so a model "Pixel 7" is reported as "Pixel_7".
			model = android.os.Build.MODEL.replace(" ", "_");
		} catch (Exception e) {
			e.printStackTrace();
			model = "";
		}
		return model;
	}

	public static String getManufacturer() {
		String manufacturer;
		try {
			manufacturer = android.os.Build.MANUFACTURER.replace(" ", "_");
		} catch (Exception e) {
			e.printStackTrace();
			manufacturer = "";
		}
		return manufacturer;
	}

	public static String getPackageName(final Context context) {
		try {
			return context.getPackageName();
		} catch (Throwable e) {
		}
		return "";
	}

	public static String getVersionName(final Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
		}
		return "";
	}

	public static String getLocale(final Context context) {
		try {
			Locale locale = context.getResources().getConfiguration().locale;
			return Locale.getDefault().toString();
		} catch (Throwable e) {
		}
		return "";
	}

	public static boolean hasClass(final String className) {
		try {
			// Class.forName also initializes the class. Any Throwable, including linkage errors,
			// means false.
			Class.forName(className);
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	// Delivers the cached or stored id, otherwise fetches it on a background thread.
	public static void safeFetchId(final Context context,
			final ResultCallback callback) {
		// On both early returns the callback runs on the caller's thread. Otherwise it runs on the
		// new thread, so callers cannot rely on either.
		String id = SdkInfoHolder.getInstance().getSdkInfo().deviceId;
		if (!TextUtils.isEmpty(id)) {
			callback.onResult(id);
			return;
		}
		id = PrefsHelper
				.getString(SettingsChecker.KEY_DEVICE_ID);
		if (!TextUtils.isEmpty(id)) {
			callback.onResult(id);
			return;
		}
		// Every call that misses both the held and the stored id starts its own thread.
		Thread thread = new Thread(new IdFetchTask(context, callback));
		thread.start();
	}

	public static String getOpenId() {
		if (!TextUtils.isEmpty(openId)) {
			return openId;
		}
		// Returns "" without caching, so a call made after prefs are initialized can still load or
		// create the id.
		if (!PrefsHelper.isInitialized()) {
			return "";
		}
		openId = PrefsHelper
				.getString(SettingsChecker.KEY_OPEN_ID);
		if (TextUtils.isEmpty(openId)) {
			// A new id is written back, so later processes read the same value from prefs.
			openId = generateOpenId();
			PrefsHelper.putString(SettingsChecker.KEY_OPEN_ID, openId);
		}
		return openId;
	}

	public static String generateOpenId() {
		try {
			// Hashing a random UUID gives a 32-character hex id. An exception yields "".
			return md5Hex(UUID.randomUUID().toString());
		} catch (Exception e) {
		}
		return "";
	}

	// Lowercase hex MD5 of the string's default-charset bytes.
	public static String md5Hex(final String text) throws IOException,
			NoSuchAlgorithmException {
		char[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100,
				101, 102 };
		byte[] bytes = text.getBytes();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(bytes, 0, bytes.length);
		byte[] digest = md5.digest();
		// An MD5 digest is 16 bytes, and each byte gives two characters, so the result is always
		// 32 characters.
		char[] hex = new char[digest.length * 2];
		int pos = 0;
		for (byte b : digest) {
			// The byte is sign-extended before the unsigned shift, so the mask is needed. For byte
			// 0xAB, the high index is 10 and the low index is 11 into hexDigits.
			hex[pos++] = hexDigits[b >>> 4 & 0xF];
			hex[pos++] = hexDigits[b & 0xF];
		}
		return new String(hex);
	}

	public static String urlEncode(final String text) {
		// Already-safe text is returned as it is; null, empty text or an encoding failure returns
		// an empty string.
		if (!TextUtils.isEmpty(text) && !isUrlSafe(text)) {
			try {
				// Text with a character outside the allowed set is encoded, for example "a b"
				// becomes "a+b", while "a+b" is already allowed and is returned unchanged.
				return URLEncoder.encode(text, "UTF-8");
			} catch (Throwable e) {
			}
		} else if (!TextUtils.isEmpty(text)) {
			return text;
		}
		return "";
	}

	public static String buildJoinedKey(final Context context) {
		try {
			String key = "" + "_" + "";
			if (key.length() > 61) {
				key = key.substring(0, 61);
			}
			return key;
		} catch (Exception e) {
		}
		return "";
	}

	// True if the string only holds letters, digits, "+-_.*" and valid %XX escapes.
	private static boolean isUrlSafe(final String text) {
		// The allowed set is rebuilt on every call, and characters beyond its range read as not
		// allowed.
		BitSet allowed = new BitSet(256);
		int i = 97;
		while (i <= 122) {
			allowed.set(i++);
		}
		i = 65;
		while (i <= 90) {
			allowed.set(i++);
		}
		i = 48;
		while (i <= 57) {
			allowed.set(i++);
		}
		allowed.set(43);
		allowed.set(45);
		allowed.set(95);
		allowed.set(46);
		allowed.set(42);
		boolean unsafe = false;
		i = 0;
		while (i < text.length()) {
			char current = text.charAt(i);
			if (!allowed.get(current)) {
				// An escape needs two more characters after it. For example, "ab%4" fails because
				// only one follows, and any other disallowed character fails at once.
				if (current == 37
						&& (i + 2) < text.length()) {
					char first = text
							.charAt(++i);
					char second = text
							.charAt(++i);
					if (!isHexDigit(first)
							|| !isHexDigit(second)) {
						unsafe = true;
						break;
					}
				} else {
					unsafe = true;
					break;
				}
			}
			i++;
		}
		return !unsafe;
	}

	private static boolean isHexDigit(final char c) {
		return ((c >= 48) && (c <= 57))
				|| ((c >= 65) && (c <= 70));
	}

	private static boolean isCurrentProcess(final Context context, final String processName) {
		// Compares the name against the package name. This is how both isMainProcess and
		// getSubProcessKey decide what the main process is.
		return (processName != null) && (context != null)
				&& context.getPackageName().equals(processName);
	}

	public static String readFile(final File file) {
		try {
			// A missing file gives null. An existing file that fails to read gives readStream's
			// empty result instead.
			if (file.exists()) {
				return readStream(new FileInputStream(file), true);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Reads the whole stream as UTF-8 with CRLF turned into LF; closes it if asked.
	public static String readStream(final InputStream stream,
			final boolean close) {
		String result = "";
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int read;
			// Bytes are buffered until end of stream and decoded in one go, so a multi-byte UTF-8
			// character is never split.
			while ((read = stream.read()) != -1) {
				bytearrayoutputstream.write(read);
			}
			byte[] bytes = bytearrayoutputstream
					.toByteArray();
			bytearrayoutputstream.close();
			result = new String(bytes, "UTF-8");
			// Only CRLF pairs are changed, so a lone CR stays in the text.
			result = result.replaceAll("\\r\\n", "\n");
			if ((close) && (stream != null)) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if ((close) && (stream != null)) {
				try {
					stream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		} catch (Throwable t) {
			// Errors outside Exception still close the stream when asked, and are then rethrown to
			// the caller.
			if ((close) && (stream != null)) {
				try {
					stream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			throw t;
		}
		return result;
	}

	public static boolean writeFile(final String content, final File file) {
		// Null content is refused before the file is opened, so an existing file is left
		// untouched.
		if (content == null) {
			return false;
		}
		BufferedWriter bufferedwriter = null;
		OutputStreamWriter outputstreamwriter = null;
		try {
			outputstreamwriter = new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8");
			bufferedwriter = new BufferedWriter(outputstreamwriter);
			bufferedwriter.write(content);
			try {
				// Closing the buffered writer first flushes its buffer into the underlying writer.
				bufferedwriter.close();
				outputstreamwriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				if (bufferedwriter != null) {
					bufferedwriter.close();
				}
				if (outputstreamwriter != null) {
					outputstreamwriter.close();
				}
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
		} catch (Exception e) {
			try {
				if (bufferedwriter != null) {
					bufferedwriter.close();
				}
				if (outputstreamwriter != null) {
					outputstreamwriter.close();
				}
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
		} catch (Throwable t) {
			try {
				if (bufferedwriter != null) {
					bufferedwriter.close();
				}
				if (outputstreamwriter != null) {
					outputstreamwriter.close();
				}
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
			throw t;
		}
		// Reached after any caught failure; only a completed write returns true.
		return false;
	}

	public static boolean isConnected(final NetworkInfo info) {
		// Null info, as getActiveNetworkInfo returns on failure, counts as not connected.
		return (info != null) && info.isConnected();
	}

	public static NetworkInfo getActiveNetworkInfo(final Context context) {
		try {
			return ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSecondaryId(final Context context) {
		return "";
	}

	public static String getAppIdKey(final Context context) {
		String appId = getSdkAppId(context);
		String secondaryId = getSecondaryId(context);
		// The secondary part is dropped when it is null or equal to the app id. App id "7" with
		// secondary "7" gives "7__", while secondary "9" gives "7_9_".
		return appId + "_" + ((secondaryId == null) || secondaryId.equals(appId) ? "" : secondaryId) + "_";
	}

	public static String getSdkAppId(final Context context) {
		try {
			if (TextUtils.isEmpty("")) {
				String appId = SdkInfoHolder.getInstance().getSdkInfo().appId;
				return appId == null ? "" : appId;
			}
		} catch (Exception e) {
		}
		return "";
	}

	// MD5 of the process name when running outside the main process, otherwise empty.
	public static String getSubProcessKey(final Context context) {
		String processName = "";
		try {
			processName = getProcessName(context);
			boolean isMain = isCurrentProcess(context, processName);
			// Logs the lookup only in debug builds of the SDK constant.
			if (ALYSDKConstant.DEBUG) {
				AnalysisLogger.log("|   processName: " + processName);
				AnalysisLogger.log("| isMainProcess: " + isMain);
			}
			// A main process or an unknown name gives "". Any other process gives 32 hex
			// characters of its name.
			if ((!TextUtils.isEmpty(processName)) && (!isMain)) {
				return md5Hex(processName);
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if something throws after the lookup, in which case the plain name found so
		// far is returned.
		return processName;
	}

	/**
	 * Used by safeFetchId. It may be invoked on the caller's thread or on a worker thread.
	 */
	public static interface ResultCallback {
		void onResult(String result);
	}

	/**
	 * Created once when the class loads, so each process that loads it gets its own value.
	 */
	private static final String SESSION_ID = UUID.randomUUID().toString();

	// The id of this run of the app; events of one run share it.
	public static String getSessionId() {
		return SESSION_ID;
	}

	// The device id: the id fetched at init, else the stored one, else the Android id.
	public static String getDeviceId(final Context context) {
		String id = SdkInfoHolder.getInstance().getSdkInfo().deviceId;
		if (TextUtils.isEmpty(id)) {
			id = PrefsHelper.getString(SettingsChecker.KEY_DEVICE_ID);
		}
		// The Android id fallback is returned but not stored, unlike the value IdFetchTask writes.
		return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
	}

	public static String getAndroidId(final Context context) {
		if (context == null) {
			return "";
		}
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// A null from the settings provider is reported as "".
		return id == null ? "" : id;
	}

	public static String getSerial(final Context context) {
		return getAndroidId(context);
	}

	// Flags of the device for the install report; none are read.
	public static int getDeviceFlag(final Context context) {
		return 0;
	}

	public static String getMacAddress(final Context context) {
		return "";
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getLanguage(final Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry(final Context context) {
		return Locale.getDefault().getCountry();
	}

	// The app key given at init.
	public static String getAppKey(final Context context) {
		String key = SdkInfoHolder.getInstance().getSdkInfo().pid;
		return key == null ? "" : key;
	}

	// The app id given at init as a number, 0 when it is not one.
	public static int getAppId(final Context context) {
		try {
			// Anything not parseable as an int gives 0, for example "" or "12a".
			return Integer.parseInt(getSdkAppId(context));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getPackageKey(final Context context) {
		return context.getPackageName();
	}

	// The signature of the user-id request: MD5 of the app id and the channel.
	public static String buildCacheKey(final String appId, final String channel) {
		try {
			// Hashes appId and channel joined by "_", so "5" and "gp" hash "5_gp". A null part
			// becomes "null".
			return md5Hex(appId + "_" + channel);
		} catch (Exception e) {
			return "";
		}
	}

	// Fetches the device id off the main thread, stores it and hands it on.
	static class IdFetchTask implements Runnable {
		private final Context context;
		private final ResultCallback callback;

		IdFetchTask(final Context context, final ResultCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void run() {
			String id = getAndroidId(context);
			if (TextUtils.isEmpty(id)) {
				// A random UUID is used when no Android id is available, so an id is always
				// produced.
				id = UUID.randomUUID().toString();
			}
			// The id is stored in the holder and prefs before the callback, so any lookup made
			// from inside the callback already finds it.
			SdkInfoHolder.getInstance().getSdkInfo().deviceId = id;
			PrefsHelper.putString(SettingsChecker.KEY_DEVICE_ID, id);
			callback.onResult(id);
		}
	}
}
