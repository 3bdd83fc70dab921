/*
 * Screen where the user enters a verification code sent to a phone number during password
 * recovery. The number arrives as the "phoneNumber" intent extra and is shown in the hint text.
 * The resend button starts disabled, and a handler message delayed by 60 seconds enables it again.
 * Each resend press disables it and restarts the wait. The next button passes the number and the
 * typed code to checkCode.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvebex.diankan.R;

/***
 * 忘记密码时输入验证码的页面。
 * 
 * 有两个按钮，下一步，还有重新发送；重新发送按钮在一段延时之后才可用。
 */

public class AccountCheckCodeActivity extends Activity implements
		View.OnClickListener {

	private ImageButton mBackImageButton;
	/**
	 * Set from the launching intent. If the extra is missing, the value is null and the hint shows
	 * the text "null".
	 */
	private String mPhoneNumber;
	private Button mNext;
	private Button mResend;
	private EditText mCodeEditText;
	private TextView mTitle;
	private TextView mHint;

	private static final int RESEND_CODE_ENABLE = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESEND_CODE_ENABLE:
				mResend.setEnabled(true);
				break;
			}
		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_confirmcode);

		initData();
	}

	private void initData() {
		
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");

		initView();
		initListener();
	}

	private void initView() {
		mNext = (Button) findViewById(R.id.setting_confirmcode_next_button);
		mResend = (Button) findViewById(R.id.setting_confirmcode_reSend_button);
		mTitle = (TextView) findViewById(R.id.titlTextView);
		mCodeEditText = (EditText) findViewById(R.id.setting_confirmcode_code_edittext);
		mHint = (TextView) findViewById(R.id.setting_confirmcode_showNumber_textView);
		mBackImageButton = (ImageButton) findViewById(R.id.setting_confirmcode_back_imageButton);
		mBackImageButton.setOnClickListener(this);
		
		
		mNext.setEnabled(true);
		mResend.setEnabled(false);
		// The delay is 60000 ms, so the button becomes usable 60 seconds after the screen opens.
		mHandler.sendEmptyMessageDelayed(RESEND_CODE_ENABLE, 60000);
		mHint.setText("已向您手机号码" + mPhoneNumber + "发送了一条验证码");
		mTitle.setText("忘记密码");
		
	}

	private void initListener() {
		mNext.setOnClickListener(AccountCheckCodeActivity.this);
		mResend.setOnClickListener(AccountCheckCodeActivity.this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_confirmcode_back_imageButton:
			// 返回按钮，关闭页面。
			finish();
			
			break;
		case R.id.setting_confirmcode_reSend_button:
			// A disabled button receives no clicks, so only one re-enable message is queued per
			// wait.
			mResend.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(RESEND_CODE_ENABLE, 60000);
			break;
		case R.id.setting_confirmcode_next_button:

			checkCode(mPhoneNumber, mCodeEditText.getText().toString());

			break;
		}
	}
	
	
	/**
	 * Called with mPhoneNumber as AccountName, so on this path the assignment leaves the field
	 * unchanged.
	 */
	private boolean checkCode(String AccountName , String code)
	{
		// 暂未校验验证码，直接返回 true
		mPhoneNumber = AccountName;
		
		return true;
	}

}
