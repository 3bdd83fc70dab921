/*
 * First step of phone-number registration. The user types a number and ticks the agreement box,
 * then a background check against the server decides whether a verification code is sent and the
 * confirm-code screen opened. On creation a version value is fetched into DianKan.mJuheVersion,
 * and the check reports back to the handler only when that value is not 1. The handler receives
 * both the registration-check result and the code-sending result, and turns each into either a
 * next step or a toast. When the later screens report a finished registration, this activity
 * closes with result code 20.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRegisteredActivity extends Activity {
	
	private ImageButton back;
	private EditText phoneNumber;
	private Button next;
	private CheckBox read;
	private TextView law;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_registered);
		new Thread(){
			public void run(){
				//get juhe version
				DianKan.mJuheVersion = getJuheVersion();
			}
		}.start();
		initMyView();
	}
	
	/**
	 * Returns verCode from the first object of the JSON array read through CommonUtils.readParse.
	 * It falls back to 1 when the array is empty, when reading or parsing fails, or when verCode
	 * is missing or not an integer; for example [{"verCode":"3"}] gives 3.
	 */
	private int getJuheVersion(){
		int juheVersion = 1;
		JSONObject obj;
		try{
			String verjson = CommonUtils.readParse(HttpConstants.HTTP_GET_JUHE_VERSION_INFO);
			Log.e("diankan", "get the juhe version is " + verjson);
			JSONArray array = new JSONArray(verjson);
			if(array.length() <= 0){
				return juheVersion;
			}
			obj = array.getJSONObject(0);
			Log.e("diankan", "obj is " + obj.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("diankan", e.toString());
			return juheVersion;
		}
		try{
			juheVersion = Integer.parseInt(obj.getString("verCode"));
		}
		catch (Exception e) {
		}

		return juheVersion;
	}
	
	private void initMyView(){
		back = (ImageButton)findViewById(R.id.setting_registered_back_imageButton);
		phoneNumber = (EditText)findViewById(R.id.setting_regiseterd_phoneNumber_edittext);
		next = (Button)findViewById(R.id.setting_registered_next_button);
		read = (CheckBox)findViewById(R.id.setting_registered_reader_checkBox);
		law = (TextView)findViewById(R.id.setting_registered_law_textView);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only with at least 11 characters and the agreement box ticked.
				// The checkbox listener below applies the same rule, so the order of input does
				// not matter.
				if((phoneNumber.getText().length() >= 11) && read.isChecked())
					next.setEnabled(true);
				else 
					next.setEnabled(false);
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read here on the UI thread so the worker gets a fixed string. Next
				// is then disabled so repeated taps start no further checks until the text or
				// checkbox changes again.
				final String mNumber = phoneNumber.getText().toString();
				new Thread(){
					public void run(){
						checkPhoneNumber(mNumber);
					}}.start();
				next.setEnabled(false);
			}
		});
		
		read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				next.setEnabled(isChecked && (phoneNumber.getText().length() >= 11));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode. Only a result carrying
		// isRegisteredSucessed true closes this screen, passing code 20 to its own caller.
		switch(resultCode){
		case AccountConfirmCodeActivity.RESULT_ACTIVITY:{
			boolean isSucessed = data.getBooleanExtra("isRegisteredSucessed", false);		
			if(isSucessed)
			{
				Intent intent = new Intent();
				setResult(20, intent);
				finish();
			}
			break;
		}
		}
	}
		
	
	private boolean sendMessage(String phoneNumber)
	{
		return true;
	}
	
	// 验证手机号是否已经注册过
	private void checkPhoneNumber(final String phoneNumber){
				ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(AccountRegisteredActivity.this);
				// Logs in with the typed number and the fixed password "1". The returned code,
				// where -1 is taken below as the number being free to register, is posted to the
				// handler.
				int ret = mServerProxy.login(phoneNumber, "1");

				Message msg = new Message();
				msg.what = 1;
				msg.obj = ret;
    			// The message is posted only when DianKan.mJuheVersion is not 1, so with the
    			// default version no toast or code step follows.
    			if(DianKan.mJuheVersion != 1)
    				handler.sendMessage(msg);
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Codes from both the registration check and the code-sending step arrive here. The
			// second pass only carries 0, 1 or 205405, so it never re-enters the -1 branch.
			int ret = (Integer)msg.obj;
			if(ret == -1){
				//判断成功
				new Thread(){
					public void run(){
						// A fresh code is generated, passed to JuheSMS.getRequest2, and also
						// handed to the confirm screen as the code extra.
						final String code = CommonUtils.getCode();
						int result = JuheSMS.getRequest2(phoneNumber.getText().toString(), code, "json");
						//发送验证码
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
						
						// On 0 the confirm screen opens and 0 is posted back for the success
						// toast. 205405 is posted unchanged for its own toast, and any other
						// result becomes 1, so for example 7 shows the send-failure toast.
						if(result == 0)
						{
							Intent intent = new Intent(AccountRegisteredActivity.this, AccountConfirmCodeActivity.class);
							intent.putExtra("phoneNumber", phoneNumber.getText().toString());
							intent.putExtra("code", code);
							AccountRegisteredActivity.this.startActivityForResult(intent,1);
						}
						else if(result != 205405){
							msg.obj = 1;
						}
					
							handler.sendMessage(msg);
					}}.start();
				}
				else if(ret == -2){
					Toast.makeText(AccountRegisteredActivity.this, "该手机号已经注册，请直接登录", Toast.LENGTH_LONG).show();
				}
				else if(ret == 0){
					Toast.makeText(AccountRegisteredActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}
				else if(ret == 205405){
					Toast.makeText(AccountRegisteredActivity.this, "该号码今日接收短信次数过多，稍后再试", Toast.LENGTH_SHORT).show();
				}
				else if(ret == 1){
					Toast.makeText(AccountRegisteredActivity.this, "发送失败，稍后重新尝试", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(AccountRegisteredActivity.this, "注册出错，请稍后重新注册", Toast.LENGTH_LONG).show();
				}
		}
	};

}
