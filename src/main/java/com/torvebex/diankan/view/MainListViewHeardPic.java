/*
 * A custom view that draws a friend-list avatar badge: a coloured base shape, a small outlined dot
 * near the top-left corner, and the nickname written along a circle around the base. onMeasure
 * computes every radius, centre and rectangle once, from the first measured size and padding.
 * onDraw reuses these values with Porter-Duff modes on offscreen layers. Setters change the base
 * colour, dot colour, nickname or stored bitmap and call invalidate to redraw. As a Universal
 * Image Loader ImageAware target, it receives images through setImageBitmap or setImageDrawable,
 * which both go to setBitmap.
 */
package com.torvebex.diankan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

/**
 * 主页面好友列表里面的头像自定义控件
 * 
 */
public class MainListViewHeardPic extends View implements ImageAware {
	/**
	 * 其他变量
	 */
	private Path mPath;

	/**
	 * Geometry is computed only on the first onMeasure; later measures at a different size keep
	 * the first values.
	 */
	private boolean mFirstMeasure = true;

	private static final int HEARD_PIC_ROUND_CIRCLE_COLOR = Color.WHITE;

	private static final int INIT_PICTURE = R.drawable.default_pic;
	private static final int TEXT_COLOR = Color.rgb(83, 88, 95);
	public static final int BUTTOM_COLOR_GARAY = Color.rgb(211, 211, 213);
	public static final int BUTTOM_COLOR_BLUE = Color.rgb(202, 227, 247);

	private Paint mPaint;
	/**
	 * 大圆RADA
	 */
	private float mRadioRaCircle;
	/**
	 * 大圆中的小圆RADB
	 */
	private float mRadioRbCircle;

	private float mRadioRb2Circle;

	/**
	 * 小圆的RADC
	 */
	private float mRadioMinCircle;

	/**
	 * 圆角半径
	 */
	private float mRadioConerCircle;

	/**
	 * 昵称所在圆的半径
	 */
	private float mRadioTextCircle;

	private float mXRaCircle;
	private float mYRaCircle;

	private float mXRbCircle;
	private float mYRbCircle;

	private float mXRcCircle;
	private float mYRcCircle;

	private float mXRdCircle;
	private float mYRdCircle;

	private float mXMinCircle;
	private float mYMinCircle;

	private float mXTextCircle;
	private float mYTextCircle;

	private float mRec1Left;
	private float mRec1Top;
	private float mRec1Right;
	private float mRec1Bottom;

	private float mRec2Left;
	private float mRec2Top;
	private float mRec2Right;
	private float mRec2Bottom;

	/**
	 * UI draw数据的坐标
	 */
	private float mLeftPadding, mRightPadding, mTopPadding, mBottomPadding,
			mContentWidth, mContentHeight;

	private Bitmap mSourceBitmap;

	private PorterDuffXfermode mSrcInMode;
	private PorterDuffXfermode mXorMode;

	private PorterDuffXfermode mClearMode;

	private String mNickName;

	private int mColorHeardPicBottm;

	private int mColorLitterCircle;

