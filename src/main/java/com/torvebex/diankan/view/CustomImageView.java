/*
 * Draws a coloured ring over the circular image only after a positive width and one of four known
 * colour names are both set. The paint starts transparent, so nothing is drawn until then.
 */
package com.torvebex.diankan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带彩色边框的圆形头像，边框颜色是用户的颜色（红色、蓝色、黄色、绿色）
 */
public class CustomImageView extends CircleImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.TRANSPARENT);
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		invalidate();
	}

	/**
	 * 只认这四种颜色名，其他值（包括null）不画边框
	 */
	public void setBorderColor(String color) {
		if ("红色".equals(color)) {
			mBorderPaint.setColor(Color.rgb(255, 94, 86));
		} else if ("蓝色".equals(color)) {
			mBorderPaint.setColor(Color.rgb(17, 151, 250));
		} else if ("黄色".equals(color)) {
			mBorderPaint.setColor(Color.rgb(246, 210, 60));
		} else if ("绿色".equals(color)) {
			mBorderPaint.setColor(Color.rgb(43, 205, 104));
		} else {
			mBorderPaint.setColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderWidth > 0 && mBorderPaint.getColor() != Color.TRANSPARENT) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// The stroke is centred on the circle, so shrinking the radius by half the width keeps
			// the ring inside the view: a 100 px view with width 4 gives radius 48, and the stroke
			// covers 46 to 50.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					(Math.min(getWidth(), getHeight()) - mBorderWidth) / 2f, mBorderPaint);
		}
	}
}
