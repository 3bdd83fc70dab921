/*
 * Lets the user pick a search point and building on a map, then stores that choice in
 * DianKan.mSearchLocation and returns RESULT_OK. The province, city and district are chosen from
 * cascading resource arrays, or taken from reverse geocoding of the map center, a device fix or a
 * geocoded text entry. mLocation holds every candidate building with its coordinates, and
 * updateDatas copies the entries that match the typed text into mLocations, which backs the swipe
 * list. A timer, the location listener and the buttons post messages to mHandler, which reverse
 * geocodes searchLat/searchLng on the main thread. MsgGeoCoderResultListener then rebuilds
 * mLocation from map POIs and server records. The shared fields searchLat, searchLng, the mChoose*
 * names and the updateLocation gate tie these paths together.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.slideview.CustomSwipeListView.CustomSwipeListView;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.view.DianKanProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the picker buttons, the item listener for the picker ListView,
 * and a TextWatcher on the building field.
 */
public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,TextWatcher {

	/**
	 * mListViewContent holds one of these four levels, and onItemClick switches on it to decide
	 * what a tap in the picker list means.
	 */
	private static final int LISTVIEW_CONTENT_CITY = 2;
	private static final int LISTVIEW_CONTENT_PROVINCE = 4;
	private static final int LISTVIEW_CONTENT_AREA = 8;
	private static final int LISTVIEW_CONTENT_BUILD = 0x10;
	private ImageView              bottom_space ;
	/**
	 * Flipped by each tap on the building field, and read together with mShowPCD to decide whether
	 * the suggestion list stays visible.
	 */
	private boolean                mShowListView = false ;
	/**
	 * True while the province/city/district picker is open, and reset once a district is picked.
	 */
	private boolean                mShowPCD = false ;
	private LinearLayout           mAddressLinear;
	private Button                 mProvinceButton;
	private Button                 mAreaButton;
	private Button                 mCityButton;
	private ListView               mListView;
	private LinearLayout           mTopLinear ;
	private EditText               mBuildEditText;
	private ImageView              mConcleButton;
	private ImageView              mEnsureButton;
	private String[]               mProvinceNamesList;
	/**
	 * Says which level the picker list currently shows; each picker button sets it before the list
	 * can be tapped.
	 */
	private int                    mListViewContent;

	/**
	 * Indexes into the province array and the ProvinceName tables; searchPosition returns 0 when a
	 * name is not found, so an unknown name selects the first entry.
	 */
	private int                    mChooseProvincePosition;
	private int                    mChooseCityPosition;
	/**
	 * Defaults that stay in use only when DianKan.mSearchLocation is null on entry.
	 */
	private String                 mChooseProvince="辽宁";
	private String                 mChooseCity="沈阳";
	private String                 mChooseArea;
	private String                 mChooseBuild ;
	private ImageView              current_p ;
	private AddOffenLocationListViewAdapter offtenadapter;
	/**
	 * mLocations is the filtered view that the swipe-list adapter holds by reference, so it is
	 * only cleared and refilled, never reassigned; mLocation is the full candidate list it is
	 * filtered from.
	 */
	ArrayList<Map<String, Object>> mLocations = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> mLocation = new ArrayList<Map<String, Object>>();
	/**
	 * Gates the timer: only while false does a map move post message 1. mHandler sets it to true
	 * before a reverse geocode, and MsgGeoCoderResultListener sets it back to false after handling
	 * a result that has a POI list.
	 */
	private boolean                updateLocation = true ;
	private CustomSwipeListView    mList;
	/**
	 * The point last searched or chosen. The timer compares the map center against it, and the
	 * geocoder, the location fix, list taps and the ensure button all overwrite it.
	 */
	private double                 searchLat ;
	private double                 searchLng ;
	/**
	 * Distinct building names gathered from POIs and server records; it is handed to
	 * DianKan.mSearchLocation when the search point is unchanged.
	 */
	ArrayList<String>              mMsgLocations = new ArrayList<String>();

	GeoCoder mSearch = null;
	BaiduMap mBaiduMap = null;
	private String[] mData;
	MapView mMapView = null;
	/**
	 * Set when a district is tapped so that the reverse geocode which follows keeps the tapped
	 * name on the area button; it is cleared after one reverse result.
	 */
	boolean bChooseArea = false ;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_baidu_map);
		// Starts open so that the first map move the timer detects can trigger a reverse geocode.
		updateLocation = false;
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.baiduMapView);
		mBaiduMap = mMapView.getMap();
		// Opening zoom; a device fix later animates the map to 18.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16f));
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				break;
			}
		}

		// 初始化检索模块，注册搜索事件监听
		mSearch = GeoCoder.newInstance();
		// Results of picker and text geocoding arrive in GeoCoderResultListener. The timer path
		// uses its own GeoCoder and listener, created in mHandler.
		mSearch.setOnGetGeoCodeResultListener(new GeoCoderResultListener());
		// 初始化数据
		initData();

		// Runs after initData and overwrites the names initData stored, this time also stripping a
		// trailing 市 from the province. For example, 北京市 becomes 北京. The buttons keep the text
		// initData set.
		if(DianKan.mSearchLocation!=null){
			mChooseProvince = DianKan.mSearchLocation.province;
			mChooseCity = DianKan.mSearchLocation.city;
			mChooseArea = DianKan.mSearchLocation.district;
		if (mChooseProvince != null&&(mChooseProvince.contains("省")||mChooseProvince.contains("市"))) {
			mChooseProvince = mChooseProvince.substring(0,
					mChooseProvince.length() - 1);
		}
		if (mChooseCity != null&&mChooseCity.contains("市")) {
			mChooseCity = mChooseCity.substring(0,
					mChooseCity.length() - 1);
		}
		if (mChooseArea != null&&mChooseArea.contains("区")) {
			mChooseArea = mChooseArea.substring(0,
					mChooseArea.length() - 1);
		}
		// The first building stored for this location becomes the preselected building name.
		if(DianKan.mSearchLocation.msgLocations!=null&&DianKan.mSearchLocation.msgLocations.size()>0){
		mChooseBuild = DianKan.mSearchLocation.msgLocations.get(0);
		}
		Log.e("search","mChooseBuild is "+mChooseBuild);
		// Centers the map on the stored point without animation, so the timer's first comparison
		// measures distance from here.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(new LatLng(DianKan.mSearchLocation.lat,
				DianKan.mSearchLocation.lng)));
		}

		// Loads every server location with an empty condition and drops a marker for each one. An
		// entry whose lat or lng is missing or not numeric throws inside the try and is skipped.
		new Thread(){
			public void run() {
				ServerProxy server = ServerProxy.getServerProxyInstance(SearchActivity.this);
				List<Map<String, Object>> locations = server.getLocations(new JSONObject());
				for(int i=0;i<locations.size();i++){
					try{
					double lat = Double.parseDouble((String) locations.get(i).get("lat"));
					double lng = Double.parseDouble((String) locations.get(i).get("lng"));
					LatLng location = new LatLng(lat,lng);
					MarkerOptions markerOptions = new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_messages));
                    mBaiduMap.addOverlay(markerOptions);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Starts the five-second polling only after the fields it reads have been initialised.
		updateLoactionList();

	}


	/**
	 * Every 5 s, after an initial 5 s delay, compares the map center with searchLat/searchLng
	 * using CommonUtils.distance. Within 800 units nothing happens. Beyond that, the center
	 * becomes the new search point and, if updateLocation is false, message 1 asks mHandler to
	 * reverse geocode it. For example, a drag that gives a distance of 1200 updates the point and
	 * posts 1, while a drag giving 500 is ignored.
	 */
	private void updateLoactionList() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// While paused the timer keeps ticking but does nothing; only onDestroy cancels
				// it.
				if(timerRunning){
					double currentLat = mBaiduMap.getMapStatus().target.latitude;
					double currentLng = mBaiduMap.getMapStatus().target.longitude;
					double distance = CommonUtils.distance(currentLng, currentLat, searchLng, searchLat);
					if(distance<=800){
						Log.e("search","the same lat and lng");
					}else{
						searchLat = mBaiduMap.getMapStatus().target.latitude;
						searchLng = mBaiduMap.getMapStatus().target.longitude;
						if(!updateLocation){
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}
		}, 5000,5000);
	}

	/**
	 * Written on the main thread by onPause/onResume and read on the timer thread.
	 */
	boolean timerRunning = true;
	Timer timer;
	@Override
	protected void onPause() {
		timerRunning = false;
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		timerRunning = true;
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Cancelling first stops further ticks before the map view is released. The try keeps
		// super.onDestroy reachable if releasing the map or geocoder throws.
		timer.cancel();
		try{
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
		mSearch = null;
		}catch (Exception e){
			Log.e(DianKan.TAG,"on destroy error");
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Runs on the ensure worker thread after DianKan.mSearchLocation has been replaced, because
	 * the request reads the stored coordinates. It returns the server list unchanged and, as a
	 * side effect, appends each new msg_building name to mMsgLocations.
	 */
	public List<Map<String, Object>> getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("module", "0");
		map.put("msg_lng", DianKan.mSearchLocation.lng);
		map.put("msg_lat", DianKan.mSearchLocation.lat);
		if (DianKan.mSearchLocation.custom_building!= null){
			map.put("msg_building", DianKan.mSearchLocation.custom_building);
		}
		List<Map<String, Object>> data = ServerProxy.getServerProxyInstance(
				this).getData("" + DianKan.mSearchLocation.lat,
				"" + DianKan.mSearchLocation.lng, "desc", 1, 50);
		for(int i=0;i<data.size();i++){
			// Entries with no building, or with the literal text null, are skipped.
			if(data.get(i).get("msg_building")==null||"null".equals(data.get(i).get("msg_building"))){
			}else{
				boolean needAdd = true;
				// A linear scan keeps names distinct, so a building repeated across the returned
				// records is added only once.
				for(int j=0;j<mMsgLocations.size();j++){
					if(mMsgLocations.get(j).equals(data.get(i).get("msg_building"))){
						needAdd = false;
						break;
					}
				}
				if(needAdd){
					mMsgLocations.add((String)data.get(i).get("msg_building"));
				}
			}
		}
		return data;
	}
	/**
	 * 初始化成员变量
	 */
	private void initMyView() {
		/**控件**/
		mBuildEditText = (EditText) findViewById(R.id.buildEditText);
		mConcleButton = (ImageView) findViewById(R.id.concelButton);
		mEnsureButton = (ImageView) findViewById(R.id.ensureButton);
		mListView = (ListView) findViewById(R.id.addressListView);
		bottom_space = (ImageView) findViewById(R.id.bottom_space);
		mTopLinear = (LinearLayout) findViewById(R.id.topLinear);
		current_p = (ImageView) findViewById(R.id.current_p);


		/**联动框**/
		mProvinceButton = (Button) findViewById(R.id.chooseProvince);
		mAddressLinear = (LinearLayout) findViewById(R.id.addressLinearLayout);
		mCityButton = (Button) findViewById(R.id.chooseCity);
		mAreaButton = (Button) findViewById(R.id.chooseArea);

	}

	/**
	 * The activity itself is registered as a TextWatcher here, and setEditTextListener adds a
	 * second watcher. Each edit therefore both moves or geocodes (afterTextChanged) and refilters
	 * (updateDatas).
	 */
	private void initSetMyViewListener() {
		mProvinceButton.setOnClickListener(this);
		mCityButton.setOnClickListener(this);
		mAreaButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mConcleButton.setOnClickListener(this);
		mEnsureButton.setOnClickListener(this);
		mBuildEditText.addTextChangedListener(this);
		mBuildEditText.setOnClickListener(this);
		current_p.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Views must be found and listeners attached before the picker positions and the location
		// list are filled, since both use those views.
		initMyView();
		initSetMyViewListener();
		// Copies the stored selection and search point, stripping one trailing province, city or
		// district suffix character whenever that character occurs in the name.
		if(DianKan.mSearchLocation!=null){
			mChooseProvince = DianKan.mSearchLocation.province;
			mChooseCity = DianKan.mSearchLocation.city;
			mChooseArea = DianKan.mSearchLocation.district;
			searchLng = DianKan.mSearchLocation.lng;
			searchLat = DianKan.mSearchLocation.lat;
		if (mChooseProvince != null&&mChooseProvince.contains("省")) {
			mChooseProvince = mChooseProvince.substring(0,
					mChooseProvince.length() - 1);
		}
		if (mChooseCity != null&&mChooseCity.contains("市")) {
			mChooseCity = mChooseCity.substring(0,
					mChooseCity.length() - 1);
		}
		if (mChooseArea != null&&mChooseArea.contains("区")) {
			mChooseArea = mChooseArea.substring(0,
					mChooseArea.length() - 1);
		}
		}
		// mData and mProvinceNamesList point at the same array, so the picker list starts at
		// province level.
		mData = mProvinceNamesList = getResources().getStringArray(
		R.array.province_item);
		// 根据配置文件找到省市区列表

		// 直辖市的省名带“市”，列表里没有
		mChooseProvincePosition = searchPosition(mData, mChooseProvince == null ? null : mChooseProvince.replace("市", ""));
		// The city is looked up inside the chosen province's own city array. If the province was
		// not matched, position 0 makes this the first province's cities.
		mChooseCityPosition = searchPosition(
				getCityArrayByPosition(mChooseProvincePosition), mChooseCity);

		// 给联动框填充数据
		mProvinceButton.setText(mChooseProvince);
		// Buttons show the names as stored, which may still carry a suffix that searchPosition
		// stripped only for the lookup.
		mCityButton.setText(mChooseCity);
		mAreaButton.setText(mChooseArea);

		// The caller can pass building names as nameSize plus name0 through name(nameSize-1); with
		// no extra, the count is 0 and only server records are loaded.
		int nameSize = getIntent().getIntExtra("nameSize", 0);
		List<String> name = new ArrayList<String>();
		if (nameSize > 0) {
			for (int i = 0; i < nameSize; i++) {
				String nameExtra = getIntent().getStringExtra("name" + i);
				name.add(nameExtra);
			}
		}

		// 将第一次获得的数据填充在地点列表中
		mLocation.addAll(getData(name));
		// The adapter must exist before updateDatas, because updateDatas notifies it.
		this.setListAdapter();
		this.setListListener();
		this.setEditTextListener();
		// With the field still empty, contains("") matches every entry, so every non-null
		// candidate is shown at first.
		updateDatas();
	}

	/**
	 * Rebuilds mLocations in place from mLocation, keeping the entries whose map toString contains
	 * the current text. Because toString includes the keys and the coordinates, typing digits of a
	 * coordinate also keeps an entry. It must run on the main thread, since it notifies the list
	 * adapter.
	 */
	private void updateDatas() {
		mLocations.clear();

		for(int i=0;i<mLocation.size();i++){
			if(mLocation.get(i)!=null){
				if(mLocation.get(i).toString().contains(mBuildEditText.getText().toString())){
					mLocations.add(mLocation.get(i));
				}
			}
		}
		offtenadapter.notifyDataSetChanged();
	}

	private void setEditTextListener() {
		// Refilters after every edit, including the programmatic setText calls made by list taps
		// and by mHandler.
		mBuildEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDatas();
			}
		});
	}

	private void setListListener() {
		// A tap on a row that has non-empty text takes its coordinates as the search point, puts
		// its name in the field, centers the map and hides the list. The position indexes
		// mLocations, which the adapter displays.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(!mLocations.get(position).get("text").toString().equals("")){
					searchLat = (Double)mLocations.get(position).get("lat");
					searchLng = (Double)mLocations.get(position).get("lng");
					mBuildEditText.setText(mLocations.get(position).get("text").toString());
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(new LatLng(searchLat, searchLng)));
					mList.setVisibility(View.GONE);
					mTopLinear.setBackgroundResource(R.drawable.map_top_background);
					mShowListView = false;
				}
			}
		});

	}

	private void setListAdapter() {
		// The adapter receives mLocations itself rather than a copy, so in-place refills followed
		// by notifyDataSetChanged are what update the rows.
		mLocations.clear();
		mList = (CustomSwipeListView) findViewById(R.id.offten_search_list);
		offtenadapter = new AddOffenLocationListViewAdapter(getApplicationContext(), mLocations,mListener);
		mList.setAdapter(offtenadapter);
	}

	/**
	 * The row action saves that row as a frequent location, using the current picker names and the
	 * map center. It then posts message 10, which mHandler treats like 1: it closes any dialog and
	 * reverse geocodes searchLat/searchLng.
	 */
	private AddOffenLocationListViewAdapter.MyClickListener mListener = new AddOffenLocationListViewAdapter.MyClickListener() {
		@Override
		public void myOnClick(final int position, View v) {
				// The map center is read here on the main thread, before the worker starts.
				searchLat = mBaiduMap.getMapStatus().target.latitude;
				searchLng = mBaiduMap.getMapStatus().target.longitude;
			new Thread(){
				public void run() {
					ServerProxy server = ServerProxy.getServerProxyInstance(SearchActivity.this);
					server.addOfftenLocation(mChooseProvince,mChooseCity,mChooseArea,mLocations.get(position).get("text").toString(),
							""+searchLat,""+searchLng);
					mHandler.sendEmptyMessage(10);
				}
			}.start();
			// The toast appears as soon as the worker starts, before the server call returns.
			Toast.makeText(getApplicationContext(),"添加成功",Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 根据第一次进activity传过来的数据和服务器上的地点，填充地点列表
	 * The list is built apart and returned, so a worker thread never touches mLocation.
	 * @param name
	 */
	private ArrayList<Map<String, Object>> getData(List<String> name) {
		// Names from the intent all take the stored coordinates, so DianKan.mSearchLocation must
		// be non-null whenever name has entries. Callers pass null from the district worker.
		ArrayList<Map<String, Object>> location = new ArrayList<Map<String, Object>>();
		if (name != null) {
			for(int i=0;i<name.size();i++){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("text", name.get(i));
				item.put("lat", DianKan.mSearchLocation.lat);
				item.put("lng", DianKan.mSearchLocation.lng);
				location.add(item);
			}
		}
		// Strips the suffixes from the shared fields themselves, so the later requests and the
		// caller see the trimmed names.
		if (mChooseProvince != null&&mChooseProvince.contains("省")) {
			mChooseProvince = mChooseProvince.substring(0,
					mChooseProvince.length() - 1);
		}
		if (mChooseCity != null&&mChooseCity.contains("市")) {
			mChooseCity = mChooseCity.substring(0,
					mChooseCity.length() - 1);
		}
		if (mChooseArea != null&&mChooseArea.contains("区")) {
			mChooseArea = mChooseArea.substring(0,
					mChooseArea.length() - 1);
		}
		JSONObject condition = new JSONObject();
		JSONObject searchMap = new JSONObject();
		try {
			// Four queries cover the suffix forms the server may hold, and their results are
			// concatenated in order. With 辽宁/沈阳/X the forms are: all three bare; 辽宁省, 沈阳市 and X区;
			// 辽宁, 沈阳市 and X区; and 辽宁, 沈阳 and X区. A null name is dropped as a key in the bare form
			// but becomes the text null plus the suffix in the others.
			searchMap.put("province", mChooseProvince);
			searchMap.put("city", mChooseCity);
			searchMap.put("district", mChooseArea);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerProxy server = ServerProxy.getServerProxyInstance(this);
		List<Map<String, Object>> msgLocations = server.getLocations(searchMap);
		searchMap = new JSONObject();
		try {
			searchMap.put("province", mChooseProvince+"省");
			searchMap.put("city", mChooseCity+"市");
			searchMap.put("district", mChooseArea+"区");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		server = ServerProxy.getServerProxyInstance(this);
		List<Map<String, Object>> lostLocations = server.getLocations(searchMap);
		for(int i=0;i<lostLocations.size(); i++){
			msgLocations.add(lostLocations.get(i));
		}
		searchMap = new JSONObject();
		try {
			searchMap.put("province", mChooseProvince);
			searchMap.put("city", mChooseCity+"市");
			searchMap.put("district", mChooseArea+"区");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		server = ServerProxy.getServerProxyInstance(this);
		lostLocations = server.getLocations(searchMap);
		for(int i=0;i<lostLocations.size(); i++){
			msgLocations.add(lostLocations.get(i));
		}
		searchMap = new JSONObject();

		try {
			searchMap.put("province", mChooseProvince);
			searchMap.put("city", mChooseCity);
			searchMap.put("district", mChooseArea+"区");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		server = ServerProxy.getServerProxyInstance(this);
		lostLocations = server.getLocations(searchMap);
		for(int i=0;i<lostLocations.size(); i++){
			msgLocations.add(lostLocations.get(i));
		}

		// A server record is skipped when its custom_building equals a name already in location.
		// Because added records join location, duplicates across the four queries are dropped
		// too.
		for(int j=0; j<msgLocations.size(); j++){
			boolean needAddLocation = true;
			for(int i=0; i<location.size(); i++){
				if(location.get(i).get("text").equals(msgLocations.get(j).get("custom_building"))){
					needAddLocation = false;
					break;
				}
			}
			if(needAddLocation){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("text", msgLocations.get(j).get("custom_building"));
				// Stored coordinates are strings on the server side. A value that cannot be parsed
				// throws a NumberFormatException out of getData.
				item.put("lat", Double.parseDouble((String)msgLocations.get(j).get("lat")));
				item.put("lng", Double.parseDouble((String)msgLocations.get(j).get("lng")));
				location.add(item);
			}
		}
		return location;
	}

	/**
	 * 获取坐标
	 */
	private void getLocation() {

		// Each tap creates a new LocationClient and listener. That listener stops the client after
		// the first usable fix, so one tap yields one position.
		Log.e(DianKan.TAG,"get location ");
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(new MyBDLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests bd09ll coordinates so the fix can be used on this map directly. The client
		// polls every 1000 ms until stopped and asks for an address.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	// 百度定位客户端
	LocationClient mLocClient;

	/**
	 * 定位 SDK监听函数
	 */
	class MyBDLocationListener implements BDLocationListener {

		/**
		 * A usable fix becomes the search point, and message 1 reverse geocodes it. The fix is
		 * drawn as the my-location marker with a fixed direction of 100, and the map animates
		 * there at zoom 18.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置；定位失败（坐标为 4.9E-324）时等下一次定位
			if (location == null || location.getLatitude() == Double.MIN_VALUE || mMapView == null)
				return;
			searchLng =          location.getLongitude();
			searchLat =          location.getLatitude();

			mHandler.sendEmptyMessage(1);

			Log.e(DianKan.TAG,"location listener get ");
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			isFirstLoc = false;
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(ll).zoom(18.0f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
			// Stopping here ends the 1000 ms polling after one accepted fix.
			mLocClient.stop();
		}
	}
	boolean isFirstLoc = true;

	/**
	 * Created on the main thread, so every message, whether posted from the timer, a worker or the
	 * location client, is handled there. Message 100 merges district results. Every other code (1,
	 * 10) runs the reverse-geocode branch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 is sent after a district's locations finish loading. They join mLocation here,
			// on the main thread, after any place the geocoder gave meanwhile (a name already
			// listed is skipped). It refreshes the filtered list and closes the progress dialog.
			if(msg.what==100){
				// The worker passes the list built by getData(null) as msg.obj.
				List<Map<String, Object>> places = (List<Map<String, Object>>) msg.obj;
				for(int j=0;j<places.size();j++){
					boolean needAdd = true;
					for(int i=0;i<mLocation.size();i++){
						if(mLocation.get(i).get("text").equals(places.get(j).get("text"))){
							needAdd = false;
							break;
						}
					}
					if(needAdd){
						mLocation.add(places.get(j));
					}
				}
				updateDatas();
				// The dialog was opened when the district was picked; a failing close is logged
				// instead of propagated.
				if(mProDialog!=null){
					try {
						mProDialog.close();
					}catch (Exception e){
						Log.e(DianKan.TAG,"dialog close error");
						e.printStackTrace();
					}
				}
			}else{
				// Handles 1 and 10 alike: it closes the ensure or district dialog if one exists,
				// then starts a reverse lookup of searchLat/searchLng with a fresh GeoCoder.
				if(mProDialog!=null){
					mProDialog.close();
				}
				// Blocks further timer requests until MsgGeoCoderResultListener clears the flag.
				updateLocation = true ;
				GeoCoder msgSearch = GeoCoder.newInstance();
				msgSearch.setOnGetGeoCodeResultListener(new MsgGeoCoderResultListener());
				Log.e(DianKan.TAG,"update current loc");
				LatLng msgPt = new LatLng(searchLat,searchLng);
				// 发起反地理编码请求(经纬度->地址信息)
				msgSearch.reverseGeoCode(new ReverseGeoCodeOption().location(msgPt));
				// Clearing the field fires both watchers. Empty text moves nothing and is shorter
				// than four characters, so no geocode runs, and the filter shows every candidate.
				mBuildEditText.setText("");
			}
		}
	};

	DianKanProgressDialog mProDialog ;

	@Override
	public void onClick(View v) {
		// Each picker button loads its level's names into the picker list and records the level in
		// mListViewContent before any tap is read.
		switch (v.getId()) {

		case R.id.chooseProvince:
			mData = mProvinceNamesList;
			changeListViewData(mData);
			mListViewContent = LISTVIEW_CONTENT_PROVINCE;
			if (!mListView.isShown()) {
				mAddressLinear.setVisibility(View.VISIBLE);
			}
			mTopLinear.setBackgroundResource(R.drawable.map_top_background_noalpha);
			mShowPCD = true;
			break;
		case R.id.chooseCity:
			// Cities come from the stored province position. The district button can receive null
			// from getAreaArrayByPosition when the province has no district table.
			mData = getCityArrayByPosition(mChooseProvincePosition);
			changeListViewData(mData);
			mListViewContent = LISTVIEW_CONTENT_CITY;
			if (!mListView.isShown()) {
				mAddressLinear.setVisibility(View.VISIBLE);
			}
			mTopLinear.setBackgroundResource(R.drawable.map_top_background_noalpha);
			mShowPCD = true;
			break;
		case R.id.chooseArea:
			mData = getAreaArrayByPosition(mChooseProvincePosition,
					mChooseCityPosition);
			changeListViewData(mData);
			mListViewContent = LISTVIEW_CONTENT_AREA;
			if (!mListView.isShown()) {
				mAddressLinear.setVisibility(View.VISIBLE);
			}
			mTopLinear.setBackgroundResource(R.drawable.map_top_background_noalpha);
			mShowPCD = true;
			break;
		case R.id.buildEditText:
			// The list hides only when this toggle is off and the picker is closed; while the
			// picker is open, tapping the field keeps the list shown.
			mShowListView = mShowListView?false:true;
			if(!mShowListView&&!mShowPCD){
				mList.setVisibility(View.GONE);
				bottom_space.setVisibility(View.VISIBLE);
				mTopLinear.setBackgroundResource(R.drawable.map_top_background);
			}else{
				mList.setVisibility(View.VISIBLE);
				bottom_space.setVisibility(View.GONE);
				mTopLinear.setBackgroundResource(R.drawable.map_top_background_noalpha);
			}
			break;
		case R.id.concelButton:
			finish();
			break;
		case R.id.ensureButton:

			// The map center is captured on the main thread, and the commit runs only when a
			// district has been chosen.
			searchLat = mBaiduMap.getMapStatus().target.latitude;
			searchLng = mBaiduMap.getMapStatus().target.longitude;
			if (mChooseArea == null || mChooseArea.isEmpty()) {
				Toast.makeText(this, "区不能为空,请选择一个区" , Toast.LENGTH_LONG).show();

			} else {

				mProDialog = new DianKanProgressDialog(this);
				mProDialog.show();
				new Thread(){
					public void run() {
						// The new SearchLocation must be stored before getData(), because getData
						// reads its coordinates; getData also fills mMsgLocations.
						DianKan.mSearchLocation =new DianKan.SearchLocation(
								searchLng, searchLat, mChooseProvince,
								mChooseCity, mChooseArea);
						mChooseBuild = mBuildEditText.getText().toString();

						DianKan.mSearchLocation.setCustomBuilding(mChooseBuild);

						DianKan.mCurrentData.changeData(getData());
						// Message 1 closes the progress dialog; the result is set before finish so
						// the caller sees RESULT_OK.
						mHandler.sendEmptyMessage(1);
						Intent intent = new Intent();
						// 设置返回数据
						intent.putExtra("result", true);
						// 设置返回码
						setResult(RESULT_OK, intent);
						finish();
					}
				}.start();

			}
			break;
		case R.id.current_p:
			getLocation();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over a plain String array for the picker list. It inflates a new row on every
	 * getView and returns null from getItem, so onItemClick reads names from mData by position
	 * instead.
	 */
	public class MyAdapater extends BaseAdapter {
		private String[] datas;
		private LayoutInflater layout;

		public MyAdapater(String[] datas, Context context) {
			this.datas = datas;
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setDatas(String[] datas) {
			this.datas = datas;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = layout
					.inflate(R.layout.setting_hometown_listview_item, null);

			TextView textView = (TextView) view.findViewById(R.id.address_name);
			textView.setText(datas[position]);
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Drives the cascade: a province tap loads its cities, a city tap loads its districts, and
		// a district tap closes the picker and starts both a geocode and a server load.
		switch (mListViewContent) {
		case LISTVIEW_CONTENT_PROVINCE:

			mChooseProvincePosition = position;
			mChooseProvince = mData[position];
			mProvinceButton.setText(mChooseProvince);
			String[] datas = getCityArrayByPosition(position);
			changeListViewData(datas);
			mListViewContent = LISTVIEW_CONTENT_CITY;

			// changeListViewData has already replaced mData with the city array, so mData[0] is
			// the first city of the new province. For example, tapping province 5 selects city 0
			// of province 5 and clears the district.
			mChooseCity = mData[0];
			mChooseCityPosition = 0;
			mCityButton.setText(mChooseCity);
			mAreaButton.setText("");
			mChooseArea = "";
			break;

		case LISTVIEW_CONTENT_CITY:

			// 选择城市
			mChooseCityPosition = position;
			// The city position is saved so later district lookups and the city button use the
			// same indices.
			mChooseCity = mData[position];
			mCityButton.setText(mChooseCity);
			datas = getAreaArrayByPosition(mChooseProvincePosition, position);
			changeListViewData(datas);
			
			mListViewContent = LISTVIEW_CONTENT_AREA;
			break;
		case LISTVIEW_CONTENT_AREA:
			mChooseArea = mData[position];
			mAreaButton.setText(mChooseArea);
			// The reverse geocode that follows this geocode must not overwrite the district just
			// tapped.
			bChooseArea = true ;
			mAddressLinear.setVisibility(View.INVISIBLE);

			// The geocode is scoped by province, with city plus district as the address; its
			// result recenters the map through GeoCoderResultListener.
			mSearch.geocode(new GeoCodeOption().city(mChooseProvince).address(
					mChooseCity + mChooseArea));
			mProDialog = new DianKanProgressDialog(this);
			mProDialog.show();
			// mLocation is cleared here on the main thread. The worker builds its list separately,
			// and message 100 merges it later, after any POIs the geocoder has added.
			mLocation.clear();
			new Thread(){
				public void run() {
					mHandler.obtainMessage(100, getData(null)).sendToTarget();
				}
			}.start();

			mShowPCD = false;
			// The opaque header stays only while the suggestion list is on and has at least one
			// row.
			if(!mShowListView||!(mLocations.size()>=1)){
				mTopLinear.setBackgroundResource(R.drawable.map_top_background);
			}
			break;
		case LISTVIEW_CONTENT_BUILD:
			// mListViewContent reaches this level after a geocoder POI result; a picker tap then
			// takes mData[position] as the building name.
			mChooseBuild = mData[position] ;
			break;
		default:
			break;
		}
	}

	/**
	 * mData is replaced with the same array the new adapter shows, so a tap position indexes the
	 * displayed name.
	 */
	private void changeListViewData(String[] datas) {
		mData = datas;
		MyAdapater adapter = new MyAdapater(mData, this);
		mListView.setAdapter(adapter);
	}

	/**
	 * 根据名字找到该项目在列表中的位置
	 * 
	 * @param provinces
	 * @param name
	 * @return
	 */
	private int searchPosition(String[] provinces, String name) {
		// Exact string match. A null or unmatched name returns 0, the first entry, so 北京市 looked
		// up against 北京 selects index 0.
		if (name != null) {
			for (int i = 0; i < provinces.length; i++) {
				if (name.equals(provinces[i])) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 根据省份在列表中的位置获取该省份包含的所有市的名字
	 * 
	 * @param position
	 * @return
	 */
	private String[] getCityArrayByPosition(int position) {

		// Looks up the resource id in ProvinceName.city at the province position and loads that
		// string array.
		return getResources().getStringArray(ProvinceName.city[position]);
	}

	/**
	 * 根据省份在列表中的位置和城市在省份中的位置获取该市份包含的所有区的名字
	 * 
	 * @param provincePosition
	 * @param cityPosition
	 * @return
	 */
	private String[] getAreaArrayByPosition(int provincePosition,
			int cityPosition) {

		// Returns null when the province has no row in ALL_CITY_INFO; otherwise it loads the
		// district array at the province and city indices.
		return ProvinceName.ALL_CITY_INFO[provincePosition].length == 0 ? null
				: getResources().getStringArray(
						ProvinceName.ALL_CITY_INFO[provincePosition][cityPosition]);
	}

	/**
	 * On a geocode hit, the map centers on the point, that point becomes the search point, and the
	 * same GeoCoder reverse geocodes it to collect nearby POIs. On a miss, only a toast is shown.
	 */
	private class GeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 详情请查看SearchResult类
				Toast.makeText(SearchActivity.this, "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
			} else {

				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				searchLng = result.getLocation().longitude;
				searchLat = result.getLocation().latitude;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(searchLat,searchLng)));
			}
		}

		/**
		 * 反地理编码查询结果回调函数
		 * 
		 * @param result
		 *            反地理编码查询结果
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			try{
			// A missing address detail throws here and is caught, leaving the previous district in
			// place.
			mChooseArea = result.getAddressDetail().district ;
			}catch (Exception e){
				e.printStackTrace();
			}
			// Updates the button only for lookups that were not started by tapping a district.
			if(!bChooseArea){
				mAreaButton.setText(mChooseArea);
			}
			bChooseArea = false;

			// POIs are appended to mLocation without clearing it, so they join any candidates
			// already loaded. The level switches to building so that picker taps read as building
			// choices.
			List<PoiInfo> poiList = result.getPoiList();
			if (poiList != null) {
				mLocations.clear();
				String[] buildingList = new String[poiList.size()];
				for (int i = 0; i < poiList.size(); i++) {
					buildingList[i] = poiList.get(i).name;
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("text", buildingList[i]);
					item.put("lat", poiList.get(i).location.latitude);
					item.put("lng", poiList.get(i).location.longitude);
					mLocation.add(item);
				}

				updateDatas();

				mListViewContent = LISTVIEW_CONTENT_BUILD ;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
	public void afterTextChanged(Editable s) {
		// The field's text becomes the building name. The map jumps to the first candidate whose
		// map text contains the non-empty entry.
		mChooseBuild = mBuildEditText.getText().toString();
		for(int i=0;i<mLocation.size();i++){
			if(mLocation.get(i)!=null){
				Log.e("search","to string is"+mLocation.get(i).toString());
				Log.e("search", "get text is " + mLocation.get(i).get("text"));
				if(mLocation.get(i).toString().contains(mBuildEditText.getText().toString())&&
						!"".equals(mBuildEditText.getText().toString())){
					 searchLat = (Double)mLocation.get(i).get("lat");
					 searchLng = (Double) mLocation.get(i).get("lng");
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(new LatLng(searchLat, searchLng)));
					break;
				}
			}
		}
		// From four characters on, each further edit starts a geocode of city plus text within the
		// province. Typing a fourth character sends the first request, and each later character
		// sends another.
		if(mChooseBuild.length()>=4)
			mSearch.geocode(new GeoCodeOption().city(mChooseProvince).address(
					mChooseCity + mChooseBuild));
	}

	/**
	 * Handles the reverse lookups started by mHandler. It adopts the returned province, city and
	 * district, and rebuilds mLocation from the POIs plus server records near the search point. It
	 * hands the collected names to DianKan.mSearchLocation when the point is unchanged, then
	 * reopens the timer gate.
	 */
	class MsgGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			// A failed lookup brings no address; the screen stays as it is.
			if (result == null || result.getAddressDetail() == null)
				return;
			List<PoiInfo> poiList = result.getPoiList();

			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			mChooseProvince = province;
			mChooseCity = city;
			mChooseArea = district;
			// The buttons receive the names before trimming, so they show the full names with
			// suffixes while the fields hold the trimmed forms.
			mProvinceButton.setText(mChooseProvince);
			mCityButton.setText(mChooseCity);
			mAreaButton.setText(mChooseArea);
			if (mChooseProvince != null&&mChooseProvince.contains("省")) {
				mChooseProvince = mChooseProvince.substring(0,
						mChooseProvince.length() - 1);
			}
			if (mChooseCity != null&&mChooseCity.contains("市")) {
				mChooseCity = mChooseCity.substring(0,
						mChooseCity.length() - 1);
			}
			if (mChooseArea != null&&mChooseArea.contains("区")) {
				mChooseArea = mChooseArea.substring(0,
						mChooseArea.length() - 1);
			}
			// After the clear below mMsgLocations holds only names added earlier in this loop, so
			// the check drops POI names repeated within one result.
			mLocation.clear();
			mMsgLocations.clear();
			if (poiList != null) {

				for(int i=0;i<poiList.size();i++){
					Log.e("search","name is "+poiList.get(i).name);
					boolean needAdd = true;
					for(int j=0;j<mMsgLocations.size();j++){
						if(mMsgLocations.get(j).equals(poiList.get(i).name)){
							needAdd = false;
							break;
						}
					}
					if(needAdd){
						mMsgLocations.add(poiList.get(i).name);
					}
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("text", poiList.get(i).name);
					item.put("lat", poiList.get(i).location.latitude);
					item.put("lng", poiList.get(i).location.longitude);
					mLocation.add(item);
				}

				// Same four suffix variants as getData(List), concatenated in the same order.
				JSONObject condition = new JSONObject();
				JSONObject searchMap = new JSONObject();
				try {
					searchMap.put("province", mChooseProvince);
					searchMap.put("city", mChooseCity);
					searchMap.put("district", mChooseArea);
					condition.put("lat", searchLat);
					condition.put("lng", searchLng);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> msgLocations = ServerProxy.getServerProxyInstance(SearchActivity.this).getLocations(searchMap);
				searchMap = new JSONObject();
				try {
					searchMap.put("province", mChooseProvince+"省");
					searchMap.put("city", mChooseCity+"市");
					searchMap.put("district", mChooseArea+"区");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> lostLocations = ServerProxy.getServerProxyInstance(SearchActivity.this).getLocations(searchMap);
				for(int i=0;i<lostLocations.size(); i++){
					msgLocations.add(lostLocations.get(i));
				}
				searchMap = new JSONObject();
				try {
					searchMap.put("province", mChooseProvince);
					searchMap.put("city", mChooseCity+"市");
					searchMap.put("district", mChooseArea+"区");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lostLocations = ServerProxy.getServerProxyInstance(SearchActivity.this).getLocations(searchMap);
				for(int i=0;i<lostLocations.size(); i++){
					msgLocations.add(lostLocations.get(i));
				}
				searchMap = new JSONObject();

				try {
					searchMap.put("province", mChooseProvince);
					searchMap.put("city", mChooseCity);
					searchMap.put("district", mChooseArea+"区");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lostLocations = ServerProxy.getServerProxyInstance(SearchActivity.this).getLocations(searchMap);
				for(int i=0;i<lostLocations.size(); i++){
					msgLocations.add(lostLocations.get(i));
				}
				//判断location是不是包含这个building
				for(int j=0; j<msgLocations.size(); j++){
					boolean needAddLocation = true;
					// An entry farther than 1000 from the search point, in CommonUtils.distance
					// units, is dropped, also when mLocation is still empty.
					double msg_lat = Double.parseDouble((String)msgLocations.get(j).get("lat"));
					double msg_lng = Double.parseDouble((String)msgLocations.get(j).get("lng"));
					double distance = CommonUtils.distance(msg_lng, msg_lat, searchLng, searchLat);
					if(distance>1000){
						Log.e("search","the distance is " + distance);
						Log.e("search",msgLocations.get(j).get("custom_building")+" is faraway from here,ignor it");
						needAddLocation = false;
					}
					for(int i=0; needAddLocation && i<mLocation.size(); i++){
						if(mLocation.get(i)!=null){
							if(mLocation.get(i).get("text").equals(msgLocations.get(j).get("custom_building"))){
								needAddLocation = false;
								break;
							}
						}
					}
					if(needAddLocation){
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("text", msgLocations.get(j).get("custom_building"));
						item.put("lat", Double.parseDouble((String)msgLocations.get(j).get("lat")));
						item.put("lng", Double.parseDouble((String)msgLocations.get(j).get("lng")));
						mLocation.add(item);
						// Server buildings that are accepted are also recorded as names for the
						// stored location.
						mMsgLocations.add((String)msgLocations.get(j).get("custom_building"));
					}
				}
				updateDatas();
				// Exact double equality holds only while the search point is still the stored one,
				// for example when a lookup runs before the map has been moved.
				if(DianKan.mSearchLocation!=null&&DianKan.mSearchLocation.lat==searchLat&&DianKan.mSearchLocation.lng==searchLng){
					DianKan.mSearchLocation.setMsgLocations(mMsgLocations);
				}
				// Reopens the timer gate; a result without a POI list returns earlier and leaves
				// it closed.
				updateLocation = false;
			}
		}
	}
}
