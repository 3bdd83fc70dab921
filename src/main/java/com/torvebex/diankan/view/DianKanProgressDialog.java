/*
 * A spinner dialog in the custom_dialog style that ignores touches outside it; close does the same
 * as dismiss.
 */
package com.torvebex.diankan.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.torvebex.diankan.R;

/**
 * 加载中对话框：一个转圈的进度条
 */
public class DianKanProgressDialog extends Dialog {

	public DianKanProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}

	public void close() {
		dismiss();
	}
}
