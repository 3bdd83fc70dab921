/*
 * Settings screen as a tab host of five child activities (user info, general, private, account,
 * feedback), each tab shown only by an icon with an empty label. Because it extends ActivityGroup,
 * the tab host is set up with the local activity manager so each tab's Intent runs as an embedded
 * activity. The caller chooses the opening tab through the "tab" extra.
 */
package com.torvebex.diankan.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.setting.AccountActivity;
import com.torvebex.diankan.activity.setting.FeedbackActivity;
import com.torvebex.diankan.activity.setting.GeneralActivity;
import com.torvebex.diankan.activity.setting.UserinfoActivity;
import com.torvebex.diankan.view.ShilangTabHost;

public class Settings extends ActivityGroup{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		ShilangTabHost tabHost = (ShilangTabHost)findViewById(R.id.tabhost);
		// Must come before addTab, since Intent-based tab content needs the activity manager.
		tabHost.setup(getLocalActivityManager());
		
		tabHost.addTab(tabHost.newTabSpec("userinfo").setIndicator("", R.drawable.userinfo)
				.setContent(new Intent(this, UserinfoActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("general").setIndicator("", R.drawable.general)
				.setContent(new Intent(this, GeneralActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("private").setIndicator("", R.drawable.a_private)
				.setContent(new Intent(this, PrivateActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("account").setIndicator("", R.drawable.account)
				.setContent(new Intent(this, AccountActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("feedback").setIndicator("", R.drawable.feedback)
				.setContent(new Intent(this, FeedbackActivity.class)));
		
		// The extra must equal one of the tags above, such as "account", to open that tab.
		tabHost.setCurrentTabByTag(getIntent().getStringExtra("tab"));
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
