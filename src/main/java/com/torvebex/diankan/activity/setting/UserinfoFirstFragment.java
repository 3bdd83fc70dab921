/*
 * Shows the signed-in user's profile fields and head picture, read from the shared
 * DianKan.mUserInfo. initMyView fills the views on creation and onResume refreshes them; both
 * attach or clear the row click handlers depending on whether a user is present. When no user is
 * present, onResume shows the nologin text. The click handlers come from outside through setters
 * and are copied onto the rows only when setListener runs. A receiver for the UPDATE_HEADPIC
 * action, registered in onCreateView and unregistered in onDestroyView, redraws the head picture.
 * Editing the mood updates an "n/30" counter and passes the text to SettingUpdateInfo.mood.
 */
package com.torvebex.diankan.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.view.CustomImageView;

public class UserinfoFirstFragment extends BaseFragment {

	public static final int USERINFOFIRST_FRAGMENT_ID = 2;
	private RelativeLayout nickLayout;
	private RelativeLayout hometownLayout;
	private RelativeLayout constellationLayout;
	private RelativeLayout bloodLayout;
	private RelativeLayout colorLayout;
	private RelativeLayout sexRL;
	
	private TextView nick;
	private TextView province;
	private TextView city;
	private TextView constellation;
	private TextView blood;
	private TextView sex;
	/**
	 * Counter shown as "n/30", where n is the mood text length; it is set on fill, on resume and
	 * on every mood edit.
	 */
	private TextView showNumber;//30个
	private EditText mood;
	private ImageView color;
	private CustomImageView headPic;

	/**
	 * Handlers held until setListener copies them onto the row layouts; a handler whose setter was
	 * never called stays null, so its row gets no click action.
	 */
	private View.OnClickListener nickListener;
	private View.OnClickListener hometownListener;
	private View.OnClickListener constellationListener;
	private View.OnClickListener bloodListener;
	private View.OnClickListener colorListener;
	private View.OnClickListener sexListener;

