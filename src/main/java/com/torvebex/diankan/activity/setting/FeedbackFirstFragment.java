/*
 * Feedback start page whose info button runs a listener supplied by its activity.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvebex.diankan.R;

public class FeedbackFirstFragment extends BaseFragment {

	private Button infoButton;

	private View.OnClickListener infoListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater, container, savedInstanceState);
		return mView;
	}

	/**
	 * Must be called before the view is created, because initView attaches the listener only once,
	 * at inflation. A later call does not reach the button, and null leaves it without a click
	 * action.
	 */
	public void setInfoListener(View.OnClickListener l) {
		infoListener = l;
	}

	private void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_feedback_first,
				container, false);
		infoButton = (Button)mView.findViewById(R.id.versioninfo_button);
		infoButton.setOnClickListener(infoListener);
	}
}
