/*
 * Shows the user's current gender and lets them pick a new one from a radio group. initMyView
 * inflates the layout, seeds the label from DianKan.mUserInfo.gender and registers this fragment
 * for check changes. Each change updates the label and hands the chosen string to
 * SettingUpdateInfo.gender. The host supplies the layout click and back listeners through the two
 * setters.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

public class GenderFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	private RelativeLayout genderLayout;
	private View.OnClickListener genderListener;
	private ImageView back;
	private RadioGroup group;
	private RadioButton man, woman, other;
	/**
	 * Holds the default until a radio check arrives; every check change replaces it.
	 */
	private String gender = "其他";
	private TextView myGender;
	private View.OnClickListener mCancelListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMyView(inflater, container, savedInstanceState);
		return mView;
	}

	protected void initMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_gender, container, false);
		myGender = (TextView) mView.findViewById(R.id.fragment_gender_text);
		myGender.setText(DianKan.mUserInfo.gender);
		genderLayout = (RelativeLayout) mView
				.findViewById(R.id.fragment_gender_rl);
		back = (ImageView) mView.findViewById(R.id.fragment_gender_back);
		group = (RadioGroup) mView
				.findViewById(R.id.fragment_gender_radioGroup);
		man = (RadioButton) mView.findViewById(R.id.fragment_gender_man);
		woman = (RadioButton) mView.findViewById(R.id.fragment_gender_woman);
		other = (RadioButton) mView.findViewById(R.id.fragment_gender_other);
		group.setOnCheckedChangeListener(this);
		initViewListener();
	}

	/**
	 * Reads the listener fields at call time, so the setters must run before onCreateView. A
	 * setter called later does not reach views that are already wired, and a listener that was
	 * never set is passed as null.
	 */
	private void initViewListener() {
		genderLayout.setOnClickListener(genderListener);
		back.setOnClickListener(mCancelListener);
	}

	public void setGenderListener(View.OnClickListener l) {

		genderListener = l;
	}

	public void setCancelOnclickListener(View.OnClickListener l) {
		mCancelListener = l;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("dev_user", "checkId:" + checkedId);
		if (checkedId == man.getId()) {
			gender = getString(R.string.man);
			myGender.setText(gender);
			man.setChecked(true);
		} else if (checkedId == woman.getId()) {
			gender = getString(R.string.woman);
			myGender.setText(gender);
			woman.setChecked(true);
		} else {
			gender = getString(R.string.other);
			myGender.setText(gender);
			other.setChecked(true);
		}

		SettingUpdateInfo.gender(gender, getActivity());
	}
}
