// Stand-in for the Baidu map SDK's map view (no real SDK, no renderer): an empty view group
// that holds a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() { return map; }
	/**
	 * Empty here; the real view's lifecycle calls pause, resume and release its rendering.
	 */
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
}
