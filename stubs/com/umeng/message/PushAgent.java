// Stand-in for Umeng push's agent (no real SDK, no push service): nothing pushes on its own;
// it keeps the handlers the app sets, so a test or a person can hand them a message or a click.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) instance = new PushAgent();
		return instance;
	}

	/**
	 * Ignored here; the real agent turns its debug logging on or off.
	 */
	public void setDebugMode(boolean debug) {}

	public void setMessageHandler(UmengMessageHandler handler) { messageHandler = handler; }
	public UmengMessageHandler getMessageHandler() { return messageHandler; }

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) { clickHandler = handler; }
	public UmengNotificationClickHandler getNotificationClickHandler() { return clickHandler; }
}
