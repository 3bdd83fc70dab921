/*
 * Checks the SMS code the user types against the one passed in the starting Intent. On a match it
 * forwards the phone number to either the password-reset screen or the nickname screen, chosen by
 * the "type" extra. This screen always answers its caller with RESULT_ACTIVITY and an
 * "isRegisteredSucessed" flag. A main-thread Handler runs the resend button's 60-second lockout by
 * posting a delayed re-enable message to itself. The next screen's result is passed on unchanged
 * on success; otherwise it is replaced by a failure flag before finishing.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

public class AccountConfirmCodeActivity extends Activity {
	 
	private ImageButton back ;
	private EditText code;
	private Button reSend;
	private Button next;
	private TextView showNumber;
	private int type;
	
	/**
	 * Result code used both for what this screen returns and for what onActivityResult accepts
	 * from the next screen.
	 */
	public static final int  RESULT_ACTIVITY = 1;
	
	/**
	 * Expected code from the "code" extra; the Next handler compares it with the trimmed input.
	 */
	private String real_code;
	private String phoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_confirmcode);
		
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		
		// Defaults to 0 when the extra is absent, which sends a match to the nickname screen; 1
		// selects the password-reset screen.
		type = getIntent().getIntExtra("type", 0);
		
		real_code = getIntent().getStringExtra("code");
		
		initMyView();
		
	}
	

	private void initMyView() {
	//初始化部件
		back = (ImageButton)findViewById(R.id.setting_confirmcode_back_imageButton);
		code = (EditText) findViewById(R.id.setting_confirmcode_code_edittext);
		reSend = (Button) findViewById(R.id.setting_confirmcode_reSend_button);
		// The resend button is hidden from the start, so the lockout below only changes its
		// enabled state while it stays off-screen.
		reSend.setVisibility(View.GONE);
		next = (Button) findViewById(R.id.setting_confirmcode_next_button);
		showNumber = (TextView) findViewById(R.id.setting_confirmcode_showNumber_textView);
		
		//初始化监听器
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back reports an explicit false so the caller does not treat cancelling as a
				// finished registration.
				Intent intent = new Intent();
				intent.putExtra("isRegisteredSucessed", false);
				AccountConfirmCodeActivity.this.setResult(RESULT_ACTIVITY, intent);
				finish();	
			}
		});
		
		code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled as soon as any character is present; the length is not checked
				// here.
				next.setEnabled(code.getText().toString().length() > 0);
			}
		});
		
		
		// Arms the first 60-second lockout at creation, since the caller sent the code before
		// starting this screen.
		handler.sendEmptyMessage(SET_RESEND_DISENABLE);
		reSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reSend.setEnabled(false);
				sendMessage(phoneNumber);

			handler.sendEmptyMessage(SET_RESEND_DISENABLE);
				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means surrounding spaces do not cause a mismatch; for example " 1234 "
				// matches an expected "1234".
				String captcha = code.getText().toString().trim();
				
				// Verification runs only when DianKan.mJuheVersion is 0; for any other value the
				// tap does nothing.
				if(DianKan.mJuheVersion == 0){
					if(real_code.equals(captcha)){
						Intent intent;
						if (type == 1) {
							// 密码重置
							intent = new Intent(AccountConfirmCodeActivity.this, AccountEditPasswordActivity.class);
						} else {
							intent = new Intent(AccountConfirmCodeActivity.this, AccountSetNickActivity.class);
						}
						intent.putExtra("phoneNumber", phoneNumber);
						
						// onActivityResult ignores request code 1 and looks only at the result
						// code.
						startActivityForResult(intent, 1);
						
					} else {
						Toast.makeText(AccountConfirmCodeActivity.this,"验证码错误", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		
		showNumber.setText("已向您手机号码"+ phoneNumber+"发送了一条验证码");
	}
	
	private boolean checkCode(String mString) {
		return true;
		
	}
	
	private boolean sendMessage(String mPhoneNumber){
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_ACTIVITY:
			// A missing flag defaults to true, so a RESULT_ACTIVITY reply without the extra is
			// passed on as success.
			if (data.getBooleanExtra("isRegisteredSucessed", true)) {
				this.setResult(RESULT_ACTIVITY, data);
				finish();				
				return;
			}
			break;

		default:
			break;
		}
		// 下一页取消或失败：如实告诉调用者没有注册成功
		Intent intent = new Intent();
		intent.putExtra("isRegisteredSucessed", false);
		this.setResult(RESULT_ACTIVITY, intent);
		finish();
	}
	
	/**
	 * Message codes for the handler below; SET_NEXT is accepted but changes nothing.
	 */
	public static final int SET_NEXT = 2;
	public static final int SET_RESEND_ENABLE = 3;
	public static final int SET_RESEND_DISENABLE = 4;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_NEXT:
				
				break;
			case SET_RESEND_ENABLE:
				reSend.setEnabled(true);
				break;
			case SET_RESEND_DISENABLE:
				// 禁用重发按钮，60 秒后重新启用
				reSend.setEnabled(false);
				Message mMessage = new Message();
				mMessage.what = SET_RESEND_ENABLE;
				// The delayed message returns to this same handler as SET_RESEND_ENABLE, so each
				// disable schedules its own re-enable. Pending messages are never removed, so two
				// quick disables give two re-enables.
				this.sendMessageDelayed(mMessage, 60000);
			default:
				break;
			}
		}
		
	};

}
