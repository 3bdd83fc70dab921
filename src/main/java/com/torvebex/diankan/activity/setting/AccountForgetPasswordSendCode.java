/*
 * Forgot-password entry screen that takes an 11-character phone number and checks through
 * ServerProxy.login whether it is registered. If so, it asks JuheSMS to text a generated code. At
 * startup a background thread fetches the Juhe version into DianKan.mJuheVersion, and sending
 * happens only when that value is 0. A successful send opens AccountConfirmCodeActivity with type
 * 1 and the generated code, which leads on to the password-reset screen. Two main-thread Handlers
 * turn results into toasts: one for the registration check, and one for the SMS result that also
 * finishes this screen.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountForgetPasswordSendCode extends Activity implements View.OnClickListener,TextWatcher{
/*
 * 忘记密码页面，发送验证码请求
 */
	private EditText mPhoneEditText;
	private Button   mNextButton;
	private ImageButton mBackImageButton;
	private String mPhoneNumber;
	private LinearLayout mLinearLayout;
	private TextView mTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_registered);
		initData();	
	}
	
	/**
	 * Starts at 1, so any network or parse failure leaves sending off. Only "verCode" of the first
	 * array element is read; for example [{"verCode":"0"}] yields 0.
	 */
	private int getJuheVersion(){
		int ver = 1;
		try {
			String verjson = CommonUtils.readParse(HttpConstants.HTTP_GET_JUHE_VERSION_INFO);
			Log.e("diankan", "get the juhe version is " + verjson);
			JSONArray array = new JSONArray(verjson);
			
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				Log.e("diankan", "obj is " + obj.toString());
				try {
					ver = Integer.parseInt(obj.getString("verCode"));
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("diankan", e.toString());
		}
		
		return ver;
		
	}
	
	private void initData(){	
		initView();
		initListener();
		updataContent();
		
	}

	private void initView(){
		mLinearLayout = (LinearLayout) findViewById(R.id.lineLayout);
		mTextView = (TextView) findViewById(R.id.title);
		mPhoneEditText = (EditText) findViewById(R.id.setting_regiseterd_phoneNumber_edittext);
		mNextButton = (Button) findViewById(R.id.setting_registered_next_button);
		mBackImageButton = (ImageButton) findViewById(R.id.setting_registered_back_imageButton);
		mNextButton.setEnabled(false);
		mLinearLayout.setVisibility(View.INVISIBLE);
		mTextView.setText("忘记密码");
	}
	
	private void updataContent(){
		new Thread(){
			public void run(){
				// Until this thread finishes, sendCode sees whatever value mJuheVersion held
				// before.
				DianKan.mJuheVersion = getJuheVersion();
			}
		}.start();
	}
	
	private void initListener(){
		mNextButton.setOnClickListener(this);
		mPhoneEditText.addTextChangedListener(this);
		mBackImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_registered_back_imageButton:
			finish();
			break;
		case R.id.setting_registered_next_button:
			sendCode();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		mPhoneNumber = mPhoneEditText.getText().toString();
		// Only the length is checked, so any 11 characters enable Next.
		mNextButton.setEnabled(mPhoneEditText.length() == 11 );
	}
	 
	private void sendCode(){	
		// 仅对已注册的号码发送验证码
		if(checkPhoneNumber(mPhoneNumber) == -2 && DianKan.mJuheVersion == 0){
			new Thread(){
				public void run(){
					// The same generated code goes to the SMS request and into the Intent, where
					// AccountConfirmCodeActivity compares the typed input against it.
					String code = CommonUtils.getCode();
					int ret = JuheSMS.getRequest2(mPhoneNumber, code,"");
					// Posting through the handler moves the toast onto the main thread; that
					// handler then finishes this activity whatever the result.
					AccountForgetPasswordSendCode.this.sendCodeHandler.sendEmptyMessage(ret);
					if(ret == 0){
						Intent intent = new Intent(AccountForgetPasswordSendCode.this,AccountConfirmCodeActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("phoneNumber",mPhoneNumber);
						intent.putExtra("code", code);
						startActivityForResult(intent, 1);	
					}					
				}
			}.start();
		
		}
		
	}
	
	private Handler sendCodeHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AccountForgetPasswordSendCode.this,"发送成功", Toast.LENGTH_SHORT).show();
				break;
			case 205405: //同一个号码当天发送次数过多
				Toast.makeText(AccountForgetPasswordSendCode.this,"该号码今日接收短信次数过多，稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(AccountForgetPasswordSendCode.this,"发送失败，稍后重新尝试", Toast.LENGTH_SHORT).show();
				break;
			}
			finish();
		};
		
	};
	
	private int checkPhoneNumber(String phoneNumber){
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(this);
		// Calls login with the fixed password "1"; only the returned code matters, and both
		// sendCode and the handler treat -2 as a registered number.
		int ret = serverProxy.login(phoneNumber, "1");
		Message msg = new Message();
		msg.what = 1;
		msg.obj = ret;
		handler.sendMessage(msg);
		return ret;
	}
	
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any result other than -2 shows the hint that the number is not registered.
			if ((Integer)(msg.obj) != -2) {
				Toast.makeText(AccountForgetPasswordSendCode.this, 
						"该手机号未注册，请返回登录界面直接注册", 
						Toast.LENGTH_LONG).show();
			}
		}
		
		
	};
}
