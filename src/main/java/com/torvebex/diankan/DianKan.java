/*
 * Starts the app's shared state: it initialises the Baidu map SDK, asks for one location fix,
 * configures the image loader, listens for a refresh broadcast and sets up Umeng push handling.
 * The location listener fills the static mSearchLocation. runThread's background thread waits for
 * that, then loads nearby rows from ServerProxy into the static mCurrentData. On the first load it
 * gathers building names into mMsgLocations and sends message 1 to mHandler. mHandler then
 * reverse-geocodes the same point and merges the POI names it gets back. Other screens read
 * mUserInfo, mCurrentData, mSearchLocation and updating directly as statics.
 */
package com.torvebex.diankan;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvebex.diankan.log.LogUtils;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序入口
 */
public class DianKan extends Application {
	/**
	 * Log tag used by the location listener when a fix arrives.
	 */
	public static String TAG = "DianKan";
	public static final String DLOOK = "ShilangBBS";
	public static final String DEVICE_TOKEN = "device_tolen";
	public static boolean DEBUG=true;
	/** 用户信息 */
	public static UserInfo mUserInfo = null;

	/** 主页面显示当前 and 附近的内容 */
	public static CurrentData mCurrentData = null;

	/** 当前定位地点 */
	public static SearchLocation mSearchLocation = null;

	/** 是否获取数据中 */
	public static boolean updating = false;

	public static int screenWidth;
	public static int screenHeight;

	public static int mJuheVersion = 0;

	/**
	 * Created in getLocation and stopped by MyBDLocationListener once the first valid fix has been
	 * stored.
	 */
	LocationClient mLocClient;
	/**
	 * Time in milliseconds at which onCreate started the first data load.
	 */
	long time;
	/**
	 * Set true as soon as the location client is started, before any fix has actually arrived.
	 */
	boolean locationOK = false;

	/**
	 * Building names with no repeats, matched by exact case-sensitive equals. It is filled first
	 * from the msg_building field of the first load, then from reverse-geocode POI names. The same
	 * list object is handed to mSearchLocation, so later additions show there too.
	 */
	ArrayList<String> mMsgLocations = new ArrayList<String>();

	/**
	 * Handles the reverse-geocode request that mHandler makes for the current point.
	 */
	class MsgGeoCoderResultListener implements OnGetGeoCoderResultListener {

