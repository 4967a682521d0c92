/*
 * Wraps one writable database, opened from MsgDbHelper in the constructor and kept open until
 * closeDb. Every query and delete is filtered by the user's uuid. ALARM_WHERE and SYSTEM_WHERE
 * take the same three arguments, the uuid and the two system types, with opposite type tests, so
 * together they split a user's rows by type. Reads go through query, which maps the fixed column
 * order of COLUMNS onto an AlarmModel.
 */
package com.talletro.icam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletro.icam.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm and system messages of each user in the alarm table. The two system types are passed in
 * by the callers ("220", "221"): alarm queries leave them out, system queries keep only them.
 */
public class AlarmDao {
	/** rows per page of queryAlarms */
	private static final int PAGE_SIZE = 20;

	/**
	 * The order here is the index that query reads, from getInt(0) to getLong(7); changing it
	 * means changing those reads too.
	 */
	private static final String COLUMNS = "_id,type,returnData,fromDevice,time,version,url_key,url_index";
	private static final String ALARM_WHERE = "uuid=? and type<>? and type<>?";
	private static final String SYSTEM_WHERE = "uuid=? and (type=? or type=?)";

	private SQLiteDatabase db;

	public AlarmDao(Context context) {
		db = new MsgDbHelper(context).getWritableDatabase();
	}

	public void closeDb() {
		db.close();
	}

	/**
	 * Stores the message for the user and returns its row id, -1 when the insert failed.
	 */
	public int addAlarm(AlarmModel alarm, String uuid) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("type", alarm.getType());
		values.put("returnData", alarm.getReturnData());
		values.put("fromDevice", alarm.getFrom());
		values.put("time", alarm.getTime());
		values.put("version", alarm.getVersion());
		values.put("url_key", alarm.getUrl_key());
		values.put("url_index", alarm.getPictureIndex());
		// SQLiteDatabase.insert returns a long row id, or -1 on failure; here it is narrowed to
		// int.
		return (int) db.insert("alarm", null, values);
	}

	/**
	 * Page `page` (0 first) of the user's alarms, newest first, without the two system types.
	 */
	public List<AlarmModel> queryAlarms(String uuid, String systemType1, String systemType2, int page) {
		// The limit is offset,count in SQLite form. For example, page 2 gives 40,20, which is rows
		// 41 to 60 in newest-first order.
		return query(ALARM_WHERE, new String[] { uuid, systemType1, systemType2 },
				(page * PAGE_SIZE) + "," + PAGE_SIZE);
	}

	/**
	 * How many of the user's alarms there are from the start of page `page` on; page 0 gives
	 * them all.
	 */
	public long queryAlarmsCount(String uuid, String systemType1, String systemType2, int page) {
		Cursor cursor = db.rawQuery("select count(*) from alarm where " + ALARM_WHERE,
				new String[] { uuid, systemType1, systemType2 });
		try {
			cursor.moveToFirst();
			// Subtracts the rows on earlier pages and floors the result at 0. With 45 alarms, page
			// 2 gives 5 and page 3 gives 0; the long cast keeps the product from overflowing an
			// int.
			return Math.max(0, cursor.getLong(0) - (long) page * PAGE_SIZE);
		} finally {
			cursor.close();
		}
	}

	/** All of the user's system messages, newest first. */
	public List<AlarmModel> querySystem(String uuid, String systemType1, String systemType2) {
		// No limit is passed, so every system message of the user is returned.
		return query(SYSTEM_WHERE, new String[] { uuid, systemType1, systemType2 }, null);
	}

	public void deleteAlarmByUuid(String uuid, String systemType1, String systemType2) {
		db.delete("alarm", ALARM_WHERE, new String[] { uuid, systemType1, systemType2 });
	}

	public void deleteSystemByUuid(String uuid, String systemType1, String systemType2) {
		db.delete("alarm", SYSTEM_WHERE, new String[] { uuid, systemType1, systemType2 });
	}

	/** Deletes the user's messages with these row ids. */
	public void deleteAlarms(String uuid, Integer... ids) {
		// All ids are deleted in one transaction, so either every delete commits or, if one
		// throws, none does.
		db.beginTransaction();
		try {
			for (Integer id : ids) {
				// The uuid test limits each id to the given user's rows.
				db.delete("alarm", "uuid=? and _id=?", new String[] { uuid, String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<AlarmModel> query(String where, String[] args, String limit) {
		List<AlarmModel> list = new ArrayList<AlarmModel>();
		// A null limit returns every matching row.
		Cursor cursor = db.query("alarm", COLUMNS.split(","), where, args, null, null, "_id desc", limit);
		try {
			while (cursor.moveToNext()) {
				AlarmModel alarm = new AlarmModel();
				alarm.set_id(cursor.getInt(0));
				alarm.setType(cursor.getString(1));
				alarm.setReturnData(cursor.getString(2));
				alarm.setFrom(cursor.getString(3));
				alarm.setTime(cursor.getString(4));
				alarm.setVersion(cursor.getString(5));
				alarm.setUrl_key(cursor.getString(6));
				alarm.setPictureIndex(cursor.getLong(7));
				list.add(alarm);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
