// Stand-in for the Baidu map SDK's marker image factory (no real SDK).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
}
