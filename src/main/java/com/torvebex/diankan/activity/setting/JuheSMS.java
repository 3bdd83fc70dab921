/*
 * Builds the request URL from the URL-encoded mobile, code and dtype values, reads the reply
 * through CommonUtils.readParse, and returns its error_code.
 */
package com.torvebex.diankan.activity.setting;

import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.util.CommonUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 短信验证码：asks the SMS gateway at HttpConstants.HTTP_SMS_SEND to text the code to a phone.
 * The gateway answers JSON with an error_code (0 sent, 205405 over the daily limit).
 */
public class JuheSMS {

	/**
	 * 发送验证码（网络请求，只在工作线程调用）
	 * @return 0 发送成功，205405 当日发送次数过多，其他值发送失败
	 */
	public static int getRequest2(String phone, String code, String dtype) {
		try {
			// Encoding keeps characters such as & or + in the values from breaking the query
			// string.
			String url = HttpConstants.HTTP_SMS_SEND + "?mobile=" + URLEncoder.encode(phone, "UTF-8")
					+ "&code=" + URLEncoder.encode(code, "UTF-8") + "&dtype=" + URLEncoder.encode(dtype, "UTF-8");
			return new JSONObject(CommonUtils.readParse(url)).getInt("error_code");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, malformed JSON or a missing error_code, returns -1,
			// which callers treat as a failed send.
			return -1;
		}
	}
}
