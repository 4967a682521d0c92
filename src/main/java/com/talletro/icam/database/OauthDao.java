/*
 * Reads and writes binding notices in the "oauth" table of the database opened through
 * MsgDbHelper, with every query, update and delete filtered by the caller's uuid. Reads turn each
 * row into an OauthMessage by column position, and writes store its three flags as 1 or 0. The
 * batch delete and both inserts run inside a transaction. An SQLException in any of them leaves
 * the transaction unmarked, so endTransaction rolls back every row written so far.
 */
package com.talletro.icam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.talletro.icam.model.OauthMessage;

import java.util.ArrayList;
import java.util.List;

public class OauthDao {
	/**
	 * A writable handle opened once in the constructor and shared by every method; nothing in this
	 * class closes it.
	 */
	private SQLiteDatabase db;

	public OauthDao(Context context) {
		db = new MsgDbHelper(context).getWritableDatabase();
	}

	/**
	 * Fills only id, device id, time and type; uuid is matched but not copied into the message.
	 * Returns an empty list when nothing matches and null on any exception.
	 */
	public List<OauthMessage> queryBindingNoticesMessages(String uuid,String deviceId) {
		List<OauthMessage> list = new ArrayList<OauthMessage>();
		Cursor cursor = null;
		try {
			String sql = "select " 
					+ "oauth._id,"//  0 
					+ "oauth.deviceid,"// 1 
					+ "oauth.time,"// 2
					+ "oauth.type,"// 3
					+ "oauth.uuid "// 4
					+ " from oauth where uuid=? and deviceid=?";
			cursor = db.rawQuery(sql,new String[] { uuid ,deviceId});
			int count = cursor.getCount();
			// With zero rows the count is 0 and the loop never reads the cursor, so the ignored
			// result of moveToFirst does not matter.
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OauthMessage msg = new OauthMessage();
				msg.setId(cursor.getLong(0));
				msg.setDevice_id(cursor.getString(1));
				msg.setTime(cursor.getLong(2));
				msg.setType(cursor.getInt(3));
				list.add(msg);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * Fills all fields except uuid, sorted by _id descending. Only SQLException is caught: other
	 * exceptions propagate after the finally block has closed the cursor.
	 */
	public List<OauthMessage> queryBindingNoticesMessages(String uuid){
		List<OauthMessage> list = new ArrayList<OauthMessage>();
		Cursor cursor = null;
		try {
			String sql = "select " 
					+ "oauth._id,"//  0 
					+ "oauth.deviceid,"// 1 
					+ "oauth.time,"// 2
					+ "oauth.type,"// 3
					+ "oauth.username,"// 4
					+ "oauth.phone,"// 5
					+ "oauth.email,"// 6
					+ "oauth.uuid,"// 7
					+ "oauth.desc,"// 8
					+ "oauth.isunread,"// 9
					+ "oauth.isaccept,"// 10
					+ "oauth.ishandle,"// 11
					+ "avatar"
					+ " from oauth where uuid=?"
					+"order by _id desc";
			cursor = db.rawQuery(sql,new String[] { uuid });
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OauthMessage msg = new OauthMessage();
				msg.setId(cursor.getLong(0));
				msg.setDevice_id(cursor.getString(1));
				msg.setTime(cursor.getLong(2));
				msg.setType(cursor.getInt(3));
				msg.setUserName(cursor.getString(4));
				msg.setPhone(cursor.getString(5));
				msg.setEmail(cursor.getString(6));
				msg.setDesc(cursor.getString(8));
				// Any nonzero stored value reads as true, for example 2 gives true; the same holds
				// for the next two flags.
				msg.setIsUnread(cursor.getInt(9) == 0 ? false : true);
				msg.setAccept(cursor.getInt(10) == 0 ? false : true);
				msg.setHandle(cursor.getInt(11) == 0 ? false : true);
				// Column 12 is avatar, the last selected column, which has no numbered note in the
				// query.
				msg.setAvatar(cursor.getString(12));
				list.add(msg);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when the id belongs to another uuid.
	 */
	public int deleteBindingNoticeMessage(OauthMessage msg, String uuid) {
		return db.delete("oauth","uuid=? and _id=?", new String[]{uuid,String.valueOf(msg.getId())});
	}

	public int deleteBindingNoticeMessage(Long id, String uuid) {
		return db.delete("oauth","uuid=? and _id=?", new String[]{uuid,""+id});
	}
	
	/**
	 * Writes only the three flags and leaves every other column unchanged; returns the count of
	 * rows changed.
	 */
	public int updateBindingNoticeMessage(OauthMessage msg, String uuid) {
		ContentValues value = new ContentValues();
		value.put("isunread",msg.getIsUnread()?1:0);
		value.put("isaccept",msg.isAccept()?1:0);
		value.put("ishandle",msg.isHandle()?1:0);
		return db.update("oauth", value, "uuid=? and _id=?", new String[]{uuid,""+msg.getId()});
	}

	/**
	 * Each id is deleted through the single-row overload within one transaction. If an
	 * SQLException is thrown, setTransactionSuccessful is skipped and the deletes already done are
	 * rolled back.
	 */
	public void deleteBindingNoticesMes(String uuid,Long ...ids) {
		db.beginTransaction();
		try {
			for(Long item:ids){
				deleteBindingNoticeMessage(item,uuid);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public int deleteAllBindingNoticeMessage(String uuid) {
		return db.delete("oauth","uuid=?",new String[]{uuid});
	}

	/**
	 * Returns false only when an SQLException is thrown. The flags are bound as the strings "1"
	 * and "0", and a null or empty avatar is stored as "".
	 */
	public boolean insertBindingNoticeMessage(OauthMessage msg, String uuid) {
		String sql;
		boolean isOK = true;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			sql = "insert into oauth(type,uuid,deviceid,username,email,phone,time,desc,isunread,isaccept,ishandle,avatar)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			int index = 1;
			stat.bindLong(index++, msg.getType());
			stat.bindString(index++, uuid);
			stat.bindString(index++, msg.getDevice_id());
			stat.bindString(index++, msg.getUserName());
			stat.bindString(index++, msg.getEmail());
			stat.bindString(index++, msg.getPhone());
			stat.bindLong(index++, msg.getTime());
			stat.bindString(index++, msg.getDesc());
			stat.bindString(index++, msg.getIsUnread()? "1":"0");
			stat.bindString(index++, msg.isAccept()? "1":"0");
			stat.bindString(index++, msg.isHandle()? "1":"0");
			stat.bindString(index++, TextUtils.isEmpty(msg.getAvatar())?"":msg.getAvatar());
			stat.execute();
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			isOK = false;
		} finally {
			// The compiled statement is released before the transaction ends, on both success and
			// failure.
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
		return isOK;
	}

	
	/**
	 * Binds and runs one compiled statement once per message within a single transaction.
	 */
	public boolean insertBindingNoticeMessages(List<OauthMessage> msgs, String uuid) {
		String sql;
		boolean isOK = true;
		SQLiteStatement stat = null;
		try {
			db.beginTransaction();
			sql = "insert into oauth(type,uuid,deviceid,username,email,phone,time,desc,isunread,isaccept,ishandle,avatar)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// Runs from the last element down to the first, so msgs.get(0) is inserted last; with
			// three messages the order is 2, 1, 0.
			for (int i = msgs.size() - 1; i >= 0; i--) {
				// The statement is reused, so binding restarts at parameter 1 for each row and
				// overwrites the previous row's values.
				int index = 1;
				stat.bindLong(index++, msgs.get(i).getType());
				stat.bindString(index++, uuid);
				stat.bindString(index++, msgs.get(i).getDevice_id());
				stat.bindString(index++, msgs.get(i).getUserName());
				stat.bindString(index++, msgs.get(i).getEmail());
				stat.bindString(index++, msgs.get(i).getPhone());
				stat.bindLong(index++, msgs.get(i).getTime());
				stat.bindString(index++, msgs.get(i).getDesc());
				stat.bindString(index++, msgs.get(i).getIsUnread()? "1":"0");
				stat.bindString(index++, msgs.get(i).isAccept()? "1":"0");
				stat.bindString(index++, msgs.get(i).isHandle()? "1":"0");
				stat.bindString(index++, TextUtils.isEmpty(msgs.get(i).getAvatar())?"":msgs.get(i).getAvatar());
				stat.execute();
			}
			// Reached only after every row has executed. One SQLException rolls back the whole
			// batch, and the method returns false.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			isOK = false;
		} finally {
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
		return isOK;
	}

}
