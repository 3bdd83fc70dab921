/*
 * Routes touches for a list whose rows are SwipeItemView. A press picks the row under the finger
 * and closes the previously pressed row. Once the move is clearly horizontal, every later event of
 * that gesture goes to the row instead of the list. The pressed row is held in a static field
 * shared by all instances.
 */
package com.torvebex.diankan.slideview.CustomSwipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可以左滑的ListView：横向滑动交给按下的那一行（SwipeItemView），其他触摸照常滚动和点击。
 * 同一时间只有一行打开。
 */
public class CustomSwipeListView extends ListView {

	/**
	 * 最近按下的那一行
	 */
	public static SwipeItemView mFocusedItemView;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			// pointToPosition gives -1 when the press is not on a row, and getChildAt then returns
			// null, so no row receives focus.
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			if (mFocusedItemView != null && mFocusedItemView != child) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = child instanceof SwipeItemView ? (SwipeItemView) child : null;
			if (mFocusedItemView != null) {
				mFocusedItemView.onRequireTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Horizontal means past the touch slop and more than twice the vertical travel: moving
			// 30 px sideways and 10 px down counts when the slop is under 30.
			if (!mSwiping && mFocusedItemView != null && dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY)) {
				// 从这里起是横滑：列表收到取消，不滚动也不算点击
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		if (mSwiping) {
			mFocusedItemView.onRequireTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
