/*
 * Process-wide settings kept as static fields. Three separate two-thread pools keep APK, resource
 * and image downloads from queuing behind each other. rootDir, cacheDir, appName and channelId
 * stay unset until QikeSdk.init fills them.
 */
package com.mireto.mobileplatform.extend.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppConfig {
	public static Executor apkExecutor = Executors.newFixedThreadPool(2);
	public static Executor resourceExecutor = Executors.newFixedThreadPool(2);
	public static Executor imageExecutor = Executors.newFixedThreadPool(2);
	
	public static int windowFlags = 65537;
	public static int gravityFlags = 49;
	
	public static int channelId;
	public static String defaultValue = "none";
	public static String rootDir;
	public static String cacheDir;
	public static String appName;
	public static String startText = "启动";
	public static CharSequence continueText = "继续";
	public static CharSequence installText = "安装";
	public static final CharSequence featuredTitle = "精品推荐";
	/**
	 * Read by FloatPrefs for its default x. It stays 0 until some code assigns it.
	 */
	public static int screenWidth;
}
