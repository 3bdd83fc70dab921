/*
 * Hosts the account settings screen and switches its single fragment container between a logged-in
 * view, a logged-out view and a login form. All navigation goes through one main-thread Handler.
 * Button listeners and the background login thread post message codes, and handleMessage decides
 * which fragment to show or which activity to start. Login state is decided afresh each time by
 * whether DianKan.mUserInfo is null. Returning from any started activity rebuilds the first
 * fragment.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

/**
 * 主要是具有两个状态，一种是已经登录状态,一种是还没登录状态。
 * 
 * 当没有登录时，显示登录，注册两个按钮
 * 
 * 主要负责碎片的跳转，数据顺序的处理，什么时候，干什么事情
 */
public class AccountActivity extends BaseActivity {

	/**
	 * Assigned in initData. onCreate calls initData before posting the first message, so the
	 * manager exists before any transaction is built.
	 */
	private FragmentManager mFragmentManger;

	public static final int GO_FIRSTFRAGMENT = 0;
	public static final int GO_CHANGEACCOUNT = 2;
	public static final int GO_REGISTERED = 3;
	public static final int LOGIN_RESULT = 4;
	public static final int GO_CHANGE_PASSWORD = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		initData();
		handler.sendEmptyMessage(GO_FIRSTFRAGMENT);

	}

	/**
	 * Runs on the main thread, so fragment swaps and toasts happen here even when the message came
	 * from the login thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 跳转到碎片一，刚开始进来的时候我们需要
			case GO_FIRSTFRAGMENT:
				// 先进行判断，改界面显示的是哪一个。
				if (DianKan.mUserInfo != null) {
					hadLoginFirst();
				} else {
					doNotLoginFirst();
				}
				break;
			case GO_CHANGEACCOUNT:
				// 点击了登录。就直接跳转吧他的这碎片去。
				initChangeFragment();
				break;

			case GO_REGISTERED:
				goRegistered();
				break;

			case LOGIN_RESULT:

				// msg.obj carries the boxed int from login(). A value of -2 or -1 shows an error
				// toast, 0 redisplays the first fragment, and any other code is silently ignored.
				int result = (Integer) msg.obj;
				switch (result) {
				case -2:
					Toast.makeText(AccountActivity.this, "密码错误",
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					Toast.makeText(AccountActivity.this, "登录成功",
							Toast.LENGTH_LONG).show();
					// Going back through GO_FIRSTFRAGMENT re-checks DianKan.mUserInfo and shows
					// the logged-in layout if it is now set.
					handler.sendEmptyMessage(GO_FIRSTFRAGMENT);
					break;
				case -1:
					Toast.makeText(AccountActivity.this, "账号错误",
							Toast.LENGTH_LONG).show();

					break;

				}

				break;

			case GO_CHANGE_PASSWORD:
				goChangePassword();

				break;

			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Logged-out layout: the first button opens registration and the second opens the login form.
	 */
	private void doNotLoginFirst() {
		AccountFirstFragment firstFragment = new AccountFirstFragment();
		firstFragment.setFirstButtonListener(new View.OnClickListener() {
			public void onClick(View v) {

				handler.sendEmptyMessage(GO_REGISTERED);
			}
		});

		// 第二个按钮则是要跳转到碎片二。
		firstFragment.setSecondButtonListener(new View.OnClickListener() {
			public void onClick(View v) {

				handler.sendEmptyMessage(GO_CHANGEACCOUNT);
			}
		});

		FragmentTransaction fmBegin = mFragmentManger.beginTransaction();
		fmBegin.replace(R.id.fragmentContent, firstFragment, "AccountFirst");
		// commitAllowingStateLoss lets the swap run even after the activity state was saved, for
		// example when a message arrives while the screen is in the background. The change may
		// then be lost on restore.
		fmBegin.commitAllowingStateLoss();
	}

	/**
	 * Logged-in layout: the first button signs out and redraws, the second opens the login form to
	 * switch accounts, and the extra text link opens the password change screen.
	 */
	private void hadLoginFirst() {
		AccountFirstFragment firstFragment = new AccountFirstFragment();
		firstFragment.setSecondButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(GO_CHANGEACCOUNT);
			}
		});

		// 第一个按钮是注销，注销后重新显示初始碎片。
		firstFragment.setFirstButtonListener(new View.OnClickListener() {
			public void onClick(View v) {

				signOut();

				// Posted after signOut returns, so the null check on DianKan.mUserInfo sees
				// whatever state signOut left.
				handler.sendEmptyMessage(GO_FIRSTFRAGMENT);
			}
		});

		firstFragment.setChangePwdTextViewListener(new View.OnClickListener() {
			public void onClick(View v) {

				handler.sendEmptyMessage(GO_CHANGE_PASSWORD);
			}
		});

		FragmentTransaction fmBegin = mFragmentManger.beginTransaction();
		fmBegin.replace(R.id.fragmentContent, firstFragment, "AccountFirst");
		fmBegin.commitAllowingStateLoss();
	}

	private void initChangeFragment() {

		final AccountChangeAccoutFragment changeAccountFragment = new AccountChangeAccoutFragment();
		changeAccountFragment.setLoginListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 首先应该得到当前两个文本中的内容

				new Thread() {
					@Override
					public void run() {
						String password = changeAccountFragment
								.getEditPassword();
						String account = changeAccountFragment.getEditAccount();

						int result = login(account, password);

						Message msg = new Message();
						msg.what = LOGIN_RESULT;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}.start();

			}
		});

		FragmentTransaction fmBegin = mFragmentManger.beginTransaction();
		fmBegin.replace(R.id.fragmentContent, changeAccountFragment,
				"AccountFirst");
		fmBegin.commitAllowingStateLoss();
	}

	private void goRegistered() {
		Intent intent = new Intent(AccountActivity.this,
				AccountRegisteredActivity.class);
		// Request code 20. onActivityResult closes this screen when the registration activity
		// finishes with result code 20.
		startActivityForResult(intent, 20);

	}

	private void goChangePassword() {

		Intent intent = new Intent(AccountActivity.this,
				AccountChangePassword.class);
		startActivity(intent);

	}

	/**
	 * Adds a placeholder fragment tagged "base" so the container is filled at once. The first
	 * replace triggered by GO_FIRSTFRAGMENT removes it.
	 */
	private void initData() {
		mFragmentManger = getSupportFragmentManager();
		AccountFirstFragment base = new AccountFirstFragment();
		FragmentTransaction fmBegin = mFragmentManger.beginTransaction();
		fmBegin.add(R.id.fragmentContent, base, "base");
		fmBegin.commitAllowingStateLoss();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Every return from a started activity rebuilds the first fragment before the result code
		// decides whether to close.
		handler.sendEmptyMessage(GO_FIRSTFRAGMENT);
		if (resultCode == 20) {
			finish();
		}
	}

}
