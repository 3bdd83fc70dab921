/*
 * Shows two privacy switches, one for the user's notes and one for replies, and sends changes to
 * the server through SettingUpdateInfo. initView runs on every onResume, so each time the screen
 * returns the switch states are re-read from DianKan.mUserInfo and the listeners are registered
 * again. Without user info the switches keep their layout state and get no listener.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.os.Bundle;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.view.SwitchView;

public class PrivateActivity extends Activity {

	private SwitchView myNote;
	private SwitchView myReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_private);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initView();
	}

	private void initView() {
		myNote = (SwitchView) findViewById(R.id.my_note);
		myReply = (SwitchView) findViewById(R.id.my_reply);

		if (DianKan.mUserInfo != null) {
			// A stored value of "0" shows the switch on; any other value, including null, shows it
			// off.
			if ("0".equals(DianKan.mUserInfo.message_secret)) {
				myNote.setState(true);
			} else {
				myNote.setState(false);
			}

			if ("0".equals(DianKan.mUserInfo.comment_secret)) {
				myReply.setState(true);
			} else {
				myReply.setState(false);
			}
			initListener();
		}
	}

	private void initListener() {
		myNote.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				// The switch takes the new state only when the server accepts the change.
				myNote.setState(SettingUpdateInfo.myNote(true, PrivateActivity.this));
			}

			@Override
			public void toggleToOff() {
				// The result is negated because myNote reports whether the server accepted the
				// change: accepted turns the switch off, refused leaves it on.
				myNote.setState(!SettingUpdateInfo.myNote(false, PrivateActivity.this));
			}
		});

		myReply.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				myReply.setState(SettingUpdateInfo.myReply(true, PrivateActivity.this));
			}

			@Override
			public void toggleToOff() {
				myReply.setState(!SettingUpdateInfo.myReply(false, PrivateActivity.this));
			}
		});
	}
}
