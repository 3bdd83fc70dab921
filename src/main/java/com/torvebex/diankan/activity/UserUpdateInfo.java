/*
 * Pushes single fields of a user's profile to the server and, when the server accepts the change,
 * copies the new value into the in-memory profile held in DianKan.mUserInfo. Each setter builds a
 * one-key JSONObject and passes it with a user ID to ServerProxy.updateUserInfo. A return of 0
 * counts as success; any other code leaves the cached profile untouched and yields false. Most
 * setters always target the logged-in user, so DianKan.mUserInfo must be non-null before they are
 * called. addExperience builds on experience and todayExperience: it reads the current totals and
 * writes both back under a daily cap.
 */
package com.torvebex.diankan.activity;

import android.content.Context;
import android.util.Log;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.serverproxy.ServerProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateInfo {

	/**
	 * Sends the level field for the logged-in user. The cache is written only after the server
	 * returns 0, so a failed call never changes the cached level.
	 */
	public static boolean level(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			// A put failure is only logged. Execution continues and the update call is still made,
			// the same in every setter below.
			attribute.put("level", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.level = data;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same single-field flow as level, for the badgebuttomstring key, and bound to the logged-in
	 * user's ID.
	 */
	public static boolean BadgeButtomString(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("badgebuttomstring", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.badgebuttomstring = data;

			return true;
		} else {
			return false;

		}

	}

	public static boolean redPointState(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("redpointstate", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.redpointstate = data;

			return true;
		} else {
			return false;

		}

	}

	/**
	 * Unlike the setters above, the target user is passed in, so this can update another user's
	 * daily experience. A null user returns false before any server call is made.
	 */
	public static boolean todayExperience(String data, Context context,
			String user) {

		if (user == null) {
			return false;
		}
		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("todayexperience", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy.updateUserInfo(user, attribute);
		if (result == 0) {
			// The shared profile is only touched when the target is the logged-in user. Updates
			// for other users change only the server copy.
			if (user.equals(DianKan.mUserInfo.userID)) {
				DianKan.mUserInfo.todayexperience = data;
			}

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Same flow as todayExperience but for the running experience total, including the null-user
	 * early return and the current-user check before caching.
	 */
	public static boolean experience(String data, Context context, String user) {
		if (user == null) {
			return false;
		}
		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("experience", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy.updateUserInfo(user, attribute);
		if (result == 0) {
			if (user.equals(DianKan.mUserInfo.userID)) {
				DianKan.mUserInfo.experience = data;
			}

		} else {
			return false;
		}

		return true;
	}

	/**
	 * The count setters from here down follow the level pattern: they are fixed to the logged-in
	 * user and cache only on a 0 result.
	 */
	public static boolean boardcount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("boardcount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.boardcount = data;

			return true;
		} else {
			return false;
		}

	}

	public static boolean browsecount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("browsecount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.browsecount = data;

			return true;
		} else {
			return false;
		}

	}

	public static boolean discusscount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("discusscount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.discusscount = data;

			return true;
		} else {
			return false;
		}
	}

	public static boolean discussedcount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("discussedcount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.discussedcount = data;

			return true;
		} else {
			return false;
		}

	}

	public static boolean daydiscusscount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("daydiscusscount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.daydiscusscount = data;

			return true;
		} else {
			return false;
		}

	}

	public static boolean daysharecount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("daysharecount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.daysharecount = data;

			return true;
		} else {
			return false;
		}

	}

	public static boolean dayboardcount(String data, Context context) {

		ServerProxy mServerProxy = ServerProxy.getServerProxyInstance(context);
		JSONObject attribute = new JSONObject();
		try {
			attribute.put("dayboardcount", data);
		} catch (JSONException e1) {
			Log.e("DianKan", "json put error");
			e1.printStackTrace();
		}
		int result = mServerProxy
				.updateUserInfo(DianKan.mUserInfo.userID, attribute);
		if (result == 0) {
			DianKan.mUserInfo.dayboardcount = data;

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Adds num points to both the daily and the total experience of user, unless the new daily
	 * total would go above 500. It returns true in every case, whatever the two writes return.
	 */
	public static boolean addExperience(int num, Context context, String user) {

		// For the logged-in user the cached profile is reused. For anyone else a fresh UserInfo is
		// built from ServerProxy.getUserInfo(user, 1). Values are decimal strings parsed with
		// Integer.valueOf, so a non-numeric value throws NumberFormatException.
		DianKan.UserInfo info = DianKan.mUserInfo.userID.equals(user) ? DianKan.mUserInfo
				: new DianKan.UserInfo(ServerProxy.getServerProxyInstance(context).getUserInfo(user, 1));
		info.todayexperience = "" + (Integer.valueOf(info.todayexperience) + num);
		// 每日经验上限为 500
		if (Integer.valueOf(info.todayexperience) <= 500) {
			// The total is written before the daily value. Each call caches its own field only
			// when user is the logged-in user.
			experience("" + (Integer.valueOf(info.experience) + num),
					context, user);
			todayExperience(info.todayexperience, context, user);

		}

		return true;
	}

}
