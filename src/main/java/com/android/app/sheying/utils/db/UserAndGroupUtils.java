/*
 * Stores user and group profiles in two places: the SQLite tables created by BdSQLiteOpenHelper,
 * and two static in-memory maps keyed by id. A read checks the map first, then falls back to a
 * single-row query, and caches the row only if one was found. A write removes the id from the map
 * before it touches the database, so the next read reloads that row. A single write deletes and
 * then inserts, and a list write does the same for all its ids inside one transaction; each method
 * opens a database from the helper and closes it before returning.
 */
package com.android.app.sheying.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.bean.GroupBean;
import com.android.app.sheying.bean.MyRyUserInfo;
import com.utils.LogUtils;
import com.utils.MethodUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 用户及群组信息的操作类
 * 
 */

public class UserAndGroupUtils {
	/**
	 * Created lazily by getInstance; later calls return this instance and ignore the context they
	 * pass.
	 */
	private static UserAndGroupUtils dbUtils = null;
	private Context mContext = null;
	private BdSQLiteOpenHelper dbHelper = null;
	/**
	 * These static caches are shared by every caller, including the static clear methods that need
	 * no instance; an entry stays until it is cleared, deleted or replaced by a write.
	 */
	private static HashMap<String, MyRyUserInfo> users = new HashMap<String, MyRyUserInfo>();
	private static HashMap<String, GroupBean> groups = new HashMap<String, GroupBean>();

	private UserAndGroupUtils(Context context) {
		this.mContext = context;
		dbHelper = new BdSQLiteOpenHelper(mContext);
	}

	public static UserAndGroupUtils getInstance(Context context) {
		if (dbUtils == null) {
			dbUtils = new UserAndGroupUtils(context);
		}
		return dbUtils;
	}

	/**
	 * 清除用户信息
	 * 
	 * @param uid
	 */
	public static void clearUser(String uid) {
		users.remove(uid);
	}

	/**
	 * 清除群信息
	 * 
	 * @param gid
	 */
	public static void clearGroup(String gid) {
		groups.remove(gid);
	}

