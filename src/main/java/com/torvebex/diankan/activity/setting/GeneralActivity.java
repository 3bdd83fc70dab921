/*
 * Settings screen for message push, listening mode, news preview size, news region and cache
 * clearing. initMyView finds the views, restores the region choice from the "field" preference and
 * registers listeners only when DianKan.mUserInfo is set; initData then fills the button labels.
 * Each toggle or button reports its choice through SettingUpdateInfo. Within a button group, the
 * whole group is re-enabled and the chosen button is then disabled, which marks it as the current
 * choice. Cache clearing takes two steps: the entry row is swapped for a confirm row whose buttons
 * onClick handles.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.view.DianKanProgressDialog;
import com.torvebex.diankan.view.SwitchView;

public class GeneralActivity extends Activity implements View.OnClickListener{
	private SwitchView newMessage;
	private SwitchView useListener;
	private Button noPicture;
	private Button smallPicture;
	private Button bigPicture;
	private Button auto;
	private Button localNote;
	private Button nonlocalNote;
	private Button allNote;
	
	private RelativeLayout cleanCache;	
	private RelativeLayout mCleanCacheEnsurelayout;
	private Button mCleanCacheEnsure;
	private Button mCleanCacheCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_general);
		initMyView();
		initData();
	}
	

	private void initMyView() {
		//消息推送、监听方式
		newMessage = (SwitchView)findViewById(R.id.new_message_switch);
		useListener = (SwitchView)findViewById(R.id.use_listener);
		//新闻预览
		noPicture = (Button)findViewById(R.id.no_picture);
		smallPicture = (Button)findViewById(R.id.small_picture);
		bigPicture = (Button)findViewById(R.id.big_picture);
		auto = (Button)findViewById(R.id.auto);
		//选择本地、外地、全部新闻
		localNote = (Button)findViewById(R.id.local_note);
		nonlocalNote = (Button)findViewById(R.id.nonlocal_note);
		allNote = (Button)findViewById(R.id.all_note);
		
		// field stores the region choice: 0 is all, 1 is local and 2 is nonlocal, with 0 as the
		// default when unset. Any other value leaves all three buttons enabled, leaves their
		// backgrounds untouched and reports nothing to SettingUpdateInfo.
		SharedPreferences pref=getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE);
		int mField=pref.getInt("field", 0);
		// Each branch re-enables the group, disables the stored choice, sets the matching
		// backgrounds and reports the region. This mirrors the click handlers below, so the
		// restored screen looks as if that button had just been pressed.
		if(mField==0){
			setPositionEnable();
			allNote.setEnabled(false);
			allNote.setBackgroundResource(R.drawable.setting_button_background_rightcircle_press);
			nonlocalNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_man);
			localNote.setBackgroundResource(R.color.whitegraybg);
			SettingUpdateInfo.notePosition("全部");
		}else if(mField==1){
			setPositionEnable();
			localNote.setEnabled(false);
			localNote.setBackgroundResource(R.color.other_sex);
			allNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_woman);
			nonlocalNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_man);
			SettingUpdateInfo.notePosition("本地");
		}else if(mField==2){
			setPositionEnable();
			nonlocalNote.setEnabled(false);
			nonlocalNote.setBackgroundResource(R.drawable.setting_button_background_leftcircle_press);
			allNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_woman);
			localNote.setBackgroundResource(R.color.whitegraybg);
			SettingUpdateInfo.notePosition("外地");
		}
		cleanCache = (RelativeLayout)findViewById(R.id.clean_cache);
		mCleanCacheEnsure = (Button)findViewById(R.id.clean_cache_ensure);
		mCleanCacheCancel = (Button)findViewById(R.id.clean_cache_cancel);
		mCleanCacheEnsurelayout = (RelativeLayout)findViewById(R.id.clean_cache_ensure_relativelayout);
		//设置按钮监听
		if(DianKan.mUserInfo!=null){
			setListener();
		}
		
	}

	private void setListener(){
		// Each switch callback saves the new value through SettingUpdateInfo first and then sets
		// the switch state to match.
		newMessage.setOnStateChangedListener(new SwitchView.OnStateChangedListener (){
			@Override
			public void toggleToOn() {
				SettingUpdateInfo.newMessageRemind(true);
				newMessage.setState(true);
			}

			@Override
			public void toggleToOff() {
				SettingUpdateInfo.newMessageRemind(false);
				newMessage.setState(false);
			}
		});
		useListener.setOnStateChangedListener(new SwitchView.OnStateChangedListener(){
			@Override
			public void toggleToOn() {
				SettingUpdateInfo.usePhoneReceiver(true);
				useListener.setState(true);
			}

			@Override
			public void toggleToOff() {
				SettingUpdateInfo.usePhoneReceiver(false);
				useListener.setState(false);
			}
		});
	
		//新闻预览
		noPicture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Re-enabling all four preview buttons before disabling the tapped one leaves only
				// the tapped one disabled as the current choice.
				setPreviewEnable();
				v.setEnabled(false);
				SettingUpdateInfo.preview("无图");
			}
		});
		smallPicture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			setPreviewEnable();
			v.setEnabled(false);
			SettingUpdateInfo.preview("小图");
			}
		});
		bigPicture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPreviewEnable();
				v.setEnabled(false);
				SettingUpdateInfo.preview("大图");
			}
		});
		localNote.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPositionEnable();
				v.setEnabled(false);
				v.setBackgroundResource(R.color.other_sex);
				allNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_woman);
				nonlocalNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_man);
				SettingUpdateInfo.notePosition("本地");
				// The choice is written with commit(), so the next initMyView restores it; the
				// value 1 here matches the branch that restores the local choice.
				SharedPreferences pref=getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("field", 1);
				editor.commit();
			}
			});
		nonlocalNote.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPositionEnable();
				v.setEnabled(false);
				v.setBackgroundResource(R.drawable.setting_button_background_leftcircle_press);
				allNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_woman);
				localNote.setBackgroundResource(R.color.whitegraybg);
				SettingUpdateInfo.notePosition("外地");
				SharedPreferences pref=getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("field", 2);
				editor.commit();
			}
			});
		auto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPreviewEnable();
				v.setEnabled(false);
				SettingUpdateInfo.preview("智能");

			}
		});
		// Unlike the other two region handlers, this one refers to allNote by field rather than
		// through v, which is the same view.
		allNote.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPositionEnable();
				allNote.setEnabled(false);
				allNote.setBackgroundResource(R.drawable.setting_button_background_rightcircle_press);
				nonlocalNote.setBackgroundResource(R.drawable.setting_userinfor_sex_button_man);
				localNote.setBackgroundResource(R.color.whitegraybg);
				SettingUpdateInfo.notePosition("全部");
				
				SharedPreferences pref=getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("field", 0);
				editor.commit();
			}
		});
		//清除缓存
		cleanCache.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cleanCache.setVisibility(View.GONE);
				mCleanCacheEnsurelayout.setVisibility(View.VISIBLE);

			}
		});
		mCleanCacheEnsure.setOnClickListener(this);
		mCleanCacheCancel.setOnClickListener(this);

	}
	/**
	 * Clears the disabled marker from every preview button; callers disable the new choice
	 * afterwards.
	 */
	private void setPreviewEnable() {
		noPicture.setEnabled(true);
		smallPicture.setEnabled(true);
		bigPicture.setEnabled(true);
		auto.setEnabled(true);
	}
	
	/**
	 * Does the same for the three region buttons; both the click handlers and the restore branches
	 * in initMyView call it.
	 */
	private void setPositionEnable() {
		allNote.setEnabled(true);
		localNote.setEnabled(true);
		nonlocalNote.setEnabled(true);
	}
	
	/**
	 * @category 填充布局中的值
	 */
	private void initData(){

		// The labels use the same literals that the handlers pass to SettingUpdateInfo.preview and
		// notePosition.
		noPicture.setText("无图");
		smallPicture.setText("小图");
		bigPicture.setText("大图");
		auto.setText("智能");
		nonlocalNote.setText("外地");
		localNote.setText("本地");
		allNote.setText("全部");
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_cache_ensure:
			// The dialog is shown and closed around a cleanCache call made on the UI thread. The
			// path passed is the app's private files directory plus a trailing slash.
			DianKanProgressDialog dialog = new DianKanProgressDialog(this);
			dialog.show();
			String filepath=getFilesDir().getPath() + "/";
			SettingUpdateInfo.cleanCache(this, filepath);
			dialog.close();
			// 清除后继续执行，恢复清除缓存入口
		case R.id.clean_cache_cancel:
			// Both the cancel button and fall-through from confirm reach this point, so both paths
			// hide the confirm row and restore the entry row.
			cleanCache.setVisibility(View.VISIBLE);
			mCleanCacheEnsurelayout.setVisibility(View.GONE);
			break;
		}
	}
}
