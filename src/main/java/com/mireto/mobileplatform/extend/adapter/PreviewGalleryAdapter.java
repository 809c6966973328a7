/*
 * Feeds a gallery widget with one ImageView per preview image URL, reusing the recycled view when
 * one is given. Each view is tagged 'PreviewGallery' and handed to ImageUtil.loadImage to fill.
 */
package com.mireto.mobileplatform.extend.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mireto.mobileplatform.LayoutIds;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;

import java.util.List;

/**
 * 预览图Gallery 的adapter
 *
 */
public final class PreviewGalleryAdapter extends BaseAdapter {
    /**
     * 用于加载图片布局
     */
    private LayoutInflater inflater;

    /**
     * images存放的是预览图片的url列表
     */
    private List images;
    private Activity activity;

    /**
     * @param images
     *            数据：存放的是预览图片的url列表
     */
    public PreviewGalleryAdapter(Activity activity, List images) {
        this.activity = activity;
        this.images = images;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置list
     */
    public void setImages(List newImages) {
        // Swaps the list reference without notifying; call notifyDataSetChanged afterwards for the
        // gallery to redraw.
        images = newImages;
    }
    /**
     * 显示项的个数
     */
    public int getCount() {
        return images.size();
    }

    /**
     * 显示项
     */
    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 显示view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;

        if (convertView == null) {
            // The inflated layout's root must itself be an ImageView, since it is cast directly.
            imageView = (ImageView) inflater.inflate(LayoutIds.galleryImage, null);
        } else {
            imageView = (ImageView) convertView;
        }
        // The list must hold Strings; any other element type fails this cast.
        String url = (String) images.get(position);
        imageView.setTag("PreviewGallery");
        // Width is half of AppConfig.screenWidth, e.g. 720 gives 360; the other arguments are
        // passed as they stand.
        ImageUtil.loadImage(imageView, url, 2, AppConfig.screenWidth /2, 0);
        return imageView;
    }
}
