/*
 * Returns the message text unchanged; the context argument is not used.
 */
package com.torvebex.diankan.util;

import android.content.Context;

/**
 * 留言正文的显示文本
 */
public class FaceDecode {

	/**
	 * 没有表情图片可插入，原样返回正文
	 */
	public static CharSequence DecodeAndInsertShow(String text, Context context) {
		return text;
	}
}
