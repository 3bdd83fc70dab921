/*
 * Feedback screen that swaps a first fragment and a version fragment in one container, each switch
 * requested by posting a what code to mHandler. The info button on the first fragment posts
 * GO_VERSION_FRAGMENT, and the complete button on the version fragment posts GO_FIARST_FRAGMENT,
 * so the two alternate indefinitely. A separate question button opens FeedbackSendActivity, but
 * only for a logged-in user.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final int GO_FIARST_FRAGMENT = 1;
	private static final int GO_VERSION_FRAGMENT = 2;
	private FragmentManager mFragmentManager;
	private Button mFeedBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		initData();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_FIARST_FRAGMENT:
				goFirstFragment();
				break;

			case GO_VERSION_FRAGMENT:
				goVersionFragment();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		FeedbackFirstFragment fragment = new FeedbackFirstFragment();
		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// The fragment added here has no info listener; the message posted next replaces it with
		// one that does.
		fmBegin.add(R.id.fragmentContent, fragment, "Blood");
		fmBegin.commitAllowingStateLoss();
		mHandler.sendEmptyMessage(GO_FIARST_FRAGMENT);
		initView();
		initListener();

	}

	private void initListener() {
		// Without a logged-in user at creation the button gets no listener, so tapping it does
		// nothing.
		if (DianKan.mUserInfo != null)
			mFeedBackButton.setOnClickListener(this);
	}

	private void initView() {
		mFeedBackButton = (Button) findViewById(R.id.feedback_question_button);
	}

	private void goFirstFragment() {
		FeedbackFirstFragment fragment = new FeedbackFirstFragment();
		fragment.setInfoListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_VERSION_FRAGMENT);
			}
		});
		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		// commitAllowingStateLoss lets the switch commit even after the activity state has been
		// saved, at the cost of the change being lost on restore.
		fmBegin.replace(R.id.fragmentContent, fragment, "Blood");
		fmBegin.commitAllowingStateLoss();
	}

	private void goVersionFragment() {
		FeedbackVersionFragment fragment = new FeedbackVersionFragment();
		fragment.setCompleteListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(GO_FIARST_FRAGMENT);
			}
		});
		FragmentTransaction fmBegin = mFragmentManager.beginTransaction();
		fmBegin.replace(R.id.fragmentContent, fragment, "Blood");
		fmBegin.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_question_button:
			Intent intent = new Intent(this, FeedbackSendActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
