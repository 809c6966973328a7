package com.mireto.mobileplatform;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    public static final int defaultIcon = 2130837504;
    public static final int loadingIcon = 2130837511;
    public static final int placeholderIcon = 2130837516;
    public static final int errorIcon = 2130837529;
}
