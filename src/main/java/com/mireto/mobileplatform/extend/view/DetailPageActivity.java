/*
 * Shows one game's detail screen. The AppInfo passed in the "gameItem" intent extra is drawn at
 * once. Its detail JSON (introduction, preview image URLs and related games) is then requested as
 * LOAD_DETAIL and, on success, parsed from the local cache file for that URL. The action button
 * and download status panel come from showDownloadState, which looks the game up by id in the
 * static SubCategoryActivity.downloadTasks map and hands a running task this page's progress
 * views. While resumed, the page observes download changes and redraws that state unless the user
 * paused here.
 */
package com.mireto.mobileplatform.extend.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.mobileplatform.LayoutIds;
import com.mireto.mobileplatform.ResourceIds;
import com.mireto.mobileplatform.extend.adapter.PreviewGalleryAdapter;
import com.mireto.mobileplatform.extend.download.DownloadCompleteListener;
import com.mireto.mobileplatform.extend.download.DownloadResultListener;
import com.mireto.mobileplatform.extend.download.ProgressDownloadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.model.CategoryInfo;
import com.mireto.mobileplatform.extend.util.ApkManager;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPageActivity extends BasePage implements android.view.View.OnClickListener,
		DownloadCompleteListener, DownloadResultListener, Observer {

	/**
	 * Request type passed to downloadResource and matched in onLoadResult; no other type is
	 * handled in either branch.
	 */
	private static final int LOAD_DETAIL = 0x01;

	/**
	 * Four related-game slots, filled in order by onLoadResult; related games beyond the fourth
	 * are not shown.
	 */
	private ImageButton[] moreGameIcons;
	private TextView[] moreGameNames;
	private PreviewGalleryAdapter mAdapter;

	private RelativeLayout statusPanel;
	private ImageButton pauseButton;
	private ImageButton resumeButton;
	private ProgressBar downloadProgress;
	private TextView progressText;
	private TextView speedText;
	private TextView introText;
	
	private LinearLayout contentLayout, progressLayout, moreGamesLayout;
	private FrameLayout loadingLayout;
	private TextView errorText;

	private Gallery previewGallery;
	private AppInfo gameItem;
	private Button actionButton;
	/**
	 * Set by the pause button and cleared by resume; while true, observer updates skip
	 * showDownloadState so the resume button stays on screen.
	 */
	private boolean isPause;

	/**
	 * Uses CategoryInfo as a plain holder: title carries the "introduce" text, categories the
	 * preview URLs in array order, and apps the related games. Any missing key or wrong type
	 * throws JSONException, so a partly valid file gives no result at all rather than a partial
	 * one.
	 */
	private static CategoryInfo parseGameDetail(String msg) throws JSONException {
		JSONObject result = new JSONObject(msg);
		CategoryInfo ret = new CategoryInfo();
		JSONArray array = result.getJSONArray("previews");
		List<String> previews = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			previews.add(item.getString("preview_url"));
		}
		ret.setTitle(result.getString("introduce"));
		ret.setCategories(previews);
		array = result.getJSONArray("moregames");
		List<AppInfo> items = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			AppInfo info = new AppInfo();
			JSONObject item = array.getJSONObject(i);
			info.setId(item.getInt("game_id"));
			info.setName(item.getString("game_name"));
			info.setIconUrl(item.getString("game_icon_url"));
			info.setSize(item.getInt("game_size"));
			info.setRating(item.getInt("game_star"));
			info.setDownloadUrl(item.getString("game_apk_url"));
			info.setPackageName(item.getString("game_packagename"));
			items.add(info);
		}
		ret.setApps(items);
		return ret;
	}

	/**
	 * With a running task for this game id, the status panel and pause button replace the action
	 * button and the task receives this page's speed, size and progress views; otherwise the
	 * action button offers start, continue or install. Needs SubCategoryActivity.onCreate to have
	 * created the shared map first.
	 */
	private void showDownloadState() {
		int id = gameItem.getId();
		ProgressDownloadTask task = SubCategoryActivity.downloadTasks.get(id);
		if (task != null) {
			statusPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.GONE);
			task.addWaitingView(speedText);
			task.addSizeView(progressText);
			task.addProgressBar(downloadProgress);
		} else {
			statusPanel.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			// An installed package takes priority over any leftover partial file, so the button
			// then offers to start the game.
			if (ApkManager.isPackageInstalled(this, gameItem.getPackageName()))
				actionButton.setText(AppConfig.startText);
			else {
				File file = new File(ImageUtil.getApkPath(gameItem.getId()));
				// A partial download is recognised by a sibling file named like the APK path with
				// ".part" appended.
				File target = new File(file.getParentFile(), file.getName() + ".part");
				DecimalFormat numberFormat = new DecimalFormat("#0.0");
				String text = null;
				// Bytes are shown as megabytes with one decimal: 5242880 gives 5.0 and 1572864
				// gives 1.5; the float factor stops integer division from dropping the fraction.
				String totalSize = numberFormat.format(1.0f * gameItem.getSize() / (1024 * 1024));
				if (target.exists()) {
					// Example: 1048576 bytes on disk of a 5242880-byte game gives the continue
					// text followed by (1.0MB/5.0MB).
					String currentSize = numberFormat.format(1.0f * target.length() / (1024 * 1024));
					text = AppConfig.continueText + "(" + currentSize + "MB/" + totalSize + "MB)";
				} else
					text = AppConfig.installText + "(" + totalSize + "MB)";
				actionButton.setText(text);
			}
		}
	}

	/**
	 * Returns null when the cache file for the detail URL is absent or reading or parsing throws;
	 * onLoadResult treats null as a failed load.
	 */
	private CategoryInfo loadDetail() {
		String url = "http://files.example/mobile/json/games/gameinfo_gameid.json";
		// The gameid placeholder becomes the numeric id, e.g. id 42 gives gameinfo_42.json; this
		// string must stay identical to the one built in startLoading or the cache lookup misses
		// the downloaded file.
		url = url.replace("gameid", String.valueOf(gameItem.getId()));
		File file = new File(ImageUtil.getCachePath(url));
		CategoryInfo ret = null;
		if (file.exists()) {
			try {
				String value = readFile(file);
				ret = parseGameDetail(value);
			} catch (Exception e) {
				Log.e("DetailPageActivity", "read gameinfo or parse failed");
				e.printStackTrace();
			}
		}
		return ret;
	}

	
	/**
	 * Called from onCreate and again when the error text is tapped, so it hides the error text and
	 * content before requesting the detail again.
	 */
	private void startLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		moreGamesLayout.setVisibility(View.GONE);
		String url = "http://files.example/mobile" + "/json/games/gameinfo_gameid.json";
		url = url.replace("gameid", String.valueOf(gameItem.getId()));
		downloadResource(url, LOAD_DETAIL);
	}
	
	@Override
	public final void onLoadFailed() {
		Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * After the base page acts on the item, the button and status panel are redrawn so a newly
	 * started task is given this page's progress views.
	 */
	@Override
	public final void onAppButtonClick(AppInfo info) {
		super.onAppButtonClick(info);
		showDownloadState();
	}

	@Override
	public final void onLoading() {
		Toast.makeText(this, "下载中", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null parse result is rerouted through this method's failure branch, so a missing or
	 * corrupt cache shows the retry text just as a failed download does.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onLoadResult(Boolean result, int requestType) {
		if (result) {
			switch (requestType) {
			case LOAD_DETAIL:
				CategoryInfo detail = loadDetail();
				if (detail == null) {
					onLoadResult(false, requestType);
					break;
				}
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				moreGamesLayout.setVisibility(View.VISIBLE);
				// These casts rely on parseGameDetail having stored a List<String> of preview URLs
				// in categories and a List<AppInfo> in apps.
				List<String> uris = (List<String>) detail.getCategories();
				mAdapter.setImages(uris);
				mAdapter.notifyDataSetChanged();
				introText.setText(detail.getTitle());
				List<AppInfo> items = (List<AppInfo>) detail.getApps();
				// Fills at most four slots: with 6 related games only the first 4 appear; with 2,
				// slots three and four keep no tag, so tapping them opens nothing.
				for (int i = 0; i < items.size() && i < moreGameIcons.length; i++) {
					AppInfo item = items.get(i);
					moreGameIcons[i].setTag(item);
					String url = item.getIconUrl();
					// Icons are requested square at a sixth of the screen width, e.g. 120 px on a
					// 720 px screen; AppConfig.screenWidth is set in SubCategoryActivity.onCreate.
					ImageUtil.loadImage(moreGameIcons[i], url, 2, AppConfig.screenWidth / 6, AppConfig.screenWidth / 6);
					moreGameNames[i].setText(item.getName());
					moreGameIcons[i].setOnClickListener(this);
				}
				break;
			}
		} else {
			// The loading frame stays up but the spinner gives way to the error text, whose click
			// handler retries through startLoading.
			switch (requestType) {
			case LOAD_DETAIL:
				loadingLayout.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Pause stops and forgets the running task, resume restarts it through onAppButtonClick, a
	 * related-game icon opens the AppInfo stored in its tag, back finishes, and the error text
	 * retries the load.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		AppInfo item = null;
		// onAppButtonClick lets the base page handle the item and then refreshes the button state.
		if (id == ResourceIds.actionButton)
			onAppButtonClick(gameItem);
		else if (id == ResourceIds.pauseButton) {
			// Removing the stopped task from the shared map means a later showDownloadState falls
			// back to the action button, while isPause keeps observer updates from redrawing in
			// the meantime.
			isPause = true;
			pauseButton.setVisibility(View.GONE);
			resumeButton.setVisibility(View.VISIBLE);
			if (SubCategoryActivity.downloadTasks.containsKey(gameItem.getId())) {
				ProgressDownloadTask task = SubCategoryActivity.downloadTasks.get(gameItem.getId());
				task.stop();
				SubCategoryActivity.downloadTasks.remove(gameItem.getId());
			}
		} else if (id == ResourceIds.resumeButton) {
			isPause = false;
			pauseButton.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.GONE);
			onAppButtonClick(gameItem);
		} else if (id == ResourceIds.moreGameIcon1)
			item = (AppInfo) view.getTag();
		else if (id == ResourceIds.moreGameIcon2)
			item = (AppInfo) view.getTag();
		else if (id == ResourceIds.moreGameIcon3)
			item = (AppInfo) view.getTag();
		else if (id == ResourceIds.moreGameIcon4)
			item = (AppInfo) view.getTag();
		else if (id == ResourceIds.detailBackButton)
			finish();
		else if (id == ResourceIds.errorText)
			startLoading();
		// A new activity is started rather than rebinding this one, so back returns to the
		// previous game's page.
		if (item != null) {
			Intent intent = new Intent(this, DetailPageActivity.class);
			intent.putExtra("gameItem", item);
			startActivity(intent);
		}
	}

	/**
	 * All views must be bound before the first showDownloadState call, which touches the status
	 * panel and progress views, and the detail load starts only after that. The "gameItem" extra
	 * must hold an AppInfo, since its fields are read straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isPause = false;
		setContentView(LayoutIds.detailPage);
		gameItem = (AppInfo) getIntent().getSerializableExtra("gameItem");
		ImageView icon = (ImageView) findViewById(ResourceIds.gameIcon);
		String url = gameItem.getIconUrl();
		ImageUtil.loadImage(icon, url, 2,  AppConfig.screenWidth / 6, AppConfig.screenWidth / 6);
		((TextView) findViewById(ResourceIds.gameName)).setText(gameItem.getName());
		((RatingBar) findViewById(ResourceIds.gameRating)).setRating(gameItem.getRating());
		actionButton = (Button) findViewById(ResourceIds.actionButton);
		int size = gameItem.getSize();
		String format = new DecimalFormat("#0.0").format(1.0f * size / (1024 * 1024));
		String sizeText = format + "MB";
		// Placeholder text only; showDownloadState below replaces it once all views are bound.
		actionButton.setText("启动(" + sizeText + ")");
		ImageButton backBtn = (ImageButton) findViewById(ResourceIds.detailBackButton);
		statusPanel = (RelativeLayout) findViewById(ResourceIds.statusPanel);
		pauseButton = (ImageButton) findViewById(ResourceIds.pauseButton);
		resumeButton = (ImageButton) findViewById(ResourceIds.resumeButton);
		downloadProgress = (ProgressBar) findViewById(ResourceIds.downloadProgress);
		progressText = (TextView) findViewById(ResourceIds.progressText);
		speedText = (TextView) findViewById(ResourceIds.speedText);
		moreGamesLayout = (LinearLayout) findViewById(ResourceIds.moreGamesLayout);
		contentLayout = (LinearLayout) findViewById(ResourceIds.contentLayout);
		loadingLayout = (FrameLayout) findViewById(ResourceIds.detailLoadingLayout);
		// The progress and error views are looked up inside the loading frame, so matching ids
		// elsewhere in the layout are not picked up.
		progressLayout = (LinearLayout) loadingLayout.findViewById(ResourceIds.progressLayout);
		errorText = (TextView) loadingLayout.findViewById(ResourceIds.errorText);
		previewGallery = (Gallery) findViewById(ResourceIds.previewGallery);
		introText = (TextView) findViewById(ResourceIds.introText);
		ImageButton btn1 = (ImageButton) findViewById(ResourceIds.moreGameIcon1);
		ImageButton btn2 = (ImageButton) findViewById(ResourceIds.moreGameIcon2);
		ImageButton btn3 = (ImageButton) findViewById(ResourceIds.moreGameIcon3);
		ImageButton btn4 = (ImageButton) findViewById(ResourceIds.moreGameIcon4);
		TextView name1 = (TextView) findViewById(ResourceIds.moreGameName1);
		TextView name2 = (TextView) findViewById(ResourceIds.moreGameName2);
		TextView name3 = (TextView) findViewById(ResourceIds.moreGameName3);
		TextView name4 = (TextView) findViewById(ResourceIds.moreGameName4);
		moreGameIcons = new ImageButton[] { btn1, btn2, btn3, btn4 };
		moreGameNames = new TextView[] { name1, name2, name3, name4 };
		backBtn.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		resumeButton.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		errorText.setOnClickListener(this);
		// The gallery starts empty; onLoadResult later gives the preview URLs to the adapter.
		List<String> dataSets = new ArrayList<String>();
		mAdapter = new PreviewGalleryAdapter(this, dataSets);
		previewGallery.setAdapter(mAdapter);
		showDownloadState();
		startLoading();
	}

	/**
	 * Observer registration is paired: added on every resume and removed on every stop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		addObserver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeObserver(this);
	}

	/**
	 * The observable and data arguments are ignored; every notification just redraws the download
	 * state unless paused.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (!isPause) {
			showDownloadState();
		}
		Log.e("DetailPageActivity", "update notifyDataSetChange");
	}
}
