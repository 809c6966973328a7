/*
 * Gallery that moves at most one item per fling: a fling with more than 10 px of horizontal travel
 * becomes a single left or right D-pad key press.
 */
package com.mireto.mobileplatform.extend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OnePicGallery extends Gallery {

	public OnePicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
		if (Math.abs(move.getX() - down.getX()) > 10F) {
			boolean scrollLeft = move.getX() > down.getX();
			onKeyDown(scrollLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