	/**
	 * Snapshot of DianKan.mUserInfo taken in initMyView and onResume; onResume compares it with
	 * the current shared value to detect a sign-in since the last refresh.
	 */
	DianKan.UserInfo user;
	private UpdateHeadpicReceiver updateReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound before the receiver is registered, and onReceive also checks headPic for
		// null.
		initMyView(inflater, container, savedInstanceState);
		updateReceiver = new UpdateHeadpicReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torvebex.diankan.action.UPDATE_HEADPIC");
		// Registered on the activity, so onDestroyView must unregister this same instance from the
		// same activity; each onCreateView creates and registers a new receiver.
		getActivity().registerReceiver(updateReceiver, intentFilter);
		return mView;
	}

	/** The receiver registered with this view goes with it. */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroyView();
	}

	/**
	 * On an UPDATE_HEADPIC broadcast, redraws the head picture and its border; it does nothing
	 * when no user is signed in or headPic is not bound.
	 */
	class UpdateHeadpicReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(DianKan.TAG, "in UserinfoFirstFragment update receiver receive");
			
			// Reads the shared value at receive time rather than the fragment's snapshot, so a new
			// picture shows without waiting for onResume.
			DianKan.UserInfo user = DianKan.mUserInfo;
			if (user != null && headPic != null) {
				Log.e(DianKan.TAG, "in UserinfoFirstFragment change pic");
				headPic.setImageBitmap(user.headPicBitmap);
				headPic.setBorderColor(DianKan.mUserInfo.color);
				headPic.setBorderWidth(6);
				headPic.postInvalidate();
			}
		}
	}

	/**
	 * Re-reads the shared user every time the fragment returns, for example after
	 * ChangeHeadPicture closes, so edits made elsewhere appear.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A null snapshot with a non-null shared user means a sign-in happened after the last
		// fill; initMyView had cleared the handlers, so they are attached here. Example: opened
		// signed out, so user is null; after sign-in, onResume sees null and non-null and calls
		// setListener.
		if (user == null && DianKan.mUserInfo != null) {
			setListener();
		}
		user = DianKan.mUserInfo;
		if (user != null) {
			headPic.setImageBitmap(user.headPicBitmap);
			headPic.setBorderColor(user.color);
			headPic.setOnClickListener(new HeardPicOnClickListener());
			nick.setText(user.name);
			province.setText(user.province);
			city.setText(user.city);
			mood.setText(user.mood);
			sex.setText(user.gender);
			constellation.setText(user.constellation);
			blood.setText(user.bloodType);
			// Counts the text just set; a mood of "hello" gives "5/30".
			showNumber.setText(mood.getText().toString().length() + "/30");
			// The red, blue, yellow and green names each pick their swatch; any other value leaves
			// the image as it was.
			if ("红色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_red);
			}
			if ("蓝色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_blue);
			}
			if ("黄色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_yellow);
			}
			if ("绿色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_green);
			}
		}
		// Signed out: clearing the snapshot lets a later sign-in trigger setListener in the check
		// above, and the row clicks are detached.
		if (DianKan.mUserInfo == null) {
			user = null;
			nickLayout.setOnClickListener(null);
			hometownLayout.setOnClickListener(null);
			constellationLayout.setOnClickListener(null);
			bloodLayout.setOnClickListener(null);
			colorLayout.setOnClickListener(null);
			sexRL.setOnClickListener(null);

			nick.setText(R.string.nologin);
			province.setText(R.string.nologin);
			city.setText(R.string.nologin);
			sex.setText(R.string.nologin);
			showNumber.setText(R.string.nologin);
			constellation.setText(R.string.nologin);
			blood.setText(R.string.nologin);
		}
	}

	/**
	 * Each setter only stores its handler; a row receives it the next time setListener runs.
	 */
	public void setNickListener(View.OnClickListener l) {
		nickListener = l;
	}

	public void setHometownListener(View.OnClickListener l) {
		hometownListener = l;
	}

	public void setConstellationListener(View.OnClickListener l) {
		constellationListener = l;
	}

	public void setBloodListener(View.OnClickListener l) {
		bloodListener = l;
	}

	public void setColorListener(View.OnClickListener l) {
		colorListener = l;
	}

	public void setSexListener(View.OnClickListener l) {
		sexListener = l;
	}

	/**
	 * Inflates the layout into mView, binds every view and fills it from the shared user the same
	 * way onResume does, also setting the border width. It then attaches or clears the row
	 * handlers.
	 */
	private void initMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_userinfo_first, container,
				false);
		nickLayout = (RelativeLayout) mView.findViewById(R.id.nick_layout);
		hometownLayout = (RelativeLayout) mView
				.findViewById(R.id.hometown_layout);
		constellationLayout = (RelativeLayout) mView
				.findViewById(R.id.constellation_layout);
		bloodLayout = (RelativeLayout) mView.findViewById(R.id.blood_layout);
		colorLayout = (RelativeLayout) mView.findViewById(R.id.color_layout);

		nick = (TextView) mView.findViewById(R.id.nick_textview);
		province = (TextView) mView
				.findViewById(R.id.hometown_province_textview);
		city = (TextView) mView.findViewById(R.id.hometown_city_textview);
		constellation = (TextView) mView
				.findViewById(R.id.constellation_textview);
		blood = (TextView) mView.findViewById(R.id.blood_textview);
		mood = (EditText) mView.findViewById(R.id.mood_edittext);
		color = (ImageView) mView.findViewById(R.id.color_imageView);
		sexRL = (RelativeLayout) mView.findViewById(R.id.sex_layout);
		sex = (TextView) mView.findViewById(R.id.sex_layout_textView);
		headPic = (CustomImageView) mView.findViewById(R.id.head_pic);
		showNumber = (TextView) mView
				.findViewById(R.id.mood_show_number_textView);
		
		user = DianKan.mUserInfo;

		if (user != null) {
			headPic.setImageBitmap(user.headPicBitmap);
			headPic.setBorderColor(user.color);
			// Border width 6 matches the value the receiver sets.
			headPic.setBorderWidth(6);
			headPic.setOnClickListener(new HeardPicOnClickListener());
			nick.setText(user.name);
			province.setText(user.province);
			city.setText(user.city);
			mood.setText(user.mood);
			sex.setText(user.gender);
			constellation.setText(user.constellation);
			blood.setText(user.bloodType);
			showNumber.setText(mood.getText().toString().length()+"/30");
			if ("红色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_red);
			}
			if ("蓝色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_blue);
			}
			if ("黄色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_yellow);
			}
			if ("绿色".equals(user.color)) {
				color.setImageResource(R.drawable.setting_userinfor_green);
			}
		}
		// Handlers are attached only when a user exists; otherwise each row click is cleared.
		if (DianKan.mUserInfo != null) {
			setListener();
		} else {
			nickLayout.setOnClickListener(null);
			hometownLayout.setOnClickListener(null);
			constellationLayout.setOnClickListener(null);
			bloodLayout.setOnClickListener(null);
			colorLayout.setOnClickListener(null);
			sexRL.setOnClickListener(null);
		}
	}
	/**
	 * Opens ChangeHeadPicture; it is attached only in the blocks where a user exists.
	 */
	private class HeardPicOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserinfoFirstFragment.this.getActivity(), ChangeHeadPicture.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Adds a mood watcher, then copies the stored handlers onto their rows; it runs from
	 * initMyView or onResume, and only when a user exists.
	 */
	private void setListener() {
		mood.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Updates the counter while typing; afterTextChanged repeats this for the final
				// text.
				showNumber.setText(mood.getText().toString().length()
						+ "/30");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				showNumber.setText(mood.getText().toString().length()
						+ "/30");
				// Sends the whole mood text, with the activity as context, after each change. This
				// includes each keystroke and the setText calls in fill and resume, because those
				// happen while the watcher is attached.
				SettingUpdateInfo.mood(mood.getText().toString(), 
						UserinfoFirstFragment.this.getActivity());
			}
		});
		// A handler whose setter was never called is still null here, which leaves that row
		// unclickable.
		nickLayout.setOnClickListener(nickListener);
		hometownLayout.setOnClickListener(hometownListener);
		constellationLayout.setOnClickListener(constellationListener);
		bloodLayout.setOnClickListener(bloodListener);
		colorLayout.setOnClickListener(colorListener);
		sexRL.setOnClickListener(sexListener);
	}
	
}