		/**
		 * Forward geocoding is never requested here, so this result is ignored.
		 */
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// If the result has no POI list, mMsgLocations is left unchanged and setMsgLocations
			// is not called.
			List<PoiInfo> list = result.getPoiList();
			// Names added in this loop are seen by the inner check, so repeats within one POI list
			// are also skipped.
			boolean ok = true;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Log.e("search", "name is " + list.get(i).name);
					ok = true;
					// Example: if the list holds [A, B] and the POIs are [B, C, C], only C is
					// added, giving [A, B, C].
					for (int j = 0; j < mMsgLocations.size(); j++) {
						if (mMsgLocations.get(j).equals(list.get(i).name)) {
							ok = false;
							break;
						}
					}
					if (ok) {
						mMsgLocations.add(list.get(i).name);
					}
				}
				// Relies on mSearchLocation being set, which is already true by the time mHandler
				// asks for this geocode.
				mSearchLocation.setMsgLocations(mMsgLocations);
			}
		}

	}
	/**
	 * Profile of the logged-in user, stored as plain strings plus an optional head picture.
	 */
	public static class UserInfo {
		public String userID;
		public String pwd;
		public String name;

		public Drawable headPic;
		public String headPicUrl;

		public String birthday;
		public String gender;
		public String mood;
		public String province;
		public String city;
		public String color;
		public String bloodType;
		public String constellation;
		public String level;
		public String badgebuttomstring;
		public String redpointstate;
		public String experience;
		public String todayexperience;
		public String boardcount;
		public String dayboardcount;
		public String browsecount;
		public String discusscount;
		public String discussedcount;
		public String daydiscusscount;
		public String daysharecount;
		public String message_secret;
		public String comment_secret;
		public String new_message;
		public Bitmap headPicBitmap;

		/**
		 * Positional constructor: callers must pass todayexperience before experience, which is
		 * the reverse of the field order.
		 */
		public UserInfo(String userID, String pwd, String name, Drawable headPic,
						String headPicUrl, String birthday, String gender, String mood,
						String province, String city, String color, String bloodType,
						String constellation, String level, String badgebuttomstring,
						String redpointstate, String todayexperience, String experience,
						String boardcount, String dayboardcount, String browsecount,
						String discusscount, String discussedcount, String daydiscusscount,
						String daysharecount, String message_secret, String comment_secret,
						String new_message) {
			super();
			this.userID = userID;
			this.pwd = pwd;
			this.name = name;
			this.headPic = headPic;
			this.headPicUrl = headPicUrl;

			this.birthday = birthday;
			this.gender = gender;
			this.mood = mood;
			this.province = province;
			this.city = city;
			this.color = color;
			this.bloodType = bloodType;
			this.constellation = constellation;
			this.level = level;
			this.badgebuttomstring = badgebuttomstring;
			this.redpointstate = redpointstate;
			this.experience = experience;
			this.todayexperience = todayexperience;
			this.boardcount = boardcount;
			this.dayboardcount = dayboardcount;
			this.browsecount = browsecount;
			this.discusscount = discusscount;
			this.discussedcount = discussedcount;
			this.daydiscusscount = daydiscusscount;
			this.daysharecount = daysharecount;
			this.message_secret = message_secret;
			this.comment_secret = comment_secret;
			this.new_message = new_message;
		}

		/**
		 * A null map leaves every field null, and a missing key leaves its field null. Any value
		 * that is not a String (or byte[] for headpic) throws ClassCastException. Some keys differ
		 * from their field names, for example "headpicurl" and "bloodtype".
		 */
		public UserInfo(Map<String, Object> map) {
			//根据用户信息的标签赋值
			if (map != null) {
				this.userID = (String) map.get("userID");//用户id
				this.pwd = (String) map.get("pwd");//密码
				this.name = (String) map.get("name");//用户名
				headPicUrl = (String) map.get("headpicurl");//获取头像的Url
				// The same headpic bytes are decoded twice, once into headPicBitmap and once into
				// headPic. decodeByteArray returns null if the bytes are not a decodable image.
				if (map.get("headpic") != null) {
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							(byte[]) map.get("headpic"));
					byte[] b = (byte[]) map.get("headpic");//头像的byte数组
					headPicBitmap = BitmapFactory
							.decodeByteArray(b, 0, b.length);
					headPic = Drawable.createFromStream(inputStream, "img");
				}
				this.birthday = (String) map.get("birthday");//生日
				this.gender = (String) map.get("gender");//性别
				this.mood = (String) map.get("mood");//心情
				this.province = (String) map.get("province");//省份
				this.city = (String) map.get("city");//城市
				this.color = (String) map.get("color");//颜色
				this.bloodType = (String) map.get("bloodtype");//血型
				this.constellation = (String) map.get("constellation");//星座
				this.level = (String) map.get("level");//等级
				this.badgebuttomstring = (String) map.get("badgebuttomstring");//徽章
				this.redpointstate = (String) map.get("redpointstate");//小红点
				this.todayexperience = (String) map.get("todayexperience");//今天的经验值
				this.experience = (String) map.get("experience");//经验值
				this.dayboardcount = (String) map.get("dayboardcount");//天留言数
				this.daydiscusscount = (String) map.get("daydiscusscount");//天回复数
				this.daysharecount = (String) map.get("daysharecount");//天转发数
				this.boardcount = (String) map.get("boardcount");//留言数
				this.browsecount = (String) map.get("browsecount");//浏览数
				this.discusscount = (String) map.get("discusscount");//回复数
				this.discussedcount = (String) map.get("discussedcount");//被回复数
				this.message_secret = (String) map.get("message_secret");//留言秘密
				this.comment_secret = (String) map.get("comment_secret");//评论秘密
				this.new_message = (String) map.get("new_message");//新消息
			}
		}

	}

	/**
	 * Holds the rows from ServerProxy.getData. Each row is a map of column name to value, and
	 * changeData swaps in a whole new list.
	 */
	public static class CurrentData {
		public List<Map<String, Object>> data;

		public CurrentData(List<Map<String, Object>> data) {
			this.data = data;

		}

		public void changeData(List<Map<String, Object>> data) {
			this.data = data;

		}
	}

	/**
	 * Current fix in bd09ll coordinates with its address parts, plus the building-name list shared
	 * with DianKan.
	 */
	public static class SearchLocation {
		public double lng;
		public double lat;
		public String province;
		public String city;
		public String district;
		public String custom_building;
		public ArrayList<String> msgLocations;

		public SearchLocation(double lng, double lat, String province, String city,
				String district) {
			this.lng = lng;
			this.lat = lat;

			this.province = province;
			this.city = city;
			this.district = district;
			LogUtils.e("留言位置的经纬度 lng is " + lng + ",lat" + lat + ",province:" + province + ",city:" + city + ",district:" + district);
			Log.i("devtag2", "lng:" + lng + ",lat:" + lat + ","+custom_building);
		}

		public void setCustomBuilding(String custom_building) {
			Log.i("devtag2", "custom_building:" + custom_building);
			this.custom_building = custom_building;
		}

		public void setMsgLocations(ArrayList<String> locations) {

			this.msgLocations = locations;
		}

	}

	/**
	 * SDKInitializer must run before the LocationClient and GeoCoder are used. getLocation is
	 * called before runThread so that the thread has a fix to wait for.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		getLocation();
		LogUtils.setPROJECT_TAG("DianKan");
		// 初始化ImageLoader框架
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic).showImageOnFail(R.drawable.default_pic).cacheInMemory(true).cacheOnDisk(true).build();

		// Disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files. Images
		// that fail to load or have no URI show default_pic.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(options).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// Each broadcast with this action starts another runThread, which reloads mCurrentData for
		// the stored location.
		UpdateCurrentDataReceiver updateCurrentDataReceiver = new UpdateCurrentDataReceiver();
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("com.torvebex.diankan.action.UPDATE_CURRENT_DATA");
		this.registerReceiver(updateCurrentDataReceiver, homeFilter);
		time = System.currentTimeMillis();
		runThread();

		final PushAgent mPushAgent = PushAgent.getInstance(this);
		Log.e("diankan", "umeng1");

		mPushAgent.setDebugMode(true);

		// Custom messages become a toast, and builder_id picks how a notification is built.
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// new Handler() binds to the Looper of the thread running this callback, and the
				// Runnable is posted there.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						Log.e("thefat", "umeng3");
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;
						if(isClickOrDismissed) {
							//自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							//自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Log.e("thefat", "umeng4");
				// builder_id 1 gives a titled notification that cancels itself. Otherwise, a
				// ticker of "10" gives an empty Notification that cancels itself, and anything
				// else returns null.
				switch (msg.builder_id) {
					case 1:
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						builder.setContentTitle(msg.title)
								.setContentText(msg.text)
								.setTicker(msg.ticker)
								.setAutoCancel(true);
						Notification notification = builder.build();
						Log.e("thefat", "umeng5");
						return notification;
					default:
						Log.e("DianKan", "umeng6");
						Log.e("DianKan", "title is " + msg.title);
						Log.e("DianKan", "text is " + msg.text);
						Log.e("DianKan", "type is " + msg.builder_id);
						Log.e("DianKan", "message id is " + msg.message_id);
						Log.e("DianKan", "type?? is " + msg.display_type);
						Log.e("DianKan", "ticker is " + msg.ticker);
						Log.e("DianKan", "msg is " + msg.toString());
						if ("10".equals(msg.ticker)){
							Notification empty = new Notification();
							empty.flags = Notification.FLAG_AUTO_CANCEL;
							return empty;
						}
				}
					return null;

			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		// A notification with a custom action shows its custom payload as a long toast.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// Registers with MiPush only when checkDevice accepts this device.
		if (MiPushRegistar.checkDevice(this)) {
			String appId = "YOUR_MIPUSH_APP_ID";
			String appKey = "YOUR_MIPUSH_APP_KEY";
			MiPushRegistar.register(this, appId, appKey);
		}

	}

	/**
	 * Registered in onCreate for the UPDATE_CURRENT_DATA action.
	 */
	private class UpdateCurrentDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			runThread();
		}

	}

	/**
	 * Every call starts a new thread. updating is true from this call until the fetch returns, so
	 * a screen that checks it meanwhile asks for no second load.
	 */
	void runThread() {
		updating = true;
		new Thread() {

			@Override
			public void run() {
				// Polls once per second with no time limit until the location listener sets
				// mSearchLocation. An interrupt is printed and the loop keeps waiting.
				if (mSearchLocation == null) {
					while (mSearchLocation == null) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The first load asks for page 1 with 50 rows in "desc" order, then builds
				// mMsgLocations and triggers the geocode. Later loads ask for only 10 rows and
				// replace the data without touching mMsgLocations.
				if (mCurrentData == null) {
					mCurrentData = new CurrentData(ServerProxy
							.getServerProxyInstance(DianKan.this).getData(
									mSearchLocation.lat + "", mSearchLocation.lng+ "",
									"desc", 1,
									50));

					for (int i = 0; i < mCurrentData.data.size(); i++) {
						// Rows with no msg_building, or with the literal string "null", are
						// skipped. Example: values ["Tower", "null", "Tower"] add only "Tower".
						if (mCurrentData.data.get(i).get("msg_building") != null
								&& !"null".equals(mCurrentData.data.get(i).get("msg_building"))) {
							boolean ok = true;
							for (int j = 0; j < mMsgLocations.size(); j++) {

								if (mMsgLocations.get(j).equals(
										mCurrentData.data.get(i).get("msg_building"))) {
									ok = false;
									break;
								}

							}
							if (ok) {
								mMsgLocations.add((String) mCurrentData.data.get(i).get(
										"msg_building"));
							}
						}
					}

					// mHandler was created along with the Application on the main thread, so the
					// geocode request starts there rather than on this worker.
					mHandler.sendEmptyMessage(1);

				} else {
					mCurrentData.changeData(ServerProxy.getServerProxyInstance(DianKan.this)
							.getData(mSearchLocation.lat + "",
									mSearchLocation.lng + "", "desc",
									1, 10));
				}
				// Cleared by whichever load thread finishes, whether it took the first-load path
				// or the refresh path.
				updating = false;
				Log.e("updating", "updated.....");
			}
		}.start();

	}

	/**
	 * Only message 1 is handled. It starts a reverse geocode of mSearchLocation whose POI names
	 * feed mMsgLocations.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					// A new GeoCoder is made for each request, and its result goes to
					// MsgGeoCoderResultListener.
					GeoCoder msgSearch = GeoCoder.newInstance();
					msgSearch.setOnGetGeoCodeResultListener(new MsgGeoCoderResultListener());
					LatLng msgPt = new LatLng(mSearchLocation.lat, mSearchLocation.lng);
					msgSearch.reverseGeoCode(new ReverseGeoCodeOption().location(msgPt));
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Requests a fix using GPS and bd09ll coordinates, with address lookup on so the listener can
	 * read province, city and district.
	 */
	private void getLocation() {
		// 初始化定位参数
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyBDLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The client asks for a fix every 1000 ms, but the listener stops it after the first
		// valid location, so only that first valid fix is used.
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		locationOK = true;

	}

	class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A failed fix reports its coordinates as 4.9E-324: it is skipped and the client keeps trying.
			if (location != null && location.getLatitude() != Double.MIN_VALUE) {

				double lng = location.getLongitude();
				double lat = location.getLatitude();
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();

				// Setting this releases the wait loop in runThread.
				mSearchLocation = new SearchLocation(lng, lat, province, city, district);
				Log.e(TAG, "get location ok..");
				mLocClient.stop();
			}
		}
	}

}
