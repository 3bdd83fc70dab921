// Stand-in for the Baidu search SDK's geocoder (no real SDK, no geocoding service): answers
// from the location setting (see BDLocation.fromSetting) on the main thread. geocode gives the
// setting's point; reverseGeoCode gives the setting's province, city and district and a few
// places at and near the asked point, named after the district and their coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() { return new GeoCoder(); }

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option's city and address are ignored here, while the real geocoder looks the address
	 * up.
	 */
	public boolean geocode(GeoCodeOption option) {
		BDLocation here = BDLocation.fromSetting();
		final GeoCodeResult result = new GeoCodeResult(new LatLng(here.getLatitude(), here.getLongitude()));
		return handler.post(() -> {
			if (listener != null) listener.onGetGeoCodeResult(result);
		});
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		BDLocation here = BDLocation.fromSetting();
		ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
		address.province = here.getProvince();
		address.city = here.getCity();
		address.district = here.getDistrict();
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (int i = 0; i < 3; i++) {
			LatLng at = new LatLng(option.location.latitude + i * 0.001, option.location.longitude + i * 0.001);
			pois.add(new PoiInfo(String.format(Locale.US, "%s %.4f,%.4f", here.getDistrict(), at.latitude, at.longitude), at));
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, pois);
		return handler.post(() -> {
			if (listener != null) listener.onGetReverseGeoCodeResult(result);
		});
	}

	/** A destroyed geocoder answers nothing further. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
