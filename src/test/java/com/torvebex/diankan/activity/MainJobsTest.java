/*
 * Tests MainActivity and its list adapters end to end against the test server, along with the
 * detail, author page, update, push and voice paths reached from it. Messages and user fields are
 * created through the static send and set helpers, which ForMeJobsTest and BoardDetailHometownTest
 * reuse. open clicks an entry and builds the MessageWhoseActivity it started. titles, row, item
 * and text read back what the adapters show. Rows are looked up by title, so titles are unique
 * within a test. The sent counter keeps timestamps distinct, so that send can find each new
 * message by its user and timestamp.
 */
package com.torvebex.diankan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.setting.Settings;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.baidu.location.LocationClient;
import com.torvebex.diankan.view.MainListViewHeardPic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** 主页面的各项工作：附近留言、筛选、赞、语音、个人主页、回到附近、更新、引导、断网、退出、推送、登录提示 */
public class MainJobsTest extends AppTest {

	/**
	 * Added to every send's timestamp and then incremented, so two sends in the same millisecond
	 * still get different timestamps. It is never reset between tests.
	 */
	private static int sent;

	@Test
	public void launchListsNearbyMessagesWithTheirParts() throws Exception {
		set(OTHER, "name", "老王");
		// The sender's display name is set before the messages are created, so the row's head view
		// can show it.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_pic.png"));
		// The message has two pictures plus a voice clip and its length. The row should show the
		// second image view but not the third.
		String id = send(OTHER, "标题", "pic1", png, "pic2", png, "audio", voice().getPath(), "audio_length", "3");
		// A like (module "1") and a reply (module "2") by ME give a count of 1 for each.
		send(ME, null, "module", "1", "father", id);
		send(ME, null, "module", "2", "father", id);
		MainActivity main = startMain();
		View row = row(main, "标题");
		assertEquals("内容", text(row, R.id.contentTextView));
		assertTrue(text(row, R.id.timeTextView).endsWith("秒前"));
		// The reader and the message share one point, so the distance is 0m. positionTextView
		// shows send's default msg_building.
		assertEquals("距离0m", text(row, R.id.distanceTextView));
		assertEquals("王府井", text(row, R.id.positionTextView));
		assertEquals("1", text(row, R.id.likeCountTextView));
		assertEquals("1", text(row, R.id.commentCountTextView));
		// The head view keeps the nickname in a private field, which is read by reflection.
		assertEquals("老王", ReflectionHelpers.getField(row.findViewById(R.id.heardPicMyView), "mNickName"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.showImageView2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.showImageView3).getVisibility());
		assertEquals("3", text(row, R.id.voice_length));
		assertEquals(View.GONE, main.findViewById(R.id.no_message).getVisibility());
	}

