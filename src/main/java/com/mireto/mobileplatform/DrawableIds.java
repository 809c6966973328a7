/*
 * Exposes drawable resource ids as constants; AppListAdapter shows placeholderIcon in a row while
 * that row's real icon loads.
 */
package com.mireto.mobileplatform;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int loadingIcon = R.drawable.loading_icon;
    public static final int placeholderIcon = R.drawable.placeholder_icon;
    public static final int errorIcon = R.drawable.error_icon;
}
