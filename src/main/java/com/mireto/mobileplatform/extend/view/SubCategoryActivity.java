/*
 * Lists one category's games in pages read from JSON files indexed by category id and page number,
 * with a footer button that fetches the next page. On create it shows page 0 from the local cache
 * if present and requests it anyway. LOAD_LIST and LOAD_MORE results are then read back from the
 * cache path for the same URL. It also publishes itself and a fresh download-task map keyed by
 * game id in static fields that DetailPageActivity uses, and stops each task in that map when
 * destroyed.
 */
package com.mireto.mobileplatform.extend.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.mobileplatform.LayoutIds;
import com.mireto.mobileplatform.ResourceIds;
import com.mireto.mobileplatform.extend.adapter.AppListAdapter;
import com.mireto.mobileplatform.extend.download.DownloadResultListener;
import com.mireto.mobileplatform.extend.download.ProgressDownloadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.FloatApplication;
import com.mireto.mobileplatform.extend.util.ImageUtil;
import com.mireto.mobileplatform.extend.util.QikeSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

public class SubCategoryActivity extends BasePage implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadResultListener, Observer {

	private static final int LOAD_MORE = 0x02;
	private static final int LOAD_LIST = 1;
	/**
	 * Both static fields are set in onCreate; downloadTasks is replaced by a new empty map on each
	 * create.
	 */
	public static SubCategoryActivity instance = null;
	public static Map<Integer, ProgressDownloadTask> downloadTasks = null;
	private int categoryId;
	private AppListAdapter adapter;
	private ListView listView;
	private FrameLayout loadingLayout;
	private LinearLayout progressLayout;
	private TextView errorText;
	private View footerView;
	private Button loadMoreButton;
	private LinearLayout loadMoreLayout;

	

