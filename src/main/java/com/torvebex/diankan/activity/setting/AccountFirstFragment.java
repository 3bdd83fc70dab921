/*
 * Builds the account page view and exposes its widgets through getters so a host can update them.
 * A host must hand listeners in through the three setters before onCreateView runs, because
 * initMyView binds whatever the fields hold at that moment. Setting a listener later does not
 * reach the view already built. When DianKan.mUserInfo is set, the view shows the account ID and
 * head picture and relabels both buttons; otherwise the change-password link is hidden.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.view.CustomImageView;

public class AccountFirstFragment extends BaseFragment {

	private View.OnClickListener checkOutListener;
	private View.OnClickListener changeListener;
	
	private View.OnClickListener mChangePwdListener;
	
	private TextView userAccount;
	private CustomImageView userHeardPic;
	private Button SecondButton;
	private Button firstButton;
	private TextView mChangePwdTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMyView(inflater, container ,savedInstanceState);
		return mView;
	}
	
	/**
	 * The listener passed here ends up on SecondButton, the button returned by getCheckOutButton.
	 */
	public void setFirstButtonListener(View.OnClickListener onClickListener){
		this.checkOutListener = onClickListener;
	}
	
	/**
	 * This listener goes to firstButton, the button returned by getchangeButton.
	 */
	public void setSecondButtonListener(View.OnClickListener onClickListener){
		this.changeListener = onClickListener;
	}
	
	public void setChangePwdTextViewListener(View.OnClickListener l){
		this.mChangePwdListener = l;
	}
	
	public CustomImageView getUserHeardPic(){
		return userHeardPic;
	}
	

	public Button getCheckOutButton(){
		return SecondButton;
	}
	
	public Button getchangeButton(){
		return firstButton;
	}
	

	public TextView getUserAccout(){
		return userAccount ;
	}
	
	private void initMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stores the view in mView, which onCreateView returns; attachToRoot is false, so adding
		// it to the container is left to the framework.
		mView = inflater.inflate(R.layout.setting_account_first, container, false);
		firstButton = (Button) mView.findViewById(R.id.setting_account_first_button);
		SecondButton = (Button) mView.findViewById(R.id.setting_account_second_button);
		userAccount = (TextView) mView.findViewById(R.id.setting_account_account_textView);
		userHeardPic = (CustomImageView) mView.findViewById(R.id.setting_account_heardPic);
		mChangePwdTextView = (TextView) mView.findViewById(R.id.change_password_textview);
		SecondButton.setOnClickListener(checkOutListener);
		firstButton.setOnClickListener(changeListener);
		mChangePwdTextView.setOnClickListener(mChangePwdListener);
		if(DianKan.mUserInfo != null)
		{
			getUserAccout().setText(DianKan.mUserInfo.userID		);
			getUserHeardPic().setImageBitmap(CommonUtils.drawableToBitmap(DianKan.mUserInfo.headPic));
			// The border is set to 0 only when a user's head picture is shown.
			userHeardPic.setBorderWidth(0);
			firstButton.setText("切换账户");
			SecondButton.setText("注销");
		}
		else
		{
			// INVISIBLE keeps the link's layout space, so the other widgets stay where they are.
			mChangePwdTextView.setVisibility(View.INVISIBLE);
		}
	}
	
}
