/*
 * Displays the user's favourite colour as one of four images and wires each colour row, the colour
 * row itself and the cancel controls to click handlers that the host provides. No choice is
 * handled here: every click is forwarded to a listener set through the setters. Those setters must
 * run before onCreateView, since initViewListener copies the fields onto the views only then. The
 * saved colour is read from the shared DianKan.mUserInfo when the view is built.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

public class UserinfoColorFragment extends BaseFragment{
	private OnClickListener mColorListener;
	private OnClickListener mCancelListener;
	private OnClickListener mRedListener;
	private OnClickListener mBlueListener;
	private OnClickListener mYellowListener;
	private OnClickListener mGreenListener;
	
	private RelativeLayout mColorLayout;
	private RelativeLayout mRedlayout;
	private RelativeLayout mBlueLayout;
	private RelativeLayout mYellowLayout;
	private RelativeLayout mGreenLayout;
	private RelativeLayout mCancelLayout;

	private ImageView mColorImage;
	private ImageView mCancelImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMyView(inflater, container, savedInstanceState);
		return mView;
	}
	public void setColorListener(OnClickListener l) {
		mColorListener = l;
	}
	/**
	 * This setter and setcancelListener write the same field, so whichever runs last decides the
	 * cancel handler.
	 */
	public void setCancelOnclicklistener(OnClickListener l) {
		mCancelListener = l;
	}
	public void setRedListener(OnClickListener l) {
		mRedListener = l;
	}
	public void setBlueListener(OnClickListener l) {
		mBlueListener = l;
	}
	public void setYellowListener(OnClickListener l) {
		mYellowListener = l;
	}
	public void setGreenListener(OnClickListener l) {
		mGreenListener = l;
	}
	public void setcancelListener(OnClickListener l) {
		mCancelListener = l;
	}

	protected void initMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_userinfo_color, container, false);
		
		mColorLayout = (RelativeLayout) mView.findViewById(R.id.color_layout);
		mRedlayout = (RelativeLayout) mView.findViewById(R.id.color_red_layout);
		mBlueLayout = (RelativeLayout) mView.findViewById(R.id.color_blue_layout);
		mYellowLayout = (RelativeLayout) mView.findViewById(R.id.color_yellow_layout);
		mGreenLayout = (RelativeLayout) mView.findViewById(R.id.color_green_layout);
		mCancelLayout = (RelativeLayout) mView.findViewById(R.id.color_cancel_layout);
		mColorImage = (ImageView) mView.findViewById(R.id.color_imageView);
		mCancelImageView = (ImageView) mView.findViewById(R.id.cancel_imageView);
		
		// The value is matched against the four stored colour names; any other value leaves the
		// image that the layout declares.
		String mColor = DianKan.mUserInfo.color;
		if (mColor.equals("蓝色")) {
			mColorImage.setImageResource(R.drawable.setting_userinfor_blue);
		}else if (mColor.equals("红色")) {
			mColorImage.setImageResource(R.drawable.setting_userinfor_red);
		}else if (mColor.equals("黄色")) {
			mColorImage.setImageResource(R.drawable.setting_userinfor_yellow);
		}else if (mColor.equals("绿色")) {
			mColorImage.setImageResource(R.drawable.setting_userinfor_green);
		}
		initViewListener();
	}

	private void initViewListener() {
		// A listener that was never set is null here, which leaves that view with no click
		// handler.
		mColorLayout.setOnClickListener(mColorListener);
		mRedlayout.setOnClickListener(mRedListener);
		mBlueLayout.setOnClickListener(mBlueListener);
		mYellowLayout.setOnClickListener(mYellowListener);
		mGreenLayout.setOnClickListener(mGreenListener);
		// One cancel handler serves both the cancel row and the cancel image.
		mCancelLayout.setOnClickListener(mCancelListener);
		mCancelImageView.setOnClickListener(mCancelListener);
	}

}
