/*
 * Creates the app's SQLite file with two tables the first time it is opened. Every History column
 * is TEXT, so numbers such as coordinates and counts are stored as strings.
 */
package com.torvebex.diankan.serverproxy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：浏览历史（History，每个登录账号每条消息一行）和常去地点（Location）
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "diankan.db";
	private static final int DB_VERSION = 1;

	public MyDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key pairs the message id with login_id, so the same message viewed under two
		// accounts gives two rows, while storing the same pair twice conflicts with the existing
		// row.
		db.execSQL("CREATE TABLE History (id TEXT, timestamp TEXT, last_update_time TEXT, name TEXT, address TEXT,"
				+ " province TEXT, city TEXT, area TEXT, country TEXT, detail TEXT, lng TEXT, lat TEXT,"
				+ " msg_address TEXT, msg_province TEXT, msg_city TEXT, msg_district TEXT, msg_building TEXT,"
				+ " msg_country TEXT, msg_lng TEXT, msg_lat TEXT, building TEXT, date TEXT, time TEXT, user TEXT,"
				+ " headpic TEXT, pic1 TEXT, pic2 TEXT, pic3 TEXT, pic4 TEXT, title TEXT, commentcount TEXT,"
				+ " father TEXT, likecount TEXT, audio TEXT, audio_length TEXT, module TEXT, read_time TEXT,"
				+ " login_id TEXT, PRIMARY KEY (id, login_id))");
		db.execSQL("CREATE TABLE Location (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, province TEXT,"
				+ " city TEXT, district TEXT, building TEXT, lat TEXT, lng TEXT, custom_building TEXT)");
	}

	/**
	 * Raising DB_VERSION runs this method, which leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
