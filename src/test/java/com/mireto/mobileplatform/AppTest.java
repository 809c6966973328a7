/*
 * Base for the app's tests: per class it serves a temporary copy of the catalogue folder, and per
 * test it resets shared statics and closes every page it opened. Pages are built from the intents
 * the app asked to start, taken from Robolectric's queue, and waitFor() lets background work reach
 * the main thread.
 */
package com.mireto.mobileplatform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.mireto.mobileplatform.extend.download.ImageLoadTask;
import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.view.CategoryActivity;
import com.mireto.mobileplatform.extend.view.FloatingButton;
import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import catalogue.CatalogueServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app as Android would (the manifest's application, then the launcher activity) against
 * a copy of the catalogue stand-in, which a test may change, and runs the main thread for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The temporary copy the server reads, so a test may rewrite a catalogue file without touching
     * stubs/files.example; it is kept across the tests of one class.
     */
    static Path served;
    static CatalogueServer catalogue;
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @BeforeClass
    public static void serveCatalogue() throws IOException {
        Path from = Paths.get("stubs/files.example");
        served = Files.createTempDirectory("files.example");
        // Files.walk gives a folder before its contents, and copying a folder makes only an empty
        // one, so each folder exists before its files land in it; REPLACE_EXISTING lets the root
        // copy onto the temporary folder.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, served.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // start() also points this JVM's HTTP proxy at the server, so the app's own URLs reach the
        // copy.
        catalogue = CatalogueServer.start(served);
    }

    /** A new process: statics that the last test's app set go back to their start. */
    @Before
    public void newProcess() {
        // Each test counts requests from zero, and a test that turned ranges off or read a channel
        // id into AppConfig must not pass that on.
        catalogue.requests.clear();
        catalogue.ranges = true;
        AppConfig.channelId = 0;
    }

    @After
    public void closePages() {
        // Lets image loads that are still pending finish before the pages go, so none runs on into
        // the next test.
        waitFor(ImageLoadTask.pendingLoads::isEmpty);
        for (int i = pages.size() - 1; i >= 0; i--) {
            pages.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    CategoryActivity startApp() {
        return start(CategoryActivity.class, null);
    }

    /** A tap on the floating button, and the list page that the tap starts. */
    SubCategoryActivity tapToList() {
        tap(floatingButton());
        // Robolectric records a started activity instead of running it, so the list page is built
        // here from the intent the tap left.
        return start(SubCategoryActivity.class, nextStarted());
    }

    /** The app started, and the list page that a tap on its floating button opens, once shown. */
    SubCategoryActivity openList() {
        startApp();
        SubCategoryActivity list = tapToList();
        waitFor(() -> list.findViewById(ResourceIds.gameList).isShown());
        return list;
    }

    static FloatingButton floatingButton() {
        // The floating button is added to the window manager, not to a page, so it is looked for
        // among the views Robolectric's window manager holds.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingButton) {
                return (FloatingButton) view;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view) {
        // Down and up at the same point, so no movement turns it into a drag.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        // nextStarted() takes each intent off the queue, so the one found must be kept; the array
        // lets the lambda store it.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Runs the main thread a task at a time, while the app's downloads go on, until done holds. */
    static void waitFor(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        boolean held;
        // done is asked before each task, and held keeps its last answer, so a condition that
        // holds just as the ten seconds run out still passes.
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            // With no task queued, a short sleep lets download and server threads post their
            // results to the main looper.
            if (main.isIdle()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                main.runOneTask();
            }
        }
        assertTrue("timed out", held);
    }
}
