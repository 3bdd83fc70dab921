/*
 * Shows the installed version next to the newest version reported by the server. initView inflates
 * the layout, reads the local version name and starts a thread that fetches and parses the version
 * JSON. On success the thread posts to mHandler, which fills the three text views.
 * setCompleteListener must be called before onCreateView, because the listener is read only at the
 * moment the button is wired.
 */
package com.torvebex.diankan.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackVersionFragment extends BaseFragment{

	private TextView mCurrentVersion;
	private TextView mNewestVersion;
	private TextView mNewestVersionInfo;
	private Button completeButton;
	private View.OnClickListener versionListener;

	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,  Bundle savedInstanceState){
		initView(inflater,container,savedInstanceState);	
		return mView;
	}
	
	public void setCompleteListener(View.OnClickListener l){
		versionListener = l;
	}
	
	private void initView(LayoutInflater inflater,
			ViewGroup container,  Bundle savedInstanceState){
		mView = inflater.inflate(R.layout.setting_feedback_versioninfo,container,false);
		completeButton = (Button) mView.findViewById(R.id.complete_buttton);
		completeButton.setOnClickListener(versionListener);
		mCurrentVersion=(TextView)mView.findViewById(R.id.current_version);
		mNewestVersion=(TextView)mView.findViewById(R.id.new_version_textview);
		mNewestVersionInfo=(TextView)mView.findViewById(R.id.version_information_textview);
		currentVersion=CommonUtils.getVerName(getActivity());
		new Thread(){
			@Override
			public void run(){
				if(getServerVerInfo()){
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
		
	}
	
	
	
	String currentVersion;
	String newestVersion;
	String newestVersionInfo;
	/**
	 * Expects a JSON array whose first object holds verName and verInfo. Returns true when the
	 * array is empty, leaving both fields null. It also returns true when either key is missing,
	 * in which case newestVersion falls back to currentVersion. It returns false only when the
	 * fetch or the array parse throws.
	 */
	private boolean getServerVerInfo() {
		boolean flag=false;
		try {
			String verjson = CommonUtils.readParse(HttpConstants.HTTP_GET_NEW_VERSION_INFO);
			Log.e("diankan", "get the version is " +verjson );
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				Log.e("diankan", "obj is " + obj.toString());
				try {
					newestVersion = obj.getString("verName");
					newestVersionInfo = obj.getString("verInfo");
				} catch (Exception e) {
					newestVersion=currentVersion;
					return true;
				}
			}
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("diankan",e.toString());
		}
		return flag; 
	}
	/**
	 * Uses the no-argument Handler, so handleMessage runs on the looper of the thread that creates
	 * the fragment rather than on the fetch thread; the message contents are ignored.
	 */
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			mCurrentVersion.setText(currentVersion);
			mNewestVersion.setText(newestVersion);
			mNewestVersionInfo.setText(newestVersionInfo);
		}
	};

}
