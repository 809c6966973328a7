/*
 * Static entry point that the host activity calls first. init records the activity, picks the
 * storage root, shows or hides the floating button and reads the channel id. The launched flag
 * then keeps the floating button from opening the game page twice. ImageUtil paths and the click
 * listener depend on the state set here.
 */
package com.mireto.mobileplatform.extend.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class QikeSdk {
	public static List extraList = new ArrayList();
	public static String logTag;
	public static Activity currentActivity;
	private static FloatPrefs prefs = null;

	private static boolean floatHidden = false;
	private static boolean sdkLaunched = false;

	public static void reset() {
	}

	public static void init(Activity activity, String appName) {
		currentActivity = activity;
		AppConfig.appName = appName;
		String state = Environment.getExternalStorageState();
		// Falls back to the app's private directory when external storage is not mounted. cacheDir
		// always sits under the chosen root.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			AppConfig.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/.qikeSDK";
		} else {
			AppConfig.rootDir = activity.getDir(".qikeSDK", Context.MODE_PRIVATE).getAbsolutePath();
		}
		AppConfig.cacheDir = AppConfig.rootDir + "/cache";
		Log.e(logTag, "root:" + AppConfig.rootDir);
		// This cast requires the application class to be FloatApplication.
		if (!floatHidden) {
			((FloatApplication) currentActivity.getApplicationContext()).showFloatView();
		} else {
			((FloatApplication) currentActivity.getApplicationContext()).hideFloatView();
		}
		ApplicationInfo ai;
		try {
			PackageManager pm = activity.getPackageManager();
			ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives channel 0. When the manifest has no meta-data at all, metaData
			// is null, and the resulting NullPointerException lands in the generic catch with
			// channelId left unchanged.
			AppConfig.channelId = ai.metaData.getInt("QIKE_CHANNEL", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.w(logTag, " meta-data:QIKE_CHANNEL 未注明将选用默认渠道");
		}
	}

	public static void setExtraList(List extraList) {
		QikeSdk.extraList = extraList;
	}

	public static void setLaunched(boolean b) {
		sdkLaunched = b;
	}

	public static void hideFloatWindow() {
		((FloatApplication) currentActivity.getApplicationContext()).hideFloatView();
	}

	public static boolean isLaunched() {
		return sdkLaunched;
	}
}