	/**
	 * Returns null when the cached file for url is missing or cannot be read or parsed, so callers
	 * cannot tell an absent page from a broken one.
	 */
	private static List<AppInfo> loadGameList(String url) {
		url = ImageUtil.getCachePath(url);
		List<AppInfo> ret = null;
		File file = new File(url);
		if (file.exists()) {
			try {
				String json = readFile(file);
				ret = parseGames(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// Shows the first page from the local cache, or the loading panel when it is not cached yet
	private void showFirstPage() {
		String jsonPath = "http://files.example/mobile" + "/json/extend_game/category_classid_index.json".replace("classid", String.valueOf(categoryId));
		// Index 0 is the first page file.
		jsonPath = jsonPath.replace("index", "0");
		List<AppInfo> items = loadGameList(jsonPath);
		if (items != null) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoadFailed() {
		Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onAppButtonClick(AppInfo info) {
		super.onAppButtonClick(info);
	}

	@Override
	public final void onLoading() {
		Toast.makeText(this, "加载中...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * LOAD_LIST refills only while the list is still empty, so items already shown from the cache
	 * are not replaced; LOAD_MORE appends the page whose index is the item count divided by 15.
	 */
	@Override
	public final void onLoadResult(Boolean result, int requestType) {
		if (result) {
			switch (requestType) {
			case LOAD_LIST:
				if (adapter.getCount() == 0)
					showFirstPage();
				break;
			case LOAD_MORE:
				loadMoreButton.setVisibility(View.VISIBLE);
				loadMoreLayout.setVisibility(View.INVISIBLE);
				// Example: with 30 items loaded the index is 2, the third page file.
				int jsonIndex = adapter.getCount() / 15;
				String jsonPath = "http://files.example/mobile/json/extend_game/category_classid_index.json".replace("classid", String.valueOf(categoryId));
				jsonPath = jsonPath.replace("index", String.valueOf(jsonIndex));
				List<AppInfo> items = loadGameList(jsonPath);
				if (items != null) {
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} else {
			switch (requestType) {
			case LOAD_LIST:
				// A failed first load shows the retry text only when nothing is listed; with
				// cached items on screen it stays silent.
				if (adapter.getCount() == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_MORE:
				Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
				loadMoreButton.setVisibility(View.VISIBLE);
				loadMoreLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Load more hides its button and shows the footer spinner until onLoadResult restores them;
	 * the error text re-requests page 0.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		String jsonPath = null;
		if (id == ResourceIds.loadMoreButton) {
			loadMoreButton.setVisibility(View.INVISIBLE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			int jsonIndex = listView.getCount() / 15;
			jsonPath = "http://files.example/mobile" + "/json/extend_game/category_classid_index.json".replace("classid", String.valueOf(categoryId));
			jsonPath = jsonPath.replace("index", String.valueOf(jsonIndex));
			downloadResource(jsonPath, LOAD_MORE);
		} else if (id == ResourceIds.errorText) {
			loadingLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			jsonPath = "http://files.example/mobile" + "/json/extend_game/category_classid_index.json".replace("classid", String.valueOf(categoryId));
			jsonPath = jsonPath.replace("index", "0");
			downloadResource(jsonPath, LOAD_LIST);
		} else if (id == ResourceIds.categoryBackButton)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(LayoutIds.subCategoryPage);

		// Screen width is stored in AppConfig here and used by DetailPageActivity for icon sizes.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		AppConfig.screenWidth = displaymetrics.widthPixels;

		Intent intent = getIntent();
		// Category id is 0 when the extra is absent.
		categoryId = intent.getIntExtra("channel_id_Name", 0);

		instance = this;
		downloadTasks = new HashMap<Integer, ProgressDownloadTask>();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as a footer before setAdapter, which older ListView
		// versions required.
		footerView = inflater.inflate(LayoutIds.loadMoreFooter, null);

		ImageButton backBtn = (ImageButton) findViewById(ResourceIds.categoryBackButton);
		TextView title = (TextView) findViewById(ResourceIds.titleText);
		listView = (ListView) findViewById(ResourceIds.gameList);
		loadingLayout = (FrameLayout) findViewById(ResourceIds.categoryLoadingLayout);
		progressLayout = (LinearLayout) findViewById(ResourceIds.progressLayout);
		errorText = (TextView) findViewById(ResourceIds.errorText);
		loadMoreButton = (Button) footerView.findViewById(ResourceIds.loadMoreButton);
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreLayout = (LinearLayout) footerView.findViewById(ResourceIds.loadMoreLayout);
		loadMoreLayout.setVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);
		title.setText(AppConfig.featuredTitle);
		backBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		errorText.setOnClickListener(this);
		adapter = new AppListAdapter(this, this, new ArrayList<AppInfo>());
		listView.setAdapter(adapter);
		// Cached page 0 is shown first and then requested again, so onLoadResult can fill the list
		// if the cache was empty.
		showFirstPage();

		String url = "http://files.example/mobile" + "/json/extend_game/category_classid_index.json".replace("classid", String.valueOf(categoryId));
		url = url.replace("index", "0");
		Log.e("SubCategoryActivity", url);
		downloadResource(url, LOAD_LIST);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears QikeSdk's launched flag and shows the application's floating view again before
		// stopping each task left in the shared map.
		QikeSdk.setLaunched(false);
		((FloatApplication) getApplicationContext()).showFloatView();
		Iterator<Entry<Integer, ProgressDownloadTask>> iterator = downloadTasks.entrySet().iterator();
		for (; iterator.hasNext();) {
			Entry<Integer, ProgressDownloadTask> entry = iterator.next();
			entry.getValue().stop();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The parent's adapter also covers the footer row, whose item is null, so only game rows
		// open a detail page.
		AppInfo item = (AppInfo) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, DetailPageActivity.class);
			intent.putExtra("gameItem", item);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		addObserver(this);
		// Rows are redrawn on each resume and on each observer update while registered.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		adapter.notifyDataSetChanged();
		Log.e("SubCategoryActivity", "update notifyDataSetChange");
	}
}
