/*
 * Draggable image view used as a window overlay. It shares the application's
 * WindowManager.LayoutParams and starts at the position stored in FloatPrefs. Each touch gesture
 * ends either as a click or as a drag, and a drag updates both the window layout and the stored
 * position. A gesture counts as a click only when no qualifying move happened between down and up.
 */
package com.mireto.mobileplatform.extend.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.mireto.mobileplatform.DrawableIds;
import com.mireto.mobileplatform.extend.util.FloatApplication;
import com.mireto.mobileplatform.extend.util.FloatPrefs;

public final class FloatingButton extends ImageView {

	/**
	 * Held here instead of in the view's own listener because onTouchEvent consumes every event
	 * and calls it on a tap itself.
	 */
	private OnClickListener clickListener;

	private boolean dragging = false;

	private float rawX;
	private float rawY;
	/**
	 * Touch offset inside the view at ACTION_DOWN; subtracting it keeps the grab point under the
	 * finger while dragging.
	 */
	private float downX;
	private float downY;
	private WindowManager windowManager;
	private LayoutParams layoutParams;
	private int iconResId = DrawableIds.defaultIcon;
	private FloatPrefs position = null;
	private float downRawX, downRawY;

	
	public FloatingButton(Context context) {
		super(context);
		Log.e("xxxxxxxxx", "ssssssssssssssssssssssss");
		// The view must be added to this WindowManager with layoutParams before any drag, since
		// updatePosition calls updateViewLayout on it.
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = ((FloatApplication) getContext().getApplicationContext()).getLayoutParams();
		position = new FloatPrefs(getContext());
		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = (int) position.getFloatX();
		layoutParams.y = (int) position.getFloatY();
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		setImageResource(iconResId);
	}

	/**
	 * Example: finger at (400, 300) after the status bar correction, grabbed 20 px right and 10 px
	 * below the view's corner, puts the window at (380, 290).
	 */
	private void updatePosition() {
		layoutParams.x = (int) (rawX - downX);
		layoutParams.y = (int) (rawY - downY);
		position.setFloatX(rawX - downX);
		position.setFloatY(rawY - downY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        // The visible frame's top is taken as the status bar height, so y positions are measured
        // below it.
        int statusBarHeight = rect.top;
        System.out.println("statusBarHeight:" + statusBarHeight + "\n" + rect.bottom + "\n" + rect.right + "\n" + rect.left + "\n");
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;
		DisplayMetrics displayMetrics =this.getContext().getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("Action down", dragging + "");
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			Log.e("Action up", dragging + "");
			if (dragging) {
				updatePosition();
				dragging = false;
			} else {
				if (clickListener != null)
					clickListener.onClick(this);
			}
			downY = downX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only drag when away from the screen edges and moved on both axes
			if (rawX > 35 && screenWidth - rawX > 35 && Math.abs(event.getRawX() - downRawX) > 2 && Math.abs(event.getRawY() - downRawY) > 2) {
				dragging = true;
				updatePosition();
				Log.e("Action move", dragging + "");
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming, including the UP
		// that decides click or drag.
		return true;
	}

	@Override
	public final void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
}
