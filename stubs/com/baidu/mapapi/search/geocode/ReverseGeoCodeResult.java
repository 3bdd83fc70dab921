// Stand-in for the Baidu search SDK's reverse geocode result (no real SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Only province, city, district; the SDK's also has street fields.
 */
public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province, city, district;
	}

	private final AddressComponent address;
	private final List<PoiInfo> pois;

	ReverseGeoCodeResult(AddressComponent address, List<PoiInfo> pois) {
		this.address = address;
		this.pois = pois;
	}

	public AddressComponent getAddressDetail() { return address; }
	public List<PoiInfo> getPoiList() { return pois; }
}
