/*
 * Sets up a fresh test server and clean app state for each Robolectric test, and offers helpers
 * that subclasses share. A static block picks a free local port for the server URL when none is
 * configured. Before each test, BackendServer is started on that port and reset, and a ServerProxy
 * is fetched. After each test, the app's own threads are joined and the static fields of DianKan,
 * MainActivity and ServerProxy are cleared, so no state leaks into the next test. Subclasses log
 * in with login, launch the main screen with startMain, pump the main looper with waitFor, run
 * page timers with runTimerTask and create messages with post.
 */
package com.torvebex.diankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.torvebex.diankan.activity.MainActivity;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.HttpUtil;
import com.torvebex.diankan.serverproxy.ServerProxy;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** 测试的共同部分：进程内的替身服务器（每个测试清空），DianKan 的静态状态复位，等待与启动主页面 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		// The property is set only when neither the diankan.server system property nor the
		// DIANKAN_SERVER variable is given, so a server named from outside is left as it is.
		if (System.getProperty("diankan.server") == null && System.getenv("DIANKAN_SERVER") == null) {
			// Binding port 0 lets the OS pick a free port, and try-with-resources closes the
			// socket at once so the server can bind that port later.
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("diankan.server", "http://127.0.0.1:" + s.getLocalPort() + "/");
			} catch (Exception e) {
				// Throwing here fails class initialisation, so every test in the class fails
				// rather than running without a server URL.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Two account ids used by all subclasses: ME is the user who logs in, and OTHER writes
	 * messages that ME sees.
	 */
	protected static final String ME = "13800000001";
	protected static final String OTHER = "13800000002";
	/**
	 * Fetched again in every startServer, because resetStatics clears ServerProxy's mServerProxy
	 * after each test.
	 */
	protected ServerProxy server;

	@Before
	public void startServer() throws Exception {
		// The port is read back from HTTP_BASE, so the server listens where the client sends.
		// target/test-server is the directory the server works from, and the update test edits
		// files in it directly.
		BackendServer.start(URI.create(HttpConstants.HTTP_BASE).getPort(), new File("target/test-server"));
		// Posting an empty JSON body to reset is what empties the server before every test.
		HttpUtil.doPostJson(HttpConstants.HTTP_BASE + "reset", "{}");
		server = ServerProxy.getServerProxyInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void resetStatics() throws Exception {
		// 等本测试里应用起的线程（DianKan 的加载等）走完，免得它们改动下一个测试的静态状态；
		// 测试清掉了定位时，加载线程还在等它，给它替身的定位
		if (DianKan.mSearchLocation == null) {
			// The loader thread may still be waiting for a location. Giving it one built from
			// BDLocation.fromSetting lets it finish, instead of holding up the join below for the
			// full ten seconds.
			BDLocation fix = BDLocation.fromSetting();
			DianKan.mSearchLocation = new DianKan.SearchLocation(fix.getLongitude(), fix.getLatitude(), fix.getProvince(),
					fix.getCity(), fix.getDistrict());
		}
		// Only threads whose class lies in the app's package are matched, so plain
		// java.lang.Thread and Timer threads are not joined. Each join waits at most ten seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.torvebex.diankan.")) {
				t.join(10000);
			}
		}
		// These fields are cleared only after the joins, so a thread that finishes late cannot
		// write them back before the next test starts.
		DianKan.mUserInfo = null;
		DianKan.mCurrentData = null;
		DianKan.mSearchLocation = null;
		DianKan.updating = false;
		MainActivity.mPositionItem = 0;
		// Reflection clears the private singleton, so the next test's getServerProxyInstance call
		// cannot return this test's instance.
		java.lang.reflect.Field f = ServerProxy.class.getDeclaredField("mServerProxy");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** 注册并登录（DianKan.mUserInfo 取自服务器） */
	protected void login(String user) {
		// register's result is not checked, and the UserInfo is built from the server's reply.
		// Fields written earlier with MainJobsTest.set therefore show up in it.
		server.register(user, "pwd");
		DianKan.mUserInfo = new DianKan.UserInfo(server.getUserInfo(user, 0));
	}

	/** 启动主页面，等第一页数据到达列表 */
	protected MainActivity startMain() throws Exception {
		// setup drives the activity through create, start and resume, but loading goes on off the
		// main thread, hence the wait below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list);
		// All three conditions must hold: data is present, no update is running, and the list has
		// its adapter. Otherwise a test could read a list that is only half filled.
		waitFor(() -> DianKan.mCurrentData != null && !DianKan.updating && list.getAdapter() != null);
		return main;
	}

	/** 让主线程处理消息，直到条件成立（最多十秒） */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 200 rounds of idling the main looper and sleeping 50 ms give the ten-second limit. The
		// condition is checked before each round, so a condition that is already true returns
		// without idling.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so a timeout fails with an assertion
		// instead of returning quietly.
		assertTrue(done.call());
	}

	/** 不在 before 里、新起的 Timer 线程（页面的计时器） */
	protected static Thread newTimerThread(Set<Thread> before) {
		// If several new Timer threads exist, the last one found is returned. The result is null
		// when no Timer thread was started.
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timer = t;
			}
		}
		return timer;
	}

	/** 在另一个线程上跑一次页面的 TimerTask（计时器要等上几秒），再处理它发给主线程的消息 */
	protected static void runTimerTask(Object screen) throws Exception {
		// Anonymous classes are named Outer$1, Outer$2 and so on. The loop probes them in order
		// until it finds the first TimerTask subclass. If there is none, Class.forName ends the
		// loop by throwing ClassNotFoundException.
		for (int i = 1;; i++) {
			Class<?> c = Class.forName(screen.getClass().getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(c)) {
				// The first declared constructor is called with the screen as its only argument. A
				// class that captured more values would make newInstance throw.
				java.lang.reflect.Constructor<?> k = c.getDeclaredConstructors()[0];
				k.setAccessible(true);
				// Running the task body on its own thread skips the Timer's delay. Joining it
				// ensures its server call has finished before idle delivers the messages it posted
				// to the main thread.
				Thread t = new Thread((Runnable) k.newInstance(screen));
				t.start();
				t.join();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	/** 在定位替身的位置发一条留言，返回服务器给的 id */
	protected String post(String user, String title, boolean twoPictures) throws Exception {
		// The same PNG bytes are put into the JSON for both pictures.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_pic.png"));
		JSONObject json = new JSONObject().put("user", user).put("module", "0").put("title", title).put("detail", "内容")
				.put("timestamp", System.currentTimeMillis()).put("city", "北京市").put("msg_city", "北京市")
				.put("lat", 39.9288).put("lng", 116.4163).put("msg_lat", 39.9288).put("msg_lng", 116.4163);
		if (twoPictures) {
			json.put("pic1", png).put("pic2", png);
		}
		// A result of 0 is the only one accepted from sendRequst.
		assertEquals(0, server.sendRequst(json));
		// The id is looked up by user and title, so a user's titles must be unique within a test.
		// The first match is taken.
		return (String) server.getData(new JSONObject().put("user", user).put("title", title), null).get(0).get("id");
	}
}
