/*
 * Prints the screen that the app shows at start: it serves the catalogue folder itself, starts the
 * manifest's launcher activity from the package manager's launch intent, and walks every window in
 * Robolectric's window manager. Each view prints with its class, id name, text, whether it is
 * hidden, and its place.
 */
package com.mireto.mobileplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import catalogue.CatalogueServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The host's part, run by the README's start command and left out of the test run: starts the
 * app as Android would (the manifest's application, then its launcher activity, resumed) against
 * the catalogue stand-in, and prints the views in the window manager.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The folder itself, not a copy as in AppTest, since nothing here changes it.
        CatalogueServer.start(Paths.get("stubs/files.example"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is found by name, so this works for whatever activity the manifest
        // marks.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Started " + context.getClass().getName() + ", then " + launcher.getName() + "; the screen:");
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println("  window at " + window.x + "," + window.y + ":");
            print(view, "    ");
        }
    }

    private static void print(View view, String indent) {
        // Ids print by their resource entry name, as "#gameList"; views without one show none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.isShown() ? "" : " (hidden)") + " at " + view.getLeft() + "," + view.getTop());
        if (view instanceof ViewGroup) {
            // Children print two spaces deeper than their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
