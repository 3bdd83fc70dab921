/*
 * Adds pull-to-refresh and load-more to a ListView by resizing a header in onTouchEvent and by
 * counting upward drags while the footer row is visible. The listener gets onRefresh or onLoadMore
 * once per trigger and must answer with stopRefresh or stopLoadMore. Those calls clear the flags
 * that block a second trigger. setPullLoadEnable hides the footer and turns off both ways of
 * loading more.
 */
package com.torvebex.diankan.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvebex.diankan.R;

/**
 * 下拉刷新、上拉或点击底部加载更多的ListView。表头是列表的第0项，表头和表尾都不能当作列表项点击。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	/**
	 * 表头拉开超过这个高度（表头内容的高度，60dp）松手就刷新；表尾处上拉超过它松手就加载更多
	 */
	private final int mThreshold;
	/**
	 * -1 means there is no previous position, so if a gesture's down event was missed, its first
	 * event sets a baseline instead of causing a jump.
	 */
	private float mLastY = -1;
	private float mPullUp;
	private boolean mPullRefreshing, mPullLoading;
	private boolean mEnablePullLoad = true;

	/**
	 * 表尾的显示由这里统一更新：stopLoadMore和setPullLoadEnable也会在工作线程里调用，所以都post到界面线程
	 */
	private final Runnable mUpdateFooter = new Runnable() {

		@Override
		public void run() {
			mFooterContent.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
			mFooterProgress.setVisibility(mPullLoading ? VISIBLE : GONE);
			mFooterHint.setVisibility(mPullLoading ? GONE : VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the threshold is 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		post(mUpdateFooter);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time is updated only when a refresh was running, so an extra call keeps the last
			// refresh time.
			mHeaderTime.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
		}
		mHeaderArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		post(mUpdateFooter);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so pushing the header up past its top just collapses
		// it.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Ignored while a load is running, when loading is off, or when there is no listener, so a
		// tap and a pull cannot start two loads.
		if (mPullLoading || !mEnablePullLoad || mListener == null) {
			return;
		}
		mPullLoading = true;
		mUpdateFooter.run();
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// Handled only while the first row is showing and no refresh is running. A shrinking
			// header keeps being handled until it reaches 0, and returning true stops the list
			// scrolling meanwhile.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// 阻尼：表头只跟着手指移动的一半多一点
				height += (int) (deltaY / 1.8f);
				// A 90 px drag adds 50 px, and with a 120 px threshold the hint switches to ready
				// once the height passes 120.
				setHeaderHeight(height);
				mHeaderHint.setText(height > mThreshold ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// Upward finger movement gives a negative deltaY, so this sums the upward travel;
				// 130 px up with a 120 px threshold loads more on release.
				mPullUp -= deltaY;
				mFooterHint.setText(mPullUp > mThreshold ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mHeaderContent.getLayoutParams().height > mThreshold && mListener != null) {
					mPullRefreshing = true;
					// The header stays open at exactly the threshold height until stopRefresh
					// collapses it.
					setHeaderHeight(mThreshold);
					mHeaderArrow.setVisibility(GONE);
					mHeaderProgress.setVisibility(VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				// Turning the release into a cancel keeps the list from treating the pull as a
				// click on the row under the finger.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (mPullUp > mThreshold) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
