/*
 * Opens the SDK's SQLite file mw_sdk.db at schema version 1. On first creation it builds the
 * account table from the statement UserInfoDao supplies.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MwDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mw_sdk.db";
	private static final int DB_VERSION = 1;

	public MwDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(UserInfoDao.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
