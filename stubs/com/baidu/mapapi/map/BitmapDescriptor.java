// Stand-in for the Baidu map SDK's marker image (no real SDK): the drawable resource it names.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) { this.resId = resId; }
}
