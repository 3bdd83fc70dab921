/*
 * Static helpers with no shared state: great-circle distance, a plain GET reader, package version
 * lookup, bitmap conversion, scaling and JPEG compression, and a random verification code.
 */
package com.torvebex.diankan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * 公共工具：距离、网络读取、版本号、图片处理、短信验证码
 */
public class CommonUtils {

	private static final double EARTH_RADIUS = 6378137; // 地球半径（米）

	/**
	 * 两个经纬度之间的距离（米）
	 */
	public static double distance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// This is the haversine formula on a sphere of radius EARTH_RADIUS; one degree of
		// longitude along the equator comes to about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * GET 请求，返回回复的全文
	 */
	public static String readParse(String urlPath) throws Exception {
		// Reads the whole reply before decoding it as UTF-8; any I/O failure propagates to the
		// caller.
		InputStream in = new URL(urlPath).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * Both version lookups read the app's own package info; on failure this returns -1 and
	 * getVerName returns "".
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1, so each side is raised to at least 1
		// pixel before the bitmap is allocated.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 图片的 JPEG 字节
	 */
	public static byte[] getIconData(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 降低 JPEG 质量，直到不超过 100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Integer division lets sizes up to 102,399 bytes pass. Quality falls 100, 90 and so on
		// down to 10, and stops at 10 even if the image is still larger.
		while (out.size() / 1024 > 100 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/**
	 * 按比例缩小读取图片，长边不超过 800 像素
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int size = 1;
		// Finds the smallest power of two that brings the long side to 800 or less: a 3000 by 2000
		// image tries 3000, 1500, then 750, and uses 4. If the bounds cannot be read the loop does
		// not run, and the final decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / size > 800) {
			size *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 读取本地图片，失败时返回 null
	 */
	public static Bitmap getLoacalBitmap(String url) {
		return BitmapFactory.decodeFile(url);
	}

	/**
	 * 取图片中间的正方形，缩放到边长 edgeLength
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		// For a 400 by 300 image the side is 300 and the crop starts at x 50, y 0; the square is
		// then scaled to edgeLength by edgeLength.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
	}

	/**
	 * 六位数字的短信验证码
	 */
	public static String getCode() {
		// nextInt gives 0 to 999999 and %06d pads with zeros, so 42 becomes "000042".
		return String.format("%06d", new Random().nextInt(1000000));
	}
}
