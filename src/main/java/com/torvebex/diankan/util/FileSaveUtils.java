/*
 * Stores and reads per-user avatar bitmaps as PNG files named after the user, in one folder on
 * external storage. svaeHeardPic writes a file only when none exists yet. isExistHeardPic checks
 * for the file, and getHeardPic decodes it only after that check passes. All three build the same
 * path from PATH_HEARD_PIC and the user name.
 */
package com.torvebex.diankan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存一些常用文件到SD卡
 */
public class FileSaveUtils {

	public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/DianKanImage";

	private static final String PATH_HEARD_PIC = FILE_PATH + "/HeardPic";

	/**
	 * Returns true only when a new file was written. An existing file is never overwritten and
	 * gives false, as do open and write errors.
	 */
	public static boolean svaeHeardPic(Bitmap bitmap, String userName) {
		boolean isSave = false;
		File floder = new File(PATH_HEARD_PIC);
		if (!floder.exists()) {
			// The result of mkdirs is not checked; if the folder is still missing, the
			// FileOutputStream below throws FileNotFoundException and false is returned.
			floder.mkdirs();
		}

		File heardPic = new File(floder, userName + ".png");
		if (heardPic.exists()) {
			isSave = false;
		} else {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(heardPic);
				// PNG is lossless, so the quality value 90 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				isSave = true;
			} catch (FileNotFoundException e) {
				isSave = false;
			} catch (IOException e) {
				isSave = false;
			}
		}

		return isSave;
	}

	public static boolean isExistHeardPic(String userName) {
		boolean isExist = false;
		File file = new File(PATH_HEARD_PIC, userName + ".png");
		if (file.exists()) {
			isExist = true;
		}
		return isExist;

	}

	public static Bitmap getHeardPic(String userNmae) {
		return isExistHeardPic(userNmae) ? BitmapFactory.decodeFile(PATH_HEARD_PIC + "/" + userNmae + ".png") : null;
	}

}
