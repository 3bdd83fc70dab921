/*
 * Opens the frequent places screen with two saved places and checks its row gestures using
 * synthetic touches at the first row's vertical centre. A left drag must scroll that row open by
 * exactly the holder's width. A tap near the right edge then hits the holder and deletes that
 * place on the server, leaving only the second place. A tap without a drag instead makes the row
 * the search location's building.
 */
package com.torvebex.diankan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 常用地点：左滑一行露出 holder，点它删除这个地点；不滑时点一行是选它
 */
public class OftenPlaceSwipeTest extends AppTest {

	private ListView list;
	/**
	 * Vertical centre of the first row, fixed during setup so every touch lands on that row.
	 */
	private float y;
	/**
	 * Read after layout; the swipe coordinates are all measured from it.
	 */
	private int width;

	@Before
	public void openTwoPlaces() throws Exception {
		server.addOfftenLocation("北京", "北京", "东城", "天坛", "39.88", "116.41");
		server.addOfftenLocation("北京", "北京", "东城", "故宫", "39.92", "116.39");
		OfftenLocationsActivity activity = Robolectric.buildActivity(OfftenLocationsActivity.class).setup().get();
		// 先让 DianKan 要的定位和第一页到达
		waitFor(() -> DianKan.mCurrentData != null && !DianKan.updating);
		list = (ListView) activity.findViewById(R.id.list);
		y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		width = list.getWidth();
	}

	private void touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void swipeThenTapOnHolderDeletesThePlace() {
		View row = list.getChildAt(0);
		touch(MotionEvent.ACTION_DOWN, width - 20);
		// Moves from width-40 down in steps of 20 make a leftward drag across almost the full row.
		for (int x = width - 40; x > 0; x -= 20) {
			touch(MotionEvent.ACTION_MOVE, x);
		}
		touch(MotionEvent.ACTION_UP, 0);
		// The row's scroll offset must equal the holder's width, so the holder is exactly exposed.
		assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());

		// width-10 falls inside the exposed holder at the right edge.
		touch(MotionEvent.ACTION_DOWN, width - 10);
		touch(MotionEvent.ACTION_UP, width - 10);
		// Runs the queued main-thread work so the delete has finished before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// 天坛 was the first row and was the one swiped, so 故宫 is left.
		assertEquals("故宫", server.getOfftenLocations().get(0).get("building"));
	}

	@Test
	public void tapOnARowChoosesIt() {
		touch(MotionEvent.ACTION_DOWN, 20);
		touch(MotionEvent.ACTION_UP, 20);
		// 列表在按下状态显示过之后才交出点击
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only a tap with no move in between picks the row.
		assertEquals("天坛", DianKan.mSearchLocation.custom_building);
	}
}
