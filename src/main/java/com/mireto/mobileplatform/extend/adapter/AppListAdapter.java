/*
 * Feeds a ListView with one row per AppInfo, showing icon, name, rating and either an action
 * button or a download-progress text. getView reuses rows through a ViewHolder kept in each row's
 * tag. It checks the static SubCategoryActivity.downloadTasks map, keyed by app id, to choose
 * between the button and the progress text. While a download runs, the row's progress TextView is
 * registered with that task, and the TextView's tag remembers which app id it was registered for.
 * Button clicks go back to the BasePage listener with the row's AppInfo.
 */
package com.mireto.mobileplatform.extend.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireto.mobileplatform.DrawableIds;
import com.mireto.mobileplatform.LayoutIds;
import com.mireto.mobileplatform.ResourceIds;
import com.mireto.mobileplatform.extend.download.ProgressDownloadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.util.ApkManager;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;
import com.mireto.mobileplatform.extend.util.QikeSdk;
import com.mireto.mobileplatform.extend.view.BasePage;
import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import java.io.File;
import java.util.List;

/**
 * 应用列表界面ListView 的adapter
 *
 */
public final class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * 点击事件监听
     */
    private BasePage listener;
    /**
     * 用于加载listView布局
     */
    private LayoutInflater inflater;
    /**
     * items存放的是应用信息列表
     */
    private List items;
    private Activity activity;
    /**
     * @param listener
     *            监听器：实现点击按钮跳转到详情界面
     * @param items
     *            数据：存放的是应用信息列表
     */
    public AppListAdapter(Activity activity, BasePage listener, List items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        // The same list object is also handed to QikeSdk.setExtraList; setItems later replaces
        // only this adapter's reference.
        QikeSdk.setExtraList(items);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * 设置list
     */
    public void setItems(List items) {
        // Neither setItems nor addItems calls notifyDataSetChanged, so the caller must call it for
        // the ListView to refresh.
        this.items = items;
    }
    /**
     * 在原有的list上增加新数列表
     *
     * @param newItems
     */
    public void addItems(List newItems) {
        // Appends in place, so anything else holding this same list object sees the new entries
        // too.
        items.addAll(newItems);
    }
    /**
     * 显示项的个数
     */
    public int getCount() {
        return items.size();
    }
    /**
     * 显示项
     */
    public Object getItem(int position) {
        return items.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * 显示view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Items must be AppInfo; the id keys both the download-task lookup and the APK path below.
        AppInfo appInfo = (AppInfo) items.get(position);
        int id = appInfo.getId();
        Log.e("convertview", "getview");
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.appListItem, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.appIcon);
            holder.title = (TextView) convertView.findViewById(ResourceIds.appName);
            holder.ratingBar = (RatingBar) convertView.findViewById(ResourceIds.appRating);
            holder.actionButton = (Button) convertView.findViewById(ResourceIds.appButton);
            holder.progressText = (TextView) convertView.findViewById(ResourceIds.appProgress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.e("gettag", "gettaggettaggettaggettag++" + id);
        }
        // A task for this id means the app is downloading, so the row shows progress text instead
        // of the button.
        ProgressDownloadTask task = SubCategoryActivity.downloadTasks.get(id);
        if (task != null) {
            // A recycled row's TextView may still be attached to another app's task, found through
            // the id in its tag. Detaching it first stops that task from writing into this row: a
            // row that showed app 5 and now shows app 9 leaves task 5's list and joins task 9's.
            Integer previousId = (Integer) holder.progressText.getTag();
            if (previousId != null) {
                ProgressDownloadTask previousDownload = SubCategoryActivity.downloadTasks.get(previousId);
                if (previousDownload != null) {
                    previousDownload.removeWaitingView(holder.progressText);
                }
            }
            task.addWaitingView(holder.progressText);
            holder.progressText.setTag(id);
            Log.e("xxxxxx", "bind 2 TextView to id = " + id);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
        } else {
            Log.e("xxxxxx", "bind 1 TextView to id = " + id);
            // With no task, the button reads start if the package is installed, continue if a
            // partial download file exists, and install otherwise.
            if (ApkManager.isPackageInstalled(activity, appInfo.getPackageName()))// 赋值
            {
                holder.actionButton.setText(AppConfig.startText);
            } else {
                final File apkFile = new File(ImageUtil.getApkPath(appInfo.getId()));
                // Follows DownloadTask's '<target>.part' naming, so its presence means a download
                // can be resumed.
                File partFile = new File(apkFile.getParentFile(), apkFile.getName() + ".part");
                holder.actionButton.setText(AppConfig.installText);
                if (partFile.exists()) {
                    holder.actionButton.setText(AppConfig.continueText);
                } else {
                    holder.actionButton.setText(AppConfig.installText);
                }
            }
            holder.progressText.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        // The placeholder goes first so a recycled row never shows the previous app's icon. The
        // icon is then requested as a square a sixth of the screen wide, e.g. 120 on a 720 screen.
        holder.icon.setImageResource(DrawableIds.placeholderIcon);
        ImageUtil.loadImage(holder.icon, appInfo.getIconUrl(), 2, AppConfig.screenWidth / 6, AppConfig.screenWidth / 6);
        holder.title.setText(appInfo.getName());
        holder.ratingBar.setRating(appInfo.getRating());
        holder.actionButton.setOnClickListener(this);
        holder.actionButton.setTag(position);
        return convertView;
    }
    public void onClick(View v) {
        // Reads the position stored in the button's tag by getView and passes that row's AppInfo
        // to the listener.
        int position = (Integer) v.getTag();
        AppInfo appInfo = (AppInfo) items.get(position);
        listener.onAppButtonClick(appInfo);
    }
}
