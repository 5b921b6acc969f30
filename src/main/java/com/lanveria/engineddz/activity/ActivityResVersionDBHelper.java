/*
 * Defines the schema of the SQLite file that ActivityResDao uses: one resdownload table keyed by
 * an autoincrement _id, with save path, entity name and version columns.
 */
package com.lanveria.engineddz.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityResVersionDBHelper extends SQLiteOpenHelper {
	
	public static final String COL_ID = "_id";

	public static final String COL_RES_ENTITY_NAME = "entity_name";

	public static final String COL_RES_VERSION = "version";

	public static final String COL_SAVE_RES_PATH = "savepath";

	public static final String DB_TABLE_NAME = "resdownload";

	public static final String DB_NAME = "activity_res_version_control.db";

	private static final int DB_VERSION = 1;

	public ActivityResVersionDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME + " ("
				+ COL_ID + " integer primary key autoincrement, " + COL_SAVE_RES_PATH + " varchar(255), "
				+ COL_RES_ENTITY_NAME + " varchar(255), " + COL_RES_VERSION + " INTEGER"
				+ ")"
				);
	}

	/**
	 * Drops the table and recreates it, so raising DB_VERSION erases every stored resource version
	 * rather than migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
		onCreate(db);
	}
}
