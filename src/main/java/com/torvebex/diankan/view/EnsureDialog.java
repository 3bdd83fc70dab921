/*
 * A confirm/cancel dialog that can switch into a download-progress mode. The constructor inflates
 * the layout, caches the views in initMyView and builds a spinning animation in initAnimation;
 * callers then set texts and button listeners. start() hides both button rows, shows the progress
 * bar and spinner, starts the spin and shows the dialog. After that, setProgressMax and
 * updateProgress drive the bar, and close() stops the spinner before dismissing.
 */
package com.torvebex.diankan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvebex.diankan.R;

/**
 * 确定/取消对话框
 */
public class EnsureDialog extends Dialog {

	private Button mEnsureButton, mCancelButton;
	private TextView mTitleTip, mTips, mEnsureTipButton, mCancelTipButton;
	private View cancle_layout, ensure_layout;
	private View dialog_ensure, pb_bg_layout;
	private ProgressBar pb;
	private ImageView loading;
	private Animation rotateAnimation;
	private Context mContext;

	public EnsureDialog(Context context) {
		this(context, R.style.custom_dialog);
	}

	public EnsureDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		this.setContentView(R.layout.dialog_ensure);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置window背景
		initMyView();
		initAnimation();
	}

	/**
	 * Turns the view a full 360 degrees about its own centre (0.5f of its width and height) in 800
	 * ms at constant speed. fillAfter keeps the final angle between runs.
	 */
	void initAnimation() {
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(800);
		// The listener restarts the animation each time it ends, so the spinner keeps turning
		// until close() clears it.
		ReStartAnimationListener myListener = new ReStartAnimationListener();
		rotateAnimation.setAnimationListener(myListener);
	}

	/**
	 * 初始化控件
	 */
	private void initMyView() {
		mEnsureButton = (Button) findViewById(R.id.ensureButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mTitleTip = (TextView) findViewById(R.id.titleTextView);
		mTips = (TextView) findViewById(R.id.tips);
		mEnsureTipButton = (TextView) findViewById(R.id.ensureButtonTip);
		mCancelTipButton = (TextView) findViewById(R.id.cancelButtonTip);
		cancle_layout = findViewById(R.id.cancel_layout);
		ensure_layout = findViewById(R.id.ensure_layout);
		dialog_ensure = findViewById(R.id.dialog_ensure);
		pb_bg_layout = findViewById(R.id.pb_bg_layout);
		pb = (ProgressBar) findViewById(R.id.down_pb);
		loading = (ImageView) findViewById(R.id.pic);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param tip
	 */
	public void setTitleTip(String tip) {
		mTitleTip.setText(tip);
	}

	public void showTips() {
		mTips.setVisibility(View.VISIBLE);
	}

	public void setEnsureTip(String tip) {
		mEnsureTipButton.setText(tip);
	}

	public void setCancelTip(String tip) {
		mCancelTipButton.setText(tip);
	}

	public void setEnsureOnClickListener(View.OnClickListener l) {
		mEnsureButton.setOnClickListener(l);
	}

	public void setCancelOnclickListener(View.OnClickListener l) {
		mCancelButton.setOnClickListener(l);
	}

	public void close() {
		loading.clearAnimation();
		this.dismiss();
	}

	/**
	 * Switches from confirm mode to progress mode. The background and title colour change, the
	 * progress views appear, and both button layouts become GONE so they no longer take space.
	 * Nothing in this class switches back.
	 */
	public void start() {
		dialog_ensure
				.setBackgroundResource(R.drawable.dialog_rect_background_download);
		mTitleTip.setTextColor(mContext.getResources().getColor(
				R.color.dialog_text_color));
		pb_bg_layout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		cancle_layout.setVisibility(View.GONE);
		ensure_layout.setVisibility(View.GONE);

		// The animation starts before show(), so the spinner is already turning when the dialog
		// appears.
		loading.startAnimation(rotateAnimation);
		show();
	}

	/**
	 * 设置进度条最大值
	 */
	public void setProgressMax(int max) {
		// Progress is measured against this maximum; for example, max 200 with updateProgress(50)
		// fills a quarter of the bar.
		pb.setMax(max);
	}

	/**
	 * 更新进度
	 */
	public void updateProgress(int progress) {
		pb.setProgress(progress);
	}

	public void setDialogCancleable(boolean flag) {
		this.setCancelable(flag);
	}

	/**
	 * Loops the rotation by hand on each end: reset rewinds the animation, a fresh listener is
	 * attached, and start runs it again. This gives continuous rotation without a repeat count.
	 */
	private class ReStartAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			rotateAnimation.reset();
			ReStartAnimationListener myListener = new ReStartAnimationListener();
			rotateAnimation.setAnimationListener(myListener);
			rotateAnimation.start();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
