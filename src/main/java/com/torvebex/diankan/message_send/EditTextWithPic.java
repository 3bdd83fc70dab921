/*
 * A plain EditText subclass whose only constructor is the XML inflation one, taking a context and
 * attributes.
 */
package com.torvebex.diankan.message_send;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文字输入框
 */
public class EditTextWithPic extends EditText {

	public EditTextWithPic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
