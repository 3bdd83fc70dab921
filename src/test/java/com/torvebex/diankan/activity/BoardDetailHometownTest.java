/*
 * Drives the posting, detail, picture pager and hometown screens against the test server. Each
 * next screen is built by hand from the intent the previous screen started. Each test logs in as
 * ME after registering OTHER, creates data through post or the server proxy, clicks views and
 * waits with waitFor. It then checks both the screen and what the server stored. The helpers at
 * the end find list rows by title or by item text and fail when nothing matches.
 */
package com.torvebex.diankan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.setting.UserinfoActivity;
import com.torvebex.diankan.activity.setting.UserinfoHometownActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 写留言、详情（回复、赞、收藏）、看大图、修改家乡，对着替身服务器走一遍 */
public class BoardDetailHometownTest extends AppTest {

	/**
	 * OTHER is registered as well, so the messages posted as OTHER belong to an existing account.
	 */
	@Before
	public void logIn() {
		server.register(OTHER, "pwd");
		login(ME);
	}

	@Test
	public void postWithPictureAndVoiceShowsInMainList() throws Exception {
		// Ten older messages by OTHER are on the server before the main list loads. The final size
		// check expects these ten plus the new post.
		for (int i = 0; i < 10; i++) {
			post(OTHER, "旧" + i, false);
		}
		MainActivity main = startMain();
		main.findViewById(R.id.new_post_layout).performClick();
		// Request code 2 is the one used to start the board screen, and that same intent then
		// builds CreateNewBoardActivity.
		IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, start.requestCode);
		CreateNewBoardActivity board = Robolectric.buildActivity(CreateNewBoardActivity.class, start.intent).setup().get();
		((EditText) board.findViewById(R.id.board_title_editText)).setText("新标题");
		((EditText) board.findViewById(R.id.board_detail_editText)).setText("新内容");

