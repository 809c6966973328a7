/*
 * Application subclass that owns the floating button. It keeps one shared LayoutParams, adds a new
 * FloatingButton to the WindowManager on show and removes it on hide. The floatShown flag makes
 * repeated show or hide calls do nothing. QikeSdk casts the application context to this class, so
 * the host app must use it as its application.
 */
package com.mireto.mobileplatform.extend.util;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.mireto.mobileplatform.extend.view.FloatingButton;

public class FloatApplication extends Application {

	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private FloatingButton floatView = null;
	private boolean floatShown = false;
	private View.OnClickListener clickListener;

	public FloatApplication() {
		clickListener = new FloatClickListener(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public final WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public final void hideFloatView() {
		if (floatShown) {
			((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.removeView(floatView);
			floatShown = false;
		}
	}

	public final void showFloatView() {
		if (!floatShown) {
			// A new view is built on every show, so a removed view is never added again.
			floatView = new FloatingButton(this);
			floatView.setOnClickListener(clickListener);
			((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.addView(floatView, layoutParams);
			floatShown = true;
		}
	}
}
