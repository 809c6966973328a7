/*
 * Gives each layout the app inflates a name outside the generated R class; every field simply
 * holds the matching R.layout value.
 */
package com.mireto.mobileplatform;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int appListItem = R.layout.app_list_item;
    public static final int detailPage = R.layout.detail_page;
    public static final int galleryImage = R.layout.gallery_image;
    public static final int loadMoreFooter = R.layout.load_more_footer;
    public static final int subCategoryPage = R.layout.sub_category_page;
}
