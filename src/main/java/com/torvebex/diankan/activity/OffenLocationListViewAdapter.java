/*
 * Backs a swipeable list of frequently used locations, each a map whose "building" entry is shown.
 * getView wraps the inflated row in a SwipeItemView, caches the row's views in a ViewHolder stored
 * as its tag, and remembers the row last opened so that sliding another row shrinks it. A delete
 * tap asks the server to remove the building, drops the entry from the caller's list and refreshes
 * the list.
 */
package com.torvebex.diankan.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.slideview.CustomSwipeListView.CustomSwipeListView;
import com.torvebex.diankan.slideview.CustomSwipeListView.SwipeItemView;

import java.util.List;
import java.util.Map;

public class OffenLocationListViewAdapter extends BaseAdapter {

	private List<Map<String,String>> mDatas;

	private Context context;
	private LayoutInflater mInflater;
	private SwipeItemView mLastSlideViewWithStatusOn;

	public OffenLocationListViewAdapter(Context context, List<Map<String,String>> mLocationsList) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept, not copied, so deletes made here also change it.
		this.mDatas = mLocationsList;
		this.context = context;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SwipeItemView slideView = (SwipeItemView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.always_place_listview_items, null);

			slideView = new SwipeItemView(context, 1);
			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					// Only one row stays opened: a slide on a different row shrinks the remembered
					// one, and a status of 2 makes the sliding row the new remembered one.
					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		
		final String item = mDatas.get(position).get("building").toString();
		if (CustomSwipeListView.mFocusedItemView != null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}
		
		holder.always_place.setText(item);
		
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// position is captured when the row is bound; after remove, notifyDataSetChanged
				// rebinds the rows so each listener gets its new position.
				ServerProxy.getServerProxyInstance(context).delOfftenLocation(mDatas.get(position).get("building").toString());
				
				mDatas.remove(position);
				notifyDataSetChanged();
			}
		});

		return slideView;
	}

	private static class ViewHolder {

		public TextView always_place;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			always_place = (TextView) view.findViewById(R.id.always_place);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

}
