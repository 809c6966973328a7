/*
 * Activity that only initialises the SDK with itself and an empty app name, then calls reset.
 */
package com.mireto.mobileplatform.extend.view;

import android.app.Activity;
import android.os.Bundle;

import com.mireto.mobileplatform.extend.util.QikeSdk;

public class CategoryActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QikeSdk.init(this, "");
		QikeSdk.reset();
	}
}
