/*
 * Wraps the package-manager actions the pages use: installing a downloaded APK, checking whether a
 * package exists, and starting an installed app. Install and launch go through the
 * SubCategoryActivity instance, so that activity must exist first.
 */
package com.mireto.mobileplatform.extend.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import java.io.File;

public final class ApkManager {
	
	public static void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type lets the system pass the file to its
		// package installer.
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		SubCategoryActivity.instance.startActivity(intent);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean isInstalled = false;
		if (packageName != null && !"".equals(packageName)) {
			try {
				// A NameNotFoundException is the only "not installed" signal. Null or empty names
				// return false without a lookup.
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}
		}
		return isInstalled;
	}

	public static Boolean launchApp(String pkgName) {
		Boolean success = true;
		try {
			// Any exception from the lookup or the start is caught and turned into false, which
			// BasePage takes as the cue to install or download.
			Intent intent = SubCategoryActivity.instance.getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			SubCategoryActivity.instance.startActivity(intent);
		} catch (Exception ex) {
			success = false;
			Log.d("ApkManager", "not install:" + pkgName);
		}
		return success;
	}
}
