/*
 * Login form fragment: it inflates the account and password fields, hands the login button to a
 * listener supplied by its host, and opens the forgotten-password screen itself. The host reads
 * the typed values through the two getters, which AccountActivity calls from its worker thread.
 */
package com.torvebex.diankan.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvebex.diankan.R;

public class AccountChangeAccoutFragment extends BaseFragment {

	private View view;

	private TextView mForgetTextView;

	private EditText userAccount;
	private EditText userPassword;
	private Button LoginButton;
	private View.OnClickListener loginListener;
	private View.OnClickListener cancelListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initView(inflater, container, savedInstanceState);

		return view;
	}

	/**
	 * Reads the field directly, so it is only valid after onCreateView has run.
	 */
	public String getEditAccount() {
		return userAccount.getText().toString();
	}

	public String getEditPassword() {

		return userPassword.getText().toString();
	}

	/**
	 * Must be called before the fragment's view is created. initView hands the current value to
	 * the button once, so a listener set later never reaches it.
	 */
	public void setLoginListener(View.OnClickListener listener) {
		this.loginListener = listener;

	}

	private void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.setting_account_change, container,
				false);

		userPassword = (EditText) view.findViewById(R.id.userPassword_editText);
		userAccount = (EditText) view.findViewById(R.id.userAccount_editText);

		LoginButton = (Button) view.findViewById(R.id.login_button);
		mForgetTextView = (TextView) view.findViewById(R.id.forgetPassword);

		LoginButton.setOnClickListener(loginListener);
		// The forgotten-password link needs nothing from the host, so the fragment starts
		// AccountForgetPasswordSendCode on its own.
		mForgetTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AccountForgetPasswordSendCode.class);
				startActivity(intent);

			}
		});

	}

}
