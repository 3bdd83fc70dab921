/*
 * Scrolls its own content left to uncover the holder view, driven by events forwarded from
 * CustomSwipeListView. A finished swipe snaps the row open or shut and reports the result to the
 * listener, while shrink closes it without calling the listener.
 */
package com.torvebex.diankan.slideview.CustomSwipeListView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvebex.diankan.R;

/**
 * 可左滑的列表行：左边是内容，右边藏着holder（类型1是删除，其他是添加），左滑过holder一半就打开。
 */
public class SwipeItemView extends LinearLayout {

	/**
	 * status：0 收起，2 打开
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private ViewGroup mContent;
	private View mHolder;
	private OnSlideListener mListener;
	private float mDownX;
	private int mDownScrollX;

	public SwipeItemView(Context context, int type) {
		super(context);
		inflate(context, type == 1 ? R.layout.del_slide_view_merge : R.layout.add_slide_view_merge, this);
		mContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mListener = listener;
	}

	public void shrink() {
		scrollTo(0, 0);
	}

	/**
	 * CustomSwipeListView转来的触摸：按下、横滑和抬起
	 */
	void onRequireTouchEvent(MotionEvent ev) {
		int holderWidth = mHolder.getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownScrollX = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the finger's travel since the press counts, added to the scroll at press time
			// and clamped to the range 0 to the holder width: with a 200 px holder, starting
			// closed and moving 150 px left gives 150.
			scrollTo(Math.max(0, Math.min(holderWidth, mDownScrollX + (int) (mDownX - ev.getX()))), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 150 is more than half of 200, so the row opens fully to 200; stopping at 90 would
			// close it back to 0.
			boolean open = getScrollX() > holderWidth / 2;
			scrollTo(open ? holderWidth : 0, 0);
			if (mListener != null) {
				mListener.onSlide(this, open ? 2 : 0);
			}
			break;
		}
	}
}
