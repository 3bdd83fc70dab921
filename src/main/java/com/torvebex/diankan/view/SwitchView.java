/*
 * A two-state text label that starts off. A tap only asks the listener to toggle, so the listener
 * must call setState for the label and colour to change.
 */
package com.torvebex.diankan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 开关：点一下按当前状态回调toggleToOn或toggleToOff，状态由回调里的setState改变；
 * 没有设置监听时点了不变
 */
public class SwitchView extends TextView {

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	private boolean mOn;
	private OnStateChangedListener mListener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setState(false);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener == null) {
					return;
				}
				if (mOn) {
					mListener.toggleToOff();
				} else {
					mListener.toggleToOn();
				}
			}
		});
	}

	/**
	 * Updates the text and colour without calling the listener, so it can be called from inside
	 * toggleToOn or toggleToOff.
	 */
	public void setState(boolean on) {
		mOn = on;
		setText(on ? "开" : "关");
		setBackgroundColor(on ? Color.rgb(43, 160, 90) : Color.rgb(117, 117, 117));
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}
}
