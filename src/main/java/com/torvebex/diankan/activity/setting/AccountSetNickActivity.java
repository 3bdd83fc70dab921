/*
 * Last registration step: after the number is confirmed, the user sets a nickname and password,
 * which are sent to the server as a new account for the phoneNumber extra. On success the nickname
 * is uploaded and the credentials are stored in the ShilangBBS preferences, under the same keys
 * BaseActivity.login uses. A worker thread then loads the user info and broadcasts a data update
 * before the handler closes the screen. Both cancel and completion return
 * AccountConfirmCodeActivity.RESULT_ACTIVITY with isRegisteredSucessed true, which the earlier
 * screens use to close in turn.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class AccountSetNickActivity extends Activity {
	
	private ImageButton cancel;
	private EditText nick;
	private EditText passwordET;
	private EditText checkPassword;
	private Button complete;
	private String userID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_setnickname);
		userID = getIntent().getStringExtra("phoneNumber");
		initMyView();
	}
	
	private void initMyView() {
		cancel = (ImageButton)findViewById(R.id.setting_setnickname_cancle_imageButton);
		nick = (EditText)findViewById(R.id.setting_setnickname_nick_edittext);
		passwordET = (EditText)findViewById(R.id.setting_setnickname_password_edittext);
		checkPassword = (EditText)findViewById(R.id.setting_setnickname_checkPassword_edittext);
		complete = (Button)findViewById(R.id.setting_setnickname_complete_button);
		
		complete.setEnabled(true);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reports the same success result as completion, so the screens below close
				// as well.
				Intent intent = new Intent();
				intent.putExtra("isRegisteredSucessed", true);
				setResult(AccountConfirmCodeActivity.RESULT_ACTIVITY, intent);
				finish();
			}
		});
		
		complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password and its confirmation must match and be non-empty before the server
				// is contacted. A mismatch and an empty password each get their own toast.
				if(null != passwordET.getText().toString()
						&& passwordET.getText().toString().equals(checkPassword.getText().toString()))
				{
					if(!"".equals(passwordET.getText().toString())){
						// 提交完成注册网络请求
						boolean successed = completeRegistered();
						// A false result covers server codes other than 0 and -1. On success the
						// screen is closed later by mHandler, not here.
						if(!successed)
						{
							Toast.makeText(AccountSetNickActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
							return;
						}
						
					}
					else{
						Toast.makeText(AccountSetNickActivity.this, "需要设置密码", Toast.LENGTH_SHORT).show();
					}

				}
				else{
					Toast.makeText(AccountSetNickActivity.this, "两次密码不同", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private boolean completeRegistered(){
		
		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(this);
		// register is called directly from the click handler, so this runs on the UI thread.
		int ret = mServerProxy.register(userID,passwordET.getText().toString());
		
		if(ret == -1)
		{
			Toast.makeText(this, "注册失败,该号码已经注册过，请直接登录", Toast.LENGTH_LONG).show();
		}
		/*注册成功，直接登录*/
		else if(ret == 0)
		{
			// The nickname is sent as the name field once the account exists. A failed put leaves
			// the map empty, and updateUserInfo is still called.
			JSONObject map  = new JSONObject();
			try{
				map.put("name", nick.getText().toString());
			}catch(JSONException e){
				Log.e("DianKan","json put error");
				e.printStackTrace();
			}
			mServerProxy.updateUserInfo(userID, map);
			
			SharedPreferences pref = this.getSharedPreferences("ShilangBBS", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("nameID", userID);
			editor.putString("pwd", passwordET.getText().toString());
			editor.putLong("lastLogin", System.currentTimeMillis());
			editor.commit();
			// The user info is loaded on a worker thread. The handler finishes the activity only
			// after the info is stored in DianKan.mUserInfo and the update broadcast is sent.
			new Thread() {
				public void run() {
					ServerProxy server = ServerProxy.getServerProxyInstance(AccountSetNickActivity.this);
					DianKan.mUserInfo = new DianKan.UserInfo(server.getUserInfo(userID, 0));
					sendBroadcast(new Intent("com.torvebex.diankan.action.UPDATE_CURRENT_DATA"));
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
		// -1 已有自己的提示；其他失败由调用者提示注册失败
		return ret == 0 || ret == -1;

	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.putExtra("isRegisteredSucessed", true);
			setResult(AccountConfirmCodeActivity.RESULT_ACTIVITY, intent);
			finish();
		}
	};
	
}
