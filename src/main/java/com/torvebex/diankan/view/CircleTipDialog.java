/*
 * A loading dialog with a transparent window background that shows a tip text from its layout.
 * setTipText changes the text, setDialogCancleable turns back-key cancelling on or off, and close
 * dismisses the dialog. Touching outside the dialog never cancels it.
 */
package com.torvebex.diankan.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torvebex.diankan.R;

/**
 * 加载动画对话框
 */
public class CircleTipDialog extends Dialog {


    private TextView mTextView;


    public CircleTipDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    private CircleTipDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.dialog_circle_tip);
        this.setCancelable(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置window背景
        this.setCanceledOnTouchOutside(false);//表示点击对话框以外的区域时无法取消对话框
        // The TextView is looked up once here, so setTipText depends on the layout containing
        // R.id.TextView.
        mTextView = (TextView) getWindow().findViewById(R.id.TextView);

    }


    public void setTipText(String tip) {
        mTextView.setText(tip);
    }

    public void setDialogCancleable(boolean flag) {

        this.setCancelable(flag);
    }

    public void close() {
        this.dismiss();
    }


}
