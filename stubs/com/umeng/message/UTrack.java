// Stand-in for Umeng push's statistics (no real SDK, no service): keeps the clicked and the
// dismissed messages in lists.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTrack {
	private static UTrack instance;

	private final List<UMessage> clicked = new CopyOnWriteArrayList<UMessage>();
	private final List<UMessage> dismissed = new CopyOnWriteArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage msg) { clicked.add(msg); }
	public void trackMsgDismissed(UMessage msg) { dismissed.add(msg); }
	public List<UMessage> getClicked() { return clicked; }
	public List<UMessage> getDismissed() { return dismissed; }
}
