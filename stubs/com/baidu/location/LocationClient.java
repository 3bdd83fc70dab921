// Stand-in for the Baidu location SDK's client (no real SDK, no device): start() delivers one
// fix, read from the setting (see BDLocation.fromSetting), to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Options are dropped here; the real client applies them, for example repeating fixes at each
	 * scan span.
	 */
	public void setLocOption(LocationClientOption option) {}

	public void start() {
		final BDLocation fix = BDLocation.fromSetting();
		handler.post(() -> {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
		});
	}

	/** A stopped client delivers nothing further. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