		board.findViewById(R.id.btn_camera).performClick();
		// The camera intent's EXTRA_OUTPUT names the file the board screen reads. Writing the PNG
		// there and returning RESULT_OK does what a camera app would do.
		IntentForResult camera = shadowOf(board).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), Files.readAllBytes(Paths.get("src/main/res/drawable/default_pic.png")));
		shadowOf(board).receiveResult(camera.intent, Activity.RESULT_OK, null);

		board.findViewById(R.id.record_btn).performClick();
		// The first click starts recording and idleFor moves the main looper's clock on three
		// seconds. The second click stops recording, which is why audio_length is expected to be
		// "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		board.findViewById(R.id.record_btn).performClick();
		// The clip file is written after recording stops, starting with the AMR header line, so
		// the upload has voice content to send.
		Files.write(new File(board.getFilesDir(), "record.amr").toPath(), "#!AMR\n voice".getBytes());

		board.findViewById(R.id.board_send).performClick();
		// Sending does not end the screen at once, so its finishing is waited for rather than
		// checked.
		waitFor(() -> board.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
		// The board's result intent is handed to the main screen by hand, because the two
		// activities were built separately.
		shadowOf(main).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(board).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Map<String, Object> row = row(main, "新标题");
		assertEquals("新内容", row.get("detail"));
		// pic1 and audio are expected to be strings that contain their field names, not the
		// uploaded bytes, so contains is used instead of equality.
		assertTrue(((String) row.get("pic1")).contains("pic1"));
		assertTrue(((String) row.get("audio")).contains("audio"));
		assertEquals("3", row.get("audio_length"));
		// The ten earlier messages plus the new post.
		assertEquals(11, DianKan.mCurrentData.data.size());
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.new_post_layout).performClick();
		CreateNewBoardActivity board = Robolectric.buildActivity(CreateNewBoardActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Send is pressed with both the title and the detail empty.
		board.findViewById(R.id.board_send).performClick();
		assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(board.isFinishing());
		// getData with the search location's lat and lng, order "desc", page 1 and size 10 must
		// find no message, so nothing reached the server.
		assertEquals(0, server.getData(DianKan.mSearchLocation.lat + "", DianKan.mSearchLocation.lng + "", "desc", 1, 10).size());
	}

	@Test
	public void openReplyLikeAndCollect() throws Exception {
		String id = post(OTHER, "别人的留言", false);
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The row is found by id, and items that are not Maps, such as header rows, are skipped.
		// Only the matching position is clicked.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Map && id.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("id"))) {
				list.performItemClick(null, i, i);
			}
		}
		// The detail intent may come a little after the click, so its arrival is waited for.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView detailList = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> detailList.getAdapter() != null);
		assertEquals("别人的留言", text(detailList.getAdapter().getView(0, null, detailList), R.id.title));
		// Opening the detail is expected to put this message at the head of the history list.
		assertEquals(id, ((Map<?, ?>) server.getHistory().get(0)).get("id"));

		((EditText) detail.findViewById(R.id.message_editText)).setText("我的回复");
		detail.findViewById(R.id.send_message).performClick();
		// The reply appears as a second row, below the message itself.
		waitFor(() -> detailList.getAdapter().getCount() == 2);
		assertEquals("我的回复", text(detailList.getAdapter().getView(1, null, detailList), R.id.details));

		detail.findViewById(R.id.imageview_zan).performClick();
		// Two clicks toggle the like: the count goes to "1" and back to "0", and afterwards
		// MainActivity no longer counts the id as liked.
		waitFor(() -> "1".equals(((Map<?, ?>) detailList.getAdapter().getItem(0)).get("likecount")));
		detail.findViewById(R.id.imageview_zan).performClick();
		waitFor(() -> "0".equals(((Map<?, ?>) detailList.getAdapter().getItem(0)).get("likecount")));
		assertFalse(main.isLiked(id));

		detail.findViewById(R.id.imageview_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The collections list is built from a fresh intent with ME's userID and type 2, not from
		// a click. It must hold exactly the collected message.
		Intent mine = new Intent(main, MessageWhoseActivity.class).putExtra("userID", ME).putExtra("type", 2);
		MessageWhoseActivity collections = Robolectric.buildActivity(MessageWhoseActivity.class, mine).setup().get();
		ListView collected = (ListView) collections.findViewById(R.id.list);
		waitFor(() -> collected.getAdapter() != null && collected.getAdapter().getCount() == 1);
		assertEquals(id, ((Map<?, ?>) collected.getAdapter().getItem(0)).get("id"));

		// A second click on collect undoes the collection, both in the toast and on the server.
		detail.findViewById(R.id.imageview_collect).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.getCollections(ME).size());
	}

	@Test
	public void pictureOpensFullScreenAtItsIndex() throws Exception {
		String id = post(OTHER, "两张图", true);
		// The detail is opened straight from an intent carrying infoID, without going through the
		// main screen.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("infoID", id);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		ListView detailList = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> detailList.getAdapter() != null);
		// The pictures view is taken from the first row's view. Clicking position 1 picks the
		// second of the two pictures.
		ListView pictures = (ListView) detailList.getAdapter().getView(0, null, detailList).findViewById(R.id.gridview_first);
		pictures.performItemClick(null, 1, 1);

		Intent pager = shadowOf(detail).getNextStartedActivity();
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		ViewPager view = (ViewPager) activity.findViewById(R.id.pager);
		// The pager must hold both pictures and start at index 1, the picture that was clicked.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals(1, view.getCurrentItem());
		assertTrue(pager.getStringArrayListExtra("image_urls").get(1).contains("pic2"));
	}

	@Test
	public void pickedHometownShowsOnProfile() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<UserinfoActivity> controller = Robolectric.buildActivity(UserinfoActivity.class).setup();
		UserinfoActivity userinfo = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The profile page is the fragment tagged "first". The idle above lets that fragment
		// create its view.
		View page = userinfo.getSupportFragmentManager().findFragmentByTag("first").getView();
		page.findViewById(R.id.hometown_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult start = shadowOf(userinfo).getNextStartedActivityForResult();
		// Request code 1 starts the hometown picker.
		assertEquals(1, start.requestCode);
		UserinfoHometownActivity hometown = Robolectric.buildActivity(UserinfoHometownActivity.class, start.intent).setup().get();
		ListView list = (ListView) hometown.findViewById(R.id.list);
		// Picking a province fills the same list with that province's cities, and picking a city
		// finishes the picker.
		click(list, "浙江");
		click(list, "杭州");
		assertTrue(hometown.isFinishing());

		// No result is passed back from the picker, so the city shown after pause and resume must
		// come from state the picker saved.
		controller.pause().resume();
		assertEquals("杭州", text(page, R.id.hometown_city_textview));
		// getUserInfo with 1 reads the stored profile, which must now hold both the province and
		// the city.
		Map<String, Object> saved = server.getUserInfo(ME, 1);
		assertEquals("浙江", saved.get("province"));
		assertEquals("杭州", saved.get("city"));
	}

	/** 回复到了，留言本身却没取到（已删或请求失败）：列表不能有空行 */
	@Test
	public void repliesWithoutTheirMessageShowNoRows() throws Exception {
		// A reply (module "2") to id "9999", which belongs to no message, so the detail receives
		// replies but no message.
		MainJobsTest.send(OTHER, null, "module", "2", "father", "9999");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("infoID", "9999");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		ListView detailList = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> detailList.getAdapter() != null);
		// An exact 480 by 800 measure and layout makes the ListView create child views. Zero
		// children means the adapter reported no rows to draw.
		detailList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		detailList.layout(0, 0, 480, 800);
		assertEquals(0, detailList.getChildCount());
	}

	/**
	 * Items that are not Maps are skipped. A missing title fails the test instead of returning
	 * null.
	 */
	private static Map<String, Object> row(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && title.equals(((Map<?, ?>) item).get("title"))) {
				return (Map<String, Object>) item;
			}
		}
		throw new AssertionError(title + " not in the list");
	}

	/**
	 * Items are compared with the given string, so the adapter is expected to hold plain names.
	 * Only the first match is clicked.
	 */
	private static void click(ListView list, String item) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (item.equals(adapter.getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " not in the list");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
