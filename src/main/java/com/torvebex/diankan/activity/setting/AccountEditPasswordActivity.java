/*
 * Lets the user enter a new password twice and saves it. With a "phoneNumber" extra it saves
 * through ServerProxy.updateUserInfo; without one it saves for the logged-in user through
 * ServerProxy.updatePwd. Both text watchers re-run checkPassword, so the complete button is
 * enabled only while the pair is valid. When the phone number is absent, the old password comes
 * from SharedPreferences and is replaced there on success. Every handled button tap ends by
 * finishing the activity.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEditPasswordActivity extends Activity implements View.OnClickListener{

	private String mPhoneNumber;
	private EditText mPasswordEditText;
	private EditText mCheckPasswwordEdiText;
	private Button mNextButton;
	private ImageButton mbackImageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_forget_password_resetpassword);
		initData();	
	}

	private void initData(){
		
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		initView();
		initListener();
	}
	
	private void initView(){
		mPasswordEditText = (EditText) findViewById(R.id.setting_setnickname_password_edittext);
		mCheckPasswwordEdiText = (EditText) findViewById(R.id.setting_setnickname_checkPassword_edittext);
		mNextButton = (Button) findViewById(R.id.setting_setnickname_complete_button);
		mbackImageButton = (ImageButton) findViewById(R.id.setting_setnickname_cancle_imageButton);
		// Starts disabled because both fields are empty, which fails the length rule.
		mNextButton.setEnabled(false);
	}
	
	private void initListener(){
		mNextButton.setOnClickListener(this);
		mbackImageButton.setOnClickListener(this);
		mCheckPasswwordEdiText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mNextButton.setEnabled(checkPassword());
			}
		});
		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mNextButton.setEnabled(checkPassword());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_setnickname_cancle_imageButton:
			finish();
			break;
		case R.id.setting_setnickname_complete_button:
			if (checkPassword()) {
				ServerProxy serverProxy = ServerProxy.getServerProxyInstance(this);
				// Non-null only when the screen was started with a "phoneNumber" extra, as
				// AccountConfirmCodeActivity does for type 1.
				if (mPhoneNumber != null) {
					// 注册时忘记密码
					
					JSONObject map = new JSONObject();
					// A failed put is only logged; updateUserInfo still runs with whatever the map
					// holds.
					try {
						map.put("pwd", mPasswordEditText.getText().toString());
					} catch (JSONException e) {
						Log.e("DianKan", "json put error");
						e.printStackTrace();
					}
					int ret = serverProxy.updateUserInfo(mPhoneNumber, map);
					// Only 0 counts as success here, whereas the updatePwd path below accepts
					// anything other than -1.
					if (ret == 0) {
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "修改错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 直接更改密码
					SharedPreferences pref = getSharedPreferences("ShilangBBS", MODE_PRIVATE);
					// Old password read from preferences; it is the empty string when none was
					// saved.
					String pwd = pref.getString("pwd", "");
					// This path reads DianKan.mUserInfo.userID directly, so it needs a logged-in
					// user.
					if (-1 != serverProxy.updatePwd(DianKan.mUserInfo.userID, pwd , mPasswordEditText.getText().toString())) {
							// 重设密码成功
						DianKan.mUserInfo.pwd = mPasswordEditText.getText().toString();
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						// Keeps the stored password in step with the server so later reads of
						// "pwd" return the new one; lastLogin is refreshed in the same commit.
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("pwd", mPasswordEditText.getText().toString());
						editor.putLong("lastLogin", System.currentTimeMillis());
						editor.commit();
					} else {
						Toast.makeText(this, "修改错误", Toast.LENGTH_SHORT).show();
					}
					
				}
			} else {
				Toast.makeText(this, "两次填写密码不一致", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		default:
			break;
		}
		
		finish();
	}
	
	/**
	 * Valid means 6 to 12 characters inclusive with both fields identical. For example,
	 * "abc123"/"abc123" passes, "abc12"/"abc12" fails on length and "abc123"/"abc124" fails on
	 * mismatch.
	 */
	private boolean checkPassword(){
		String password1 = mPasswordEditText.getText().toString();
		String password2 = mCheckPasswwordEdiText.getText().toString();
		
		if(password1 != null && password1.length() >= 6 && password1.length() <= 12){
			if (password1.equals(password2)) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * 还没有写
	 */
	class ChangePassword implements Runnable{

		private Context mContext;
		public ChangePassword(Context context){
			mContext = context;
		}
		
		@Override
		public void run() {
			
		}
		
	}
}
