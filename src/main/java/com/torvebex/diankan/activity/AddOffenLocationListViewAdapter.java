/*
 * Binds rows held by the caller's list to SwipeItemView rows, reusing a recycled row when the
 * ListView offers one and inflating location_search_list_items only for a new one. getCount,
 * getItem and getView all read the same list, which the constructor stores without copying, so
 * later edits to it reach the rows.
 */
package com.torvebex.diankan.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvebex.diankan.R;
import com.torvebex.diankan.slideview.CustomSwipeListView.SwipeItemView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the places of the search screen by their "text" value. Each row can be swiped to show an
 * add control, which hands the row to MyClickListener; a tap on the row itself stays an item click.
 */
public class AddOffenLocationListViewAdapter extends BaseAdapter {

	/**
	 * Receives the position bound to the row at its last getView call, plus the clicked holder
	 * view.
	 */
	public interface MyClickListener {
		void myOnClick(int position, View v);
	}

	/**
	 * Every map must hold a "text" entry, because getView calls toString on it.
	 */
	private ArrayList<Map<String, Object>> mDatas;

	private Context context;
	private LayoutInflater mInflater;
	private MyClickListener mListener;

	public AddOffenLocationListViewAdapter(Context context, ArrayList<Map<String, Object>> mLocations, MyClickListener listener) {
		mInflater = LayoutInflater.from(context);
		this.mDatas = mLocations;
		this.context = context;
		this.mListener = listener;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * The position doubles as the id, so a row's id changes when rows before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view having come from this adapter.
		SwipeItemView slideView = (SwipeItemView) convertView;
		if (slideView == null) {
			slideView = new SwipeItemView(context, 0);
			slideView.setContentView(mInflater.inflate(R.layout.location_search_list_items, null));
		}
		// A recycled row is not shown swiped open.
		slideView.shrink();
		((TextView) slideView.findViewById(R.id.address_name)).setText(mDatas.get(position).get("text").toString());
		// A new listener is attached on each bind, so a recycled row reports its current position
		// rather than the one it was created for.
		slideView.findViewById(R.id.holder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.myOnClick(position, v);
			}
		});
		return slideView;
	}
}
