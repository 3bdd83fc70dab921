/*
 * Runs the app's main screen, which has three parts: a refreshable, pageable list of messages near
 * a location, a slide-out settings drawer, and a "for me" panel showing badges, a level and red
 * points. Network work runs on plain threads: the location refresh, paging, item clicks, the
 * version check and the new-message poll. These threads report back through mHandler message
 * codes, and the handler rebuilds the adapter from DianKan.mCurrentData on the main thread. Shared
 * state lives in DianKan statics (mUserInfo, mSearchLocation, mCurrentData, updating) and in the
 * "ShilangBBS" preferences, whose "field" value picks the filter the adapter applies. A version
 * check at creation can lead to an APK download, which is installed only when its signatures match
 * this app's, and a timer polls for new messages until onDestroy cancels it.
 */
package com.torvebex.diankan.activity;

import static com.torvebex.diankan.DianKan.mUserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.setting.ChangeHeadPicture;
import com.torvebex.diankan.activity.setting.Settings;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.HttpUtil;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.view.CustomImageView;
import com.torvebex.diankan.view.EnsureDialog;
import com.torvebex.diankan.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private final static String KEY_GUIDE_ACTIVITY = "guide_activity";
	/**
	 * Preferences file holding the list filter "field" (0, 1 or 2, set by the all, local and
	 * roaming buttons) and the login values nameID, pwd and lastLogin read by autoLogin.
	 */
	private final static String SHAREDPREFERENCES_NAME = "ShilangBBS";

	private static final String TAG = "MainActivity ";
	/**
	 * Rows currently bound to the adapter; reassigned from DianKan.mCurrentData.data by
	 * UPDATE_LIST_VIEW and UPDATED_DATA, and appended to by UPDATED_MORE_DATA.
	 */
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> tmpData;
	/**
	 * Page number for the next load more; onActivityResult resets it to 1 after a location or
	 * search result, and onLoadMore increments it before each fetch, so the first load more asks
	 * for page 2.
	 */
	private int mCurrentPage = 1;
	private MainListCustomAdapter mainListCustomAdapter;

	private DrawerLayout mDrawerLayout;

	private XListView listView;

	RelativeLayout mainRelativeLayout;

	private View top_layout;
	private View right_main_layout;

	private LinearLayout for_me_layout;
	private LinearLayout new_post_layout;
	private LinearLayout setting_layout;
	
	RelativeLayout[] forMeTabLayouts;
	private RelativeLayout for_me_main_layout;
	
	ImageView for_me;
	private ImageView new_post;
	private ImageView settings;
	
	private TextView newpost_txt;
	
	/**
	 * True while the message list is showing; the new-post button then opens the composer, and
	 * when false the same button switches back to the list instead.
	 */
	private boolean focusOnNewPost = true;
	/**
	 * Read when the drawer closes to decide whether to restore the new-post button or the pressed
	 * for-me button.
	 */
	private int currentStatus = 1; // 0.for me 1.new post;
	
	private ServerProxy mServerProxy;

	private long mExitTime;

	private LocationClient mLocClient;
	
	/**
	 * Distinct building names gathered from fetched rows and from reverse-geocoded POIs; handed to
	 * DianKan.mSearchLocation and passed to SearchActivity as name0..nameN-1.
	 */
	private ArrayList<String> mMsgLocations = new ArrayList<String>();
	
	private ImageView loading_rotate;
	private Animation rotateAnimation;
	private Animation animation;
	
	private int animation_top;
	private int animation_left;
	private int animation_width;
	private int animation_height;
	private int animationOffset = 0;
	private int lastgetLeft;
	
	private View loading_layout;
	
	ImageView all_messages ;
	ImageView local_messages ;
	ImageView roaming_messages ;
	
	private String building = "";
	
	/**
	 * Static, so it outlives this activity instance; starts empty, so the first non-null value the
	 * poll reads always counts as a change and updates the for-me button.
	 */
	static String old_new_message_state = "";
	
	/**
	 * Message codes for mHandler; worker threads, the timer and the slide animation send them so
	 * every view change runs on the main thread.
	 */
	private final int RELOAD_RIGHT_MAIN_LAYOUT = 0;
	private final int UPDATE_LIST_VIEW = 1;
	private final int UPDATE_MSG_LOCATION = 2;
	private final int UPDATED_DATA = 3;
	private final int UPDATED_MORE_DATA = 4;
	private final int LOADING_END = 5;
	private final int NEW_MESSAGE = 6;
	private final int NO_NEW_MESSAGE = 7;
	
	ImageView no_internet;
	
	/**
	 * Row the list scrolls to after a reload: set to the clicked row, to the old row count before
	 * a load more, and to 0 on refresh.
	 */
	public static int mPositionItem = 0;
	
	Dialog pBar; 
	ProgressBar progressBar;
	
	View loading;
	
	ImageView no_message;

	ImageView downloading;
	
	/**
	 * Built during construction on the main thread, so it is bound to the main looper and may
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RELOAD_RIGHT_MAIN_LAYOUT:
				Log.i("****","MainActivity RELOAD_RIGHT_MAIN_LAYOUT");
				initUserSetting();
				break;
			case UPDATE_LIST_VIEW:
				Log.i("****","MainActivity UPDATE_LIST_VIEW");
				data = DianKan.mCurrentData.data;
				if(data.size() == 0){
					no_message.setVisibility(View.VISIBLE);
				}
				else{
					no_message.setVisibility(View.GONE);	
				}
				// Kept as mainListCustomAdapter, with the saved field applied as in UPDATED_DATA, so
				// the filter buttons and load more act on the list shown.
				mainListCustomAdapter = new MainListCustomAdapter(MainActivity.this, data);
				mainListCustomAdapter.changeData(getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getInt("field", 0));
				listView.setAdapter(mainListCustomAdapter);
				listView.setOnItemClickListener(MainActivity.this);
				listView.setXListViewListener(MainActivity.this);
				
				listView.deferNotifyDataSetChanged();				
							
				loadingEnd();
				loading.setVisibility(View.GONE);
				break;
				
			// Reverse-geocodes the current search point; the POI names come back to
			// MsgGeoCoderResultListener and are merged into mMsgLocations.
			case UPDATE_MSG_LOCATION:
				Log.i("****","MainActivity UPDATE_MSG_LOCATION");
				GeoCoder msgSearch = GeoCoder.newInstance();
				msgSearch.setOnGetGeoCodeResultListener(new MsgGeoCoderResultListener());
				LatLng msgPt = new LatLng(DianKan.mSearchLocation.lat, DianKan.mSearchLocation.lng);
				
				msgSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(msgPt));	
				break;
			// Sent after initData's wait and after onRefresh; it replaces the adapter, ends both
			// list spinners, reapplies the saved filter and scrolls back to mPositionItem.
			case UPDATED_DATA:
				Log.i("****","MainActivity UPDATED_DATA");
				
				data = DianKan.mCurrentData.data;
				
				if(data.size() == 0){
					no_message.setVisibility(View.VISIBLE);
				}
				else{
					no_message.setVisibility(View.GONE);	
				}
				
				mainListCustomAdapter = new MainListCustomAdapter(
						MainActivity.this, data);
				listView.setAdapter(mainListCustomAdapter);
				listView.stopRefresh();
				listView.stopLoadMore();

				listView.setOnItemClickListener(MainActivity.this);
				listView.setXListViewListener(MainActivity.this);
				
				SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
				int field = pref.getInt("field", 0);
				mainListCustomAdapter.changeData(field);
				
				listView.deferNotifyDataSetChanged();
				
				loading.setVisibility(View.GONE);
				
				loadingEnd();
				
				listView.setSelection(mPositionItem);

				break;
			case UPDATED_MORE_DATA:
				
				Log.i("****","MainActivity UPDATED_MORE_DATA");
				
				// Appended here, on the main thread, to the same list the adapter holds.
				List moreData = (List) msg.obj;
				int dataCount = moreData.size();
				for(int i = 0; i < dataCount; i++) {
					Log.e("diankan","the i is " + i);
					Log.e("diankan","the moredata size is " + moreData.size());
					data.add((Map<String, Object>) moreData.get(i));
				}
				// The saved field is applied again, as in UPDATED_DATA, so the filter holds.
				mainListCustomAdapter.changeData(getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getInt("field", 0));
				Log.e("diankan","new list count is " + mainListCustomAdapter.getCount());
				listView.stopRefresh();
				listView.stopLoadMore();
				
				mainListCustomAdapter.notifyDataSetChanged();
								
				loadingEnd();

				listView.setSelection(mPositionItem);
				break;
				
			// Sent from the slide animation's end, so the loading overlay hides only after the
			// indicator has finished moving away.
			case LOADING_END:
				Log.i("****","MainActivity LOADING_END");
				loading_layout.setVisibility(View.GONE);
				break;
				
			// Sent by the new-message poll only when the server flag changes; NO_NEW_MESSAGE
			// restores the plain button.
			case NEW_MESSAGE:
				Log.i("****","MainActivity NEW_MESSAGE");
				for_me.setBackgroundResource(R.drawable.bottom_button_for_me_new_message);
				break;
			case NO_NEW_MESSAGE:
				Log.i("****","MainActivity NO_NEW_MESSAGE");
				for_me.setBackgroundResource(R.drawable.bottom_button_for_me);
				break;
			}
			
		}
	};

	/**
	 * Fills the right-hand drawer: the user's picture, gender, name and mood, the three filter
	 * buttons highlighted from the saved field, and click handlers for the settings entries. It
	 * runs again from onResume, RELOAD_RIGHT_MAIN_LAYOUT and the head-picture broadcast, so every
	 * call looks the views up afresh.
	 */
	private void initUserSetting() {
			
		right_main_layout = findViewById(R.id.right_main_layout);
		
		// A listener, even an empty one, makes the panel clickable, so taps on its blank areas are
		// consumed there instead of reaching views beneath it.
		right_main_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		
		ImageView ivGender = (ImageView) findViewById(R.id.gender_pic);
		CustomImageView head_pic = (CustomImageView) findViewById(R.id.head_pic_drawlayout);

		TextView name = (TextView) findViewById(R.id.user_name);
		TextView mood = (TextView) findViewById(R.id.mood);

		// The picture is replaced only when headPic converts to a bitmap; otherwise the view keeps
		// whatever it showed before, and the border uses the user's color.
		if (mUserInfo != null) {
			if (mUserInfo.headPic != null
					&& CommonUtils.drawableToBitmap(mUserInfo.headPic)!= null) {
				head_pic.setImageBitmap(mUserInfo.headPicBitmap);
				head_pic.setBorderWidth(6);
				head_pic.setBorderColor(mUserInfo.color);
				head_pic.postInvalidate();
			}

			// One stored gender value shows the man shape, the other the woman shape, and any
			// other value hides the icon.
			if (mUserInfo.gender.toString().equals("男")) {
				ivGender.setVisibility(View.VISIBLE);
				ivGender.setImageResource(R.drawable.gender_man_shape);
			} else if (mUserInfo.gender.toString().equals("女")) {
				ivGender.setVisibility(View.VISIBLE);
				ivGender.setImageResource(R.drawable.gender_woman_shape);
			} else {
				ivGender.setVisibility(View.GONE);
			}
			name.setText(mUserInfo.name);
			mood.setText(mUserInfo.mood);
		} else {
			// Logged-out state: default picture with no border and fixed placeholder texts.
			Resources r = this.getBaseContext().getResources();
			head_pic.setImageBitmap(CommonUtils.drawableToBitmap(r.getDrawable(R.drawable.default_head_pic)));
			head_pic.setBorderColor("none");
			head_pic.setBorderWidth(0);
			name.setText("没登录");
			mood.setText("朋友，没有圈");
			head_pic.postInvalidate();
		}
		
		
		
		SettingsOnClickListener settingsListener = new SettingsOnClickListener();
		
		all_messages = (ImageView)findViewById(R.id.all_messages);
		all_messages.setOnClickListener(settingsListener);
		local_messages = (ImageView)findViewById(R.id.local_messages);
		local_messages.setOnClickListener(settingsListener);
		roaming_messages = (ImageView)findViewById(R.id.roaming_messages);
		roaming_messages.setOnClickListener(settingsListener);
		
		SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Field 1 highlights local, 2 highlights roaming, and 0 or any other value highlights all,
		// matching what the filter buttons store.
		int field = pref.getInt("field", 0);
		
		Log.e("diankan", "field is " + field);
		
		if(field == 0) {
			all_messages.setImageResource(R.drawable.settings_all_focus);
			local_messages.setImageResource(R.drawable.settings_local_normal);
			roaming_messages.setImageResource(R.drawable.settings_roaming_normal);
		} else if(field == 1) {
			all_messages.setImageResource(R.drawable.settings_all_normal);
			local_messages.setImageResource(R.drawable.settings_local_focus);
			roaming_messages.setImageResource(R.drawable.settings_roaming_normal);
		} else if(field == 2) {
			all_messages.setImageResource(R.drawable.settings_all_normal);
			local_messages.setImageResource(R.drawable.settings_local_normal);
			roaming_messages.setImageResource(R.drawable.settings_roaming_focus);
		} else {
			all_messages.setImageResource(R.drawable.settings_all_focus);
			local_messages.setImageResource(R.drawable.settings_local_normal);
			roaming_messages.setImageResource(R.drawable.settings_roaming_normal);
		}
		
		ImageView all_messages = (ImageView) findViewById(R.id.all_messages);
		all_messages.setOnClickListener(settingsListener);
		
		ImageView userinfo = (ImageView) findViewById(R.id.settings_userinfo);
		userinfo.setOnClickListener(settingsListener);
		
		ImageView general = (ImageView) findViewById(R.id.settings_general);
		general.setOnClickListener(settingsListener);
		
		ImageView userinfo_private = (ImageView) findViewById(R.id.settings_private);
		userinfo_private.setOnClickListener(settingsListener);
		
		ImageView account = (ImageView) findViewById(R.id.settings_account);
		account.setOnClickListener(settingsListener);
		
		ImageView feedback = (ImageView) findViewById(R.id.settings_feedback);
		feedback.setOnClickListener(settingsListener);
		
		// The picture opens ChangeHeadPicture only when the network is up and a user is logged in;
		// otherwise the tap does nothing beyond the network toast.
		head_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkNetwork()){
					return;
				}
				if(mUserInfo != null) {
					Intent intent = new Intent(MainActivity.this, ChangeHeadPicture.class);
					startActivity(intent);
				}
				
			}
		});
		
	}
	
	/**
	 * Badge string of eight characters; RefreshBadgeView overwrites it with the user's
	 * badgebuttomstring before setBadgeView reads it.
	 */
	String testBadgeButtomString = "11121001";
	
	/**
	 * Indexed by level; entries 0 and 1 both use num1, so level n uses num(n) for n from 1 to 15.
	 */
	int[] num = { R.drawable.num1, R.drawable.num1, R.drawable.num2,
			R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6,
			R.drawable.num7, R.drawable.num8, R.drawable.num9, R.drawable.num10,
			R.drawable.num11, R.drawable.num12, R.drawable.num13,
			R.drawable.num14, R.drawable.num15,

	};
	
	int testLevel = 1;
	
	/**
	 * Background for the level badge; setBadgeView picks green below 3, blue below 10, pink below
	 * 15 and red at 15.
	 */
	int[] badge_bg_color = { R.drawable.badge_bg_green, R.drawable.badge_bg_blue, R.drawable.badge_bg_pink,R.drawable.badge_bg_red};
	
	/**
	 * Experience needed for each level: level i+1 covers experience from level_exp[i] up to just
	 * below level_exp[i+1]; for example, 40 falls between 30 and 50, which gives level 4.
	 */
	int [] level_exp = {0,5,15,30,50,100,200,500,1000,2000,3000,6000,10000,18000,30000};
	
	private ImageView badge_level_bg;
	private ImageView badge_level;
	private TextView edit_badge;

	private ImageView[] point;

	private ImageView badge_buttom;
	/**
	 * Both this array and nowbadgeName have eight entries, one per character of the badge string,
	 * indexed by the position of the worn badge.
	 */
	private int[] badge_buttom_color = { R.drawable.badge_buttom_szt, R.drawable.badge_buttom_bjg, R.drawable.badge_buttom_hmg, R.drawable.badge_buttom_zdx,R.drawable.badge_buttom_lbs,R.drawable.badge_buttom_hjj,R.drawable.badge_buttom_bty,R.drawable.badge_buttom_bjg };
	private TextView nowbadge;
	private TextView badges;
	private TextView nowlevel;
	private String[] nowbadgeName = { "生铸铁", "白精钢", "红玫瑰", "紫丁香", "绿宝石",
			"黄金甲", "白铁翼", "铂金冠" };
	private int badgenum = 0;
	/**
	 * One character per red point in the for-me panel, '1' shown and '0' hidden; replaced by the
	 * user's redpointstate in RefreshBadgeView.
	 */
	String statusString = "110010";
	int tabIndex;
	
	/**
	 * Looks up the six for-me tabs, badge views and red points; forMeTabLayouts must already hold
	 * a six-slot array, which getBadgeInfo allocates just before calling this. The chat tab is
	 * hidden here.
	 */
	private void initView(){
		forMeTabLayouts[0] = (RelativeLayout) findViewById(R.id.mymessage);
		forMeTabLayouts[1] = (RelativeLayout) findViewById(R.id.mypublish);
		forMeTabLayouts[2] = (RelativeLayout) findViewById(R.id.mycollect);
		forMeTabLayouts[3] = (RelativeLayout) findViewById(R.id.mysaw);
		forMeTabLayouts[4] = (RelativeLayout) findViewById(R.id.mychat);
		forMeTabLayouts[5] = (RelativeLayout) findViewById(R.id.myplace);
		
		edit_badge = (TextView) findViewById(R.id.edit_badge);
		forMeTabLayouts[4].setVisibility(View.GONE);
		
		
		badge_level_bg = (ImageView) findViewById(R.id.badge_top_bg);
		badge_level = (ImageView) findViewById(R.id.badge_top_level);
		badge_buttom = (ImageView) findViewById(R.id.badge_buttom);
		nowlevel = (TextView) findViewById(R.id.nowlevel);
		nowbadge = (TextView) findViewById(R.id.nowbadge);
		badges = (TextView) findViewById(R.id.badges);
		
		point = new ImageView[6];
		point[0] = (ImageView) findViewById(R.id.red_point1);
		point[1] = (ImageView) findViewById(R.id.red_point2);
		point[2] = (ImageView) findViewById(R.id.red_point3);
		point[3] = (ImageView) findViewById(R.id.red_point4);
		point[4] = (ImageView) findViewById(R.id.red_point5);
		point[5] = (ImageView) findViewById(R.id.red_point6);
	}
	
	/**
	 * Characters other than '0' and '1' leave that point unchanged, and a string longer than six
	 * throws because point has six slots.
	 */
	private void setPointView(String s){
		for(int i=0; i<s.length(); i++){
			if(s.charAt(i)=='0'){
				point[i].setVisibility(View.GONE);
			}else if(s.charAt(i)=='1'){
					point[i].setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Handles the for-me tabs and the badge editor; each needs the network and a logged-in user.
	 * Most tabs clear their red point, store the point string through UserUpdateInfo, then open
	 * MessageWhoseActivity with a type that selects which list it shows.
	 */
	class ForMeListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!checkNetwork()){
				return;
			}
			if(mUserInfo == null){
				Toast.makeText(MainActivity.this, "需要登录", Toast.LENGTH_SHORT).show();
			}
			else{
				switch (v.getId()) {
				// Hides point 0 on screen but stores statusString unchanged; the message flag is
				// cleared instead by the thread below, which sets new_message to "0" on the server
				// and in mUserInfo.
				case R.id.mymessage:
					point[0].setVisibility(View.GONE);
					UserUpdateInfo.redPointState(statusString, MainActivity.this);	
					Intent in = new Intent(MainActivity.this,MessageWhoseActivity.class);
					in.putExtra("userID", mUserInfo.userID);
					in.putExtra("name","我");
					in.putExtra("type", 3);
					startActivity(in);

					new Thread(){
						public void run() {
							ServerProxy server = ServerProxy.getServerProxyInstance(MainActivity.this);
							JSONObject update = new JSONObject();
							try {
								update.put("new_message", "0");
							} catch (JSONException e) {
								Log.e("DianKan", "json put error");
								e.printStackTrace();
							}
							server.updateUserInfo(mUserInfo.userID, update);
							mUserInfo.new_message = "0";
						}
					}.start();
					
					
					break;
				case R.id.mypublish:
					// Clears this tab's point; for example, "110010" at position 1 becomes
					// "100010", and the new string is shown and saved.
					statusString = reCode(statusString, 1, 0);
					setPointView(statusString);	
					UserUpdateInfo.redPointState(statusString, MainActivity.this);
					Intent i = new Intent(MainActivity.this,MessageWhoseActivity.class);
					i.putExtra("userID", mUserInfo.userID);
					i.putExtra("name","我");
					i.putExtra("type", 0);
					startActivity(i);
					break;
				case R.id.mycollect:
					statusString = reCode(statusString, 2, 0);
					setPointView(statusString);	
					UserUpdateInfo.redPointState(statusString, MainActivity.this);
					Intent collection = new Intent(MainActivity.this,MessageWhoseActivity.class);
					collection.putExtra("userID", mUserInfo.userID);
					collection.putExtra("name","收藏");
					collection.putExtra("type", 2);
					startActivity(collection);
					break;
				case R.id.myplace:
					// Opens the saved-places screen with request code 2; its result is handled in
					// onActivityResult like a new post, returning to the list.
					Intent offten = new Intent(MainActivity.this,OfftenLocationsActivity.class);
					MainActivity.this.startActivityForResult(offten, 2);
					break;
				case R.id.mysaw:
					statusString = reCode(statusString, 3, 0);
					setPointView(statusString);	
					UserUpdateInfo.redPointState(statusString, MainActivity.this);
					Intent history = new Intent(MainActivity.this,MessageWhoseActivity.class);
					history.putExtra("type", 4);
					startActivity(history);
					break;
				case R.id.mychat:
					// Clears its point and only shows a toast; this tab is hidden by initView.
					statusString = reCode(statusString, 4, 0);
					UserUpdateInfo.redPointState(statusString, MainActivity.this);
					setPointView(statusString);	
					Toast.makeText(MainActivity.this, "暂时未开放", Toast.LENGTH_SHORT).show();
					break;
				case R.id.edit_badge:

					// Opens the badge screen with request code 1, whose result makes
					// onActivityResult call RefreshBadgeView.
					statusString = reCode(statusString, 5, 0);
					UserUpdateInfo.redPointState(statusString, MainActivity.this);
					setPointView(statusString);	
					startActivityForResult(new Intent(getApplicationContext(),MyBadgeActivity.class), 1);

					break;
				}
				
			}

		}
		
		
	}
	/**
	 * Uses the tabIndex field as its loop counter and attaches one shared listener to all six tabs
	 * and to the badge editor.
	 */
	private void setGroupListenner() {
		ForMeListener listener = new ForMeListener();
		for(tabIndex = 0; tabIndex < 6; tabIndex++){
			forMeTabLayouts[tabIndex].setOnClickListener(listener);
		}
		edit_badge.setOnClickListener(listener);
	}

	/**
	 * Counts worn-or-owned badges as the characters other than '0', and takes the worn badge as
	 * the last '2'. For example, "10200100" gives 3 badges with index 2 worn. With no '2' but some
	 * nonzero character, index 0 is shown; "00000000" shows the not-worn text and leaves the
	 * bottom image as it was.
	 */
	private void setBadgeView(int level,String s){
		int i=0;
		int m=0;
		badgenum=0;
		for(int j=0; j<s.length(); j++){			
			if(s.charAt(j)!='0'){
				badgenum++;
			}
			if(s.charAt(j)=='2'){
				m=j;
			}
		}
		

		badges.setText(badgenum+"枚");
		
		if(s.equals("00000000")){
			nowbadge.setText("未佩戴");
		}else{
			nowbadge.setText(nowbadgeName[m]);
			badge_buttom.setBackgroundResource(badge_buttom_color[m]);		
		}

		// Levels above 15 leave i at 0 (green), and num[level] needs a level from 0 to 15.
		if (level < 3) {
			i = 0;
		} else if (level < 10) {
			i = 1;
		} else if (level < 15) {
			i = 2;
		} else if (level == 15) {
			i = 3;
		}

		badge_level_bg.setBackgroundResource(badge_bg_color[i]);
		badge_level.setBackgroundResource(num[level]);
		nowlevel.setText(level + "级");

	}

	/**
	 * Copies the characters into a six-slot array and sets the given position to "0" only if the
	 * string contains at least one '1'; "000000" is returned unchanged. A string longer than six
	 * throws, and a position at or beyond the string's length is dropped when the result is
	 * rebuilt.
	 */
	private String reCode(String s,int postion,int num){
		String result = "";
		String[] temp = new String[6];
		// Each character becomes its own one-letter string so it can be compared with equals
		// below.
		for (int j=0; j < s.length(); j++) {
			temp[j] = s.charAt(j) + "";
		}
	
		for (int j=0; j < s.length(); j++) {
				if(temp[j].equals("1")){
					temp[postion] = "0";
					break;
				}
		}

		for (int j=0; j < s.length(); j++) {
			result += temp[j];
			
		}
		return result;
	}

	int newVerCode;
	String newVerName;
	String newVerInfo;

	/**
	 * Fetches the version JSON from the server and reads verCode, verName and verInfo from the
	 * first array element. It returns true when parsing succeeds, and also for an empty array,
	 * where the fields keep their old values. It returns false when a field is missing or not
	 * numeric (setting newVerCode to -1) or when the fetch or JSON parse throws. It runs on the
	 * thread started in onCreate.
	 */
	private boolean getServerVerCode() {
		boolean result = false;
		try {
			String verjson = CommonUtils
					.readParse(HttpConstants.HTTP_GET_NEW_VERSION_INFO);

			Log.e("diankan", "get the version is " + verjson);

			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);

				Log.e("diankan", "obj is " + obj.toString());

				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					newVerInfo = obj.getString("verInfo");
				} catch (Exception ex) {
					newVerCode = -1;
					newVerName = "";
					return result;
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("diankan", e.toString());
		}
		return result;
	}

	/**
	 * Asks whether to update; confirming creates downloadDialog before downFile starts, because
	 * downFile uses that dialog at once, then closes this prompt.
	 */
	private void showUpdateDialog() {
		final EnsureDialog dlg = new EnsureDialog(this);
		dlg.setTitleTip("当前有版本可用您的手机");
		dlg.showTips();

		dlg.setEnsureTip("确定");
		dlg.setCancelTip("取消");

		dlg.setEnsureOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog = new EnsureDialog(MainActivity.this);
				downloadDialog.setTitleTip("正在下载更新，稍等片刻");
				downFile(HttpConstants.HTTP_DOWNLOWN_FILE + "version/"
						+ "DianKan.apk");
				dlg.close();
			}
		});

		dlg.setCancelOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.close();
			}
		});
		dlg.show();
	}

	/**
	 * Builds an AlertDialog listing the installed and new version names and the new version's
	 * notes; both buttons only dismiss it.
	 */
	private void doNewVersionUpdate() {
		int verCode = CommonUtils.getVerCode(this);
		String verName = CommonUtils.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?\n");
		sb.append("更新内容：\n");

		sb.append(newVerInfo);

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}

						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	int downLoadFileSize;
	int fileSize;
	EnsureDialog downloadDialog;

	/**
	 * Shows downloadDialog and streams the APK on a worker thread into DianKan.apk at the external
	 * storage root, replacing any earlier file. It then calls down() on success or downFailed() on
	 * a protocol or I/O error; both hop back to the main thread through handler.
	 */
	void downFile(final String url) {
		downloadDialog.start();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength is negative when the server sends no length; the value is
					// cast to int for the dialog's maximum.
					long length = entity.getContentLength();
					downLoadFileSize = 0;
					downloadDialog.setProgressMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory(),
								"DianKan.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Reads up to 1024 bytes at a time and reports the running total after
						// each chunk, so a 3000-byte file reports 1024, 2048 and 3000.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							downLoadFileSize = count;
							downloadDialog
									.updateProgress(downLoadFileSize);
						}
						is.close();

					}
					// Flushed and closed only when a stream was opened; an entity with no content
					// still goes on to down().
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}
		}.start();
	}

	/**
	 * Case 0 resets the dialog's maximum to fileSize before showing progress, and case 1 only
	 * shows progress; the percentages computed here are not read.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					downloadDialog
							.setProgressMax(fileSize);
					downloadDialog
							.updateProgress(downLoadFileSize);
					int result = downLoadFileSize * 100 / fileSize;
					break;
				case 1:

					downloadDialog
							.updateProgress(downLoadFileSize);
					int result2 = downLoadFileSize * 100 / fileSize;
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted as a Runnable, so it runs on the main thread without passing through handler's
	 * handleMessage and its version check.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				downloadDialog.close();
				update();
			}
		});
	}

	void downFailed() {
		// The transfer broke off: back on the main thread the dialog closes and the user is told.
		handler.post(new Runnable() {
			public void run() {
				downloadDialog.close();
				Toast.makeText(MainActivity.this, "更新下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Installs only an archive whose package name and signatures match this app; otherwise the
	 * file is deleted and a toast is shown. A valid file is handed to the system package installer
	 * through an ACTION_VIEW intent.
	 */
	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				"DianKan.apk");
		if (!isSignedLikeThisApp(apk)) {
			apk.delete();
			Toast.makeText(this, "更新文件校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Parses the archive's package info with its signatures and rejects it when parsing fails, no
	 * signatures are present or the package name differs. It then compares the signature arrays
	 * element by element, in order, with those of the installed package.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Receives message 0 from the version-check thread and shows the update prompt only when the
	 * server's code is above the installed one; for example, server 12 over installed 11 prompts,
	 * and -1 never does.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int verCode = CommonUtils.getVerCode(MainActivity.this);
			if (newVerCode > verCode) {
				showUpdateDialog();
			}
		}
	};
	
	
	// 欢迎引导
	private Dialog guideDialog;
	private boolean firstRun;
	/**
	 * Reads "firstRun" from the preferences file named after the package, defaulting to true, so
	 * the guide shows until changeFirstRunFalse stores false.
	 */
	private void showGuide() {
		boolean firstRun = getSharedPreferences(getPackageName(), 0).getBoolean("firstRun",true);
		if (firstRun) {
			showGuideDialog();
		}
	}
	/**
	 * Shows the guide layout in a dialog that slides in with the AnimBottom style; only the "know"
	 * button dismisses it and records that the guide was seen.
	 */
	private void showGuideDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View guideView = inflater.inflate(R.layout.layout_guide, null);

		guideDialog = new Dialog(MainActivity.this, R.style.dialog);
		guideDialog.setContentView(guideView);

		Window window = guideDialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams wl = window.getAttributes();
		
		ImageButton mIbtnKnow = (ImageButton) guideView.findViewById(R.id.ibtn_know);
		mIbtnKnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guideDialog.dismiss();
				changeFirstRunFalse();
			}
		});
		
		guideDialog.show();
	}
	/**
	 * 如果软件第一次运行,将其第一次运行标志改为false
	 */
	private void changeFirstRunFalse() {

		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), 0); //私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putBoolean("firstRun", false);
		editor.commit();//提交修改

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("wangyu3","onCreate");
		setContentView(R.layout.activity_main);
		
		showGuide();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		Log.v(TAG, "mainactivity oncreate");

		// 更新
		new Thread() {
			// The version check runs off the main thread because getServerVerCode reads from the
			// network; only a successful read leads to the comparison in handler.
			public void run() {
				if (getServerVerCode()) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

		no_internet = (ImageView) findViewById(R.id.no_internet);
		// When offline at start, the overlay stays until a tap finds the network up; the tap then
		// runs autoLogin on a thread, hides the overlay and locates the user again.
		if (!HttpUtil.checkNet(MainActivity.this)) {
			no_internet.setVisibility(View.VISIBLE);
			no_internet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (HttpUtil.checkNet(MainActivity.this)) {
						new Thread() {
							@Override
							public void run() {
								autoLogin();
							}
						}.start();
						no_internet.setVisibility(View.GONE);

						((TextView) findViewById(R.id.msg_location)).setText("附近信息");
						getLocation();
					}

				}
			});
		}
		loading = findViewById(R.id.loading);
		no_message = (ImageView)findViewById(R.id.no_message);
		if (DianKan.mUserInfo != null) {
			// Fields the server returned as null or "null" get defaults (experience "0", badges
			// "00000000", points "000000"), saved both remotely and in mUserInfo so the badge code
			// can parse them later.
			if(DianKan.mUserInfo.experience==null ||DianKan.mUserInfo.experience.equals("null")){
				UserUpdateInfo.experience("0", this, mUserInfo.userID);		
				mUserInfo.experience="0";
			}
			if(DianKan.mUserInfo.todayexperience==null || DianKan.mUserInfo.todayexperience.equals("null")){
				UserUpdateInfo.todayExperience("0", this, mUserInfo.userID);	
				mUserInfo.todayexperience="0";
				Log.v(TAG, "++++++");
			}
			if(DianKan.mUserInfo.badgebuttomstring==null || DianKan.mUserInfo.badgebuttomstring.equals("null")){
				UserUpdateInfo.BadgeButtomString("00000000", this);
				mUserInfo.badgebuttomstring="00000000";
			}
			if(DianKan.mUserInfo.redpointstate==null || DianKan.mUserInfo.redpointstate.equals("null")){
				UserUpdateInfo.redPointState("000000",this);
				mUserInfo.redpointstate="000000";
			}
		}
		

		
		top_layout = findViewById(R.id.top_layout);
		top_layout.bringToFront();
		
		loading_layout = findViewById(R.id.loading_layout);
		loading_layout.setOnClickListener(null);
		loading_rotate = (ImageView)findViewById(R.id.pic);
		
		initAnimation();
		
		for_me_layout = (LinearLayout)findViewById(R.id.for_me_layout);
		new_post_layout = (LinearLayout)findViewById(R.id.new_post_layout);
		setting_layout = (LinearLayout)findViewById(R.id.settings_layout);
		
		for_me_main_layout = (RelativeLayout) findViewById(R.id.for_me_main_layout);
		
		for_me = (ImageView)findViewById(R.id.for_me);
		new_post = (ImageView)findViewById(R.id.new_post);
		settings = (ImageView)findViewById(R.id.settings);
		
		newpost_txt = (TextView)findViewById(R.id.new_post_text);
		
		// The drawer's close handler puts the bottom buttons back to match currentStatus, undoing
		// the highlight set when it opened.
		mDrawerLayout
				.setDrawerListener(new DrawerLayout.DrawerListener() {

					@Override
					public void onDrawerStateChanged(int newState) {
					}

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						new_post.setBackgroundResource(R.drawable.bottom_button_new_post_no);
						settings.setBackgroundResource(R.drawable.bottom_button_setting_press);
					}

					@Override
					public void onDrawerClosed(View drawerView) {
						settings.setBackgroundResource(R.drawable.bottom_button_setting);
						if(currentStatus == 1){
							newpost_txt.setText("写留言");
							new_post.setBackgroundResource(R.drawable.bottom_button_new_post);
						}
						else{
							for_me.setBackgroundResource(R.drawable.bottom_button_for_me_press);
						}
					}

				});

		ImageView search = (ImageView) findViewById(R.id.search);
		// Passes the known building names as extras "nameSize" plus "name0", "name1" and so on,
		// with nameSize 0 when none are known; the result arrives with request code 3.
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!checkNetwork()){
					return;
				}
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				if(DianKan.mSearchLocation != null && DianKan.mSearchLocation.msgLocations != null) {
					intent.putExtra("nameSize", DianKan.mSearchLocation.msgLocations.size());
					
					for(int i = 0; i < DianKan.mSearchLocation.msgLocations.size(); i++) {
						intent.putExtra("name" + i, DianKan.mSearchLocation.msgLocations.get(i));
					}
				} else {
					intent.putExtra("nameSize", 0);
				}
				startActivityForResult(intent, 3);
			}
		});
		
		ImageView around_me = (ImageView) findViewById(R.id.around_me);
		// Resets the header to the nearby label and requests a fresh location fix, which reloads
		// the list.
		around_me.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!checkNetwork()){
					return;
				}
				((TextView) findViewById(R.id.msg_location)).setText("附近信息");
				getLocation();
			}
		});
		
		if(mUserInfo != null && "1".equals(mUserInfo.new_message)) {
			for_me.setBackgroundResource(R.drawable.bottom_button_for_me_new_message);
		}
		
		
		// First tap from the for-me panel switches back to the list; a tap while the list shows
		// opens the composer with request code 2, or the login prompt when logged out.
		new_post_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!checkNetwork()){
					return;
				}
				if(data == null || data.size() == 0)
				{
					no_message.setVisibility(View.VISIBLE);
				}
				
				if(!focusOnNewPost) {
					currentStatus = 1;
					for_me_main_layout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					top_layout.setVisibility(View.VISIBLE);
					newpost_txt.setText("写留言");
					new_post.setBackgroundResource(R.drawable.bottom_button_new_post);
					settings.setBackgroundResource(R.drawable.bottom_button_setting);
					for_me.setBackgroundResource(R.drawable.bottom_button_for_me);
					focusOnNewPost = true;
				} else {
					if(mUserInfo == null) {
						showEnsureLogInDialog();
					} else {
						startActivityForResult(new Intent(MainActivity.this, CreateNewBoardActivity.class), 2);
					}
				}
			}
		});
		
		// Marks the list as not focused and toggles the right-hand drawer: it closes the drawer
		// when visible and opens it otherwise.
		setting_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				focusOnNewPost = false;
				newpost_txt.setText("留言墙");
				new_post.setBackgroundResource(R.drawable.bottom_button_new_post_no);
				settings.setBackgroundResource(R.drawable.bottom_button_setting_press);
				for_me.setBackgroundResource(R.drawable.bottom_button_for_me);
				if (mDrawerLayout.isDrawerVisible(Gravity.END)) {
				Log.i("****","关闭抽屉");
					mDrawerLayout.closeDrawer(Gravity.END);
				} else {

					Log.i("****","打开抽屉");
					mDrawerLayout.openDrawer(Gravity.END);
				}
			}
		});
		
		for_me_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getBadgeInfo();
			
			}
		});
		
		mServerProxy = ServerProxy.getServerProxyInstance(this);

		initData();
		
		// Repaints the drawer whenever the head-picture broadcast arrives.
		receiver=new UpdateHeadpicReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.torvebex.diankan.action.UPDATE_HEADPIC");
		MainActivity.this.registerReceiver(receiver, intentFilter);	
		overridePendingTransition(R.anim.zoommin, R.anim.zoomout);
		

		
		// The poll starts only if a user is logged in at creation.
		if(mUserInfo != null) {
			checkNewMessage();
		}
		
	}

	/**
	 * Opens the for-me panel after the network and login checks: it swaps the bottom-bar
	 * highlights, hides the list and header, then rebuilds the tab views, badge view and red
	 * points. Point 0 follows mUserInfo.new_message rather than the stored point string.
	 */
	private void getBadgeInfo() {
		if(!checkNetwork()){
			return;
		}
		
		if(DianKan.mUserInfo == null) {
			showEnsureLogInDialog();
		} else {
			currentStatus = 0;
			if(new_post!=null){
				focusOnNewPost = false;
				for_me_main_layout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				top_layout.setVisibility(View.GONE);
				newpost_txt.setText("留言墙");
				new_post.setBackgroundResource(R.drawable.bottom_button_new_post_no);
				settings.setBackgroundResource(R.drawable.bottom_button_setting);
				for_me.setBackgroundResource(R.drawable.bottom_button_for_me_press);
				
				// Allocated here because initView writes into it and setGroupListenner reads all
				// six slots.
				forMeTabLayouts = new RelativeLayout[6];
				initView();
				RefreshBadgeView();
				setGroupListenner();
				if(mUserInfo != null && "1".equals(mUserInfo.new_message)) {
					point[0].setVisibility(View.VISIBLE);
				} else {
					point[0].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Derives the level from experience through level_exp and saves it, then shows the stored red
	 * points and badges. Experience must parse as an integer. At 30000 or more no range matches,
	 * so testLevel keeps its previous value, which is 1 at start.
	 */
	private void RefreshBadgeView() {
		if(DianKan.mUserInfo == null){
			showEnsureLogInDialog();
		}else{
			int experience = Integer.valueOf(mUserInfo.experience);
			for(int i = 0; i < 14; i++){
				if(level_exp[i] <= experience && level_exp[i+1] > experience){
					testLevel = i+1;
					break;
				}
			}
			UserUpdateInfo.level(""+testLevel,this);
			mUserInfo.level = ""+testLevel;
			// A "null" badge or point string stops before the badge views are updated, but the
			// level has already been saved.
			if(mUserInfo.badgebuttomstring.equals("null") || mUserInfo.redpointstate.equals("null")){
				return;
			}
			testBadgeButtomString = mUserInfo.badgebuttomstring;
			statusString = mUserInfo.redpointstate;
			setPointView(statusString);		
			setBadgeView(testLevel, testBadgeButtomString);
		}
	}
	
	/**
	 * Rebuilds the for-me panel only if it is showing, so returning from a tab refreshes its
	 * points and level; the drawer is always redrawn to pick up login or profile changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(for_me_main_layout.getVisibility()==View.VISIBLE){
			getBadgeInfo();
		}
		initUserSetting();
	}

	/**
	 * Polls the server on a Timer thread, first after 60000 ms and then every 60000 ms, and
	 * forwards only changes of the new_message flag to mHandler. A tick with no logged-in user
	 * just sleeps one second.
	 */
	void checkNewMessage() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(DianKan.mUserInfo == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Map<String, Object> result = ServerProxy.getServerProxyInstance(MainActivity.this).getUserInfo(DianKan.mUserInfo.userID, 1);
					Object new_message = result.get("new_message");
					
					if(new_message != null) {
						String new_message_string = (String)new_message;
						// Only a change is forwarded; for example, readings of "1", "1", "0" post
						// NEW_MESSAGE once and then NO_NEW_MESSAGE once.
						if(!old_new_message_state.equals(new_message_string)) {
							
							if("1".equals(new_message)) {
								DianKan.mUserInfo.new_message = "1";
								mHandler.sendEmptyMessage(NEW_MESSAGE);
							}else{
								mHandler.sendEmptyMessage(NO_NEW_MESSAGE);
							}
							old_new_message_state = new_message_string;
						}
					}
				}
			}
		}, 60000, 60000);
	}

	/**
	 * Fills the drawer, then asks for current data by broadcast if none exists and no update is
	 * running, marking DianKan.updating so this is not repeated. A worker then waits on that flag
	 * and sends UPDATED_DATA once it is false.
	 */
	private void initData() {
		initUserSetting();
		
		listView = (XListView) findViewById(R.id.list);
		
		if(DianKan.mCurrentData == null && !DianKan.updating) {
			sendBroadcast(new Intent("com.torvebex.diankan.action.UPDATE_CURRENT_DATA"));
			DianKan.updating = true;
		}
		
		if(DianKan.updating){
			// The spinner shows only while an update is pending; otherwise UPDATED_DATA is sent
			// almost at once.
			loading.setVisibility(View.VISIBLE);
			startLoading();	
		}

		
		new Thread() {
			public void run() {
				// Checks the flag every 100 ms; the loop ends only when DianKan.updating becomes
				// false.
				while(DianKan.updating){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(UPDATED_DATA);
			}			
		}.start();
	}
	
	
	/**
	 * Stops any media the adapter is playing when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mainListCustomAdapter != null) {
			mainListCustomAdapter.stopMedia();
		}
	}

	UpdateHeadpicReceiver receiver;
	Timer timer;

	@Override
	protected void onDestroy() {
		// The receiver and the new-message poll end with this activity.
		unregisterReceiver(receiver);
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Fetches one page of rows for the current search point in descending order and records their
	 * building names. It also sends UPDATE_MSG_LOCATION so nearby POI names are merged. It is
	 * called from worker threads in onRefresh, onLoadMore and the location listener.
	 */
	public List<Map<String, Object>> getData(int page, int count) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("module", "0");
		map.put("msg_lng", DianKan.mSearchLocation.lng);
		map.put("msg_lat", DianKan.mSearchLocation.lat);
		
		if(DianKan.mSearchLocation.custom_building != null) {
			map.put("msg_building", DianKan.mSearchLocation.custom_building);
		}
		
		Log.e("offten","lat and lng is " + DianKan.mSearchLocation.lat + DianKan.mSearchLocation.lng);
		
		List<Map<String, Object>> data = mServerProxy.getData(DianKan.mSearchLocation.lat + "", DianKan.mSearchLocation.lng + "", "desc", page, count);
		Log.e("offten","data size is " + data.size());
		
		// Adds each building name that is present and not the text "null" once; names already in
		// mMsgLocations, including those from earlier pages, are skipped.
		for(int i = 0; i < data.size(); i++) {
			if(data.get(i).get("msg_building") != null && !"null".equals(data.get(i).get("msg_building"))) {
				
				boolean needAdd = true;
				
				for(int j = 0; j < mMsgLocations.size(); j++) {
					
					if(mMsgLocations.get(j).equals(data.get(i).get("msg_building"))) {
						needAdd = false;
						break;
					}
					
				}
				
				if(needAdd) {
					mMsgLocations.add((String)data.get(i).get("msg_building"));
				}
			}
		}
		
		mHandler.sendEmptyMessage(UPDATE_MSG_LOCATION);
		
		return data;
	}

	/**
	 * Shows a long toast when offline; callers return early on false.
	 */
	boolean checkNetwork(){
		boolean result = true;
		if (!HttpUtil.checkNet(MainActivity.this)){
			Toast.makeText(MainActivity.this, "网络不给力，稍后再试", Toast.LENGTH_LONG)
					.show();
			result = false;
		}
		return result;
	}
	
	/**
	 * Logs in again from saved credentials. All three values must exist, the server must return 0,
	 * and the last login must be under seven days old. Only then is lastLogin refreshed and
	 * mUserInfo replaced. The login request is sent before the age check.
	 */
	private void autoLogin() {
		SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String nameID = pref.getString("nameID", null);
		String pwd = pref.getString("pwd", null);
		long lastLogin = pref.getLong("lastLogin", 0);
		if (nameID != null && pwd != null && lastLogin != 0) {
			ServerProxy server = ServerProxy
					.getServerProxyInstance(MainActivity.this);
			int ret = server.login(nameID, pwd);
			// Seven days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
			if (ret == 0
					&& System.currentTimeMillis() - lastLogin < 7 * 24 * 60
							* 60 * 1000) {
				Editor editor = pref.edit();
				editor.putLong("lastLogin", System.currentTimeMillis());
				editor.commit();
				mUserInfo = new DianKan.UserInfo(server.getUserInfo(nameID, 0));
			}
		}
	}

	/**
	 * Opens the detail screen for the tapped row. A worker thread stamps read_time on the row map,
	 * saves it to history for a user with a non-empty ID, asks the server whether the user liked
	 * it, starts DetailActivity and records the row for the next reload.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The position is shifted down by one and clamped at 0; for example, position 3 opens row
		// 2 and positions 0 and 1 both open row 0.
		final int finalPosition = position - 1 < 0 ? 0 : position - 1;
		Log.e("diankan","postion in onItemClick is " + finalPosition);
				
		new Thread() {
			public void run() {	
				
				// The row the adapter shows, which under a filter is not data's row.
				Map<String, Object> map = (Map<String, Object>) mainListCustomAdapter.getItem(finalPosition);
				map.put("read_time", "" + System.currentTimeMillis());
				if(DianKan.mUserInfo != null && DianKan.mUserInfo.userID != null && !DianKan.mUserInfo.userID.equals("")) {
					mServerProxy.saveHistory(map);
				}
				
				String infoID = (String) map.get(
						"id");
				String name = (String) map.get(
						"name");
				String msg_lat = (String) map.get(
						"msg_lat");
				String msg_lng = (String) map.get(
						"msg_lng");
				String fatherUser = (String)map.get("user");

				Log.e("testapp", "on Item click is infoID=" + infoID);

				Intent intent = new Intent(MainActivity.this,
						DetailActivity.class);
				intent.putExtra("infoID", infoID);
		
				intent.putExtra("name", name);
				intent.putExtra("msg_lat", msg_lat);
				intent.putExtra("msg_lng", msg_lng);
				intent.putExtra("user", fatherUser);
				boolean isLiked = isLiked(infoID);
				
				Log.e("like","is liked " + isLiked);

				intent.putExtra("liked", isLiked);

				startActivity(intent);
				
				mPositionItem = finalPosition;
			}
		}.start();
	}
	
	/**
	 * Asks the server for module "1" rows with this message as father and the current user as
	 * author; any row means liked, and a logged-out user always gets false.
	 */
	public boolean isLiked(String id) {
		boolean result = false;
		if(DianKan.mUserInfo != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("father", id);
			map.put("module", "1");
			map.put("user", DianKan.mUserInfo.userID);
			List<Map<String, Object>> list = mServerProxy.getData(map, null);
			if (list != null && list.size() > 0) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Starts the spinner and a new LocationClient with GPS, bd09ll coordinates and address lookup;
	 * the first valid fix, handled by MyBDLocationListener, stops it and reloads the list.
	 */
	private void getLocation() {
		startLoading();
		
		mLocClient = new LocationClient(this);// 声明LocationClient类
		mLocClient.registerLocationListener(new MyBDLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes are requested every 1000 ms, but the listener stops the client after the first
		// valid one.
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A failed fix reports its coordinates as 4.9E-324: it is skipped and the client keeps trying.
			if (null != location && location.getLatitude() != Double.MIN_VALUE) {
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();

				// The new search point replaces any earlier one, including a custom building
				// chosen before.
				DianKan.mSearchLocation = new DianKan.SearchLocation(lng, lat, province, city, district);
				
				mHandler.sendEmptyMessage(UPDATE_MSG_LOCATION);

				mLocClient.stop();

				// Reloads the first 50 rows for the new point only when current data already
				// exists; otherwise the list and the spinner are left as they are.
				new Thread() {
					public void run() {

						if (DianKan.mCurrentData != null) {
							DianKan.mCurrentData
									.changeData(getData(1, 50));
							mHandler.sendEmptyMessage(UPDATE_LIST_VIEW);
						}

					}
				}.start();
			}
		}
	}

	/**
	 * Back asks for a second press within 2000 ms before finishing; for example, presses at 0 ms
	 * and 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Returns without doing anything when no intent comes back, and that also skips the
	 * request-code handling. A true "result" extra resets paging, relabels the header from the
	 * search location and reloads the data. Request 1 then refreshes the badges, and request 2
	 * returns to the list and rebinds it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		boolean result = data.getBooleanExtra("result", false);
		if (result) {
			mCurrentPage = 1;
			
			TextView msg_location = ((TextView) findViewById(R.id.msg_location));
			
			// Label priority: a custom building name first, then the search-result text when a
			// district is known, else the city.
			if(DianKan.mSearchLocation.custom_building != null && !"".equals(DianKan.mSearchLocation.custom_building)){
				Log.e("resutl","the custom_building " + DianKan.mSearchLocation.custom_building );
				msg_location.setText(DianKan.mSearchLocation.custom_building);
			} else {
				if(DianKan.mSearchLocation.district != null){
					Log.e("resutl","the city  " +DianKan.mSearchLocation.city + DianKan.mSearchLocation.district);
					msg_location.setText(R.string.search_result);
				} else {
					msg_location.setText(DianKan.mSearchLocation.city);
				}
			}

			initData();
		}
		switch (requestCode) {
		case 1:

			RefreshBadgeView();

			break;
		case 2:
			for_me_main_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			top_layout.setVisibility(View.VISIBLE);	
			focusOnNewPost = true;
			mHandler.sendEmptyMessage(UPDATE_LIST_VIEW);	
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Merges reverse-geocoded POI names into mMsgLocations, skipping names already present, and
	 * hands the list to DianKan.mSearchLocation for the search screen.
	 */
	class MsgGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			List<PoiInfo> poiList = result.getPoiList();
			

			if (poiList != null) {
				for (int i = 0; i < poiList.size(); i++) {
					Log.e("search", "name is " + poiList.get(i).name);
					boolean needAdd = true;
					// needAdd is set to true at the start of each pass, so a single match breaks
					// out of the loop with it false.
					for(int j = 0; j < mMsgLocations.size(); j++) {
						
						needAdd = true;
						if(mMsgLocations.get(j).equals(poiList.get(i).name)) {
							needAdd = false;
							break;
						}
						
					}
					
					if(needAdd) {
						mMsgLocations.add(poiList.get(i).name);
					}
					
				}	
				
				DianKan.mSearchLocation.setMsgLocations(mMsgLocations);
				
			}
		}

	}

	/**
	 * Registered in onCreate for the UPDATE_HEADPIC action and unregistered in onDestroy; it only
	 * redraws the drawer.
	 */
	class UpdateHeadpicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(DianKan.TAG, "update receiver receive");
			initUserSetting();
		}
	}

	/**
	 * Pulling to refresh scrolls back to the top, refetches the first 50 rows into
	 * DianKan.mCurrentData on a worker thread, then rebinds through UPDATED_DATA.
	 */
	@Override
	public void onRefresh() {
		mPositionItem = 0;
		startLoading();
		new Thread() {
			public void run() {
				DianKan.mCurrentData.changeData(getData(1, 50));
				mHandler.sendEmptyMessage(UPDATED_DATA);
			}
		}.start();
	}

	/**
	 * Fetches the next page of 50 on a worker thread. A null result stops loading and disables
	 * further load more; otherwise the rows go to UPDATED_MORE_DATA.
	 */
	@Override
	public void onLoadMore() {
		Log.e("diankan", "loadmore .......");
		
		startLoading();
		
		mCurrentPage++;
		// Scroll target is the first new row; for example, with 50 rows shown the next request is
		// page 2 and the list then selects row 50.
		mPositionItem = mainListCustomAdapter.getCount();
		
		new Thread() {
			public void run() {
				List moreData = getData(mCurrentPage, 50);
								
				if(moreData == null) {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
				} else {
					Log.e("diankan","the moredata size is " + moreData.size());
					// UPDATED_MORE_DATA appends the rows on the main thread.
					mHandler.obtainMessage(UPDATED_MORE_DATA, moreData).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Login prompt; confirming opens Settings on its account tab.
	 */
	private void showEnsureLogInDialog() {
		final EnsureDialog dlg = new EnsureDialog(this);
		dlg.setTitleTip("需要登录才能回复与发布哦");

		dlg.setEnsureTip("登录");
		dlg.setCancelTip("取消");
		
		dlg.setEnsureOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//登陆界面
				Intent intent = new Intent(MainActivity.this, Settings.class);
				intent.putExtra("tab","account");
				startActivity(intent);
				dlg.close();
			}
		});

		dlg.setCancelOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.close();
			}
		});
		dlg.show();
	}
	
	/**
	 * Each end resets the rotation and starts it again with a fresh listener, so the spinner turns
	 * until loadingEnd clears it.
	 */
	private class ReStartAnimationListener implements AnimationListener{

		@Override
		public void onAnimationEnd(Animation a) {
			rotateAnimation.reset();
			rotateAnimation.setAnimationListener(new ReStartAnimationListener());
			rotateAnimation.start();
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}
		@Override
		public void onAnimationStart(Animation arg0) {
			
		}		
	}
	
	/**
	 * One turn every 800 ms at even speed around the image centre; the slide-away animation is
	 * prepared at the same time.
	 */
	void initAnimation(){
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(800);
		
		rotateAnimation.setAnimationListener(new ReStartAnimationListener());
		
		slideview(0,-100);
	}
	
	/**
	 * Moves the view from fromY to toY over 1000 ms with an overshoot; initAnimation uses 0 to
	 * -100, an upward slide of 100 px.
	 */
	public void slideview(final float fromY,final float toY){	
		
		animation = new TranslateAnimation(0,0,fromY,toY);
		
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(1000);
		animation.setStartOffset(0);
		
		animation.setAnimationListener(new AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) {
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
	
					// The translation does not move the view itself, so the view is laid out
					// offset by toY − fromY (−100 px here) after LOADING_END is sent to hide the
					// overlay.
					@Override
					public void onAnimationEnd(Animation animation) {
		                int offsetY=(int) (toY-fromY);

	                    int top = loading_rotate.getTop()+offsetY;
	                    int left = loading_rotate.getLeft() ;	                    
	                    int width = loading_rotate.getWidth();
	                    int height = loading_rotate.getHeight();
	                    
	                    loading_rotate.clearAnimation();
	                    mHandler.sendEmptyMessage(LOADING_END);
	                    loading_rotate.layout(left, top, left+width, top+height);  
				}
		});	
	}
	
	/**
	 * Shows the loading overlay and spins the indicator; loadingEnd is the matching call.
	 */
	void startLoading(){
		loading_layout.setVisibility(View.VISIBLE);
		loading_rotate.startAnimation(rotateAnimation);
	}
	/**
	 * Replaces the spin with the slide-away animation, whose end hides the overlay.
	 */
	void loadingEnd(){
		loading_rotate.clearAnimation();
		loading_rotate.startAnimation(animation);
	}
	
	/**
	 * The five settings entries open Settings on a named tab and close the drawer. The three
	 * filter buttons stay here instead: when the choice differs from the saved field they swap the
	 * highlights, store 0, 1 or 2, refilter the adapter and redraw the list.
	 */
	private class SettingsOnClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent(MainActivity.this, Settings.class);
			SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);	
			Editor editor = pref.edit();
			int field = pref.getInt("field", 0);
			Log.e("diankan", "field is " + field);
			switch (view.getId()) {
			case R.id.settings_userinfo:
				intent.putExtra("tab","userinfo");
				break;
			case R.id.settings_general:
				intent.putExtra("tab","general");
				break;
			case R.id.settings_private:
				intent.putExtra("tab","private");
				break;
			case R.id.settings_account:
				intent.putExtra("tab","account");
				break;
			case R.id.settings_feedback:
				intent.putExtra("tab","feedback");
				break;
			// Tapping the filter that is already selected does nothing; each filter case returns
			// before Settings is started.
			case R.id.all_messages:
				
				Log.e("diankan", "click all messages");
				
				if(field!=0){
					
					all_messages.setImageResource(R.drawable.settings_all_focus);
					local_messages.setImageResource(R.drawable.settings_local_normal);
					roaming_messages.setImageResource(R.drawable.settings_roaming_normal);

					editor.putInt("field", 0);
					editor.commit();
					mainListCustomAdapter.changeData(0);
					mainListCustomAdapter.notifyDataSetChanged();
						
				}
				
				return;
			case R.id.local_messages:
				if(field!=1){
					
					all_messages.setImageResource(R.drawable.settings_all_normal);
					local_messages.setImageResource(R.drawable.settings_local_focus);
					roaming_messages.setImageResource(R.drawable.settings_roaming_normal);
					
					editor.putInt("field", 1);
					editor.commit();
					mainListCustomAdapter.changeData(1);
					mainListCustomAdapter.notifyDataSetChanged();
					
				}
				
				return;
			case R.id.roaming_messages:
				if(field!=2){
					all_messages.setImageResource(R.drawable.settings_all_normal);
					local_messages.setImageResource(R.drawable.settings_local_normal);
					roaming_messages.setImageResource(R.drawable.settings_roaming_focus);
	
					editor.putInt("field", 2);
					editor.commit();
					mainListCustomAdapter.changeData(2);
					mainListCustomAdapter.notifyDataSetChanged();
				}
				return;
			}
			
			startActivity(intent);
			if (mDrawerLayout.isDrawerVisible(Gravity.END)) {
				mDrawerLayout.closeDrawer(Gravity.END);
			}
			
		}

	}
	
}
