/*
 * Exercises the "for me" panel of MainActivity and the screens it opens. These cover the level,
 * badge and red points drawn from user fields set on the server, and the message, publish,
 * collection and history lists. They also cover wearing badges in MyBadgeActivity, deleting one's
 * own message, and the timer that polls for new messages. Data is created with MainJobsTest's
 * static send and set, which write straight to the server. login then rebuilds DianKan.mUserInfo,
 * so the screens read the new values.
 */
package com.torvebex.diankan.activity;

import static com.torvebex.diankan.activity.MainJobsTest.item;
import static com.torvebex.diankan.activity.MainJobsTest.open;
import static com.torvebex.diankan.activity.MainJobsTest.send;
import static com.torvebex.diankan.activity.MainJobsTest.set;
import static com.torvebex.diankan.activity.MainJobsTest.text;
import static com.torvebex.diankan.activity.MainJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "为我"面板：等级、勋章、小红点和各个标签，我的勋章，删除我的留言，新消息提示 */
public class ForMeJobsTest extends AppTest {

	@Test
	public void forMePanelShowsLevelBadgePointsAndTabs() throws Exception {
		// A null title with module "2" makes a reply and with module "1" a like. father names the
		// message they belong to.
		String mine = send(ME, "我的留言");
		String his = send(OTHER, "他的留言");
		send(OTHER, null, "module", "2", "father", mine);
		send(OTHER, null, "module", "1", "father", mine);
		send(ME, null, "module", "2", "father", his);
		set(ME, "experience", "40", "badgebuttomstring", "11121001", "redpointstate", "010010");
		// set runs before login, so the UserInfo built by login carries the values the panel is
		// expected to show.
		login(ME);
		MainActivity main = startMain();
		main.findViewById(R.id.for_me_layout).performClick();
		assertEquals("4级", text(main, R.id.nowlevel));
		assertEquals("紫丁香", text(main, R.id.nowbadge));
		assertEquals("6枚", text(main, R.id.badges));
		assertEquals(R.drawable.badge_bg_blue, shadowOf(main.findViewById(R.id.badge_top_bg).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_point1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_point2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.red_point3).getVisibility());

		// Opening my messages must hide red_point1, and its first tab lists a single entry.
		MessageWhoseActivity messages = open(main, R.id.mymessage, "我的消息");
		assertEquals(View.GONE, main.findViewById(R.id.red_point1).getVisibility());
		assertEquals(1, messages.listView.getAdapter().getCount());
		messages.findViewById(R.id.rightbtn).performClick();
		// rightbtn switches to the other tab, which shows once adapterType becomes 3. The first
		// row there belongs to ME's message.
		waitFor(() -> messages.adapterType == 3);
		assertEquals(mine, ((Map<?, ?>) messages.listView.getAdapter().getItem(0)).get("father"));
		// Viewing the messages is expected to clear new_message on the server, later rather than
		// at once, hence the wait.
		waitFor(() -> "0".equals(server.getUserInfo(ME, 1).get("new_message")));

		MessageWhoseActivity published = open(main, R.id.mypublish, "我的发布");
		assertEquals(Arrays.asList("我的留言"), titles(published));
		// 回复过的一条留言已不在：回复的列表列出其余的
		send(ME, null, "module", "2", "father", "999999");
		// getCommentData is called directly. Only the reply to OTHER's message is expected, so the
		// result has size 1 and carries his id.
		List<Map<String, Object>> replied = published.getCommentData();
		assertEquals(1, replied.size());
		assertEquals(his, replied.get(0).get("id"));
		published.findViewById(R.id.rightbtn).performClick();
		waitFor(() -> titles(published).equals(Arrays.asList("他的留言")));

		// The collection is added on the server directly, and opening the list fetches it again.
		server.addCollection(new JSONObject().put("user", ME).put("msgId", his));
		assertEquals(Arrays.asList("他的留言"), titles(open(main, R.id.mycollect, "我的收藏")));

		Map<String, Object> seen = item(main, "他的留言");
		// read_time is set to now before the row is saved, so the history entry has a reading
		// time.
		seen.put("read_time", "" + System.currentTimeMillis());
		server.saveHistory(seen);
		MessageWhoseActivity history = open(main, R.id.mysaw, "我看过的");
		assertEquals(Arrays.asList("他的留言"), titles(history));
		history.findViewById(R.id.del_history).performClick();
		// Clearing the history goes through the confirm dialog's ensure button.
		ShadowDialog.getLatestDialog().findViewById(R.id.ensureButton).performClick();
		waitFor(() -> history.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, server.getHistory().size());

		main.findViewById(R.id.myplace).performClick();
		// myplace starts OfftenLocationsActivity for a result.
		assertEquals(OfftenLocationsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// 只回复过、没发布过的人，"回复"标签显示列表而不是空白
		send("13800000003", null, "module", "2", "father", his);
		// A third user who has only replied. login switches DianKan.mUserInfo while the main
		// screen stays open, so the publish entry opens for this user.
		login("13800000003");
		MessageWhoseActivity repliesOnly = open(main, R.id.mypublish, "我的发布");
		repliesOnly.findViewById(R.id.rightbtn).performClick();
		// all_layout becoming visible shows that the reply list is drawn instead of an empty page.
		waitFor(() -> repliesOnly.findViewById(R.id.all_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void myBadgesUnlockWearAndSaveOnBack() throws Exception {
		set(ME, "experience", "2000", "boardcount", "5");
		// With experience "2000" the screen is expected to show level 10. boardcount "5" reaches
		// the count at which tv1's progress text is hidden.
		login(ME);
		MainActivity main = startMain();
		main.findViewById(R.id.for_me_layout).performClick();
		main.findViewById(R.id.edit_badge).performClick();
		MyBadgeActivity badges = badges(shadowOf(main).getNextStartedActivityForResult().intent);
		assertEquals("当前等级 - 10级", text(badges, R.id.nowlevel));
		assertEquals("当前佩章 - 无", text(badges, R.id.nowbadge));
		assertEquals(View.GONE, badges.findViewById(R.id.tv1).getVisibility());
		// Clicking a second badge replaces the first, so only one badge is worn at a time.
		badges.findViewById(R.id.hjj).performClick();
		assertEquals("当前佩章 - 黄金甲", text(badges, R.id.nowbadge));
		badges.findViewById(R.id.szt).performClick();
		assertEquals("当前佩章 - 生铸铁", text(badges, R.id.nowbadge));
		// Back saves the worn badge before finishing, and the expected string is read from the
		// server, not from local state.
		badges.onBackPressed();
		assertTrue(badges.isFinishing());
		assertEquals("20000100", server.getUserInfo(ME, 1).get("badgebuttomstring"));
	}

	@Test
	public void badgesUnlockOnlyAtTheirCounts() throws Exception {
		set(ME, "level", "9", "boardcount", "4", "browsecount", "87", "discusscount", "199", "badgebuttomstring", "00200000");
		// Every count is one short of its threshold, so the progress texts read count/threshold.
		// The badge string worn on the server is dropped to all zeros in the local copy.
		login(ME);
		MyBadgeActivity low = badges(new Intent());
		assertEquals("4/5", text(low, R.id.tv1));
		assertEquals("87/88", text(low, R.id.tv4));
		assertEquals("9/10", text(low, R.id.tv6));
		assertEquals("00000000", DianKan.mUserInfo.badgebuttomstring);
		low.findViewById(R.id.szt).performClick();
		assertEquals("当前佩章 - 无", text(low, R.id.nowbadge));

		set(ME, "level", "15", "boardcount", "45", "browsecount", "88", "discusscount", "200", "badgebuttomstring", "00000000");
		// Every count now meets its threshold. Opening the badge screen recomputes the local badge
		// string from these counts.
		login(ME);
		badges(new Intent());
		assertEquals("11011101", DianKan.mUserInfo.badgebuttomstring);

		// 三十个赞时，戴着的红玫瑰还戴着
		String mine = send(ME, "我的留言");
		// Thirty likes (module "1") from OTHER on ME's message.
		for (int i = 0; i < 30; i++) {
			send(OTHER, null, "module", "1", "father", mine);
		}
		set(ME, "badgebuttomstring", "00200000");
		login(ME);
		assertEquals("当前佩章 - 红玫瑰", text(badges(new Intent()), R.id.nowbadge));
		// The character at index 2 stays '2', so the worn badge is kept after the recount.
		assertEquals('2', DianKan.mUserInfo.badgebuttomstring.charAt(2));
	}

	@Test
	public void deleteOwnPostFromMyPosts() throws Exception {
		send(ME, "要删的");
		login(ME);
		MainActivity main = startMain();
		main.findViewById(R.id.for_me_layout).performClick();
		MessageWhoseActivity published = open(main, R.id.mypublish, "我的发布");
		ListAdapter adapter = published.listView.getAdapter();
		// The delete button comes from a freshly built row view. The adapter is kept so its count
		// can be checked after the deletion.
		adapter.getView(0, null, published.listView).findViewById(R.id.deletebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ensureButton).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter.getCount());
		// No module "0" message by ME may remain on the server.
		assertEquals(0, server.getData(new JSONObject().put("user", ME).put("module", "0"), null).size());
	}

	@Test
	public void newMessagePollSwapsTheForMeIcon() throws Exception {
		String mine = send(ME, "我的留言");
		login(ME);
		// resetStatics does not clear this static, so the test empties it to start from a known
		// state.
		MainActivity.old_new_message_state = "";
		MainActivity main = startMain();
		View forMe = main.findViewById(R.id.for_me);
		// The reply arrives after the screen has started. runTimerTask then runs one poll, which
		// should switch the for-me icon.
		send(OTHER, null, "module", "2", "father", mine);
		runTimerTask(main);
		assertEquals(R.drawable.bottom_button_for_me_new_message, shadowOf(forMe.getBackground()).getCreatedFromResId());
		set(ME, "new_message", "0");
		// With new_message set to "0" on the server, the next poll must restore the normal icon.
		runTimerTask(main);
		assertEquals(R.drawable.bottom_button_for_me, shadowOf(forMe.getBackground()).getCreatedFromResId());
	}

	@Test
	public void newMessagePollEndsWithTheMainScreen() throws Exception {
		login(ME);
		// Threads that exist before the screen starts, so the screen's new Timer thread can be
		// picked out.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Thread timer = newTimerThread(before);
		screen.pause().stop().destroy();
		// Destroying the screen must end its Timer thread within five seconds.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	/**
	 * The badge data counts as loaded once progressDialog has closed.
	 */
	private MyBadgeActivity badges(Intent intent) throws Exception {
		MyBadgeActivity badges = Robolectric.buildActivity(MyBadgeActivity.class, intent).setup().get();
		waitFor(() -> !badges.progressDialog.isShowing());
		return badges;
	}
}
