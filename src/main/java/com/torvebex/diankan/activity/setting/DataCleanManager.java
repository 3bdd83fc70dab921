/*
 * Deletes everything under the given directory, depth first, while the directory itself stays.
 */
package com.torvebex.diankan.activity.setting;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删除目录下缓存的文件（登录偏好和数据库不在其中，保留）
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String filePath) {
		deleteFiles(new File(filePath));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// null, for a plain file or an unreadable directory, ends the recursion.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children go first, so each directory is empty when it is deleted.
			deleteFiles(file);
			file.delete();
		}
	}
}
