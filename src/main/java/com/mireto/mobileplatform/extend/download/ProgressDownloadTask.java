/*
 * Downloads an APK through DownloadTask and mirrors its progress into any number of attached
 * views: progress bars, 'downloaded/total MB' texts and percentage texts. Percentage texts can be
 * detached again, so recycled list rows can move between tasks. A newly attached view is shown the
 * latest stored text at once. On completion the base class renames the part file, and the
 * DownloadCompleteListener then gets the result with appId.
 */
package com.mireto.mobileplatform.extend.download;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 带进度条、下载进度文本的apk下载.
 *
 */
public final class ProgressDownloadTask extends DownloadTask {
    private List progressBars;
    private List sizeViews;
    private List waitingViews;
    /**
     * Both texts start as placeholders and are overwritten on every progress update, so views
     * attached later show the latest values.
     */
    private String waitingText;
    private String calculatingText;
    private int progress;
    private DownloadCompleteListener listener;
    private int appId;
    public ProgressDownloadTask(DownloadCompleteListener listener, int appId) {
        this.listener = listener;
        this.appId = appId;
        running = true;
        progressBars = new ArrayList();
        sizeViews = new ArrayList();
        waitingViews = new ArrayList();
        progress = 0;
        waitingText = "等待中...";
        calculatingText = "正在计算...";
    }
    @Override
    protected Boolean download(String[] params) {
        return super.download(params);
    }
    public void stop() {
        // Read by the background loop; the abort takes effect once the current read returns, and
        // the result is then false.
        running = false;
    }
    public void addProgressBar(ProgressBar progressBar) {
        progressBar.setProgress(progress);
        progressBars.add(progressBar);
    }
    public void addSizeView(TextView textView) {
        textView.setText(calculatingText);
        sizeViews.add(textView);
    }
    @Override
    protected void onDownloadResult(Boolean result) {
        super.onDownloadResult(result);
        // listener must be non-null. It is called after the rename attempt, so on true the target
        // file normally already exists.
        listener.onComplete(result, appId);
    }
    public void addWaitingView(TextView waitingView) {
        waitingView.setText(waitingText);
        waitingViews.add(waitingView);
    }
    /**
     * Returns false if the view was not attached; AppListAdapter calls this before moving a
     * recycled TextView to another task.
     */
    public boolean removeWaitingView(TextView waitingView) {
        return waitingViews.remove(waitingView);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return download((String[]) params);
    }
    @Override
    protected void onPostExecute(Object object) {
        onDownloadResult((Boolean) object);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onProgressUpdate(Object[] progressValues) {
        Integer[] values = (Integer[]) progressValues;
        super.onProgressUpdate(values);
        // 设置进度
        for (int i = 0; i < progressBars.size(); ++i) {
            ProgressBar bar = (ProgressBar) progressBars.get(i);
            bar.setProgress(values[0]);
        }
        // Sizes use one decimal: 1572864 of 3145728 bytes gives '1.5MB/3.0MB' and '50.0%'.
        DecimalFormat df = new DecimalFormat("#0.0");
        String downloadedSizeString = df.format(downloadedSize / 1024.0f / 1024.0f) + "MB";
        String totalSizeString = df.format(totalSize / 1024.0f / 1024.0f) + "MB";
        for (int i = 0; i < sizeViews.size(); ++i) {
            calculatingText = downloadedSizeString + "/" + totalSizeString;
            TextView textView = (TextView) sizeViews.get(i);
            textView.setText(calculatingText);
        }
        // Computed from the byte counts rather than from the published integer, so it keeps one
        // decimal.
        String per = df.format(downloadedSize * 1.0f / totalSize * 100.0f) + "%";
        waitingText = per;
        for (int i = 0; i < waitingViews.size(); ++i) {
            TextView textView = (TextView) waitingViews.get(i);
            textView.setText(waitingText);
        }
    }
}
