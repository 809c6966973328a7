/*
 * Holds a category's title, its list of apps and, when it has subcategories, a list of child
 * categories, so categories can nest.
 */
package com.mireto.mobileplatform.extend.model;

import java.util.List;

public final class CategoryInfo {
    private List apps;
    /**
     * 栏目的名称
     */
    private String title;
    /**
     * 栏目有子栏目时,填写此字段;
     */
    private List categories;
    public void setApps(List apps) {
        this.apps = apps;
    }
    public List getApps() {
        return apps;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setCategories(List categories) {
        this.categories = categories;
    }
    public List getCategories() {
        return categories;
    }
}
