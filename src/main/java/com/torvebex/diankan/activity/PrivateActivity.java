/*
 * Shows a fixed layout; Settings hosts it as its "private" tab.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvebex.diankan.R;

public class PrivateActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private);
	}
}