	private float mTextBeginOffset;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.mFirstMeasure) {
			this.mFirstMeasure = false;

			mRightPadding = this.getPaddingRight();
			mLeftPadding = this.getPaddingLeft();
			mTopPadding = this.getPaddingTop();
			mBottomPadding = this.getPaddingBottom();

			// Content size is the measure-spec size minus padding, taken from the spec rather than
			// the final measured dimension.
			mContentHeight = MeasureSpec.getSize(heightMeasureSpec)
					- mTopPadding - mBottomPadding;
			mContentWidth = MeasureSpec.getSize(widthMeasureSpec)
					- mRightPadding - mLeftPadding;

			// 初始化以下这些变量
			// 大圆RADA
			// 大圆中的小圆RADB
			// 圆角半径

			mRadioConerCircle = mContentHeight / 14.0f;
			// Worked example with no padding and a spec height of 140: corner radius 10, big
			// radius sqrt(26)*10 ≈ 50.99, inner radius 50.99*50/83 ≈ 30.72, dot radius 5,
			// text-circle radius ≈ 55.99.
			mRadioRaCircle = (float) Math.sqrt(26) * mRadioConerCircle;

			mRadioRbCircle = mRadioRaCircle * 50.0f / 83.0f;

			mRadioMinCircle = mRadioConerCircle / 2.0f;
			mRadioTextCircle = mRadioRaCircle + mRadioMinCircle;

			/**
			 * 大圆
			 */

			mXRaCircle = mLeftPadding;
			// The big circle is centred on the left padding edge at half the full height, so the
			// view's left edge cuts through it.
			mYRaCircle = MeasureSpec.getSize(heightMeasureSpec) / 2;

			mXRbCircle = mRadioRaCircle * 0.03f + mRadioRbCircle + mLeftPadding;
			mYRbCircle = mYRaCircle;

			// Both corner circles sit one corner radius in from the left padding, one near the top
			// and one near the bottom. With height 140 and no padding, their centres are (10,10)
			// and (10,130).
			mXRcCircle = mLeftPadding + mRadioConerCircle;
			mYRcCircle = mTopPadding + mRadioConerCircle;

			mXRdCircle = mLeftPadding + mRadioConerCircle;
			mYRdCircle = mContentHeight - mBottomPadding - mRadioConerCircle;

			mXMinCircle = mXRcCircle;
			mYMinCircle = mYRcCircle;

			mXTextCircle = mXRaCircle;
			mYTextCircle = mYRaCircle;

			/**
			 * 矩形数据
			 */
			mRec1Left = mLeftPadding;
			mRec1Top = mYRcCircle;
			mRec1Right = mLeftPadding + mRadioConerCircle;
			mRec1Bottom = mYRcCircle + mRadioConerCircle;

			mRec2Left = mLeftPadding;
			mRec2Top = mYRdCircle - mRadioConerCircle;
			mRec2Right = mLeftPadding + mRadioConerCircle;
			mRec2Bottom = mYRdCircle;

			// The nickname starts this far along the text circle: three quarters of its
			// circumference plus two corner radii. For a radius of 55.99 that is about 263.8 + 20
			// ≈ 283.8.
			mTextBeginOffset = mRadioTextCircle * 2 * 3.1415925f * 3 / 4
					+ mRadioConerCircle * 2;

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		/**
		 * 抗锯齿
		 */
		mPaint.setAntiAlias(true);

		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The text path is rebuilt on every draw from the measured text circle, so drawing depends
		// on onMeasure having set the geometry.
		mPath.reset();
		mPath.addCircle(mXTextCircle, mYTextCircle, mRadioTextCircle,
				Path.Direction.CW);

		/**
		 * 关闭抗锯齿
		 */
		mPaint.setAntiAlias(false);
		int sc;

		/**
		 * 底色层
		 */
		sc = canvas.saveLayer(0, 0, mContentWidth, mContentHeight, null,
				Canvas.ALL_SAVE_FLAG);

		mPaint.setXfermode(mClearMode);

		canvas.drawCircle(mXRaCircle, mYRaCircle, mRadioRaCircle, mPaint);

		/**
		 * XOR 圆形
		 */

		mPaint.setColor(Color.BLUE);
		canvas.drawCircle(mXRbCircle, mYRbCircle, mRadioRb2Circle, mPaint);

		/**
		 * 擦除背景
		 */

		mPaint.setXfermode(mClearMode);
		canvas.drawCircle(mXRaCircle, mYRaCircle, mRadioRaCircle, mPaint);

		/**
		 * 获取阴影层
		 */
		mPaint.setXfermode(mXorMode);
		canvas.drawCircle(mXRbCircle, mYRbCircle, mRadioRb2Circle, mPaint);

		mPaint.setXfermode(mSrcInMode);

		mPaint.setXfermode(null);
		canvas.restoreToCount(sc);

		/**
		 * 抗锯齿
		 */
		mPaint.setAntiAlias(true);

		/**
		 * 底部层
		 */

		sc = canvas.saveLayer(0, 0, mContentWidth, mContentHeight, null,
				Canvas.ALL_SAVE_FLAG);

		mPaint.setColor(mColorHeardPicBottm);

		canvas.drawCircle(mXRaCircle, mYRaCircle, mRadioRaCircle, mPaint);

		canvas.drawRect(mRec1Left, mRec1Top, mRec1Right, mRec1Bottom, mPaint);
		canvas.drawRect(mRec2Left, mRec2Top, mRec2Right, mRec2Bottom, mPaint);

		mPaint.setXfermode(mClearMode);

		canvas.drawCircle(mXRcCircle, mYRcCircle, mRadioConerCircle - 1,
				mPaint);

		canvas.drawCircle(mXRdCircle, mYRdCircle, mRadioConerCircle - 1,
				mPaint);

		mPaint.setXfermode(null);
		canvas.restoreToCount(sc);

		/**
		 * 绘制小圆
		 */

		mPaint.setColor(mColorLitterCircle);
		// The dot is filled with its colour, then outlined in grey using the same centre and
		// radius with STROKE style.
		canvas.drawCircle(mXMinCircle, mYMinCircle, mRadioMinCircle, mPaint);
		mPaint.setColor(Color.GRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(mXMinCircle, mYMinCircle, mRadioMinCircle, mPaint);
		mPaint.setColor(TEXT_COLOR);
		// Text size equals the corner radius, for example 10 px for a content height of 140.
		mPaint.setTextSize(mRadioConerCircle);
		// An exception while drawing the text is logged and caught, so the frame is not aborted.
		try {
			canvas.drawTextOnPath(mNickName, mPath, mTextBeginOffset, 0, mPaint);

		} catch (Exception e) {
			Log.e(DianKan.TAG, "onDraw error");
			e.printStackTrace();
		}

	}

	public MainListViewHeardPic(Context context) {
		this(context, null);
	}

	public MainListViewHeardPic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainListViewHeardPic(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	private void initData() {

		// Default label shown until setNickName is called.
		mNickName = "点看";

		mColorHeardPicBottm = BUTTOM_COLOR_GARAY;

		mColorLitterCircle = Color.WHITE;

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPath = new Path();

		mSrcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		mXorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

		mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	}

	/**
	 * Any non-zero value selects the blue base colour; only 0 gives grey.
	 */
	public void setHeardBottomColor(int bg) {

		if (bg == 0) {
			mColorHeardPicBottm = BUTTOM_COLOR_GARAY;
		} else {
			mColorHeardPicBottm = BUTTOM_COLOR_BLUE;
		}
		invalidate();

	}

	/**
	 * 设置昵称
	 * 
	 * @param nick
	 */
	public void setNickName(String nick) {
		mNickName = nick;
		invalidate();
	}

	/**
	 * 设置小圆的颜色
	 * 
	 * @param circleColor
	 */
	public void setLitterCircleColor(String circleColor) {

		// Matches the Chinese names for red, blue, yellow and green. Any other string, including
		// null, falls back to white.
		if ("红色".equals(circleColor)) {
			mColorLitterCircle = Color.rgb(255, 94, 86);
		} else if ("蓝色".equals(circleColor)) {
			mColorLitterCircle = Color.rgb(17, 151, 250);
		} else if ("黄色".equals(circleColor)) {
			mColorLitterCircle = Color.rgb(246, 210, 60);
		} else if ("绿色".equals(circleColor)) {
			mColorLitterCircle = Color.rgb(43, 205, 104);
		} else {
			mColorLitterCircle = Color.WHITE;
		}

		invalidate();
	}

	/**
	 * Stores the bitmap and logs its width, height and size in KB. The division is by integers, so
	 * a size under 1024 bytes logs 0. A null bitmap throws at getWidth.
	 */
	public void setBitmap(Bitmap bitmap) {
		mSourceBitmap = bitmap;

		// 得到Bitmap的宽度
		int w = bitmap.getWidth();

		// 得到Bitmap的高度
		int h = bitmap.getHeight();

		// 得到Bitmap占用的字节
		int byteCount = bitmap.getByteCount();

		Log.v("TAG", "w:" + w + "h:" + h + "size:" + byteCount / 1024);

		invalidate();
	}

	@Override
	public int getId() {
		return super.getId();
	}

	@Override
	public ViewScaleType getScaleType() {
		// CROP tells the image loader to scale the image so it covers the view.
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		return this;
	}

	/**
	 * Returning false tells the image loader the view is still in use.
	 */
	@Override
	public boolean isCollected() {
		return false;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {

		setBitmap(bitmap);
		return true;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {

		// Assumes a BitmapDrawable; any other drawable type fails this cast with
		// ClassCastException.
		Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
		setBitmap(bm);

		return true;
	}

};
