/*
 * Asks for the current password before the user may edit it. On the next button, the typed text is
 * compared with the value stored under key "pwd" in the "ShilangBBS" preferences. A match opens
 * AccountEditPasswordActivity and closes this screen; a mismatch shows a toast and clears the
 * field. The back button just closes the screen.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torvebex.diankan.R;

/***
 * 这个主要是用来修改密码的页面。
 * 输入当前密码，与本地保存的密码一致时，跳转到编辑密码的页面。
 */

public class AccountChangePassword extends Activity implements
		View.OnClickListener {

	private ImageButton mBackImageButton;
	private Button mNext;
	private Button mResend;
	private EditText mCodeEditText;

	private static final int RESEND_CODE_ENABLE = 1;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_change_password);

		initData();
	}

	/**
	 * Views must be looked up before listeners are attached, which is why initView runs first.
	 */
	private void initData() {
		initView();
		initListener();
	}

	private void initView() {
		mNext = (Button) findViewById(R.id.setting_confirmcode_next_button);
		mCodeEditText = (EditText) findViewById(R.id.setting_confirmcode_code_edittext);
		mBackImageButton = (ImageButton) findViewById(R.id.setting_confirmcode_back_imageButton);

		mNext.setEnabled(true);
	}

	private void initListener() {
		mNext.setOnClickListener(AccountChangePassword.this);
		mBackImageButton.setOnClickListener(AccountChangePassword.this);
	}

	/**
	 * One click handler serves both buttons and dispatches on the view ID.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_confirmcode_back_imageButton:
			// 返回按钮，关闭页面。
			finish();

			break;
		case R.id.setting_confirmcode_next_button:
			SharedPreferences shareF = getSharedPreferences("ShilangBBS",
					MODE_PRIVATE);
			String savedPassword = shareF.getString("pwd", "");
			
			
			// 与本地保存的密码比对
			
			if(savedPassword.equals(mCodeEditText.getText().toString()))
			{
				Intent intent = new Intent(this,
						AccountEditPasswordActivity.class);
				startActivity(intent);
				// Finishing here removes the check from the back stack, so leaving the edit screen
				// does not return to it.
				finish();
				
			}else{
				
				Toast.makeText(this, "密码不正确", Toast.LENGTH_SHORT).show();
				// Clearing the field forces a full retype after a wrong attempt.
				mCodeEditText.setText("");
			}

			break;
		}
	}

}
