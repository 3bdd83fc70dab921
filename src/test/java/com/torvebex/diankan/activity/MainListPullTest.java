/*
 * Drives the main screen's list with real touch and click events against the test server. One test
 * posts a message after the screen has loaded, drags the header down and waits for that title to
 * reach row 1. The other posts 55 messages and checks that a footer click appends the remaining
 * five after a first page of 50, but only once the main thread handles the reply. The list field
 * must be set before touch() or titleAt() is used.
 */
package com.torvebex.diankan.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.HttpUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * 主页面的 XListView：表头下拉松开刷新第一页（MainActivity.onRefresh），点表尾接上下一页（onLoadMore）
 */
public class MainListPullTest extends AppTest {

	/**
	 * Set by each test before any touch or row lookup; every helper below reads it.
	 */
	private ListView list;

	@Before
	public void registerAuthor() {
		server.register(OTHER, "pwd");
	}

	private void start() throws Exception {
		list = (ListView) startMain().findViewById(R.id.list);
	}

	/**
	 * Posts one message as OTHER directly to the send endpoint, without going through the UI.
	 */
	private static void send(String title) throws Exception {
		JSONObject m = new JSONObject().put("user", OTHER).put("module", "0").put("title", title)
				.put("timestamp", System.currentTimeMillis()).put("city", "北京市").put("msg_city", "北京市")
				.put("msg_lat", 39.9288).put("msg_lng", 116.4163);
		HttpUtil.doPostJson(HttpConstants.HTTP_SEND_MESSAGE, new JSONObject().put("msgMap", m).toString());
	}

	@SuppressWarnings("unchecked")
	private String titleAt(int position) {
		return (String) ((Map<String, Object>) list.getAdapter().getItem(position)).get("title");
	}

	private void touch(int action, float y) {
		// Down time and event time are the same instant, and x stays at 100 so only y varies.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	@Test
	public void pullingTheHeaderDownShowsNewMessages() throws Exception {
		send("old");
		start();
		// Sent after the screen has loaded, so only a refresh can bring it into the list.
		send("new");
		touch(MotionEvent.ACTION_DOWN, 10);
		// Thirteen moves, from 40 to 400 in steps of 30, drag the header far enough for the
		// release to count as a pull.
		for (int y = 40; y <= 400; y += 30) {
			touch(MotionEvent.ACTION_MOVE, y);
		}
		touch(MotionEvent.ACTION_UP, 400);
		waitFor(() -> "new".equals(titleAt(1)));
	}

	@Test
	public void tappingTheFooterAppendsTheNextPage() throws Exception {
		for (int i = 1; i <= 55; i++) {
			send("m" + i);
		}
		MainActivity main = startMain();
		list = (ListView) main.findViewById(R.id.list);
		// 表头、50条、表尾
		assertEquals(52, list.getAdapter().getCount());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// 下一页到了、主线程还没处理时，列表的行不变
		for (int i = 0; i < 200 && !main.mHandler.hasMessages(4); i++) {
			Thread.sleep(50);
		}
		// Still 52: the reply alone does not change the adapter.
		assertEquals(52, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 57);
		// Newest first: row 1 is m55, so the oldest, m1, sits at row 55, just above the footer at
		// 56.
		assertEquals("m1", titleAt(55));
	}
}
