/*
 * Stores the floating button's x and y in the private "prefer_floating" preferences. Each write is
 * saved synchronously with commit.
 */
package com.mireto.mobileplatform.extend.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class FloatPrefs {

	private Context context;

	public FloatPrefs(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs() {
		return this.context.getSharedPreferences("prefer_floating", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor() {
		return getPrefs().edit();
	}

	public final float getFloatX() {
		// The default x is five sixths of the screen width in integer math, for example 1080 * 5 /
		// 6 = 900. It is 0 while screenWidth is unset.
		return this.getPrefs().getFloat("float_x", AppConfig.screenWidth * 5/6);
	}

	public final void setFloatX(float x) {
		SharedPreferences.Editor ed = getEditor();
		ed.putFloat("float_x", x);
		ed.commit();
	}

	public final float getFloatY() {
		return this.getPrefs().getFloat("float_y", 100);
	}

	public final void setFloatY(float y) {
		SharedPreferences.Editor ed = getEditor();
		ed.putFloat("float_y", y);
		ed.commit();
	}
}
