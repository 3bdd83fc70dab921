// Stand-in for the Baidu search SDK's geocode result (no real SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng location;

	GeoCodeResult(LatLng location) { this.location = location; }

	public LatLng getLocation() { return location; }
}
