/*
 * Creates and migrates the local SQLite database that stores alarm messages, authorization records
 * and camera presets. onCreate builds all three tables in their version 3 form. onUpgrade runs
 * stepwise blocks keyed on the old version, so a version 1 database goes through the version 2
 * block and then the version 3 block. Table and column definitions are written out in both
 * methods, so any schema change must be made in both places.
 */
package com.talletro.icam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报警消息存储数据库
 *
 */
public class MsgDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MessgeInfo.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, with the stored
     * version passed as oldVersion.
     */
    public static final int DATABASE_VERSION = 3;

    public MsgDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("alarm").append(" (").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("uuid")
                .append(" TEXT, ").append("name").append(" TEXT, ")
                .append("type").append(" TEXT, ").append("function")
                .append(" TEXT, ").append("returnData").append(" TEXT, ")
                .append("fromDevice").append(" TEXT, ").append("time")
                .append(" TEXT, ").append("version").append(" TEXT, ")
                .append("url_key").append(" TEXT, ").append("url_index").append(" INTEGER )");
        db.execSQL(sb.toString());
        db.execSQL("CREATE TABLE oauth(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "deviceid text not null,type text not null,username text ,phone text ,email text ,"
                + "time text not null,uuid INTEGER,desc text ,isunread INTEGER ,isaccept INTEGER ,ishandle INTEGER, avatar text" + ");");
        db.execSQL("CREATE TABLE presets(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "device_id text not null,preset INTEGER,desc text not null, picture text not null " + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops alarm and oauth and rebuilds every table through onCreate.
        if (oldVersion < 1) {
            db.execSQL("DROP TABLE IF EXISTS alarm");
            db.execSQL("DROP TABLE IF EXISTS oauth");
            onCreate(db);
        }
        // Adds the version, url_key and url_index columns to alarm and fills in existing rows. If
        // any statement fails, the exception is only printed, the rest of this block is skipped,
        // and the version 3 block still runs.
        if (oldVersion < 2) {
            try {
                String versionsql = "ALTER TABLE alarm ADD version TEXT";
                db.execSQL(versionsql);

                // The numeric 1.0 is stored in a TEXT column, so SQLite's text affinity keeps it
                // as the text '1.0'.
                versionsql = "UPDATE alarm SET version=1.0";
                db.execSQL(versionsql);

                String urlKeysql = "ALTER TABLE alarm ADD url_key TEXT";
                db.execSQL(urlKeysql);

                urlKeysql = "UPDATE alarm SET url_key=NULL";
                db.execSQL(urlKeysql);

                String urlIndexsql = "ALTER TABLE alarm ADD url_index TEXT";
                db.execSQL(urlIndexsql);

                urlIndexsql = "UPDATE alarm SET url_index=0";
                db.execSQL(urlIndexsql);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        // Drops oauth, discarding its rows, and recreates it with the same columns onCreate uses.
        // It then adds the presets table, which version 2 databases do not have.
        if (oldVersion < 3) {
            try {
                String versionsql = "DROP TABLE IF EXISTS oauth";
                db.execSQL(versionsql);
                db.execSQL("CREATE TABLE oauth(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "deviceid text not null,type text not null,username text ,phone text ,email text ,"
                        + "time text not null,uuid INTEGER,desc text ,isunread INTEGER ,isaccept INTEGER ,ishandle INTEGER, avatar text" + ");");
                // This has no IF NOT EXISTS, so if presets already exists the statement throws;
                // the exception is caught and printed.
                db.execSQL("CREATE TABLE presets(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "device_id text not null,preset INTEGER,desc text not null, picture text not null " + ");");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }
}
