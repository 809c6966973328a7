/*
 * Click handler for the floating button. It opens SubCategoryActivity from QikeSdk.currentActivity
 * with the channel id, hides the button, and sets the launched flag so later clicks do nothing.
 */
package com.mireto.mobileplatform.extend.util;

import android.content.Intent;
import android.view.View;

import com.mireto.mobileplatform.extend.view.SubCategoryActivity;

final class FloatClickListener implements View.OnClickListener {
	
	final FloatApplication app;

	FloatClickListener(FloatApplication app) {
		this.app = app;
	}

	@Override
	public final void onClick(View view) {
		if (!QikeSdk.isLaunched()) {
			Intent intent = new Intent();
			intent.setClass(QikeSdk.currentActivity, SubCategoryActivity.class);
			intent.putExtra("channel_id_Name", AppConfig.channelId);
			QikeSdk.currentActivity.startActivity(intent);
			app.hideFloatView();
			QikeSdk.setLaunched(true);
		}
	}
}
