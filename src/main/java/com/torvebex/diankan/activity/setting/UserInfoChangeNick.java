/*
 * A fragment for editing the nickname: it shows the cached name from DianKan.mUserInfo and pushes
 * changes through SettingUpdateInfo.nick. The host supplies a cancel listener before the view is
 * created. It also supplies a NickCallBack, which the layout tap uses to return to the first page
 * after saving.
 */
package com.torvebex.diankan.activity.setting;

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

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

public class UserInfoChangeNick extends BaseFragment {

	private EditText nickEditText;
	private ImageView cancelImageView;
	private View.OnClickListener cancelListener;
	private String mBeforeChange;
	private RelativeLayout mRelayivelayout;
	UserinfoActivity.NickCallBack mCallBack;

	public void setCallBack(UserinfoActivity.NickCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView fills mView, which is what this method hands back as the fragment's view.
		initView(inflater,container,savedInstanceState);
		return mView;
	}
	
	private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_userinfo_changenick, container, false);
		nickEditText = (EditText) mView.findViewById(R.id.change_nick_edittext);
		cancelImageView = (ImageView) mView.findViewById(R.id.cancel_imageView);
		mRelayivelayout = (RelativeLayout) mView.findViewById(R.id.changeNick_layout);

		// The text is set before the watcher is attached in initListener, so showing the current
		// name does not send an update.
		nickEditText.setText(DianKan.mUserInfo.name);
		mBeforeChange = DianKan.mUserInfo.name;
		initListener();
	}

	private void initListener() {
		// This reads cancelListener at this moment, so setCancelListener has to be called before
		// onCreateView. A later call does not reach the image.
		cancelImageView.setOnClickListener(cancelListener);
		nickEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every edit, so each change that leaves non-blank text sends its
				// own update. For example, typing " Ann " sends "Ann", while clearing the field
				// sends nothing.
				if (nickEditText != null && !nickEditText.getText().toString().trim().equals("")) {
					Log.i("wangyu", "updateNick");
					SettingUpdateInfo.nick(nickEditText.getText().toString().trim(), getActivity());
				}
			}
		});
		// This path sends the untrimmed text, but like the watcher not an empty or whitespace-only
		// one, and then asks the host activity to return to the first page.
		mRelayivelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!nickEditText.getText().toString().trim().equals("")) {
					SettingUpdateInfo.nick(nickEditText.getText().toString(), getActivity());
				}
				// This runs even when nothing was saved, so a blank field still goes back to the
				// first page; mCallBack must be set by the time of the tap.
				mCallBack.mRelayivelayoutToDo();
			}
		});
	}

	public void setCancelListener(View.OnClickListener l) {
		cancelListener = l;
	}

}
