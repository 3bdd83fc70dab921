/*
 * Drives the settings screen through Robolectric and checks which child activity its tab host
 * shows. The setup method runs before each test so the tab host can start its children. open
 * builds Settings, with or without a "tab" extra. shown returns the LocalActivityManager's current
 * child and also asserts that the child's decor view is the first child of tabcontent, so every
 * check proves the child's window is actually on screen and not just created.
 */
package com.torvebex.diankan.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.setting.AccountActivity;
import com.torvebex.diankan.activity.setting.PrivateActivity;
import com.torvebex.diankan.activity.setting.Settings;
import com.torvebex.diankan.activity.setting.UserinfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 设置页打开 "tab" 指定的选项卡，没有时打开第一个；点选项卡图标换到它
 */
public class SettingsTabTest extends AppTest {

	/**
	 * On SDK 35 a LocalActivityManager child is launched past a check of the SDK-sandbox flag
	 * that reads the system context, which Robolectric's host lacks: the flag is turned off.
	 */
	@Before
	public void letTabsStartActivities() {
		// The fake wraps the real flag implementation and overrides only the sandbox-context flag.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads this static field, so swapping it makes every later flag check in the
		// process see the fake.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	private Settings open(String tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("tab", tab);
		// setup() runs create, start and resume, so the tab host and its first child exist before
		// the test looks; open(null) puts the key with a null value.
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** 显示的选项卡：当前的子 Activity，它的窗口放在 tabcontent 里 */
	private static Activity shown(Settings settings) {
		// The current activity comes from the tab host's LocalActivityManager, not from the
		// Robolectric controller, which only holds Settings itself.
		Activity current = settings.getLocalActivityManager().getCurrentActivity();
		assertSame(current.getWindow().getDecorView(), ((ViewGroup) settings.findViewById(R.id.tabcontent)).getChildAt(0));
		return current;
	}

	@Test
	public void tabExtraOpensThatTab() {
		assertTrue(shown(open("private")) instanceof PrivateActivity);
	}

	@Test
	public void withoutTheExtraTheFirstTabShowsAndAnIndicatorSwitches() {
		Settings settings = open(null);
		assertTrue(shown(settings) instanceof UserinfoActivity);
		((ViewGroup) settings.findViewById(R.id.tabs)).getChildAt(3).performClick();
		assertTrue(shown(settings) instanceof AccountActivity);
	}
}
