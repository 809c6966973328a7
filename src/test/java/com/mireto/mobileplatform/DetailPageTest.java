/*
 * Tests the detail page that a list row opens: what it shows once its game's info arrives,
 * fetching again after a failure, and a download that pauses into a .part file and resumes from
 * it, also from a server that ignores ranges.
 */
package com.mireto.mobileplatform;

import static com.mireto.mobileplatform.GameListTest.install;
import static com.mireto.mobileplatform.GameListTest.row;
import static com.mireto.mobileplatform.GameListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.mireto.mobileplatform.extend.download.ImageLoadTask;
import com.mireto.mobileplatform.extend.download.ProgressDownloadTask;
import com.mireto.mobileplatform.extend.model.AppInfo;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.ImageUtil;
import com.mireto.mobileplatform.extend.view.DetailPageActivity;
import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.Test;

public class DetailPageTest extends AppTest {

    /**
     * Clicks the row as a user would; the page is built from the intent that the click asked to
     * start.
     */
    DetailPageActivity openDetail(SubCategoryActivity list, int position) {
        GameListTest.list(list).performItemClick(row(list, position), position, 0);
        return start(DetailPageActivity.class, nextStarted());
    }

    @Test
    public void detailShowsTheGameItsIntroPreviewsAndRelatedGames() {
        // Row 0 holds the game with id 1 in the catalogue copy.
        DetailPageActivity page = openDetail(openList(), 0);
        View content = page.findViewById(android.R.id.content);
        assertEquals("星际战舰", text(content, ResourceIds.gameName));
        assertEquals(2f, ((RatingBar) page.findViewById(ResourceIds.gameRating)).getRating(), 0f);
        assertEquals("安装(0.3MB)", text(content, ResourceIds.actionButton));
        // Name, rating and button text are there at once; the intro, previews and related games
        // wait for the info fetch.
        waitFor(() -> page.findViewById(ResourceIds.contentLayout).isShown());
        assertEquals("星际战舰：一款轻松好玩的小游戏。", text(content, ResourceIds.introText));
        Gallery gallery = (Gallery) page.findViewById(ResourceIds.previewGallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // Preview 1 is a landscape image; once loaded it is shown turned, taller than it is wide.
        ImageView landscape = (ImageView) gallery.getAdapter().getView(1, null, gallery);
        waitFor(ImageLoadTask.pendingLoads::isEmpty);
        Bitmap turned = ((BitmapDrawable) landscape.getDrawable()).getBitmap();
        assertTrue(turned.getHeight() > turned.getWidth());
        assertEquals("疯狂赛车", text(content, ResourceIds.moreGameName1));
        assertEquals("末日求生", text(content, ResourceIds.moreGameName4));

        // Game 3 is installed before its page opens, so its button shows the same label an
        // installed game's list row shows.
        install("com.example.game3");
        page.findViewById(ResourceIds.moreGameIcon1).performClick();
        Intent related = nextStarted();
        assertEquals(3, ((AppInfo) related.getSerializableExtra("gameItem")).getId());
        assertEquals("启动", text(start(DetailPageActivity.class, related).findViewById(android.R.id.content), ResourceIds.actionButton));
        page.findViewById(ResourceIds.detailBackButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void detailFetchFailureShowsTheErrorAndATapFetchesAgain() throws IOException {
        // Row 3 holds game 4, whose info file gameinfo_4.json fails to load from the catalogue
        // copy at first.
        DetailPageActivity page = openDetail(openList(), 3);
        View error = page.findViewById(ResourceIds.errorText);
        waitFor(error::isShown);
        // Truncated JSON fails to parse, and that too must show the error again; only a copy of a
        // good file brings the content.
        Files.write(served.resolve("mobile/json/games/gameinfo_4.json"), "{\"introduce\": ".getBytes());
        error.performClick();
        waitFor(error::isShown);
        Files.copy(served.resolve("mobile/json/games/gameinfo_1.json"), served.resolve("mobile/json/games/gameinfo_4.json"), StandardCopyOption.REPLACE_EXISTING);
        error.performClick();
        waitFor(() -> page.findViewById(ResourceIds.contentLayout).isShown());
    }

    @Test
    public void downloadShowsProgressPausesAndResumesFromThePartFile() throws IOException {
        SubCategoryActivity list = openList();
        DetailPageActivity page = openDetail(list, 0);
        waitFor(() -> page.findViewById(ResourceIds.contentLayout).isShown());
        // The download waits until the pause is in, so that the pause meets it under way.
        Executor apkExecutor = AppConfig.apkExecutor;
        List<Runnable> held = new ArrayList<>();
        // The real executor is kept, both to run the queued work after the pause and to be put
        // back for the later resume.
        AppConfig.apkExecutor = held::add;
        page.findViewById(ResourceIds.actionButton).performClick();
        // downloadTasks is read by game id, 1 here, not by row position.
        ProgressDownloadTask paused = SubCategoryActivity.downloadTasks.get(1);
        assertTrue(page.findViewById(ResourceIds.statusPanel).isShown());
        page.findViewById(ResourceIds.pauseButton).performClick();
        AppConfig.apkExecutor = apkExecutor;
        apkExecutor.execute(held.get(0));
        waitFor(() -> paused.getStatus() == AsyncTask.Status.FINISHED);
        File apk = new File(ImageUtil.getApkPath(1));
        // A paused download keeps its bytes at the apk path plus ".part" and makes no apk file;
        // kept is how many bytes arrived before the pause.
        long kept = new File(apk.getPath() + ".part").length();
        assertTrue(kept > 0);
        assertFalse(apk.exists());
        assertTrue(page.findViewById(ResourceIds.resumeButton).isShown());
        assertEquals("继续", text(row(list, 0), ResourceIds.appButton));
        View again = openDetail(list, 0).findViewById(android.R.id.content);
        waitFor(() -> again.findViewById(ResourceIds.contentLayout).isShown());
        // A page opened anew for the same game shows the resume label with the MB so far out of
        // 0.3MB, as in 0.1MB/0.3MB.
        assertTrue(text(again, ResourceIds.actionButton).matches("继续\\(\\d\\.\\dMB/0\\.3MB\\)"));

        page.findViewById(ResourceIds.resumeButton).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(ResourceIds.appButton).getVisibility());
        ProgressBar bar = (ProgressBar) page.findViewById(ResourceIds.downloadProgress);
        // The bar is sampled at every main-thread step until the installer starts; more than two
        // distinct values show progress updated along the way, not just at the start and end.
        Set<Integer> progress = new HashSet<>();
        Intent[] installer = new Intent[1];
        waitFor(() -> {
            progress.add(bar.getProgress());
            return (installer[0] = nextStarted()) != null;
        });
        assertTrue(progress.size() > 2);
        assertTrue(text(page.findViewById(android.R.id.content), ResourceIds.speedText).matches("\\d+\\.\\d%"));
        assertTrue(text(page.findViewById(android.R.id.content), ResourceIds.progressText).matches("\\d\\.\\dMB/0\\.3MB"));
        // The resumed request asked only for the bytes after the kept ones, as "bytes=1000-" had
        // 1000 been kept, and the finished apk equals the served one byte for byte (mismatch -1).
        assertTrue(catalogue.requests.contains("/mobile/apk/game.apk bytes=" + kept + "-"));
        assertEquals(-1, Files.mismatch(served.resolve("mobile/apk/game.apk"), apk.toPath()));
        assertEquals(Uri.fromFile(apk), installer[0].getData());
    }

    @Test
    public void resumeFromAServerThatSendsTheWholeFileKeepsTheApkWhole() throws IOException {
        SubCategoryActivity list = openList();
        Path apk = Paths.get(ImageUtil.getApkPath(1));
        Files.createDirectories(apk.getParent());
        Files.write(Paths.get(apk + ".part"), Arrays.copyOf(Files.readAllBytes(served.resolve("mobile/apk/game.apk")), 1000));
        catalogue.ranges = false;
        row(list, 0).findViewById(ResourceIds.appButton).performClick();
        // The installer starting marks the download as done.
        waitForStarted();
        assertEquals(-1, Files.mismatch(served.resolve("mobile/apk/game.apk"), apk));
    }
}
