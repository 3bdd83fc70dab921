/*
 * Shows the user's stored constellation and offers twelve buttons to pick another; a pick shows
 * the button's own label and passes it to SettingUpdateInfo.constellation along with the hosting
 * activity. The constellation and cancel listeners come from the host and must be set before
 * onCreateView, because initViewListener attaches them only while the view is built. The chosen
 * button is the one left disabled.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

import java.util.ArrayList;

public class UserinfoConstellationFragment extends BaseFragment {

	private OnClickListener constellationListener;
	private RelativeLayout constellationLayout;
	
	private ImageView mCancelButton;
	private OnClickListener mCancelListener;
	
	private TextView showMyCst;
	/**
	 * initMyView fills this list in the order of the id array, and initViewListener then gives
	 * each button its click handler.
	 */
	private ArrayList<Button > buttonsList = new ArrayList<Button>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMyView(inflater, container, savedInstanceState);
		Log.d("devTest", "UserinfoConstellationFragment:onCreateView");
		return mView;
	}
	public void setConstellationListener(OnClickListener l) {
		constellationListener = l;
	}
	protected void initMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_userinfo_constellation, container, false);
		showMyCst = (TextView) mView.findViewById(R.id.constellation_textview);
		constellationLayout = (RelativeLayout) mView.findViewById(R.id.constellation_layout);
		mCancelButton = (ImageView) mView.findViewById(R.id.cancel_imageView);
		
		// Starts from the saved value in the shared DianKan.mUserInfo.
		showMyCst.setText(DianKan.mUserInfo.constellation);
		
		// Each of the twelve buttons is looked up by its own id.
		for (int mButtonId : new int[] {R.id.constellation_button1, R.id.constellation_button2, R.id.constellation_button3,
				R.id.constellation_button4, R.id.constellation_button5, R.id.constellation_button6, R.id.constellation_button7,
				R.id.constellation_button8, R.id.constellation_button9, R.id.constellation_button10,
				R.id.constellation_button11, R.id.constellation_button12}) {
			buttonsList.add((Button) mView.findViewById(mButtonId));
		}
		initViewListener();
	}
	
	private void initViewListener(){
		constellationLayout.setOnClickListener(constellationListener);
		mCancelButton.setOnClickListener(mCancelListener);
		for (int i = 0; i < buttonsList.size(); i++) {
			buttonsList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// All buttons are re-enabled before the clicked one is disabled, so the last
					// pick is the only disabled button.
					setButtonEnable();
					Button button = (Button)v;
					button.setEnabled(false);
					// The label itself is what gets saved, so editing a button's text in the
					// layout changes the stored value.
					updateLayout(button.getText().toString());
				}
			});
		}
	}
	
	private void setButtonEnable(){
		for (int i = 0; i < buttonsList.size(); i++) {
			buttonsList.get(i).setEnabled(true);
		}
	}
	
	private void updateLayout(String constellation){
		showMyCst.setText(constellation);
		SettingUpdateInfo.constellation(constellation,getActivity());
		
	}
	
	public void setCancelOnclickListener(OnClickListener l) {
		mCancelListener = l;
	}

}
