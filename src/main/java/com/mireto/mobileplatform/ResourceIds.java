/*
 * Names the view ids of the app's layouts, each field holding the matching R.id value, so that the
 * tests can find views by these names.
 */
package com.mireto.mobileplatform;

/**
 * View ids.
 */
public final class ResourceIds {
    public static final int actionButton = R.id.actionButton;
    /**
     * appButton to appRating belong to a list row: appButton installs, resumes or launches its
     * game and is hidden while that game downloads, when appProgress shows a percentage instead.
     */
    public static final int appButton = R.id.appButton;
    public static final int appIcon = R.id.appIcon;
    public static final int appName = R.id.appName;
    public static final int appProgress = R.id.appProgress;
    public static final int appRating = R.id.appRating;
    /**
     * The back buttons of the list page and the detail page; a click on either finishes its page.
     */
    public static final int categoryBackButton = R.id.categoryBackButton;
    public static final int categoryLoadingLayout = R.id.categoryLoadingLayout;
    public static final int contentLayout = R.id.contentLayout;
    public static final int detailBackButton = R.id.detailBackButton;
    public static final int detailLoadingLayout = R.id.detailLoadingLayout;
    public static final int downloadProgress = R.id.downloadProgress;
    /**
     * Shown when a fetch fails; a click on it fetches again.
     */
    public static final int errorText = R.id.errorText;
    public static final int gameIcon = R.id.gameIcon;
    public static final int gameList = R.id.gameList;
    public static final int gameName = R.id.gameName;
    public static final int gameRating = R.id.gameRating;
    public static final int introText = R.id.introText;
    public static final int loadMoreButton = R.id.loadMoreButton;
    public static final int loadMoreLayout = R.id.loadMoreLayout;
    /**
     * moreGameIcon1 to 4 and moreGameName1 to 4 are the detail page's related-game slots; a click
     * on an icon asks to open that game's detail page.
     */
    public static final int moreGameIcon1 = R.id.moreGameIcon1;
    public static final int moreGameIcon2 = R.id.moreGameIcon2;
    public static final int moreGameIcon3 = R.id.moreGameIcon3;
    public static final int moreGameIcon4 = R.id.moreGameIcon4;
    public static final int moreGameName1 = R.id.moreGameName1;
    public static final int moreGameName2 = R.id.moreGameName2;
    public static final int moreGameName3 = R.id.moreGameName3;
    public static final int moreGameName4 = R.id.moreGameName4;
    public static final int moreGamesLayout = R.id.moreGamesLayout;
    /**
     * With statusPanel, resumeButton, downloadProgress, speedText and progressText, these are the
     * detail page's download controls: statusPanel shows as soon as a download starts, and
     * resumeButton once it has paused.
     */
    public static final int pauseButton = R.id.pauseButton;
    public static final int previewGallery = R.id.previewGallery;
    public static final int progressLayout = R.id.progressLayout;
    public static final int progressText = R.id.progressText;
    public static final int resumeButton = R.id.resumeButton;
    public static final int speedText = R.id.speedText;
    public static final int statusPanel = R.id.statusPanel;
    public static final int titleText = R.id.titleText;
}
