/*
 * Shared login and sign-out for the setting screens. A successful login stores the account in the
 * ShilangBBS preferences, loads DianKan.mUserInfo and broadcasts a data update, while a progress
 * dialog is shown and then closed through mHandler. Message 1 creates and shows the dialog and
 * message 0 closes it. Because the handler belongs to the thread that created the activity, login
 * can post these from a worker thread.
 */
package com.torvebex.diankan.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.view.DianKanProgressDialog;

public class BaseActivity extends FragmentActivity {

	DianKanProgressDialog progressDialog;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.close();
			} else if (msg.what == 1) {
				progressDialog = new DianKanProgressDialog(BaseActivity.this);
				progressDialog.show();
			}
		}

	};

	/**
	 * Returns the server code unchanged. Only 0 stores credentials and loads user info; every
	 * other code leaves state untouched for the caller to handle.
	 */
	protected int login(String account, String password) {
		ServerProxy server = ServerProxy.getServerProxyInstance(this);
		int ret = server.login(account, password);

		// 引导用户登录及登录状态处理
		switch (ret) {
		case 0:
			
			SharedPreferences pref = this.getSharedPreferences("ShilangBBS", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("nameID", account);
			editor.putString("pwd", password);
			editor.putLong("lastLogin", System.currentTimeMillis());
			editor.commit();
			// Show is posted before updateData posts close, so the queue handles them in that
			// order.
			mHandler.sendEmptyMessage(1);
			DianKan.mUserInfo = new DianKan.UserInfo(server.getUserInfo(account, 0));
			// 登录成功，更新数据
			updateData();
			
			break;
		default:
		}
		
	
		return ret;

	}

	private void updateData() {
		sendBroadcast(new Intent("com.torvebex.diankan.action.UPDATE_CURRENT_DATA"));
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns false when no user is logged in. Otherwise it clears the user, empties the stored
	 * credentials and shows the dialog directly, so it must be called on the UI thread.
	 */
	protected boolean signOut() {
		if (DianKan.mUserInfo != null) {
			DianKan.mUserInfo = null;
			SharedPreferences pref = this.getSharedPreferences("ShilangBBS", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("nameID", null);
			editor.putString("pwd", null);
			editor.putLong("lastLogin", System.currentTimeMillis());
			editor.commit();
			progressDialog = new DianKanProgressDialog(this);
			progressDialog.show();
			// UI刷新
			updateData();
			return true;
		}

		return false;
	}
}