	/**
	 * 根据id从DB中获取群对象
	 * 
	 * @param gId
	 * @return 群对象，未找到时为null
	 */
	public GroupBean getGroupById(String gId) {
		long startTime = System.currentTimeMillis();
		GroupBean group = null;
		// A cached id returns at once without opening the database, so the logged time is near
		// zero.
		if (groups.containsKey(gId)) {
			LogUtils.showLog("mysql", "getGroupById:time:" + (System.currentTimeMillis() - startTime));
			return groups.get(gId);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "select * from GroupTable where groupId = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { gId });
			if (cursor.moveToFirst()) {
				group = new GroupBean();
				String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
				String img = cursor.getString(cursor.getColumnIndex("img"));
				if (!TextUtils.isEmpty(img) && !img.startsWith("http://")) {
					img = BaseActivity.getGroupImg(img);
				}
				group.setGroupId(gId);
				group.setGroupName(groupName);
				group.setGroupImg(img);
			}
			// Closed inside the try, so the cursor is released before the finally block closes the
			// database.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Only found groups are cached, so an unknown id queries the table again on every call.
		if (group != null) {
			groups.put(gId, group);
		}
		LogUtils.showLog("mysql", "getGroupById:time:" + (System.currentTimeMillis() - startTime));
		return group;
	}

	/**
	 * Removes the cache entry before deleting the row, so a read after the delete finds neither.
	 */
	public void deleteGroupById(String gId) {
		groups.remove(gId);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "delete  from GroupTable where groupId = ?";
			db.execSQL(sql, new Object[] { gId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public void addGroupInfo2DB(HashMap<String, Object> map) {
		long startTime = System.currentTimeMillis();
		String id = MethodUtils.getValueFormMap(map, "id", "");
		String groupName = MethodUtils.getValueFormMap(map, "name", "");
		String groupImg = MethodUtils.getValueFormMap(map, "photo", "");

		// Deleting first makes the insert act as a replace, since groupId is the primary key and a
		// second row with the same id would be rejected.
		deleteGroupById(id);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			groups.remove(id);
			ContentValues values = new ContentValues();
			values.put("groupId", id);
			values.put("groupName", groupName);
			values.put("img", groupImg);
			// The photo value is stored unchanged; getGroupById applies any mapping when it reads
			// it back.
			db.insert("GroupTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		LogUtils.showLog("mysql", "addGroupInfo2DB:time:" + (System.currentTimeMillis() - startTime));
	}

	public void addGroupInfo2DB(List<HashMap<String, Object>> list) {
		long startTime = System.currentTimeMillis();
		// A null list does nothing, not even logging.
		if (list != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				HashMap<String, Object> item;
				StringBuffer sb = new StringBuffer();
				// The ids and the placeholder string are built in the same loop, so each "?"
				// matches one id; for three items sb becomes "?,?,?".
				String[] ids = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					String id = MethodUtils.getValueFormMap(list.get(i), "id", "");
					ids[i] = id;
					if (i != list.size() - 1) {
						sb.append("?,");
					} else {
						sb.append("?");
					}
					groups.remove(id);
				}

				String d_sql = "delete  from GroupTable where groupId  in (" + sb.toString() + ")";
				// The delete is part of the transaction, so a failed insert keeps the old rows.
				db.beginTransaction();
				db.execSQL(d_sql, ids);
				String sql = "INSERT INTO GroupTable (groupId, groupName,img) VALUES (?, ?,?)";
				// One compiled statement is reused for every row, and clearBindings resets its
				// parameters before the next item is bound.
				SQLiteStatement stmt = db.compileStatement(sql);
				for (int i = 0; i < list.size(); i++) {
					item = list.get(i);
					String id = MethodUtils.getValueFormMap(item, "id", "");
					String groupName = MethodUtils.getValueFormMap(item, "name", "");
					String groupImg = MethodUtils.getValueFormMap(item, "photo", "");
					stmt.bindString(1, id);
					stmt.bindString(2, groupName);
					stmt.bindString(3, groupImg);
					stmt.execute();
					stmt.clearBindings();
				}
				// Reached only when the delete and every insert succeed; exceptions are printed
				// and swallowed, so the caller is not told that the batch was rolled back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Ends the transaction whether or not an insert threw; without success it rolls back.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
			LogUtils.showLog("mysql", "addGroupInfo2DB:time:" + (System.currentTimeMillis() - startTime) + ",size:" + list.size());
		}
	}

	/**
	 * Mirrors deleteGroupById for UserTable: the cache entry goes first, then the row.
	 */
	public void deleteUserById(String uid) {
		users.remove(uid);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "delete  from UserTable where userId = ?";
			db.execSQL(sql, new Object[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 根据id从DB中获取用户对象
	 * 
	 * @param uid
	 * @return 用户对象，未找到时为null
	 */
	public MyRyUserInfo getUserById(String uid) {
		long startTime = System.currentTimeMillis();
		MyRyUserInfo user = null;
		// As with groups, a cache hit skips the database entirely.
		if (users.containsKey(uid)) {
			LogUtils.showLog("mysql", "getUserById:time:" + (System.currentTimeMillis() - startTime));
			return users.get(uid);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "select * from UserTable where userId = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { uid });
			if (cursor.moveToFirst()) {
				user = new MyRyUserInfo();
				String userName = cursor.getString(cursor.getColumnIndex("userName"));
				String img = cursor.getString(cursor.getColumnIndex("img"));
				user.setId(uid);
				user.setName(userName);
				// Unlike groups, the image is returned as stored, because addUserInfo2DB already
				// passed it through BaseActivity.getImagePath before writing it.
				user.setPortrait(img);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		if (user != null) {
			users.put(uid, user);
		}
		LogUtils.showLog("mysql", "getUserById:time:" + (System.currentTimeMillis() - startTime));
		return user;
	}

	public void addUserInfo2DB(HashMap<String, Object> map) {
		long startTime = System.currentTimeMillis();
		String id = MethodUtils.getValueFormMap(map, "uid", "");
		String userName = MethodUtils.getValueFormMap(map, "nickname", "");
		String img = MethodUtils.getValueFormMap(map, "header", "");
		// The header value is converted before storage, so the table holds the converted path
		// rather than the raw value.
		img = BaseActivity.getImagePath(img);
		// Removing the old row first lets the insert replace a user whose userId is already
		// stored.
		deleteUserById(id);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			users.remove(id);
			ContentValues values = new ContentValues();
			values.put("userId", id);
			values.put("userName", userName);
			values.put("img", img);
			db.insert("UserTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		LogUtils.showLog("mysql", "addUserInfo2DB:time:" + (System.currentTimeMillis() - startTime));
	}

	public void addUserInfo2DB(List<HashMap<String, Object>> list) {
		// As in the group batch, a null list is ignored without logging.
		if (list != null) {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				HashMap<String, Object> item;
				StringBuffer sb = new StringBuffer();
				String[] ids = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					// User maps are keyed by "uid", where group maps use "id"; the same key must
					// be read again in the insert loop below.
					String id = MethodUtils.getValueFormMap(list.get(i), "uid", "");
					ids[i] = id;
					if (i != list.size() - 1) {
						sb.append("?,");
					} else {
						sb.append("?");
					}
					users.remove(id);
				}
				String d_sql = "delete  from UserTable where userId  in (" + sb.toString() + ")";
				// Part of the transaction below, so a later insert failure rolls it back too.
				db.beginTransaction();
				db.execSQL(d_sql, ids);

				String sql = "INSERT INTO UserTable (userId, userName,img) VALUES (?, ?,?)";
				SQLiteStatement stmt = db.compileStatement(sql);
				for (int i = 0; i < list.size(); i++) {
					item = list.get(i);
					String id = MethodUtils.getValueFormMap(item, "uid", "");
					String userName = MethodUtils.getValueFormMap(item, "nickname", "");
					String img = MethodUtils.getValueFormMap(item, "header", "");
					// Converted per row exactly as in the single-user insert, so both paths store
					// the same form.
					img = BaseActivity.getImagePath(img);
					stmt.bindString(1, id);
					stmt.bindString(2, userName);
					stmt.bindString(3, img);
					stmt.execute();
					stmt.clearBindings();
				}
				db.setTransactionSuccessful();// 设置是否回滚
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// inTransaction is false only if beginTransaction was never reached, for example
				// when building the id list threw; in that case only the database is closed.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
			LogUtils.showLog("mysql", "addUserInfo2DB:time:" + (System.currentTimeMillis() - startTime) + ",size:" + list.size());
		}
	}

}
