/*
 * Tests the list page that the floating button opens: the first page and loading more, the
 * channel's page and fetching again after an error, the row button that downloads, installs or
 * launches, and the row icons. Its static helpers read rows and texts and install packages, and
 * DetailPageTest uses them too.
 */
package com.mireto.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireto.mobileplatform.extend.download.ImageLoadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;
import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GameListTest extends AppTest {
    /**
     * Folder of the list pages, both in the catalogue and under AppConfig.cacheDir; a page is
     * named category_<channel>_<page>.json, as category_0_0.json and category_7_0.json show.
     */
    static final String PAGES = "/mobile/json/extend_game/";

    static ListView list(SubCategoryActivity page) {
        return (ListView) page.findViewById(ResourceIds.gameList);
    }

    static View row(SubCategoryActivity page, int position) {
        ListView list = list(page);
        // A null convertView builds a new row view on each call, from the adapter's item at that
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Adds the package to Robolectric's package manager, so the app finds it installed; it has no
     * launcher activity unless a test adds one.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listShowsTheFirstPageLoadsMoreAndOpensDetails() throws Exception {
        startApp();
        // A .part file for game 2 and an installed com.example.game3, both made before the list
        // loads, give rows 1 and 2 the resume and launch labels, while row 0, with neither, shows
        // install.
        new File(ImageUtil.getApkPath(2)).getParentFile().mkdirs();
        new File(ImageUtil.getApkPath(2) + ".part").createNewFile();
        install("com.example.game3");
        SubCategoryActivity page = tapToList();
        ListView list = list(page);
        waitFor(() -> list.getCount() == 16);
        // The first page is also written to the cache under channel 0, page 0.
        assertTrue(new File(AppConfig.cacheDir + PAGES + "category_0_0.json").exists());
        assertEquals("星际战舰", text(row(page, 0), ResourceIds.appName));
        assertEquals(2f, ((RatingBar) row(page, 0).findViewById(ResourceIds.appRating)).getRating(), 0f);
        assertEquals("安装", text(row(page, 0), ResourceIds.appButton));
        assertEquals("继续", text(row(page, 1), ResourceIds.appButton));
        assertEquals("启动", text(row(page, 2), ResourceIds.appButton));

        page.findViewById(ResourceIds.loadMoreButton).performClick();
        waitFor(() -> list.getCount() == 19);
        assertEquals("城堡守卫", text(row(page, 17), ResourceIds.appName));

        list.performItemClick(row(page, 0), 0, 0);
        Intent detail = nextStarted();
        // Row 0's intent carries game id 1 in the extra "gameItem".
        assertEquals(1, ((AppInfo) detail.getSerializableExtra("gameItem")).getId());
        page.findViewById(ResourceIds.categoryBackButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void listOfTheChannelShowsTheErrorAndFetchesAgainOnTap() throws Exception {
        Bundle channel = new Bundle();
        // The channel comes from the application's QIKE_CHANNEL meta-data, so it is set before
        // startApp; with 7 the list asks for category_7_0.json, which the catalogue copy lacks,
        // and shows the error.
        channel.putInt("QIKE_CHANNEL", 7);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = channel;
        startApp();
        SubCategoryActivity page = tapToList();
        View error = page.findViewById(ResourceIds.errorText);
        waitFor(error::isShown);
        // Even a first fetch carries "Range: bytes=0-".
        assertTrue(catalogue.requests.contains(PAGES + "category_7_0.json bytes=0-"));

        Files.copy(served.resolve("mobile/json/extend_game/category_0_0.json"), served.resolve("mobile/json/extend_game/category_7_0.json"));
        error.performClick();
        waitFor(() -> list(page).getCount() == 16);
    }

    @Test
    public void rowButtonDownloadsAndInstallsOrLaunches() throws Exception {
        SubCategoryActivity page = openList();
        row(page, 0).findViewById(ResourceIds.appButton).performClick();
        View downloading = row(page, 0);
        // While row 0 downloads, its button is hidden and appProgress shows a percentage; at the
        // end the app asks to view the apk with the package-archive type, and the row shows
        // install again.
        assertEquals(View.GONE, downloading.findViewById(ResourceIds.appButton).getVisibility());
        Intent installer = waitForStarted();
        assertTrue(text(downloading, ResourceIds.appProgress).matches("\\d+\\.\\d%"));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(new File(ImageUtil.getApkPath(1))), installer.getData());
        assertEquals(-1, Files.mismatch(served.resolve("mobile/apk/game.apk"), new File(ImageUtil.getApkPath(1)).toPath()));
        assertEquals("安装", text(row(page, 0), ResourceIds.appButton));

        ((AppInfo) list(page).getAdapter().getItem(4)).setDownloadUrl("http://files.example/mobile/apk/missing.apk");
        row(page, 4).findViewById(ResourceIds.appButton).performClick();
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SubCategoryActivity.downloadTasks.isEmpty());
        assertEquals(View.VISIBLE, row(page, 4).findViewById(ResourceIds.appButton).getVisibility());

        install("com.example.game3");
        ComponentName game3 = new ComponentName("com.example.game3", "com.example.game3.Main");
        // A MAIN/LAUNCHER activity is registered for game 3, and a tap on its row must start that
        // very component.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(game3);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(game3, launcher);
        row(page, 2).findViewById(ResourceIds.appButton).performClick();
        assertEquals(game3, nextStarted().getComponent());

        // An apk already at game 4's path (row 3) makes the tap start the installer at once, with
        // no download task.
        new File(ImageUtil.getApkPath(4)).getParentFile().mkdirs();
        new File(ImageUtil.getApkPath(4)).createNewFile();
        row(page, 3).findViewById(ResourceIds.appButton).performClick();
        assertEquals(Uri.fromFile(new File(ImageUtil.getApkPath(4))), nextStarted().getData());
        assertTrue(SubCategoryActivity.downloadTasks.isEmpty());
    }

    @Test
    public void rowIconsAreFetchedOnceAndShownScaledAndFailedFetchesTriedAgain() {
        SubCategoryActivity page = openList();
        View[] rows = new View[15];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(page, i);
        }
        waitFor(ImageLoadTask.pendingLoads::isEmpty);
        // icon_a.png is requested only once for all fifteen rows, and afterwards it sits in the
        // cache at getCachePath of its URL.
        assertEquals(1, Collections.frequency(catalogue.requests, "/mobile/images/icon_a.png bytes=0-"));
        assertTrue(new File(ImageUtil.getCachePath("http://files.example/mobile/images/icon_a.png")).exists());
        for (View row : rows) {
            Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(ResourceIds.appIcon)).getDrawable()).getBitmap();
            // Each icon is scaled to a sixth of AppConfig.screenWidth, as 80 px on a 480 px
            // screen, and its centre is no longer the placeholder's grey.
            assertEquals(AppConfig.screenWidth / 6, icon.getWidth());
            assertNotEquals("placeholder grey", 0xffcfd8dc, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        }

        ImageView missing = new ImageView(page);
        missing.setImageResource(DrawableIds.placeholderIcon);
        ImageUtil.loadImage(missing, "http://files.example/mobile/images/missing.png", 2, 10, 10);
        waitFor(ImageLoadTask.pendingLoads::isEmpty);
        // A URL that gets 404 is requested twice in all: a failed fetch is tried again.
        assertEquals(2, Collections.frequency(catalogue.requests, "/mobile/images/missing.png bytes=0-"));
    }
}
