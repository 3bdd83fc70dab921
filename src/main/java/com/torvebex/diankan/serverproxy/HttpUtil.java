/*
 * Talks to the server over HttpURLConnection, with JSON posts, multipart uploads and file
 * downloads all built by open and drained into bytes by read. The synchronous doPostJson and
 * downloaFile run on the calling thread. The callback forms start a new thread per call and report
 * from there. Failures never throw to the caller and come back as "" or "ERROR" instead.
 */
package com.torvebex.diankan.serverproxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器通信：POST JSON、上传和下载文件、检查网络
 */
public class HttpUtil {

	private static final String BOUNDARY = "----DianKanBoundary";

	/**
	 * 同步 POST，JSON 按 UTF-8 原样作为请求体，返回服务器的回复；失败时返回 ""（UI 线程也会调用）
	 */
	public static String doPostJson(String url, String json) {
		try {
			HttpURLConnection con = open(url, "application/json; charset=UTF-8");
			con.getOutputStream().write(json.getBytes("UTF-8"));
			// Reading the input stream is what sends the request; a reply with an error status
			// makes getInputStream throw, so that case also returns "".
			return new String(read(con.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 在新的工作线程里 POST，并在该线程里回调（调用者轮询结果，有的在 UI 线程上）
	 */
	public static void doPostJson(final String url, final String json, final ResultCallback callback) {
		new Thread() {
			public void run() {
				callback.getReslt(doPostJson(url, json));
			}
		}.start();
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 下载文件，用 openFileOutput 存为 fileName；成功返回 "OK"，失败返回 "ERROR"
	 */
	public static String downloaFile(String url, String fileName, Context context) {
		try {
			// The whole body is read into memory before the file is opened, so a failed download
			// leaves any existing file of that name untouched; on success MODE_PRIVATE replaces
			// its contents.
			byte[] data = read(open(url, null).getInputStream());
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
			return "OK";
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}
	}

	/** 上传头像：字段 userID 和文件 file */
	public static void uploadRecourse(String url, String filePath, String userID, ResultCallback callback) {
		upload(url, filePath, new String[] { "userID", userID }, callback);
	}

	/** 上传留言的图片或语音：字段 field（pic1..pic4/audio）、msgid 和文件 file */
	public static void uploadMessageRecourse(String url, String filePath, String field, String msgid,
			ResultCallback callback) {
		upload(url, filePath, new String[] { "field", field, "msgid", msgid }, callback);
	}

	/**
	 * 在新的工作线程里以 multipart/form-data 上传，回调服务器的回复文本；失败时回调 "ERROR"
	 */
	private static void upload(final String url, final String filePath, final String[] fields,
			final ResultCallback callback) {
		new Thread() {
			public void run() {
				String result = "ERROR";
				try {
					StringBuilder head = new StringBuilder();
					// fields holds name and value pairs, so its length must be even; an odd length
					// throws inside the try and the callback receives "ERROR".
					for (int i = 0; i < fields.length; i += 2) {
						head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
								+ "\"\r\n\r\n" + fields[i + 1] + "\r\n");
					}
					head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					byte[] file = read(new FileInputStream(filePath));
					HttpURLConnection con = open(url, "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = con.getOutputStream();
					out.write(head.toString().getBytes("UTF-8"));
					out.write(file);
					// The closing boundary, followed by "--", ends the multipart body, so the file
					// part is always the last part.
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					result = new String(read(con.getInputStream()), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called exactly once per upload, on the worker thread, with either the reply text
				// or "ERROR".
				callback.getReslt(result);
			}
		}.start();
	}

	/** contentType 为 null 时是 GET，否则是带该类型请求体的 POST */
	private static HttpURLConnection open(String url, String contentType) throws Exception {
		// 同步调用也在 UI 线程上发生，与 ServerProxy.requestServer 一样放开网络限制
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (contentType != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
		}
		return con;
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and then closes it; the whole content is held in
	 * memory.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
