/*
 * Shows the user's saved locations and, on a tap, makes the chosen one the global
 * DianKan.mSearchLocation. onItemClick then starts two jobs at once. A Baidu reverse geocode,
 * whose listener collects nearby building names into that location, and a worker thread that loads
 * the first page of data for the point into DianKan.mCurrentData. When the worker ends it posts to
 * mHandler, which closes the progress dialog and finishes with RESULT_OK. The geocoder field
 * msgSearch is shared between onItemClick and the listener, which destroys it when its answer
 * comes in.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OfftenLocationsActivity extends Activity implements AdapterView.OnItemClickListener{

	CustomSwipeListView listView;
	/**
	 * Rows from getOfftenLocations, read by key: lat and lng as decimal strings, plus province,
	 * city, district and building.
	 */
	List<Map<String, String>> mLocations;
	/**
	 * Created anew on each tap and closed only by mHandler.
	 */
	DianKanProgressDialog mProDialog;
	/**
	 * Replaced on every tap.
	 */
	GeoCoder msgSearch;
	private View no_info_layout;
	private View all_layout;
	
	/**
	 * Bound to the main looper because the field is set while the activity is built on the UI
	 * thread, so the worker thread can safely hand back dialog closing and finish() through
	 * sendEmptyMessage; the message content is not read.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mProDialog.close();
			Intent intent = new Intent();
			intent.putExtra("result", true);
			// The caller also gets "result" set to true.
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offten_locations);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView = (CustomSwipeListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		all_layout=findViewById(R.id.all_layout);
		no_info_layout=findViewById(R.id.no_info_layout);
		// The layout shown depends on this single fetch: an empty list shows no_info_layout, any
		// rows show all_layout.
		mLocations = ServerProxy.getServerProxyInstance(this).getOfftenLocations();
		Log.e("offten", "mLocations is " + mLocations.size());
		if (mLocations.size()==0) {
			all_layout.setVisibility(View.GONE);
			no_info_layout.setVisibility(View.VISIBLE);
		}else{
			all_layout.setVisibility(View.VISIBLE);
			no_info_layout.setVisibility(View.GONE);
		}
		// The adapter gets the same list, so a tapped position indexes mLocations directly.
		listView.setAdapter(new OffenLocationListViewAdapter(this, mLocations));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mProDialog = new DianKanProgressDialog(this);
		mProDialog.show();
		Map<String, String> map = mLocations.get(position);
		// parseDouble throws on a missing or non-numeric value, so each saved row needs both lat
		// and lng.
		double offtenLat = Double.parseDouble(map.get("lat"));
		double offtenLng = Double.parseDouble(map.get("lng"));
		Log.e("offten", "lng is " + offtenLng);
		Log.e("offten", "lat is " + offtenLat);
		// SearchLocation takes lng before lat, while LatLng below takes lat first.
		DianKan.mSearchLocation = new DianKan.SearchLocation(offtenLng, offtenLat, map.get("province"), map.get("city"), map.get("district"));
		DianKan.mSearchLocation.setCustomBuilding(map.get("building"));
		msgSearch = GeoCoder.newInstance();
		msgSearch.setOnGetGeoCodeResultListener(new MsgGeoCoderResultListener());
		LatLng msgPt = new LatLng(offtenLat, offtenLng);
		msgSearch.reverseGeoCode(new ReverseGeoCodeOption().location(msgPt));
		// The fetch runs off the UI thread and does not wait for the reverse geocode, so the two
		// can finish in either order.
		new Thread(){

			@Override
			public void run() {
				
				// getData reads the mSearchLocation set just above, so it must be assigned before
				// this thread starts.
				DianKan.mCurrentData.changeData(getData());
				mHandler.sendEmptyMessage(0);
			}
			
		}.start();
	}
	
	/**
	 * Asks ServerProxy for page 1 with 10 items, order "desc", around mSearchLocation; lat goes
	 * first and both are turned into strings by concatenation, e.g. 39.9 becomes "39.9".
	 */
	public List<Map<String, Object>> getData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("module", "0");
		Log.e("offten", "lng is " + DianKan.mSearchLocation.lng);
		Log.e("offten", "lat is " + DianKan.mSearchLocation.lat);
		map.put("msg_lng", DianKan.mSearchLocation.lng);
		map.put("msg_lat", DianKan.mSearchLocation.lat);
		List<Map<String, Object>> data = ServerProxy.getServerProxyInstance(this).getData(DianKan.mSearchLocation.lat+"", DianKan.mSearchLocation.lng+"", "desc", 1, 10);
		Log.e("offten", "data size is " + data.size());
		return data;
	}

	/**
	 * Fills mSearchLocation's list of nearby names: Baidu POI names first, then server buildings
	 * near the point that are not already in the list.
	 */
	class MsgGeoCoderResultListener implements OnGetGeoCoderResultListener{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult result) {
			
			// One answer per tap; the geocoder is released once it is in. A failed lookup
			// brings no address and leaves the location as it is.
			msgSearch.destroy();
			if (result == null || result.getAddressDetail() == null)
				return;
			List<PoiInfo> poiList = result.getPoiList();
			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			
			ArrayList<String> mMsgLocations = new ArrayList<String>();
			// Without a POI list, the server is not asked and setMsgLocations is not called.
			if (poiList!=null) {
				for (int i = 0; i < poiList.size(); i++) {
					mMsgLocations.add(poiList.get(i).name);
				}
				
				JSONObject condition = new JSONObject();
				try {
					condition.put("lat", DianKan.mSearchLocation.lat);
					condition.put("lng", DianKan.mSearchLocation.lng);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> msgLocations = ServerProxy.getServerProxyInstance(OfftenLocationsActivity.this).getLocationsByll(condition);
				
				for (int i = 0; i < msgLocations.size(); i++) {
					boolean needAddLocation = true;
					double msg_lat = Double.parseDouble((String)msgLocations.get(i).get("lat"));
					double msg_lng = Double.parseDouble((String)msgLocations.get(i).get("lng"));
					// CommonUtils.distance takes lng before lat for both points.
					double distance = CommonUtils.distance(msg_lng, msg_lat, DianKan.mSearchLocation.lng, DianKan.mSearchLocation.lat);
					// Buildings farther than 1000, as CommonUtils.distance measures it, from
					// the chosen point are dropped, also when no name is listed yet.
					if (distance>1000) {
						Log.e("search", "the distance is " + distance);
						Log.e("search", msgLocations.get(i).get("custom_building")+" is faraway from here,ignor it");
						needAddLocation = false;
					}
					// The scan also covers names added from earlier server rows, so duplicates
					// among server rows are dropped too; e.g. POIs A, B and near rows A, C, C give
					// A, B, C.
					for (int j = 0; needAddLocation && j < mMsgLocations.size(); j++) {
						if (mMsgLocations.get(j).equals(msgLocations.get(i).get("custom_building"))) {
							needAddLocation = false;
							break;
						}
					}
					if (needAddLocation) {
						mMsgLocations.add((String)msgLocations.get(i).get("custom_building"));
					}
				}
				DianKan.mSearchLocation.setMsgLocations(mMsgLocations);
			}
		}
	}
	
	/**
	 * Inflates the menu; the settings item below is consumed without any action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offten_locations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
