// Stand-in for the Baidu map SDK's map (no real SDK, no renderer): keeps the map status, the
// overlays and the location data that the app sets. It starts at the place the setting names.
package com.baidu.mapapi.map;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	private volatile MapStatus status;
	// addOverlay is called from worker threads
	private final List<MarkerOptions> overlays = new CopyOnWriteArrayList<MarkerOptions>();
	private volatile MyLocationData myLocationData;

	BaiduMap() {
		BDLocation here = BDLocation.fromSetting();
		status = new MapStatus.Builder().target(new LatLng(here.getLatitude(), here.getLongitude())).build();
	}

	public MapStatus getMapStatus() { return status; }

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus.Builder().target(update.target != null ? update.target : status.target)
				.zoom(update.zoom != null ? update.zoom : status.zoom).build();
	}

	/**
	 * Applied at once here; the real map animates towards the new status.
	 */
	public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

	public void addOverlay(MarkerOptions options) { overlays.add(options); }
	public List<MarkerOptions> getOverlays() { return overlays; }

	/**
	 * Ignored here; the real map shows or hides its my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {}
	public void setMyLocationData(MyLocationData data) { myLocationData = data; }
	public MyLocationData getMyLocationData() { return myLocationData; }
}
