/*
 * Shows the settings screens as five tabs, each running its own activity through this
 * ActivityGroup's local activity manager. It opens on the tab named by the launching intent's
 * "tab" extra, and the back image closes the whole group.
 */
package com.torvebex.diankan.activity.setting;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvebex.diankan.R;
import com.torvebex.diankan.view.ShilangTabHost;

public class Settings extends ActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ShilangTabHost tabhost = (ShilangTabHost) findViewById(R.id.tabhost);
		// setup with the local activity manager has to come before any addTab, because each tab's
		// content is an Intent that this manager starts as an embedded activity.
		tabhost.setup(this.getLocalActivityManager());

		tabhost.addTab(tabhost
				.newTabSpec("userinfo")
				.setIndicator("", R.drawable.userinfo)
				.setContent(new Intent(this, UserinfoActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("general")
				.setIndicator("", R.drawable.general)
				.setContent(new Intent(this, GeneralActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("private")
				.setIndicator("", R.drawable.a_private)
				.setContent(new Intent(this, PrivateActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("account")
				.setIndicator("", R.drawable.account)
				.setContent(new Intent(this, AccountActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("feedback")
				.setIndicator("", R.drawable.feedback)
				.setContent(new Intent(this, FeedbackActivity.class)));
		Intent intent = getIntent();
		// The extra is matched against the tag strings given to newTabSpec above; for example,
		// "account" selects the fourth tab.
		tabhost.setCurrentTabByTag(intent.getStringExtra("tab"));
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
