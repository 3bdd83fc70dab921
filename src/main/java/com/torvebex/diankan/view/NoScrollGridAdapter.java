/*
 * Adapts a list of image addresses to a grid, one ImageView per address, with ImageLoader filling
 * each view. The list is kept by reference, so changes to it need notifyDataSetChanged.
 */
package com.torvebex.diankan.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 详情页的图片列表：每项一张由ImageLoader加载的图片
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imageUrls;

	public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	public int getCount() {
		return imageUrls.size();
	}

	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is and displayImage replaces its picture, so convertView
		// must be one of these ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
		}
		ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
		return imageView;
	}
}
