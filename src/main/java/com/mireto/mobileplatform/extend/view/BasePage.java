/*
 * Abstract activity base for the game list pages. It reads and parses game JSON into AppInfo
 * lists, decides on each button click whether to show progress, launch, install or download, and
 * installs once a download completes. Active APK downloads live in
 * SubCategoryActivity.downloadTasks keyed by game id. Every state change sets dirty and notifies a
 * static observer list so views can refresh. Subclasses supply onLoading and onLoadFailed.
 */
package com.mireto.mobileplatform.extend.view;

import android.app.Activity;
import android.os.Build;

import com.mireto.mobileplatform.extend.download.ApkDownloadTask;
import com.mireto.mobileplatform.extend.download.DownloadCompleteListener;
import com.mireto.mobileplatform.extend.download.DownloadResultListener;
import com.mireto.mobileplatform.extend.download.ProgressDownloadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.util.ApkManager;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePage extends Activity implements DownloadCompleteListener,
		DownloadResultListener {

	/**
	 * Because the list is static, observers added through any page are notified by every page.
	 */
	@SuppressWarnings("rawtypes")
	private static List observers = new ArrayList();

	// 是否需要通知观察者
	boolean dirty;

	protected static String readFile(File file) throws FileNotFoundException {
		StringBuilder sb = new StringBuilder();
		Scanner scanner = new Scanner(file);
		while (scanner.hasNextLine()) {
			// Lines are joined without separators, which suits JSON but drops the line breaks.
			sb.append(scanner.nextLine());
		}
		scanner.close();
		return sb.toString();
	}

	/**
	 * 解析游戏Json对象，获得游戏列表
	 * 
	 * @throws JSONException
	 */
	protected static List parseGames(String json) throws JSONException {
		List games = new ArrayList();
		JSONObject jo = new JSONObject(json);
		// Every listed key is required: a missing key or wrong type throws JSONException and
		// discards the whole list. An empty "games" array gives an empty list.
		JSONArray gamearr = jo.getJSONArray("games");

		for (int i = 0; i < gamearr.length(); i++) {
			JSONObject g = gamearr.getJSONObject(i);
			AppInfo game = new AppInfo();
			game.setId(g.getInt("game_id"));
			game.setName(g.getString("game_name"));
			game.setIconUrl(g.getString("game_icon_url"));
			game.setDownloadUrl(g.getString("game_apk_url"));
			game.setPackageName(g.getString("game_packagename"));
			game.setSize(g.getInt("game_size"));
			game.setRating(g.getInt("game_star"));
			games.add(game);
		}
		return games;
	}

	private void notifyObservers() {
		Observer[] arrLocal = null;
		// The observer array is copied under the lock and update(null, null) runs outside it, so
		// observers can add or remove themselves during the update. Clearing dirty means a second
		// call with no new change notifies nobody.
		synchronized (this) {
			if (this.dirty) {
				this.dirty = false;
				arrLocal = new Observer[this.observers.size()];
				this.observers.toArray(arrLocal);
			}
		}
		if (arrLocal != null)
			for (Observer localObserver : arrLocal)
				localObserver.update(null, null);
	}

	public abstract void onLoadFailed();

	public void onAppButtonClick(AppInfo app) {
		int appId = app.getId();
		ProgressDownloadTask task = SubCategoryActivity.downloadTasks.get(appId);
		// A running download means the click only reports progress through onLoading.
		if (task != null) {
			this.onLoading();
		} else {
			// A successful launch returns early without notifying observers.
			if (ApkManager.launchApp(app.getPackageName())) {
				return;
			}
			// 下载游戏
			String savePath = ImageUtil.getApkPath(appId);
			File saveFile = new File(savePath);
			// An APK left by an earlier download is installed straight away instead of being
			// fetched again.
			if (saveFile.exists()) {
				ApkManager.installApk(savePath);
			} else {
				String url = app.getDownloadUrl();
				ProgressDownloadTask downloadTask = new ProgressDownloadTask(this, appId);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					downloadTask.executeOnExecutor(AppConfig.apkExecutor, new String[]{url, savePath});
				} else {
					downloadTask.execute(new String[]{url, savePath});
				}
				// Registering the task by id sends later clicks to the onLoading branch until
				// onComplete removes it.
				SubCategoryActivity.downloadTasks.put(appId, downloadTask);
			}
		}
		this.dirty = true;
		notifyObservers();
	}

	public abstract void onLoading();

	@Override
	public final void onComplete(Boolean succeed, int appId) {
		// Removing the entry first lets a later click launch, install or retry the download.
		SubCategoryActivity.downloadTasks.remove(appId);
		if (succeed) {
			ApkManager.installApk(ImageUtil.getApkPath(appId));
		} else {
			onLoadFailed();
		}

		this.dirty = true;
		notifyObservers();
	}

	protected final void downloadResource(String url, int requestType) {
		// The file goes to the cache path that ImageUtil.loadImage checks, and the task is given
		// this page and requestType.
		String savePath = ImageUtil.getCachePath(url);
		ApkDownloadTask downloadTask = new ApkDownloadTask(this, requestType);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AppConfig.resourceExecutor, new String[]{url, savePath});
		} else {
			downloadTask.execute(new String[]{url, savePath});
		}
	}

	/**
	 * Adds the specified observer to the set of observers for this object,
	 * provided that it is not the same as some observer already in the set. The
	 * order in which notifications will be delivered to multiple observers is
	 * not specified.
	 * 
	 * @param o
	 *            an observer to be added.
	 * @throws NullPointerException
	 *             if the parameter o is null.
	 */
	@SuppressWarnings("unchecked")
	public final void addObserver(Observer o) {
		if (o == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			if (!observers.contains(o)) {
				observers.add(o);
			}
		}
	}

	/**
	 * Deletes an observer from the set of observers of this object. Passing
	 * null to this method will have no effect.
	 * 
	 * @param o
	 *            the observer to be deleted.
	 */
	@SuppressWarnings("unchecked")
	public final synchronized void removeObserver(Observer o) {
		observers.remove(o);
	}
}
