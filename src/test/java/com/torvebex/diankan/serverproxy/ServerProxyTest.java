/*
 * Calls ServerProxy the way the screens do, against the server that AppTest starts, with a plain
 * Application replacing the manifest's application class. setUp gives every test a phone-like user
 * number and coordinates derived from System.nanoTime, so rows left on the shared server by
 * earlier tests rarely match, points DianKan's search location at those coordinates and clears the
 * logged-in user. post and select build the JSON and map arguments the proxy takes, and read
 * returns a file the proxy has downloaded into private storage.
 */
package com.torvebex.diankan.serverproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.activity.UserUpdateInfo;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.util.FileSaveUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ServerProxy as the screens call it, against the replacement server (AppTest starts it).
 */
@Config(application = Application.class)
public class ServerProxyTest extends AppTest {

	/**
	 * Each post takes the next value, so timestamps are distinct and increase across the whole
	 * class.
	 */
	private static long stamp = System.currentTimeMillis();
	private Context context;
	private ServerProxy proxy;
	private String user;
	private double lat, lng;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		proxy = ServerProxy.getServerProxyInstance(context);
		long n = System.nanoTime();
		// %09d zero-pads, so the number always has 11 digits: n % 1000000000 = 42 gives
		// 13000000042.
		user = "13" + String.format("%09d", n % 1000000000);
		// Latitude falls in 20 to 29.99: n % 1000 = 537 gives 25.37; longitude takes the next
		// three digits of n the same way, in 100 to 109.99.
		lat = 20 + n % 1000 / 100.0;
		lng = 100 + n / 1000 % 1000 / 100.0;
		// Longitude comes first in this constructor.
		DianKan.mSearchLocation = new DianKan.SearchLocation(lng, lat, "省", "市", "区");
		DianKan.mUserInfo = null;
	}

	@Test
	public void registerLoginChangePasswordAndDeleteUser() {
		// register gives 0, then -1 for a number already taken; login gives 0, -2 for a wrong
		// password and -1 for an unknown user.
		assertEquals(0, proxy.register(user, "pw"));
		assertEquals(-1, proxy.register(user, "other"));
		assertEquals(0, proxy.login(user, "pw"));
		assertEquals(-2, proxy.login(user, "bad"));
		assertEquals(-1, proxy.login("x" + user, "pw"));
		assertNotEquals(0, proxy.updatePwd(user, "bad", "new"));
		assertEquals(0, proxy.updatePwd(user, "pw", "new"));
		assertEquals(-2, proxy.login(user, "pw"));
		// Deleting requires the current password; afterwards login sees an unknown user.
		assertEquals(0, proxy.deleteUserInfo(user, "new"));
		assertEquals(-1, proxy.login(user, "new"));
	}

	@Test
	public void userInfoRoundTripPartialUpdateAndHeadPicture() throws Exception {
		proxy.register(user, "pw");
		// A field never set reads 未设置.
		assertEquals("未设置", proxy.getUserInfo(user, 1).get("mood"));
		assertEquals(0, proxy.updateUserInfo(user, new JSONObject().put("name", "小明").put("mood", "晴")));
		// The count updaters below run with a logged-in user built from a mode-0 reading.
		DianKan.mUserInfo = new DianKan.UserInfo(proxy.getUserInfo(user, 0));
		assertTrue(UserUpdateInfo.discusscount("5", context));
		assertTrue(UserUpdateInfo.dayboardcount("2", context));
		assertTrue(UserUpdateInfo.browsecount("6", context));
		assertTrue(UserUpdateInfo.discussedcount("7", context));
		assertTrue(UserUpdateInfo.daydiscusscount("8", context));
		assertTrue(UserUpdateInfo.daysharecount("9", context));
		Map<String, Object> info = proxy.getUserInfo(user, 1);
		assertEquals("小明", info.get("name"));
		assertEquals("晴", info.get("mood"));
		// Fields not in the update keep their values, including the password.
		assertEquals("pw", info.get("pwd"));
		assertEquals("未设置", info.get("birthday"));
		// each count goes under its own name: the post count is left alone
		assertEquals("0", info.get("boardcount"));
		DianKan.UserInfo read = new DianKan.UserInfo(info);
		assertEquals("5", read.discusscount);
		assertEquals("2", read.dayboardcount);
		assertEquals("6", read.browsecount);
		assertEquals("7", read.discussedcount);
		assertEquals("8", read.daydiscusscount);
		assertEquals("9", read.daysharecount);

		// the head picture is written to a private file, uploaded, and fetched back by mode 0
		byte[] jpg = CommonUtils.getIconData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(0, proxy.updateUserInfo(user, new JSONObject().put("headpic", jpg)));
		// Up to 50 tries at 100 ms, about 5 s, for the upload; the URL ends in "/null" until the
		// picture is stored.
		for (int i = 0; i < 50 && proxy.getUserInfo(user, 1).get("headpicurl").toString().endsWith("/null"); i++) {
			Thread.sleep(100);
		}
		// Mode 0 returns the picture's bytes under headpic.
		assertArrayEquals(jpg, (byte[]) proxy.getUserInfo(user, 0).get("headpic"));

		// a head picture saved for a user is found again under the same name
		assertTrue(FileSaveUtils.svaeHeardPic(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), user));
		assertTrue(FileSaveUtils.isExistHeardPic(user));
		assertNotNull(FileSaveUtils.getHeardPic(user));
	}

	@Test
	public void experienceIsAddedOnceToTheUserNamed() throws Exception {
		String other = "o" + user;
		proxy.register(user, "pw");
		proxy.register(other, "pw");
		// The two users start from different values so it shows which one changed.
		assertEquals(0, proxy.updateUserInfo(user, new JSONObject().put("experience", "100").put("todayexperience", "10")));
		assertEquals(0, proxy.updateUserInfo(other, new JSONObject().put("experience", "300").put("todayexperience", "30")));
		DianKan.mUserInfo = new DianKan.UserInfo(proxy.getUserInfo(user, 1));
		// For the logged-in user both DianKan.mUserInfo and the server go from 100 to 105.
		UserUpdateInfo.addExperience(5, context, user);
		assertEquals("105", DianKan.mUserInfo.experience);
		assertEquals("105", proxy.getUserInfo(user, 1).get("experience"));
		UserUpdateInfo.addExperience(5, context, other);
		assertEquals("305", proxy.getUserInfo(other, 1).get("experience"));
		assertEquals("35", proxy.getUserInfo(other, 1).get("todayexperience"));
		// Adding to another user changes only the server (300 to 305, 30 to 35); the logged-in
		// user keeps 105 and 15, the 10 plus the first 5.
		assertEquals("105", DianKan.mUserInfo.experience);
		assertEquals("15", DianKan.mUserInfo.todayexperience);
	}

	@Test
	public void postWithFilesFindByPlaceAndPageAndDownload() throws Exception {
		proxy.register(user, "pw");
		File voice = new File(context.getFilesDir(), "voice.amr");
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		byte[] pic = { 9, 8, 7 };
		// about 2.2 km away: within the server's 5000 m, dropped by the list's 1000 m
		assertEquals(0, proxy.sendRequst(post(user, "0", null, "远", lat + 0.02)));
		assertEquals(0, proxy.sendRequst(post(user, "0", null, "一", lat).put("pic1", pic)
				.put("audio", voice.getPath()).put("audio_length", "3")));
		assertEquals(0, proxy.sendRequst(post(user, "0", null, "二", lat)));

		// Page 1 of size 2, newest first under desc, so the last post 二 leads and the post with
		// files is second.
		List<Map<String, Object>> page = proxy.getData(lat + "", lng + "", "desc", 1, 2);
		assertEquals(2, page.size());
		assertEquals("二", page.get(0).get("title"));
		assertEquals("0", page.get(1).get("commentcount"));
		// Page 2 is empty: only two posts lie within 1000 m.
		assertTrue(proxy.getData(lat + "", lng + "", "desc", 2, 2).isEmpty());
		// 0.1 degree north is about 11 km, so nothing is near the new search point.
		DianKan.mSearchLocation = new DianKan.SearchLocation(lng, lat + 0.1, "省", "市", "区");
		assertTrue(proxy.getData(lat + 0.1 + "", lng + "", "desc", 1, 10).isEmpty());

		Map<String, Object> withFiles = page.get(1);
		// pic1 and audio hold server file names appended to the download base; each file is saved
		// in private storage under the name given.
		assertEquals(0, proxy.dowloadFile(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + withFiles.get("pic1"), "p1"));
		assertArrayEquals(pic, read("p1"));
		assertEquals(0, proxy.dowloadFile(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + withFiles.get("audio"), "a"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read("a"));
		// An absent picture comes back as the string "null".
		assertEquals("null", withFiles.get("pic2"));

		// 1 degree of latitude, and Beijing to Shanghai
		assertEquals(111319, CommonUtils.distance(120, 30, 120, 31), 10);
		assertEquals(1067000, CommonUtils.distance(116.397, 39.908, 121.473, 31.230), 5000);
	}

	@Test
	public void likesCommentsCountsAndDelete() throws Exception {
		String fan = "f" + user;
		proxy.register(user, "pw");
		proxy.register(fan, "pw");
		assertEquals(0, proxy.sendRequst(post(user, "0", null, "帖", lat)));
		// The new post's id is found by author and module 0.
		String id = (String) proxy.getData(select("user", user, "module", "0"), null).get(0).get("id");
		// With fan as the current user, like_self below reports fan's own like.
		DianKan.mUserInfo = new DianKan.UserInfo(proxy.getUserInfo(fan, 1));
		// Module 1 is a like and module 2 a reply, both tied to the post through father.
		assertEquals(0, proxy.sendRequst(post(fan, "1", id, null, lat)));
		assertEquals(0, proxy.sendRequst(post(fan, "2", id, "回复", lat)));

		// The same query given as a Map and as a JSONObject gives the same counts.
		Map<String, Object> byMap = proxy.getData(select("id", id, "module", "0"), null).get(0);
		Map<String, Object> byJson = proxy.getData(new JSONObject().put("id", id).put("module", "0"), null).get(0);
		for (Map<String, Object> m : new Map[] { byMap, byJson }) {
			assertEquals("1", m.get("likecount"));
			assertEquals("1", m.get("commentcount"));
			assertEquals(true, m.get("like_self"));
		}
		assertEquals("回复", proxy.getData(select("father", id, "module", "2"), "asc").get(0).get("title"));
		// The reply raises the author's new_message to "1".
		assertEquals("1", proxy.getUserInfo(user, 1).get("new_message"));
		List<Map<String, Object>> replies = proxy.getMessageByUserAndModule(user, 2);
		assertEquals("帖", replies.get(0).get("title"));
		// headpic comes back as a full download URL, not a bare file name.
		assertTrue(replies.get(0).get("headpic").toString().startsWith(HttpConstants.HTTP_DOWNLOWN_FILE));

		// unlike by father, module and user; then delete the post with its like and comment rows
		assertEquals(0, proxy.delMessage(new JSONObject().put("father", id).put("module", "1").put("user", fan).put("id", "")));
		Map<String, Object> after = proxy.getData(select("id", id, "module", "0"), null).get(0);
		assertEquals("0", after.get("likecount"));
		// like_self is left out entirely once fan's like is removed.
		assertNull(after.get("like_self"));
		assertEquals(0, proxy.delMessage(new JSONObject().put("id", id).put("father", id).put("user", user).put("module", "1")));
		assertTrue(proxy.getData(select("id", id, "module", "0"), null).isEmpty());

		// with the server gone the deletion is not reported as done
		Field running = BackendServer.class.getDeclaredField("server");
		running.setAccessible(true);
		((HttpServer) running.get(null)).stop(0);
		running.set(null, null);
		assertNotEquals(0, proxy.delMessage(new JSONObject().put("id", id).put("father", id).put("user", user).put("module", "1")));
	}

	@Test
	public void collectionsAndFeedback() throws Exception {
		proxy.register(user, "pw");
		proxy.sendRequst(post(user, "0", null, "收藏", lat));
		String id = (String) proxy.getData(select("user", user, "module", "0"), null).get(0).get("id");
		// A collection is keyed by msgId; deleteCollection takes the same message id.
		assertEquals(0, proxy.addCollection(new JSONObject().put("user", user).put("msgId", id)));
		List<Map<String, Object>> collected = proxy.getCollections(user);
		assertEquals(1, collected.size());
		assertEquals("收藏", collected.get(0).get("title"));
		assertEquals(0, proxy.deleteCollection(id));
		assertTrue(proxy.getCollections(user).isEmpty());

		assertEquals(0, proxy.addFeedback(new JSONObject().put("userID", user).put("content", "很好").put("addtime", "2024-01-01")));
		List<Map<String, Object>> feedbacks = proxy.getFeedbacks(user);
		assertEquals(1, feedbacks.size());
		assertEquals("很好", feedbacks.get(0).get("content"));
	}

	@Test
	public void localHistoryAndFrequentPlaces() {
		DianKan.mUserInfo = new DianKan.UserInfo(Collections.singletonMap("userID", (Object) user));
		// History is stored under the current DianKan.mUserInfo.userID.
		proxy.saveHistory(select("id", "7", "title", "看过", "read_time", "1"));
		proxy.saveHistory(select("id", "8", "title", "后看", "read_time", "2"));
		// a second visit only moves read_time
		proxy.saveHistory(select("id", "7", "title", "改", "read_time", "3"));
		List<Map<String, Object>> history = proxy.getHistory();
		assertEquals(2, history.size());
		// The third save kept the first title 看过.
		assertEquals("看过", history.get(0).get("title"));
		// Another userID sees its own, empty history.
		DianKan.mUserInfo.userID = "x" + user;
		assertTrue(proxy.getHistory().isEmpty());
		proxy.saveHistory(select("id", "7", "title", "看过", "read_time", "1"));
		assertEquals(1, proxy.getHistory().size());
		// deleting one entry leaves the other entries and the other user's
		proxy.saveHistory(select("id", "8", "title", "后看", "read_time", "2"));
		// Deleting id 7 removes only the current user's entry; the first user's two entries are
		// still there below.
		proxy.delHistory("7");
		history = proxy.getHistory();
		assertEquals(1, history.size());
		assertEquals("8", history.get(0).get("id"));
		DianKan.mUserInfo.userID = user;
		assertEquals(2, proxy.getHistory().size());
		proxy.delAllHistory();
		assertTrue(proxy.getHistory().isEmpty());

		proxy.addOfftenLocation("省", "市", "区", "大厦", "30.1", "120.1");
		// A second add for the same building 大厦 is not stored: the first one, at lat 30.1, stays.
		proxy.addOfftenLocation("省", "市", "区", "大厦", "31", "121");
		proxy.addOfftenLocation("省", "市", "区", "广场", "30.2", "120.2");
		List<Map<String, String>> places = proxy.getOfftenLocations();
		assertEquals(2, places.size());
		assertEquals("30.1", places.get(0).get("lat"));
		// Places are deleted by building name.
		proxy.delOfftenLocation("大厦");
		assertEquals("广场", proxy.getOfftenLocations().get(0).get("building"));
		assertEquals(1, proxy.getOfftenLocations().size());
	}

	@Test
	public void storedPlacesUnpagedListAndAdmins() throws Exception {
		// The province is set to the user number so the query below sees only this test's row.
		assertEquals(0, proxy.addLocation(new JSONObject().put("province", user).put("city", "市").put("district", "区")
				.put("building", "楼").put("custom_building", "自定").put("lat", lat).put("lng", lng)));
		List<Map<String, Object>> places = proxy.getLocations(new JSONObject().put("province", user).put("city", "市").put("district", "区"));
		assertEquals(1, places.size());
		assertEquals("自定", places.get(0).get("custom_building"));
		// lat comes back as a string and is parsed to compare.
		assertEquals(lat, Double.parseDouble((String) places.get(0).get("lat")), 1e-9);

		// unpaged: the rows of the current search building come first, in reverse server order
		proxy.register(user, "pw");
		proxy.sendRequst(post(user, "0", null, "甲", lat).put("msg_building", "目标"));
		proxy.sendRequst(post(user, "0", null, "乙", lat).put("msg_building", "目标"));
		proxy.sendRequst(post(user, "0", null, "丙", lat));
		DianKan.mSearchLocation.setCustomBuilding("目标");
		List<Map<String, Object>> all = proxy.getData(lat + "", lng + "", "asc");
		assertEquals(3, all.size());
		// 乙 was sent after 甲, so reverse server order puts it first; 丙 is at a different building
		// and comes last.
		assertEquals("乙", all.get(0).get("title"));
		assertEquals("丙", all.get(2).get("title"));
		// The server lists three admin users.
		assertEquals(3, proxy.getAdminUsers().size());
	}

	/** A message as CreateNewBoardActivity, DetailActivity and the like buttons send it. */
	private JSONObject post(String who, String module, String father, String title, double msgLat) throws Exception {
		// father is null for a new post; both lat and msg_lat take msgLat, so one argument moves
		// the post and its stated place together.
		return new JSONObject().put("user", who).put("module", module).put("father", father).put("title", title)
				.put("detail", title).put("timestamp", stamp++).put("msg_building", "楼").put("lat", msgLat)
				.put("lng", lng).put("msg_lat", msgLat).put("msg_lng", lng).put("secret", "0");
	}

	private static Map<String, Object> select(String... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments are read as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private byte[] read(String name) throws Exception {
		FileInputStream in = context.openFileInput(name);
		// The buffer is sized by available() and filled with a single read.
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		return data;
	}
}
