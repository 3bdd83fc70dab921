/*
 * Sends single-field profile changes to the server and keeps the in-memory profile in step with
 * it. Most methods put one key (two for hometown) into a JSONObject, pass it with the current
 * user's ID from the static DianKan.mUserInfo to ServerProxy.updateUserInfo, and copy the new
 * value into DianKan.mUserInfo only when that call returns 0. In that case they return true; any
 * other result leaves the cached profile unchanged and returns false. Each call waits for
 * updateUserInfo to return, so callers get the outcome directly. A few methods only return true,
 * and cleanCache hands its work to DataCleanManager.
 */
package com.torvebex.diankan.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUpdateInfo {
	private String settingup;

	/**
	 * Returns true without doing any work.
	 */
	public static boolean allInfo() {

		return true;
	}

	public static boolean gender(String str, Context context) {
		// A ServerProxy is looked up from the given context on every call rather than kept in a
		// field.
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			Log.i("wangyu", "setting gender:" + str);
			json.put("gender", str);
		} catch (JSONException e) {
			// If put fails, the error is only logged, and the request below still goes out with
			// whatever the object holds at that point.
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		// Only 0 counts as success, so the cached gender changes only after the server call
		// reports 0.
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			Log.i("wangyu", "ret == 0");
			DianKan.mUserInfo.gender = str;
			return true;

		} else {
			Log.i("wangyu", "ret != 0");
			return false;
		}
	}

	public static boolean nick(String str, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("name", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.name = str;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends province and city in one JSON object, and on a 0 result updates both cached fields
	 * together.
	 */
	public static boolean hometown(String province, String city, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("province", province);
			json.put("city", city);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.province = province;
			DianKan.mUserInfo.city = city;
			return true;
		} else {
			return false;
		}
	}

	public static boolean constellation(String str, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("constellation", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		// When no profile is loaded in DianKan.mUserInfo, returns false without contacting the
		// server.
		if (DianKan.mUserInfo != null) {
			int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
			if (result == 0) {
				DianKan.mUserInfo.constellation = str;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean blood(String str, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("bloodtype", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.bloodType = str;
			return true;
		} else {
			return false;
		}
	}

	public static boolean color(String str, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("color", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.color = str;
			return true;
		} else {
			return false;
		}
	}

	public static boolean mood(String str, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("mood", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.mood = str;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true without using its argument; usePhoneReceiver, preview and notePosition behave
	 * the same way.
	 */
	public static boolean newMessageRemind(boolean isRemind) {
		return true;
	}

	public static boolean usePhoneReceiver(boolean isPhone) {
		return true;
	}

	public static boolean preview(String str) {
		return true;
	}

	/**
	 * Passes filepath to DataCleanManager.cleanApplicationData and returns true without checking
	 * any outcome of that call.
	 */
	public static boolean cleanCache(Context context, String filepath) {
		DataCleanManager.cleanApplicationData(context, filepath);
		return true;

	}

	public static boolean notePosition(String str) {

		return true;
	}

	public static boolean myNote(boolean isopen, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		String st;
		// The switch maps to an inverted string flag: open sends "0" and closed sends "1". For
		// example, myNote(false, ctx) sends message_secret="1" and caches "1" on success.
		if (isopen) {
			st = "0";
		} else {
			st = "1";
		}
		try {
			json.put("message_secret", st);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.message_secret = st;
			return true;
		} else {
			return false;
		}
	}

	public static boolean myReply(boolean isopen, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		String str;
		// Uses the same mapping as myNote, but writes comment_secret: open is "0" and closed is
		// "1".
		if (isopen) {
			str = "0";
		} else {
			str = "1";
		}
		try {
			json.put("comment_secret", str);
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			DianKan.mUserInfo.comment_secret = str;
			return true;
		} else {
			return false;
		}

	}

	public static boolean changeHeadPic(Bitmap bitmap, Context context) {
		ServerProxy serverProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject json = new JSONObject();
		try {
			// CommonUtils.getIconData turns the bitmap into the bytes sent in the headpic field.
			json.put("headpic", CommonUtils.getIconData(bitmap));
		} catch (JSONException e) {
			Log.e("DianKan", "json put error");
			e.printStackTrace();
		}
		int result = serverProxy.updateUserInfo(DianKan.mUserInfo.userID, json);
		if (result == 0) {
			// Encodes the bitmap a second time and decodes those bytes into a Drawable. The cache
			// then holds both the original Bitmap and a Drawable built from its encoded form.
			ByteArrayInputStream byteImage = new ByteArrayInputStream(CommonUtils.getIconData(bitmap));
			DianKan.mUserInfo.headPicBitmap = bitmap;
			DianKan.mUserInfo.headPic = Drawable.createFromStream(byteImage, "img");
			return true;
		} else {
			return false;
		}
	}
}
