/*
 * Walks the search-place screen from the main screen: province, city and district picking,
 * filtering places by typed text, choosing a place, locating, map moves and confirming. The result
 * is then handed back to the main screen, whose list must show only messages for the chosen place.
 * Frequent places are added from a search row's holder and are picked on the frequent places
 * screen. Location answers come from the diankan.location system property in the form
 * lat,lng,province,city,district. That property is set before the action that asks for a location
 * and is cleared after each test. Places in the lists come from messages that pin() posts with
 * building names.
 */
package com.torvebex.diankan.activity;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 换个地方看（省市区、输入筛选、选地点、定位、地图标记、确定）和常用地点 */
public class SearchPlacesTest extends AppTest {

	/**
	 * Latitude, longitude, province, city, district; the point is the same one pinned for 中街, so
	 * the district lookup and the pinned place agree.
	 */
	private static final String SHENYANG = "41.7968,123.4290,辽宁省,沈阳市,和平区";

	@After
	public void clearLocation() {
		// Cleared so that a location set by one test cannot answer lookups in the next.
		System.clearProperty("diankan.location");
	}

	@Test
	public void browseAnotherPlace() throws Exception {
		post(ME, "北京的", false);
		pin("沈阳的", "辽宁省", "沈阳市", "和平区", "中街", 41.7968, 123.4290);
		MainActivity main = startMain();
		main.findViewById(R.id.search).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Request code 3; receiveResult below must reuse this same intent.
		assertEquals(3, started.requestCode);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		BaiduMap map = search.mBaiduMap;
		// Waits until the map holds one overlay before the pickers are used.
		waitFor(() -> map.getOverlays().size() == 1);

		// 地理编码替身按这个设置回答：选的区就在沈阳
		System.setProperty("diankan.location", SHENYANG);
		ListView pcd = (ListView) search.findViewById(R.id.addressListView);
		search.findViewById(R.id.chooseProvince).performClick();
		// Each pick reloads the same list with the next level: cities of the province, then
		// districts of the city.
		pick(pcd, "辽宁");
		assertEquals("沈阳", names(pcd).get(0));
		pick(pcd, "沈阳");
		assertTrue(names(pcd).contains("沈河"));
		pick(pcd, "和平");
		assertEquals("和平", ((TextView) search.findViewById(R.id.chooseArea)).getText().toString());
		// 真机上地理编码要走网络，区里的地点先到；替身立即回答，所以先等地点查完再处理回答
		for (int i = 0; i < 200 && !search.mHandler.hasMessages(100); i++) {
			Thread.sleep(50);
		}
		ListView places = (ListView) search.findViewById(R.id.offten_search_list);
		// Both effects of the district must show: the pinned 中街 is listed and the map is centred
		// on the property's latitude.
		waitFor(() -> names(places).contains("中街") && map.getMapStatus().target.latitude == 41.7968);

		TextView build = (TextView) search.findViewById(R.id.buildEditText);
		// Typing filters the list at once to names containing the text.
		build.setText("中");
		assertEquals(singletonList("中街"), names(places));
		// Clicking the field shows the list again; picking a row fills the field and hides the
		// list.
		build.performClick();
		assertEquals(View.VISIBLE, places.getVisibility());
		pick(places, "中街");
		assertEquals("中街", build.getText().toString());
		assertEquals(View.GONE, places.getVisibility());

		search.findViewById(R.id.ensureButton).performClick();
		waitFor(() -> search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The search result is delivered to main by hand, through its shadow, with the original
		// request intent.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("中街", ((TextView) main.findViewById(R.id.msg_location)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.list);
		// Only the message pinned in 沈阳 is left; the one posted by ME in the first step is
		// filtered out.
		waitFor(() -> titles(list).equals(singletonList("沈阳的")));
	}

	@Test
	public void frequentPlaces() throws Exception {
		login(ME);
		post(ME, "这里的", false);
		pin("鼓楼的", "北京市", "北京市", "东城区", "鼓楼", 39.9400, 116.4100);
		MainActivity main = startMain();
		// Before any place is chosen, only the message posted here is listed.
		assertEquals(singletonList("这里的"), titles((ListView) main.findViewById(R.id.list)));
		main.findViewById(R.id.for_me_layout).performClick();
		main.findViewById(R.id.myplace).performClick();
		OfftenLocationsActivity none = Robolectric.buildActivity(OfftenLocationsActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Nothing is saved yet, so the empty view shows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_info_layout).getVisibility());
		none.findViewById(R.id.back).performClick();
		main.findViewById(R.id.new_post_layout).performClick();
		main.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView places = (ListView) search.findViewById(R.id.offten_search_list);
		pick(places, "鼓楼");
		// A fresh row view for 鼓楼 is built with getView; clicking its holder saves the place as a
		// frequent one.
		View row = places.getAdapter().getView(names(places).indexOf("鼓楼"), null, places);
		row.findViewById(R.id.holder).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The toast appears before the server has the place, so the test waits for the save.
		waitFor(() -> server.getOfftenLocations().size() == 1);
		search.findViewById(R.id.concelButton).performClick();

		main.findViewById(R.id.for_me_layout).performClick();
		main.findViewById(R.id.myplace).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		OfftenLocationsActivity often = Robolectric.buildActivity(OfftenLocationsActivity.class, started.intent).setup().get();
		ListView list = (ListView) often.findViewById(R.id.list);
		// Row 0 is built with getView rather than taken from the laid-out children, and the same
		// view is passed to performItemClick.
		View saved = list.getAdapter().getView(0, null, list);
		assertEquals("鼓楼", ((TextView) saved.findViewById(R.id.always_place)).getText().toString());
		list.performItemClick(saved, 0, 0);
		waitFor(() -> often.isFinishing());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(often).getResultIntent());
		assertEquals("鼓楼", ((TextView) main.findViewById(R.id.msg_location)).getText().toString());
		ListView mainList = (ListView) main.findViewById(R.id.list);
		waitFor(() -> titles(mainList).equals(singletonList("鼓楼的")));
	}

	@Test
	public void pickerRules() throws Exception {
		MainActivity main = startMain();
		// This answer is used when around_me asks for the current location.
		System.setProperty("diankan.location", "31.2304,121.4737,上海市,上海市,黄浦区");
		main.findViewById(R.id.around_me).performClick();
		waitFor(() -> "上海市".equals(DianKan.mSearchLocation.city));
		main.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView pcd = (ListView) search.findViewById(R.id.addressListView);
		search.findViewById(R.id.chooseCity).performClick();
		// With 上海市 as the current city, the city list holds only 上海.
		assertEquals(singletonList("上海"), names(pcd));
		search.findViewById(R.id.chooseArea).performClick();
		assertTrue(names(pcd).contains("黄浦"));
		// 换了省，区就空了，不能确定
		search.findViewById(R.id.chooseProvince).performClick();
		pick(pcd, "吉林");
		// Picking a province selects its first city at once.
		assertEquals("长春", ((TextView) search.findViewById(R.id.chooseCity)).getText().toString());
		search.findViewById(R.id.ensureButton).performClick();
		assertEquals("区不能为空,请选择一个区", ShadowToast.getTextOfLatestToast());
		// Confirming with no district shows the toast and leaves the screen open.
		assertFalse(search.isFinishing());
		// 选过别省的第二个市，换省后不选市就选区：列的是新省第一个市的区
		search.findViewById(R.id.chooseProvince).performClick();
		pick(pcd, "辽宁");
		pick(pcd, "大连");
		search.findViewById(R.id.chooseProvince).performClick();
		pick(pcd, "吉林");
		search.findViewById(R.id.chooseArea).performClick();
		// 南关 is a district of 长春, the first city of the new province.
		assertEquals("南关", names(pcd).get(0));
	}

	@Test
	public void savedPlaceWithoutBuildingsOpens() throws Exception {
		// Lets pending main-thread work finish before the static location is replaced.
		shadowOf(Looper.getMainLooper()).idle();
		// A saved location with an empty building list; the screen must still open, showing the
		// province without its 省 suffix.
		DianKan.mSearchLocation = new DianKan.SearchLocation(123.4290, 41.7968, "辽宁省", "沈阳市", "和平区");
		DianKan.mSearchLocation.setMsgLocations(new ArrayList<String>());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("辽宁", ((TextView) search.findViewById(R.id.chooseProvince)).getText().toString());
	}

	@Test
	public void mapMovesRefreshPlacesAfterPauseAndTheTimerEndsWithTheScreen() throws Exception {
		// Snapshot of the live threads, so newTimerThread can pick out the thread the screen
		// starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = screen.get();
		Thread timer = newTimerThread(before);
		// 还没有存下的地点（定位未到）时，关屏再开屏，挪动地图仍会刷新地点
		DianKan.mSearchLocation = null;
		screen.pause().resume();
		System.setProperty("diankan.location", SHENYANG);
		search.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(41.7968, 123.4290)));
		// Runs the timer's task once for the moved map rather than waiting for its period.
		runTimerTask(search);
		waitFor(() -> "辽宁省".equals(((TextView) search.findViewById(R.id.chooseProvince)).getText().toString()));
		// The expected row name is the district followed by the map point's latitude and
		// longitude.
		assertTrue(names((ListView) search.findViewById(R.id.offten_search_list)).contains("和平区 41.7968,123.4290"));
		// 关掉页面，计时线程随之结束
		screen.pause().stop().destroy();
		// Waits at most 5 s, after which the thread must have ended along with the screen.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void locateMeListsOnlyNearbyPlaces() throws Exception {
		pin("沈阳的", "辽宁省", "沈阳市", "和平区", "中街", 41.7968, 123.4290);
		pin("远的", "辽宁省", "沈阳市", "和平区", "北陵", 41.8168, 123.4290);
		MainActivity main = startMain();
		main.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// a failed fix (4.9E-324) is not shown, and the client waits for the next one
		System.setProperty("diankan.location", Double.MIN_VALUE + "," + Double.MIN_VALUE + ",,,");
		search.findViewById(R.id.current_p).performClick();
		// a few tasks, not idle(): a loading spinner keeps the looper from ever going idle
		for (int i = 0; i < 10; i++) {
			// Ten tasks are enough for the failed fix to be handled.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The map did not move to the failed fix.
		assertNotEquals(Double.MIN_VALUE, search.mBaiduMap.getMapStatus().target.latitude, 0);
		System.setProperty("diankan.location", SHENYANG);
		// Starting the location client again makes it ask for a fix, which now gets the 沈阳 answer.
		ReflectionHelpers.<LocationClient>getField(search, "mLocClient").start();
		ListView places = (ListView) search.findViewById(R.id.offten_search_list);
		waitFor(() -> names(places).contains("中街"));
		// 北陵 lies 0.02 degrees further north than 中街 and is left out as not nearby.
		assertFalse(names(places).contains("北陵"));
		assertEquals("辽宁省", ((TextView) search.findViewById(R.id.chooseProvince)).getText().toString());
		assertEquals(41.7968, search.mBaiduMap.getMapStatus().target.latitude, 0);
		// After locating, the map zooms to 18.
		assertEquals(18f, search.mBaiduMap.getMapStatus().zoom, 0);
	}

	/** 在某个地点发一条带地点名的留言 */
	private void pin(String title, String province, String city, String district, String building, double lat, double lng)
			throws Exception {
		// Registers ME before posting; sendRequst must return 0, or the pin fails the test.
		server.register(ME, "pwd");
		// The same point goes in both lat/lng and msg_lat/msg_lng.
		assertEquals(0, server.sendRequst(new JSONObject().put("user", ME).put("module", "0").put("title", title)
				.put("detail", "内容").put("timestamp", System.currentTimeMillis()).put("msg_province", province)
				.put("msg_city", city).put("msg_district", district).put("msg_building", building).put("lat", lat)
				.put("lng", lng).put("msg_lat", lat).put("msg_lng", lng)));
	}

	/** 列表各行显示的名字 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list; each row is built fresh through getView and read
		// from address_name.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.address_name)).getText().toString());
		}
		return out;
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Rows that are not Maps, such as the header and footer, are skipped.
			if (row instanceof Map) {
				out.add((String) ((Map<?, ?>) row).get("title"));
			}
		}
		return out;
	}

	/** 点列表里显示这个名字的那一行 */
	private static void pick(ListView list, String name) {
		int i = names(list).indexOf(name);
		// Fails with the name as its message when no row shows it.
		assertTrue(name, i >= 0);
		// The row view from getView is passed with both position and id set to the index.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}
}
