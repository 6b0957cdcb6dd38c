/*
 * Opens the app's local SQLite database under a fixed name at version 1 and creates the user and
 * group tables on first creation; onUpgrade is empty, so a higher version leaves existing tables
 * unchanged.
 */
package com.android.app.sheying.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BdSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String dbName = "zhaojcDb";
	public static final int version = 1;

	public BdSQLiteOpenHelper(Context context) {
		this(context, dbName, null, version);
	}

	public BdSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The extres column, and cUid for groups, are never written by the insert methods in
		// UserAndGroupUtils, so they stay null.
		db.execSQL("CREATE TABLE IF NOT EXISTS UserTable" + "(userId INTEGER PRIMARY KEY AUTOINCREMENT, userName VARCHAR,img VARCHAR , extres VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS GroupTable" + "(groupId INTEGER PRIMARY KEY AUTOINCREMENT, groupName VARCHAR,img VARCHAR ,cUid VARCHAR, extres VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
