/*
 * Loads an image file through DownloadTask while merging requests for the same URL. The static
 * pendingLoads map holds, per URL, the ImageViews waiting for it. The first task created for a URL
 * does the download; later ones only add their view and finish with false without touching the
 * network. When the downloading task completes, it takes the whole list out of the map. It then
 * either hands every view to ImageUtil.loadImage or, with retries left, starts a fresh round of
 * tasks.
 */
package com.mireto.mobileplatform.extend.download;

import android.widget.ImageView;

import com.mireto.mobileplatform.extend.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用图标图片的下载.
 *
 */
public final class ImageLoadTask extends DownloadTask {
    /**
     * An entry exists from the first request's construction until that request's onDownloadResult
     * removes it.
     */
    public static Map pendingLoads = new HashMap();
    private String url;
    private int retriesLeft;
    private int width;
    private int height;
    private String[] params;
    private boolean isFirstRequest;
    /**
     * Registration happens here rather than at execute, so the order of construction decides which
     * task is first.
     */
    public ImageLoadTask(ImageView imageView, String url, int retriesLeft, int width, int height) {
        this.url = url;
        this.retriesLeft = retriesLeft;
        this.height = height;
        this.width = width;
        running = true;
        List imageViews = (List) pendingLoads.get(this.url);
        if (null != imageViews) {
            isFirstRequest = false;
            imageViews.add(imageView);
        } else {
            isFirstRequest = true;
            imageViews = new ArrayList();
            imageViews.add(imageView);
            pendingLoads.put(this.url, imageViews);
        }
    }
    @Override
    protected Boolean download(String[] params) {
        boolean result = false;
        if (isFirstRequest) {
            // Kept so a retry round can reuse the same URL and target path.
            this.params = params;
            result = super.download(params);
        }
        return result;
    }
    @Override
    protected void onDownloadResult(Boolean result) {
        if (isFirstRequest) {
            super.onDownloadResult(result);
            List imageViews = (List) pendingLoads.remove(this.url);
            // Counts rounds: starting at 2, a failed first round leaves 1 and retries, and a
            // second failure leaves 0 and stops.
            --retriesLeft;
            if (result.booleanValue()) {
                // Views reload only if the cache file ImageUtil.getCachePath names for this URL
                // exists.
                if (new File(ImageUtil.getCachePath(url)).exists()) {
                    for (int i = 0; i < imageViews.size(); ++i) {
                        ImageView imageView = (ImageView) imageViews.get(i);
                        ImageUtil.loadImage(imageView, url, 1, width, height);
                    }
                }
            } else if (!result.booleanValue() && retriesLeft > 0) {
                for (int i = 0; i < imageViews.size(); ++i) {
                    ImageView imageView = (ImageView) imageViews.get(i);
                    // Each view gets its own task, but the first one constructed re-creates the
                    // map entry and the rest join it, so each round runs one download.
                    ImageLoadTask task = new ImageLoadTask(imageView, this.url, retriesLeft, width, height);
                    task.execute(params);
                }
            }
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return download((String[]) params);
    }
    @Override
    protected void onPostExecute(Object obj) {
        onDownloadResult((Boolean) obj);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
