/*
 * Caches the child views of one app-list row, so AppListAdapter looks them up only once, when the
 * row is inflated.
 */
package com.mireto.mobileplatform.extend.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

final class ViewHolder {
    /**
     * 应用图标
     */
    public ImageView icon;
    public Button actionButton;
    /**
     * 应用名称
     */
    public TextView title;
    /**
     * 显示应用的打分条部分
     */
    public RatingBar ratingBar;
    /**
     * 显示进度的textview
     */
    public TextView progressText;

    ViewHolder() {
    }
}
