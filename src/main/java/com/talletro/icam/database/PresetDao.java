/*
 * Stores presets in the "presets" table of the MsgDbHelper database, one row per device id and
 * preset number, with a description and a picture. Inserts, deletes and queries call the database
 * directly, reading fields by column name. Updates go through a private helper that wraps them in
 * a transaction. Deletes and updates report failure as a count of 0, and the queries report it as
 * null.
 */
package com.talletro.icam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talletro.icam.model.Preset;

import java.util.ArrayList;
import java.util.List;

public class PresetDao {
	private SQLiteDatabase db;

	public PresetDao(Context context) {
		db = new MsgDbHelper(context).getWritableDatabase();
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertPreset(Preset preset) {
		ContentValues value = new ContentValues();
		value.put("device_id", preset.getDevice_id());
		value.put("preset", preset.getPreset());
		value.put("desc", preset.getDesc());
		value.put("picture", preset.getPicture());
		return db.insert("presets", null, value);
	}

	/**
	 * Updates the one preset of the device with the preset's number. Returns 0 on failure.
	 */
	public int updatePreset(Preset preset) {
		ContentValues value = new ContentValues();
		value.put("desc", preset.getDesc());
		value.put("picture", preset.getPicture());
		value.put("preset", preset.getPreset());
		// The preset number is both written and used as the match, so it never changes here.
		return update("presets", value, "device_id =? and preset =? ", new String[] { preset.getDevice_id(), String.valueOf(preset.getPreset()) });
	}

	/**
	 * Returns the number of rows removed, or 0 when an SQLException is caught.
	 */
	public int deletePrerset(String deviceId, int preset) {
		int count = 0;
		try {
			count = db.delete("presets", "device_id =? and preset =? ", new String[] { deviceId, String.valueOf(preset) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Removes every preset of the device and returns the count removed, 0 on failure.
	 */
	public int deletePrerset(String deviceId){
		int count = 0;
		try {
			count = db.delete("presets", "device_id =? ", new String[] { deviceId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Sorted by preset number ascending; returns an empty list when the device has no presets and
	 * null on any exception.
	 */
	public List<Preset> queryPresets(String deviceId) {
		List<Preset> list = new ArrayList<Preset>();
		Cursor cursor = null;
		try {
			cursor = db.query("presets", null, "device_id =? ", new String[] { deviceId }, null, null, "preset asc");
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Preset p = new Preset();
				p.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				p.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
				p.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
				p.setPreset(cursor.getInt(cursor.getColumnIndex("preset")));
				list.add(p);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the first matching row, or null when none matches or a query error occurs.
	 */
	public Preset queryPreset(String deviceId, int preset) {
		Preset p = null;
		Cursor cursor = null;
		try {
			cursor = db.query("presets", null, "device_id =? and preset =? ", new String[] { deviceId, String.valueOf(preset) }, null, null, null);
			if (cursor.moveToFirst()) {
				p = new Preset();
				p.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				p.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
				p.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
				p.setPreset(cursor.getInt(cursor.getColumnIndex("preset")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return p;
	}
	
	/**
	 * Sorted by preset descending, so this returns the highest-numbered preset. For example,
	 * presets 1, 3 and 7 give 7.
	 */
	public Preset queryPreset(String deviceId) {
		Preset p = null;
		Cursor cursor = null;
		try {
			cursor = db.query("presets", null, "device_id =? ", new String[] { deviceId },null,null, "preset desc");
			if (cursor.moveToFirst()) {
				p = new Preset();
				p.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				p.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
				p.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
				p.setPreset(cursor.getInt(cursor.getColumnIndex("preset")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return p;
	}

	/**
	 * When the update throws, count stays 0 and endTransaction runs without success being set, so
	 * the change is rolled back.
	 */
	private int update(String table, ContentValues value, String whereClause, String[] whereArgs) {
		int count = 0;
		try {
			db.beginTransaction();
			count = db.update(table, value, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return count;
	}
}
