/*
 * Holds one app's catalogue entry as plain fields with getters and setters. AppListAdapter reads
 * its id, name, rating, iconUrl and packageName to fill a row. It implements Serializable, so
 * instances can be written with Java serialization.
 */
package com.mireto.mobileplatform.extend.model;

import java.io.Serializable;

public final class AppInfo implements Serializable {
    /**
     * 当前应用的编号
     */
    private int id;
    /**
     * 应用的名称
     */
    private String name;

    /**
     * 应用的大小
     */
    private int size;
    /**
     * 应用的评分
     */
    private int rating;
    /**
     * 应用的图标 Url
     */
    private String iconUrl;
    /**
     * 应用的下载 Url
     */
    private String downloadUrl;

    /**
     * 应用的包名
     */
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The id keys SubCategoryActivity.downloadTasks and is used to build the APK path in
     * AppListAdapter.
     */
    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSize() {
        return size;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * An int, which RatingBar.setRating takes as a float: 4 becomes 4.0.
     */
    public int getRating() {
        return rating;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
