/*
 * Tests the app's start: the SDK's folders, the floating button over the screen, a drag that moves
 * it and saves its place, and a tap that opens the list with the channel and hides the button
 * until the list closes.
 */
package com.mireto.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mireto.mobileplatform.extend.util.AppConfig;
import com.mireto.mobileplatform.extend.util.FloatPrefs;
import com.mireto.mobileplatform.extend.view.CategoryActivity;
import com.mireto.mobileplatform.extend.view.FloatingButton;
import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SdkStartTest extends AppTest {

    @Test
    public void startInitsTheSdkAndShowsTheFloatingButton() {
        startApp();
        assertEquals(AppConfig.rootDir + "/cache", AppConfig.cacheDir);
        assertNotNull(AppConfig.rootDir);
        FloatingButton button = floatingButton();
        assertEquals(DrawableIds.defaultIcon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void floatingButtonDragsAndTapsOpenTheList() {
        CategoryActivity host = startApp();
        FloatingButton button = floatingButton();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 120, 200);
        touch(button, MotionEvent.ACTION_UP, 120, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        FloatPrefs prefs = new FloatPrefs(host);
        // The drag goes from x 10 to 120, a move of 110, which puts the button at x 110 from its
        // start at 0; the new place is saved in FloatPrefs.
        assertEquals(110, params.x);
        assertEquals(params.x, (int) prefs.getFloatX());
        assertEquals(params.y, (int) prefs.getFloatY());
        assertNull("a drag is no tap", nextStarted());

        tap(button);
        Intent intent = nextStarted();
        assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        // The list gets AppConfig.channelId in "channel_id_Name"; -1 would mean the extra is
        // missing.
        assertEquals(AppConfig.channelId, intent.getIntExtra("channel_id_Name", -1));
        assertNull(floatingButton());

        // The list is built here, not with start(), because it is destroyed at once; once it is,
        // the button comes back where the drag left it.
        ActivityController<SubCategoryActivity> list = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup();
        list.pause().stop().destroy();
        assertEquals(params.x, ((WindowManager.LayoutParams) floatingButton().getLayoutParams()).x);
    }
}