	@Test
	public void noMessageViewWhenNoneNear() throws Exception {
		// Only the message's own coordinates move far away. It is expected to fall outside the
		// nearby results, so no_message shows.
		send(OTHER, "远处", "msg_lat", 31.23, "msg_lng", 121.47);
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_message).getVisibility());
	}

	@Test
	public void drawerFiltersLocalAndRoamingAndKeepsTheChoice() throws Exception {
		send(OTHER, "本地");
		// A city without the 市 suffix still counts as local, like the default "北京市". "上海市" counts
		// as roaming.
		send(OTHER, "本地无市", "city", "北京");
		send(OTHER, "漫游", "city", "上海市");
		MainActivity main = startMain();
		main.findViewById(R.id.local_messages).performClick();
		// Newest first, because send gives each later message a larger timestamp.
		assertEquals(Arrays.asList("本地无市", "本地"), titles(main));
		main.findViewById(R.id.roaming_messages).performClick();
		assertEquals(Arrays.asList("漫游"), titles(main));
		// The filter choice is saved as "field" in the ShilangBBS preferences, with 2 after
		// picking roaming. A new MainActivity restores it, as the next check shows.
		assertEquals(2, main.getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE).getInt("field", 0));
		assertEquals(Arrays.asList("漫游"), titles(startMain()));
		main.findViewById(R.id.all_messages).performClick();
		assertEquals(3, titles(main).size());
	}

	@Test
	public void underAFilterTapLikeAndLoadMoreActOnTheRowsShown() throws Exception {
		String local = send(OTHER, "本地一");
		send(OTHER, "漫游", "city", "上海市");
		send(OTHER, "本地二");
		login(ME);
		MainActivity main = startMain();
		main.findViewById(R.id.local_messages).performClick();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The position is shifted by one for the list header, so the click lands on that row of
		// the filtered list. The started detail must carry that message's id.
		list.performItemClick(null, titles(main).indexOf("本地一") + 1, 0);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(local, shadowOf(main).getNextStartedActivity().getStringExtra("infoID"));
		row(main, "本地一").findViewById(R.id.likeButton).performClick();
		assertTrue(main.isLiked(local));
		// The footer click loads more rows. The filter must still hold afterwards, so only the two
		// local messages appear.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("本地二", "本地一"), titles(main));
	}

	@Test
	public void likeAndUnlikeFromARow() throws Exception {
		String id = send(OTHER, "赞我");
		login(ME);
		MainActivity main = startMain();
		View row = row(main, "赞我");
		View like = row.findViewById(R.id.likeButton);
		like.performClick();
		assertEquals("1", text(row, R.id.likeCountTextView));
		// getCreatedFromResId confirms that the button's background switched to liked_pic.
		assertEquals(R.drawable.liked_pic, shadowOf(like.getBackground()).getCreatedFromResId());
		assertTrue(main.isLiked(id));
		like.performClick();
		assertEquals("0", text(row, R.id.likeCountTextView));
		assertFalse(main.isLiked(id));
	}

	@Test
	public void voiceClipIsDownloadedAndPlayed() throws Exception {
		File voice = voice();
		send(OTHER, "语音", "audio", voice.getPath(), "audio_length", "3");
		MainActivity main = startMain();
		View row = row(main, "语音");
		View play = row.findViewById(R.id.voice_layout);
		// The voice row only becomes visible once the clip has been downloaded.
		waitFor(() -> play.getVisibility() == View.VISIBLE);
		String[] audio = ((String) item(main, "语音").get("audio")).split("/");
		String name = audio[audio.length - 1];
		// The local file is named after the last path segment of the audio URL, and its bytes must
		// equal the uploaded ones.
		assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(main.getFilesDir(), name).toPath()));

		// ShadowMediaPlayer needs MediaInfo registered for the exact path the player will be
		// given, so it is built the way the adapter is expected to build it: the files directory
		// plus the file name.
		DataSource source = DataSource.toDataSource("/data/data/" + main.getPackageName() + "/files/" + name);
		ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(3000, 0));
		play.performClick();
		// The adapter keeps its player in the private field mPlayer.
		MediaPlayer player = ReflectionHelpers.getField(adapter(main), "mPlayer");
		ShadowMediaPlayer shadow = Shadow.extract(player);
		assertEquals(source, shadow.getDataSource());
		assertEquals(State.STARTED, shadow.getState());
		ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		// While playing, the adapter is registered as a sensor listener. The second click stops
		// the clip, releases the player (State.END) and unregisters.
		assertTrue(sensors.hasListener(adapter(main)));
		play.performClick();
		assertEquals(State.END, shadow.getState());
		assertFalse(sensors.hasListener(adapter(main)));
	}

	@Test
	public void authorPageListsPostsAndReplies() throws Exception {
		set(OTHER, "name", "老王");
		String mine = send(ME, "我的留言");
		send(OTHER, "他的留言");
		send(OTHER, null, "module", "2", "father", mine);
		MainActivity main = startMain();
		// Clicking the author's head picture starts the author page, which is then built from that
		// intent.
		row(main, "他的留言").findViewById(R.id.headPicMyView).performClick();
		UserDataPageActivity page = Robolectric.buildActivity(UserDataPageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("老王", text(page, R.id.nicheng));
		assertEquals(Arrays.asList("他的留言"), titles(open(page, R.id.liuyan, "老王的留言")));
		// The reply list shows the message that was replied to, which is why ME's title appears.
		assertEquals(Arrays.asList("我的留言"), titles(open(page, R.id.huifu, "老王的回复")));
	}

	@Test
	public void secretPostsAndRepliesAreHidden() throws Exception {
		String mine = send(ME, "我的留言");
		send(OTHER, "他的留言");
		send(OTHER, null, "module", "2", "father", mine);
		set(OTHER, "name", "老王", "message_secret", "1", "comment_secret", "1");
		// The secret flags are set after posting, so the server holds the rows and the author page
		// must still show neither list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDataPageActivity.class).putExtra("nameID", OTHER);
		UserDataPageActivity page = Robolectric.buildActivity(UserDataPageActivity.class, intent).setup().get();
		assertEquals(0, titles(open(page, R.id.liuyan, "老王的留言")).size());
		assertEquals(0, titles(open(page, R.id.huifu, "老王的回复")).size());
	}

	@Test
	public void aroundMeReloadsTheNearbyList() throws Exception {
		send(OTHER, "附近");
		send(OTHER, "漫游", "city", "上海市");
		MainActivity main = startMain();
		main.findViewById(R.id.local_messages).performClick();
		DianKan.mSearchLocation = new DianKan.SearchLocation(121.47, 31.23, "上海市", "上海市", "黄浦区");
		DianKan.mSearchLocation.setCustomBuilding("外滩");
		// The location is moved to Shanghai with a custom building and the data emptied, so a
		// reload from around_me can be seen.
		DianKan.mCurrentData.changeData(new ArrayList<>());
		// a failed fix is not taken, and the client waits for the next one
		System.setProperty("diankan.location", Double.MIN_VALUE + "," + Double.MIN_VALUE + ",,,");
		try {
			// The click starts a new location fix, which gets the failed coordinates from the
			// property.
			main.findViewById(R.id.around_me).performClick();
			// a few tasks, not idle(): a loading spinner keeps the looper from ever going idle
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		} finally {
			System.clearProperty("diankan.location");
		}
		// The failed fix is ignored, so the latitude is still the one set above.
		assertEquals(31.23, DianKan.mSearchLocation.lat, 1e-9);
		// mLocClient is started again without the property, so the next fix carries the
		// coordinates asserted below.
		ReflectionHelpers.<LocationClient>getField(main, "mLocClient").start();
		// custom_building being cleared and the list refilling show that the reload used the new
		// fix.
		waitFor(() -> DianKan.mSearchLocation.custom_building == null && !titles(main).isEmpty());
		assertEquals("附近信息", text(main, R.id.msg_location));
		assertEquals(39.9288, DianKan.mSearchLocation.lat, 1e-9);
		assertEquals(Arrays.asList("附近"), titles(main));
		main.findViewById(R.id.all_messages).performClick();
		// Switching to all messages lists both, newest first.
		assertEquals(Arrays.asList("漫游", "附近"), titles(main));
	}

	@Test
	public void updateIsOfferedDownloadedCheckedAndInstalled() throws Exception {
		// The server serves these files for version info and the download. They are edited in
		// place, and the info file is restored in finally.
		File info = new File("target/test-server/version/info");
		File apk = new File("target/test-server/sto/version/DianKan.apk");
		byte[] old = Files.readAllBytes(info.toPath());
		// 5000 bytes of value 7 give a known size and content to compare after the download.
		byte[] bytes = new byte[5000];
		Arrays.fill(bytes, (byte) 7);
		Files.write(apk.toPath(), bytes);
		// The offer is expected to appear for verCode "2", so the installed build must report a
		// lower code.
		Files.write(info.toPath(), "[{\"verCode\":\"2\",\"verName\":\"2.0\",\"verInfo\":\"新\"}]".getBytes());
		MainActivity main;
		try {
			main = startMain();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.torvebex.diankan.view.EnsureDialog);
		} finally {
			// Restored as soon as the offer shows, so later tests see the original version info.
			Files.write(info.toPath(), old);
		}
		// 宿主的包解析器读不出签名：由测试给出下载包和已装包的签名
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		File download = new File(Environment.getExternalStorageDirectory(), "DianKan.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = main.getPackageName();
		// The installed package and the archive get the same signature, so the first check passes.
		archive.signatures = pm.getInternalMutablePackageInfo(archive.packageName).signatures = new Signature[] {new Signature("0102")};
		pm.setPackageArchiveInfo(download.getPath(), archive);

		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.ensureButton).performClick();
		// Accepting the offer replaces it with a progress dialog that is showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress != offer && progress.isShowing());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The served package is removed once the download has started the install, so it does not
		// stay in the server directory.
		apk.delete();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.down_pb);
		// The bar's maximum and progress both equal the 5000 bytes served.
		assertEquals(5000, bar.getMax());
		assertEquals(5000, bar.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes must match the served
		// ones.
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(install.getData().getPath())));

		// A different archive signature makes update() refuse: it shows the toast, deletes the
		// file and starts nothing.
		archive.signatures = new Signature[] {new Signature("0304")};
		main.update();
		assertEquals("更新文件校验失败", ShadowToast.getTextOfLatestToast());
		assertFalse(download.exists());
		// The install intent was already taken above, so null here means update started no new
		// activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void guideShowsOnlyOnFirstRun() throws Exception {
		startMain();
		// The guide dialog shows on the first run. After it is dismissed, a second startMain opens
		// no new dialog, so the latest dialog is still the old one.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.ibtn_know).performClick();
		assertFalse(guide.isShowing());
		startMain();
		assertEquals(guide, ShadowDialog.getLatestDialog());
	}

	@Test
	public void offlineOverlayRecoversAndLogsIn() throws Exception {
		server.register(ME, "pwd");
		Application app = RuntimeEnvironment.getApplication();
		// Saved credentials with a recent lastLogin let the app log in by itself once it is
		// online.
		app.getSharedPreferences("ShilangBBS", Context.MODE_PRIVATE).edit().putString("nameID", ME).putString("pwd", "pwd")
				.putLong("lastLogin", System.currentTimeMillis()).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		View overlay = main.findViewById(R.id.no_internet);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		// Tapping the overlay while still offline leaves it in place.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		overlay.performClick();
		// Back online, the tap hides the overlay and reloads the nearby data, then the login
		// finishes in the background.
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals("附近信息", text(main, R.id.msg_location));
		waitFor(() -> DianKan.mUserInfo != null && ME.equals(DianKan.mUserInfo.userID));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = startMain();
		// The first Back only shows a toast. A second Back within two seconds finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushMessagesToastTrackAndNotify() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent agent = PushAgent.getInstance(app);
		UMessage msg = new UMessage();
		msg.custom = "推送内容";
		// A custom message must show its text in a toast and be recorded as clicked through
		// UTrack.
		agent.getMessageHandler().dealWithCustomMessage(app, msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("推送内容", ShadowToast.getTextOfLatestToast());
		assertTrue(UTrack.getInstance(app).getClicked().contains(msg));

		// With builder_id 1, getNotification must return a notification that carries the title,
		// the text and FLAG_AUTO_CANCEL.
		msg.builder_id = 1;
		msg.title = "标题";
		msg.text = "正文";
		Notification n = agent.getMessageHandler().getNotification(app, msg);
		assertEquals("标题", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("正文", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		msg.custom = "点开了";
		// A click on the notification with a custom action shows the custom text.
		agent.getNotificationClickHandler().dealWithCustomAction(app, msg);
		assertEquals("点开了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newPostWhenLoggedOutAsksToLogIn() throws Exception {
		// With no user logged in, a new post asks for login. Pressing ensure opens Settings on the
		// "account" tab and closes the dialog.
		MainActivity main = startMain();
		main.findViewById(R.id.new_post_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("需要登录才能回复与发布哦", text(ask.findViewById(R.id.dialog_ensure), R.id.titleTextView));
		ask.findViewById(R.id.ensureButton).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		assertEquals("account", settings.getStringExtra("tab"));
		assertFalse(ask.isShowing());
	}

	@Test
	public void rowShowsDistanceInMetresOrKmAndAgeInBuckets() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long now = System.currentTimeMillis();
		// Each row holds a latitude offset from the message, a timestamp, the expected distance
		// and a regex for the age. At about 111 km per degree, 0.00390625 is about 434 m and
		// 0.015625 about 1737 m, shown as 1.7km. 0.25 degrees, about 28 km, is far enough that the
		// province is shown instead. The first timestamp is in seconds and the others in
		// milliseconds: 90000 ms reads as 1 minute and 7300000 ms, about 2 h 2 min, as 2 hours.
		Object[][] rows = {{0.00390625, now / 1000 - 5, "距离434m", "[5-9]秒前"}, {0.015625, now - 90000, "距离1.7km", "1分前"},
				{0.25, now - 7300000, "河北省", "2小时前"}};
		List<Map<String, Object>> data = new ArrayList<>();
		for (Object[] r : rows) {
			Map<String, Object> m = new HashMap<>();
			// Only the reader's latitude changes; the message stays at 40, 116.
			m.put("lat", "" + (40 + (double) r[0]));
			m.put("lng", "116");
			m.put("msg_lat", "40");
			m.put("msg_lng", "116");
			m.put("province", "河北省");
			m.put("timestamp", "" + r[1]);
			data.add(m);
		}
		MainListCustomAdapter adapter = new MainListCustomAdapter(activity, data);
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(rows[i][2], text(row, R.id.distanceTextView));
			// a timestamp in seconds drops the milliseconds, and a loaded machine may take a while
			assertTrue(text(row, R.id.timeTextView), text(row, R.id.timeTextView).matches((String) rows[i][3]));
		}
	}

	/** 发一条留言（title 为 null 时是赞或回复），kv 覆盖默认字段，返回它的 id */
	static String send(String user, String title, Object... kv) throws Exception {
		// The helper is static and shared with other test classes, so it fetches the proxy itself
		// instead of using the server field.
		ServerProxy server = ServerProxy.getServerProxyInstance(RuntimeEnvironment.getApplication());
		// Registering first lets send post as any user. register's result is not checked.
		server.register(user, "pwd");
		// By default the message sits at the poster's own point in 北京市 at 王府井. kv pairs replace
		// any field; for example, "msg_lat", 31.23, "msg_lng", 121.47 moves only the message.
		JSONObject json = new JSONObject().put("user", user).put("module", "0").put("title", title).put("detail", "内容")
				.put("timestamp", System.currentTimeMillis() + sent++).put("city", "北京市").put("msg_city", "北京市")
				.put("msg_building", "王府井").put("lat", 39.9288).put("lng", 116.4163).put("msg_lat", 39.9288).put("msg_lng", 116.4163);
		for (int i = 0; i < kv.length; i += 2) {
			json.put((String) kv[i], kv[i + 1]);
		}
		// Read back after the kv pairs, so an overridden timestamp is the one searched for.
		long timestamp = json.getLong("timestamp");
		assertEquals(0, server.sendRequst(json));
		// Replies and likes have no title and return null. A message is found by its user and its
		// unique timestamp.
		return title == null ? null : (String) server.getData(new JSONObject().put("user", user).put("timestamp", timestamp), null).get(0).get("id");
	}

	/** 在服务器上改用户的字段 */
	static void set(String user, String... kv) throws Exception {
		ServerProxy server = ServerProxy.getServerProxyInstance(RuntimeEnvironment.getApplication());
		server.register(user, "pwd");
		JSONObject json = new JSONObject();
		// kv holds name and value pairs; an odd length ends in ArrayIndexOutOfBoundsException on
		// the last value.
		for (int i = 0; i < kv.length; i += 2) {
			json.put(kv[i], kv[i + 1]);
		}
		// updateUserInfo must return 0.
		assertEquals(0, server.updateUserInfo(user, json));
	}

	/** 点开一个入口，启动它发出的 MessageWhoseActivity，等列表到来 */
	static MessageWhoseActivity open(Activity from, int id, String owner) throws Exception {
		// The started intent is consumed here. The list counts as loaded once it has an adapter
		// and the loading view is GONE, and msg_owner must read owner.
		from.findViewById(id).performClick();
		MessageWhoseActivity whose = Robolectric.buildActivity(MessageWhoseActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		waitFor(() -> whose.listView.getAdapter() != null && whose.loading.getVisibility() == View.GONE);
		assertEquals(owner, text(whose, R.id.msg_owner));
		return whose;
	}

	private static File voice() throws Exception {
		// A temporary file with an AMR header line, which send uploads by its path through the
		// audio field.
		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), "#!AMR\n语音".getBytes());
		return voice;
	}

	static MainListCustomAdapter adapter(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		// The main list wraps its adapter in a HeaderViewListAdapter for the header and footer.
		// Unwrapping gives positions without them.
		return (MainListCustomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Main-screen lists are unwrapped and other lists are read directly. A
		// HeaderViewListAdapter on any other activity would fail the cast to MainActivity.
		return titles(list.getAdapter() instanceof HeaderViewListAdapter ? adapter((MainActivity) activity) : list.getAdapter());
	}

	static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item must be a Map. Replies and likes carry a null title.
			titles.add((String) ((Map<?, ?>) adapter.getItem(i)).get("title"));
		}
		return titles;
	}

	static Map<String, Object> item(MainActivity main, String title) {
		MainListCustomAdapter adapter = adapter(main);
		// The first row with that title is used; a missing title gives index -1.
		return (Map<String, Object>) adapter.getItem(titles(adapter).indexOf(title));
	}

	static View row(MainActivity main, String title) {
		MainListCustomAdapter adapter = adapter(main);
		// A fresh row view is built with no parent, so clicks on it go through the adapter's
		// listeners rather than the visible list.
		return adapter.getView(titles(adapter).indexOf(title), null, null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aFailedFixIsNotKeptAndALaterFixIs() throws Exception {
		// The application's startup load is awaited first, so it cannot set the location again
		// after it is cleared below.
		waitFor(() -> DianKan.mCurrentData != null && !DianKan.updating);
		shadowOf(Looper.getMainLooper()).idle();
		DianKan.mSearchLocation = null;
		// The application's private location client is reached by reflection and started by hand.
		LocationClient client = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mLocClient");
		// with no network or permission the fix reports 4.9E-324 for both coordinates
		System.setProperty("diankan.location", Double.MIN_VALUE + "," + Double.MIN_VALUE + ",,,");
		try {
			client.start();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("diankan.location");
		}
		// The failed fix must leave the location null. The next start, without the property, sets
		// it.
		assertNull(DianKan.mSearchLocation);
		client.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9288, DianKan.mSearchLocation.lat, 1e-9);
	}

	@Test
	public void detailVoiceStoppedByATapReleasesItsPlayerAndTheSensor() throws Exception {
		String id = send(OTHER, "语音", "audio", voice().getPath(), "audio_length", "3");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("infoID", id);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		DetailListCustomAdapter adapter = (DetailListCustomAdapter) list.getAdapter();
		// The media info must be registered before the click, for the path built from the first
		// row's audio URL.
		ShadowMediaPlayer.addMediaInfo(source(detail, adapter.getItem(0)), new MediaInfo(3000, 0));
		View play = adapter.getView(0, null, list).findViewById(R.id.voice_layout);
		play.performClick();
		// mPlayer is read directly, because the field can be reached from this package.
		ShadowMediaPlayer shadow = Shadow.extract(adapter.mPlayer);
		assertEquals(State.STARTED, shadow.getState());
		play.performClick();
		// A second tap on the same row stops playback: the player reaches END and the adapter
		// stops listening to the sensor.
		assertEquals(State.END, shadow.getState());
		assertFalse(shadowOf((SensorManager) detail.getSystemService(Context.SENSOR_SERVICE)).hasListener(adapter));
	}

	/** 我的留言和我的回复：一个共用的播放器，换一行播放、出错后再点都要能放，停下后放开距离感应器 */
	@Test
	public void myListsPlayAnotherRowAfterStopAndAfterAnError() throws Exception {
		send(ME, "一", "audio", voice().getPath(), "audio_length", "3");
		send(ME, "二", "audio", voice().getPath(), "audio_length", "3");
		// Both of ME's messages, in the order getData returns them. They feed both adapters
		// directly.
		List<Map<String, Object>> rows = server.getData(new JSONObject().put("user", ME).put("module", "0"), null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both sources are registered so that either row can be played.
		DataSource first = source(activity, rows.get(0)), second = source(activity, rows.get(1));
		ShadowMediaPlayer.addMediaInfo(first, new MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(second, new MediaInfo(3000, 0));
		// 播放器像真机一样拒绝当前状态下不许的调用
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		// Both adapters go through the same steps: start and stop row one, play row two, force an
		// error, then tap row two again.
		for (BaseAdapter adapter : new BaseAdapter[] {new MyPunishAdapter(activity, rows), new MyCommendAndReplyAdapter(activity, rows, 0)}) {
			View one = adapter.getView(0, null, null).findViewById(R.id.voice_layout);
			View two = adapter.getView(1, null, null).findViewById(R.id.voice_layout);
			one.performClick();
			assertTrue(sensors.hasListener((SensorEventListener) adapter));
			one.performClick();
			assertFalse(sensors.hasListener((SensorEventListener) adapter));
			two.performClick();
			// The player is read again after each click, because the adapter may have replaced it.
			ShadowMediaPlayer shadow = Shadow.extract(ReflectionHelpers.getField(adapter, "mPlayer"));
			assertEquals(second, shadow.getDataSource());
			assertEquals(State.STARTED, shadow.getState());
			// Forcing ERROR mimics a failed playback. The next tap must start the same source
			// again.
			shadow.setState(State.ERROR);
			two.performClick();
			shadow = Shadow.extract(ReflectionHelpers.getField(adapter, "mPlayer"));
			assertEquals(second, shadow.getDataSource());
			assertEquals(State.STARTED, shadow.getState());
		}
	}

	/**
	 * The same path rule as in the voice test: the files directory under /data/data plus the last
	 * segment of the audio URL.
	 */
	private static DataSource source(Activity activity, Object row) {
		String[] audio = ((String) ((Map<?, ?>) row).get("audio")).split("/");
		return DataSource.toDataSource("/data/data/" + activity.getPackageName() + "/files/" + audio[audio.length - 1]);
	}

	/** 图片加载器把头像显示进列表行的头像圈时要问它的缩放方式 */
	@Test
	public void headPictureDisplaysIntoTheNameCircle() throws Exception {
		MainListViewHeardPic head = new MainListViewHeardPic(Robolectric.buildActivity(Activity.class).setup().get());
		// A one-element array lets the anonymous listener store a result that the test can read.
		String[] result = new String[1];
		ImageLoader.getInstance().displayImage("file://" + new File("src/main/res/drawable/default_head_pic.png").getAbsolutePath(), head,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						result[0] = "shown";
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						// A failure records its type and cause, so the assertion message shows why
						// loading failed.
						result[0] = reason.getType() + " " + reason.getCause();
					}
				});
		waitFor(() -> result[0] != null);
		assertEquals("shown", result[0]);
	}

	@Test
	public void updateDownloadThatBreaksOffClosesTheProgressAndSaysSo() throws Exception {
		MainActivity main = startMain();
		int port;
		// The port of a socket that has already closed, so the download's connection is refused.
		try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
			port = gone.getLocalPort();
		}
		// downFile is expected to show this dialog, so a fresh one is assigned first.
		main.downloadDialog = new com.torvebex.diankan.view.EnsureDialog(main);
		main.downFile("http://127.0.0.1:" + port + "/sto/version/DianKan.apk");
		assertTrue(main.downloadDialog.isShowing());
		// 下载线程失败后交给主线程一步（不先让主线程跑：下载框的动画不停）
		for (int i = 0; i < 200 && !main.handler.hasMessages(0); i++) {
			Thread.sleep(50);
		}
		// Message 0 on the handler is the failure notice. Once it is queued, waitFor idles the
		// looper so the notice is handled.
		assertTrue(main.handler.hasMessages(0));
		waitFor(() -> !main.downloadDialog.isShowing());
		assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
	}
}
