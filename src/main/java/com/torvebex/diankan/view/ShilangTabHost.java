/*
 * Builds a tab bar and a content area from child views. addTab appends an equal-width indicator
 * and records its spec. Selecting a tab recolours the indicators and swaps the content for the
 * decor view of the Activity the LocalActivityManager runs under that tag. setup must be called
 * after the layout is inflated and before any addTab, since it supplies the manager and the two
 * containers.
 */
package com.torvebex.diankan.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvebex.diankan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页的选项卡：tabs是一排选项卡图标，tabcontent放当前选项卡的内容。每个选项卡的内容是一个
 * Activity，选中时由LocalActivityManager按标签启动（或恢复），它的窗口放进tabcontent。
 * 第一个加入的选项卡先选中。
 */
public class ShilangTabHost extends LinearLayout {

	private static final int SELECTED_COLOR = Color.rgb(202, 227, 247);

	private LocalActivityManager mActivityManager;
	private LinearLayout mTabs;
	private FrameLayout mContent;
	private final List<TabSpec> mSpecs = new ArrayList<TabSpec>();

	public ShilangTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(LocalActivityManager activityManager) {
		mActivityManager = activityManager;
		mTabs = (LinearLayout) findViewById(R.id.tabs);
		mContent = (FrameLayout) findViewById(R.id.tabcontent);
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	public void addTab(final TabSpec spec) {
		TextView indicator = new TextView(getContext());
		indicator.setGravity(Gravity.CENTER);
		indicator.setText(spec.mLabel);
		indicator.setCompoundDrawablesWithIntrinsicBounds(0, spec.mIcon, 0, 0);
		indicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTabByTag(spec.mTag);
			}
		});
		// Indicators are matched to specs by index, so mTabs must hold only views added here, in
		// the same order as mSpecs.
		mTabs.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		mSpecs.add(spec);
		if (mSpecs.size() == 1) {
			setCurrentTabByTag(spec.mTag);
		}
	}

	/**
	 * 标签不是任何一个选项卡的（包括null）时不变
	 */
	public void setCurrentTabByTag(String tag) {
		TabSpec current = null;
		// The loop does not stop at the first match, so with duplicate tags the last spec added
		// wins.
		for (TabSpec spec : mSpecs) {
			if (spec.mTag.equals(tag)) {
				current = spec;
			}
		}
		if (current == null) {
			return;
		}
		for (int i = 0; i < mSpecs.size(); i++) {
			mTabs.getChildAt(i).setBackgroundColor(mSpecs.get(i) == current ? SELECTED_COLOR : Color.TRANSPARENT);
		}
		mContent.removeAllViews();
		// The tag is the id the LocalActivityManager tracks the Activity under; only that
		// Activity's decor view is placed in the content area, filling it.
		mContent.addView(mActivityManager.startActivity(tag, current.mIntent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 一个选项卡：标签、图标和内容Activity的Intent
	 */
	public class TabSpec {

		private final String mTag;
		private CharSequence mLabel;
		private int mIcon;
		private Intent mIntent;

		TabSpec(String tag) {
			mTag = tag;
		}

		public TabSpec setIndicator(CharSequence label, int icon) {
			mLabel = label;
			mIcon = icon;
			return this;
		}

		public TabSpec setContent(Intent intent) {
			mIntent = intent;
			return this;
		}
	}
}
