/*
 * Lets the user browse four colour personalities in a ViewPager, one page per colour, each built
 * from parallel arrays of picture, name and description. A moving dot slides over a row of fixed
 * dots to track the scroll. onPageScrolled feeds each scroll position to updateFullDot, which
 * places the moving dot from the fixed dots' x coordinates minus an offset based on the screen
 * width. The host reads the chosen colour through getCurrentColorName and must set the ok and
 * cancel listeners before the view is created, because initMyView attaches them only once.
 */
package com.torvebex.diankan.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvebex.diankan.R;

import java.util.ArrayList;
import java.util.List;

public class UserinfoColorTextFragment extends BaseFragment{
	private ViewPager vp;  
	private ViewPagerAdapter vpAdapter;  
	private List<View> views = new ArrayList<View>();  
	private View mView;
	private LinearLayout layout;
	private ImageView[] dots;
	private ImageView moveDot;
	/**
	 * A horizontal correction subtracted from the moving dot's x, set by getOffset from the screen
	 * width.
	 */
	private float offset;
	/**
	 * True until the first usable scroll event; that event places the moving dot but keeps it
	 * hidden, and later events show it.
	 */
	private boolean doNotAddMoveDot=true;
	private ImageView okButton;
	private ImageView cancelButton;
	private OnClickListener okButtonClickListener;  
	private OnClickListener cancelButtonClickListener;  

	/**
	 * The values 0 to 3 line up with the order of the three arrays below, where page i uses
	 * element i of each, so those arrays must keep the same length and order.
	 */
	public static final int READ_COLOR = 0;
	public static final int BLUE_COLOR = 1;
	public static final int YELLOW_COLOR = 2;
	public static final int GREEN_COLOR = 3;
	private static final int [ ] welcomePic = new int[] {
		R.drawable.red_people, R.drawable.blue_people, R.drawable.yellow_people,
		R.drawable.green_people
	};

	private static final int [ ] character = new int[] {
		R.string.red_character,R.string.blue_character,R.string.yellow_character,
		R.string.green_character
	};

	private static final String [ ] colorName = new String[]{"红色","蓝色","黄色","绿色"};

	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyView(inflater, container, savedInstanceState);
		return mView; 
	}

	private void initDots() {
		LinearLayout mLineLyaout = (LinearLayout) mView.findViewById(R.id.dot_lineLayout);
		// There is one dot per page, taken from the first welcomePic.length children of the dot
		// row, so that row needs at least that many children.
		dots = new ImageView[welcomePic.length];

		for (int i = 0;i<dots.length;i++) {
			dots[i] = (ImageView) mLineLyaout.getChildAt(i);
		}
	}
	
	private void initFullDot() {
		moveDot = (ImageView) mView.findViewById(R.id.choose_dots);
	}
	
	private void updateFullDot(int page, float positionOffset) {
		// A dot still at x 0 or less is treated as not yet laid out, and the move is skipped.
		if ((dots[page].getX())<=0) {
			return;
		}
		
		// The spacing of the first two dots is used as the step for every page. Example: dots at
		// x=100 and x=130 with positionOffset 0.5 on page 0 put the dot at 115 minus offset.
		float twoDotDisDx = dots[1].getX()-dots[0].getX();
		ImageView nowDot = dots[page];
		if (doNotAddMoveDot) {
			
			layout = (LinearLayout) mView.findViewById(R.id.dot_lineLayout);
			moveDot.setX((nowDot.getX()+twoDotDisDx*positionOffset)-offset);
			moveDot.setVisibility(View.INVISIBLE);
			doNotAddMoveDot = false;
		}else {
			moveDot.setVisibility(View.VISIBLE);
			moveDot.setX((nowDot.getX()+twoDotDisDx*positionOffset)-offset);
		}
	}
	
	private void initMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_account_color_text,container,false);
		okButton = (ImageView) mView.findViewById(R.id.ok_button);
		cancelButton = (ImageView) mView.findViewById(R.id.cancel_button);
		okButton.setOnClickListener(okButtonClickListener);
		cancelButton.setOnClickListener(cancelButtonClickListener);
		
		offset = getOffset();
		// A view built again starts from an empty page list.
		views.clear();
		for (int i = 0; i < welcomePic.length; i++) {
			// This local mView is the page view and hides the field; after the loop, mView again
			// means the fragment root, where the pager is found.
			View mView = View.inflate(getActivity(), R.layout.setting_color_pagerview_item, null);
			((ImageView)mView.findViewById(R.id.people_photo)).setImageResource(welcomePic[i]);
			((TextView)mView.findViewById(R.id.color_name)).setText(colorName[i]);
			((TextView)mView.findViewById(R.id.character_text)).setText(character[i]);
			views.add(mView);
		}

		vp = (ViewPager) mView.findViewById(R.id.show_page);  
		vpAdapter = new ViewPagerAdapter(views);  
		vp.setAdapter(vpAdapter);  
		vp.setOnPageChangeListener(new OnPageChangeListener() {  
			@Override
			public void onPageSelected(int position) {//当页面选中状态改变时被调用  
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
				//position当前页;positionOffset页面滑动距离和页面宽度之比;positionOffsetPixels页面滑动距离  
				updateFullDot(position, positionOffset);
			}
			@Override  
			public void onPageScrollStateChanged(int state) {}  
		});  

		initDots(); 
		initFullDot();
	}
	
	public void setOkButtonListener(OnClickListener l) {
		okButtonClickListener = l;
	}
	
	public void setCancelButtonListener(OnClickListener l) {
		cancelButtonClickListener = l;
	}
	
	public String getCurrentColorName() {
		// The current page index maps straight to a colour name; for example, page 2 gives the
		// third name in colorName.
		return colorName[vp.getCurrentItem()];
	}
	@SuppressLint("NewApi")
	private float getOffset() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		float width = size.x;
		// The result is 5/320 of the screen width in pixels; a screen 720 pixels wide gives 5 ×
		// 720 / 320 = 11.25.
		return (5f*width)/320f;
	}

}
