// Stand-in for Umeng push's Xiaomi channel (no real SDK): this is not such a phone.
package com.umeng.message;

import android.content.Context;

public class MiPushRegistar {
	public static boolean checkDevice(Context context) { return false; }

	/**
	 * Does nothing here; the real one registers the app with that push channel.
	 */
	public static void register(Context context, String appId, String appKey) {}
}
