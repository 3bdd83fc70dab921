/*
 * Runs the user-info editor as fragments swapped into one container, with all navigation going
 * through a Handler. Each go method builds a fresh fragment and wires its click listeners to post
 * a message code back to mHandler. It then replaces the container's content with that fragment,
 * and handleMessage maps each code to the next go method. The first page leads to the nick,
 * gender, blood, constellation and color editors. The color editor leads on to a color text page
 * whose OK saves through SettingUpdateInfo.color, while hometown starts a separate activity for a
 * result.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.torvebex.diankan.R;

public class UserinfoActivity extends BaseActivity {

	private FragmentManager mFragmentManager;
	/**
	 * This request code shares the value 1 with GO_FIRST_FRAGMENT, but the two travel separate
	 * paths: startActivityForResult and Handler messages.
	 */
	private static final int REQUEST_HOMETOWN = 1;

	/**
	 * Message codes for mHandler; each value selects one go method in handleMessage, and any other
	 * code is ignored.
	 */
	private static final int GO_FIRST_FRAGMENT = 1;
	private static final int GO_HOMETOWEN_FRAGMENT = 2;
	private static final int GO_CONSTELLATION_FRAGMENT = 3;
	private static final int GO_BLOOD_FRAGMENT = 4;
	private static final int GO_COLOR_FRAGMENT = 5;
	private static final int GO_NICK_FRAGMENT = 6;
	private static final int GO_COLOR_TEXT_FRAGMENT = 7;
	private static final int GO_GENDER_FRAGMENT=8;

	public static final int USERINFOACTIVITY_ID = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_FIRST_FRAGMENT:
				goFirstFragment();
				break;
			case GO_HOMETOWEN_FRAGMENT:
				goHometownFragment();
				break;
			case GO_CONSTELLATION_FRAGMENT:
				goConstellationFragment();
				break;
			case GO_BLOOD_FRAGMENT:
				goBloodFragment();
				break;
			case GO_COLOR_FRAGMENT:
				goColorFragment();
				break;
			case GO_NICK_FRAGMENT:
				goNickFragment();
				break;
			case GO_COLOR_TEXT_FRAGMENT:
				goColorTextFragment();
				break;
			case GO_GENDER_FRAGMENT:
				goGenderFragment();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain R.id.fragmentContent, the container that every transaction in
		// this class targets.
		setContentView(R.layout.setting_account);
		initData();
		// Posting defers goFirstFragment to a later pass of the message loop, after onCreate has
		// returned.
		mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
	}

	private void initData() {
		mFragmentManager = getSupportFragmentManager();

		UserinfoFirstFragment fragment = new UserinfoFirstFragment();

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第一次添加时时添加
		fmBegin.add(R.id.fragmentContent, fragment, "first");
		// commitAllowingStateLoss lets the commit go through even after the activity's state has
		// been saved, at the cost that such a change may not be restored. Every transaction in
		// this class commits this way.
		fmBegin.commitAllowingStateLoss();
	}

	// 血型界面穿件及其RelayoutListener和CnacelListener的实现
	private void goBloodFragment() {
		UserinfoBloodFragment fragment = new UserinfoBloodFragment();

		// The layout listener and the cancel listener do the same thing here: both post
		// GO_FIRST_FRAGMENT.
		fragment.setLayoutListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		fragment.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}

		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第二次开始用Replace替换
		fmBegin.replace(R.id.fragmentContent, fragment, "Blood");
		fmBegin.commitAllowingStateLoss();
	}

	/**
	 * Wires each row of the first page to the message that opens its editor. This page replaces
	 * the container's content under tag "first", including the unwired page initData added.
	 */
	private void goFirstFragment() {
		UserinfoFirstFragment fragment = new UserinfoFirstFragment();

		fragment.setBloodListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_BLOOD_FRAGMENT);
			}
		});

		fragment.setColorListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_COLOR_FRAGMENT);
			}
		});

		fragment.setNickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_NICK_FRAGMENT);
			}
		});

		fragment.setConstellationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_CONSTELLATION_FRAGMENT);
			}
		});

		fragment.setHometownListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_HOMETOWEN_FRAGMENT);
			}
		});

		fragment.setSexListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_GENDER_FRAGMENT);
			}
		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// Replacing under tag "first" means each return to this page builds a new fragment with
		// new listeners, rather than reusing the earlier one.
		fmBegin.replace(R.id.fragmentContent, fragment, "first");
		fmBegin.commitAllowingStateLoss();
	}

	// 更改昵称页面穿件及其RelayoutListener和CnacelListener的实现
	private void goNickFragment() {
		UserInfoChangeNick fragment = new UserInfoChangeNick();

		// NickCallBack is a non-static inner class, so it can reach this activity's mHandler; the
		// fragment calls it after its layout tap.
		NickCallBack callBack = new NickCallBack();
		fragment.setCallBack(callBack);
		
		fragment.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第二次开始用Replace替换
		fmBegin.replace(R.id.fragmentContent, fragment, "Nick");
		fmBegin.commitAllowingStateLoss();
	}

	private void goColorFragment() {
		UserinfoColorFragment fragment = new UserinfoColorFragment();
		fragment.setColorListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		fragment.setCancelOnclicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);

			}
		});
		// All four color choices open the same color text page, and none of these listeners passes
		// on which color was tapped.
		fragment.setRedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_COLOR_TEXT_FRAGMENT);

			}

		});
		fragment.setBlueListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler.sendEmptyMessage(GO_COLOR_TEXT_FRAGMENT);
			}
		});
		fragment.setYellowListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler.sendEmptyMessage(GO_COLOR_TEXT_FRAGMENT);
			}
		});
		fragment.setGreenListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_COLOR_TEXT_FRAGMENT);
			}
		});

		// setcancelListener and setCancelOnclicklistener are separate setters on the fragment;
		// both are wired to return to the first page.
		fragment.setcancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第二次开始用Replace替换
		fmBegin.replace(R.id.fragmentContent, fragment, "Color");
		fmBegin.commitAllowingStateLoss();
	}

	public class NickCallBack {
		/**
		 * UserInfoChangeNick calls this after its layout tap, once any save it makes has finished.
		 */
		public void mRelayivelayoutToDo() {
			mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
		}
	}

	private void goHometownFragment() {
		Intent intent = new Intent(this, UserinfoHometownActivity.class);
		// Hometown is edited in its own activity rather than a fragment, and its result comes back
		// under REQUEST_HOMETOWN.
		startActivityForResult(intent, REQUEST_HOMETOWN);
	}

	private void goConstellationFragment() {
		UserinfoConstellationFragment fragment = new UserinfoConstellationFragment();

		fragment.setConstellationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		fragment.setCancelOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);

			}
		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第二次开始用Replace替换
		fmBegin.replace(R.id.fragmentContent, fragment, "Hometown");
		fmBegin.commitAllowingStateLoss();
	}

	private void goColorTextFragment() {
		// Declared final so the OK listener can ask this same fragment, at click time, for the
		// selected color name.
		final UserinfoColorTextFragment fragment = new UserinfoColorTextFragment();
		View.OnClickListener mOkButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("lqqTest", fragment.getCurrentColorName());
				// Saves the color name read at click time, then returns to the color page whatever
				// color() reports.
				SettingUpdateInfo.color(fragment.getCurrentColorName(), UserinfoActivity.this);
				mHandler.sendEmptyMessage(GO_COLOR_FRAGMENT);

			}
		};
		View.OnClickListener mCancelButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel returns to the color page rather than the first page, and saves nothing.
				mHandler.sendEmptyMessage(GO_COLOR_FRAGMENT);
			}
		};
		fragment.setOkButtonListener(mOkButtonListener);
		fragment.setCancelButtonListener(mCancelButtonListener);

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// 第二次开始用Replace替换
		fmBegin.replace(R.id.fragmentContent, fragment, "ColorText");
		fmBegin.commitAllowingStateLoss();
	}

	private void goGenderFragment() {
		GenderFragment fragment = new GenderFragment();

		fragment.setGenderListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);
			}
		});

		fragment.setCancelOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIRST_FRAGMENT);

			}
		});

		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();

		// Like the other editors, the gender page replaces the container's content, and both of
		// its listeners lead back to the first page.
		fmBegin.replace(R.id.fragmentContent, fragment, "Gender");
		fmBegin.commitAllowingStateLoss();
	}
}
