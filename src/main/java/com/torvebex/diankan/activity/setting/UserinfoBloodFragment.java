/*
 * Shows the user's stored blood type and lets them pick a new one from six buttons; each pick
 * updates the on-screen text and is passed to SettingUpdateInfo.blood along with the hosting
 * activity. The host must call setLayoutListener and setCancelListener before the view is created,
 * because setListener copies those fields onto the views only once, during onCreateView. The
 * buttons hold the selection state themselves: the button picked last is the one left disabled.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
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

public class UserinfoBloodFragment extends BaseFragment {
	
	private TextView bloodText;
	private Button bloodA;
	private Button bloodB;
	private Button bloodO;
	private Button bloodAB;
	private Button bloodRH;
	private Button bloodOther;
	private RelativeLayout bloodLayout;
	private ImageView mCancelButon;
	
	/**
	 * These come from the host and are read only when the view is built, so calling a setter later
	 * does not reach a view that already exists.
	 */
	private OnClickListener layoutListener;
	private OnClickListener mCancelOnclickListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater,container,savedInstanceState);
		return mView;
	}
	public void setLayoutListener(OnClickListener l) {
		layoutListener = l;
	}
	public void setCancelListener(OnClickListener l) {
		mCancelOnclickListener = l;
	}
	private void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_userinfo_blood, container, false);
		bloodText = (TextView) mView.findViewById(R.id.blood_textview);
		bloodLayout = (RelativeLayout) mView.findViewById(R.id.blood_layout);
		bloodA = (Button) mView.findViewById(R.id.blood_button_A);
		bloodB = (Button) mView.findViewById(R.id.blood_button_B);
		bloodO = (Button) mView.findViewById(R.id.blood_button_O);
		bloodAB = (Button) mView.findViewById(R.id.blood_button_AB);
		bloodRH = (Button) mView.findViewById(R.id.blood_button_RH);
		bloodOther = (Button) mView.findViewById(R.id.blood_button_other);
		mCancelButon = (ImageView) mView.findViewById(R.id.cancel_imageView);
		// Starts from the saved value in the shared DianKan.mUserInfo, and no button is disabled
		// until the user picks one.
		bloodText.setText(DianKan.mUserInfo.bloodType);
		setListener();
	}

	private void setListener() {
		
		// A null listener here leaves the cancel image with no click handler.
		mCancelButon.setOnClickListener(mCancelOnclickListener);
		
		// Each handler calls onButtonclick first, which re-enables every button, and only then
		// disables its own button; in the reverse order no button would stay disabled.
		bloodA.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("A");
				bloodA.setEnabled(false);
			}
			
		});
		
		bloodAB.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("AB");
				bloodAB.setEnabled(false);
			}
			
		});
		
		bloodB.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("B");
				bloodB.setEnabled(false);
			}
			
		});

		bloodO.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("O");
				bloodO.setEnabled(false);
			}
			
		});
		
		bloodOther.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("其它");
				bloodOther.setEnabled(false);
			}
			
		});

		bloodRH.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonclick("RH");
				bloodRH.setEnabled(false);
			}
			
		});
		
		bloodLayout.setOnClickListener(layoutListener);
	}
	
	
	/**
	 * The argument is the bare choice, and the text shown and saved appends 型 to it, except for
	 * the 其它 choice, which is stored unchanged. Example: the B button yields "B型", while 其它 yields
	 * "其它".
	 */
	private void onButtonclick(String blood){
		
		bloodA.setEnabled(true);
		bloodAB.setEnabled(true);
		bloodB.setEnabled(true);
		bloodO.setEnabled(true);
		bloodOther.setEnabled(true);
		bloodRH.setEnabled(true);
		if(blood.equals("其它")){
			bloodText.setText(blood);
			SettingUpdateInfo.blood(blood, getActivity());
		}
		else{
			bloodText.setText(blood+"型");
			SettingUpdateInfo.blood(blood+"型", getActivity());
		}
	}
	
}
