/*
 * Reads and writes rows of the resdownload table, one row per entity name holding a version number
 * and a save path. Each call opens a database through ActivityResVersionDBHelper and closes it
 * before returning, so no connection is held between calls.
 */
package com.lanveria.engineddz.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ActivityResDao {
	private ActivityResVersionDBHelper openHelper;

	public ActivityResDao(Context context){
		openHelper = new ActivityResVersionDBHelper(context);
	}

	/**
	 * Returns the first row matching the name, or null when none does.
	 */
	public ActivityResEntity selectData(String resEntityName){
		SQLiteDatabase wd = openHelper.getReadableDatabase();
		Cursor cursor = wd.rawQuery("select version, entity_name, savepath from resdownload where entity_name=?", new String[]{resEntityName});
		ActivityResEntity entity = null;
		if(cursor != null && cursor.moveToFirst()){
			entity = new ActivityResEntity();
			entity.setEntityName(cursor.getString(cursor.getColumnIndex(ActivityResVersionDBHelper.COL_RES_ENTITY_NAME)));
			entity.setSavePath(cursor.getString(cursor.getColumnIndex(ActivityResVersionDBHelper.COL_SAVE_RES_PATH)));
			entity.setVersion(cursor.getInt(cursor.getColumnIndex(ActivityResVersionDBHelper.COL_RES_VERSION)));
		}
		cursor.close();
		wd.close();
		return entity;
	}

	/**
	 * Inserts unconditionally. The table has no unique key on entity_name, so callers should use
	 * selectData to choose between this and updateData.
	 */
	public void insertData(ActivityResEntity entity){
		SQLiteDatabase wd = openHelper.getWritableDatabase();
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// write back; the error is only printed.
		wd.beginTransaction();
		try {
			wd.execSQL("insert into resdownload(version, savepath, entity_name) values(?,?,?)", 
					new Object[]{entity.getVersion(),entity.getSavePath(),entity.getEntityName()});
			wd.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			wd.endTransaction();
		}
		wd.close();

	}

	/**
	 * Changes nothing when no row has the entity name.
	 */
	public void updateData(ActivityResEntity entity){
		SQLiteDatabase wd = openHelper.getWritableDatabase();
		wd.beginTransaction();
		try {
			wd.execSQL("update resdownload set version=?, savepath=? where entity_name=?", 
					new Object[]{entity.getVersion(),entity.getSavePath(),entity.getEntityName()});
			wd.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			wd.endTransaction();
		}
		wd.close();

	}

	public  void deleteData(String resEntityName){
		SQLiteDatabase wd = openHelper.getWritableDatabase();
		wd.execSQL("delete from resdownload where entity_name =? ",new Object[]{resEntityName});
		wd.close();
	}
}
