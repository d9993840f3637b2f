/*
 * Wraps one SQLite database in a shared adapter and offers insert, update, read and delete calls
 * for a reminder table (PROGRAM) and several JSON caches keyed by user and page or item ids. Each
 * locked method holds SQL_DBHelper.sDbLock, calls openDb to get a writable handle, runs
 * parameterized SQL and closes its cursor before returning. Cache writers first select by key,
 * then update or insert, so repeated writes for one key replace the stored value instead of adding
 * rows. Many methods call closeDb when done, so the next call reopens the database through openDb.
 * startTra, endTra and newInsertProGram take no lock and need mSqlDb to be open already.
 */
package com.pelrador.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrador.bean.ProgramBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:数据库操作类
 */

public class DBOPAdapter {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	static DBOPAdapter sInstance = null;

	/**
	 * Opens the "muguo" database at version 1; closeDb closes it and openDb reopens it through
	 * this helper.
	 */
	private final SQL_DBHelper mDbHelper;// 数据库Helper
	/**
	 * Cached by openDb; after closeDb it can still hold a closed handle, which openDb detects
	 * through isOpen.
	 */
	private SQLiteDatabase mSqlDb;// 数据库
	Context ctx;

	private DBOPAdapter(Context context) {
		mDbHelper = new SQL_DBHelper(context, "muguo",
				null, 1);
		ctx = context;
	}

	/**
	 * The Context given on the first call is the one the helper keeps for the rest of the process.
	 */
	public static DBOPAdapter getInstance(Context context) {
		if (sInstance == null) {

			sInstance = new DBOPAdapter(context);

		}
		return sInstance;
	}

	/**
	 * Reuses the cached handle while it is open; otherwise asks the helper for a writable
	 * database, which runs SQL_DBHelper.onCreate when the database file is first created.
	 */
	public boolean openDb() {// 打开数据库
		if (mSqlDb == null || !mSqlDb.isOpen()) {

			mSqlDb = mDbHelper.getWritableDatabase();
			return mSqlDb != null;
		}

		return true;
	}

	/**
	 * 释放数据库资源
	 */
	public void closeDb() {
		// Closing the helper closes the database it opened, so mSqlDb.isOpen() turns false and the
		// next openDb fetches a new handle.
		mDbHelper.close();
	}

	void onDestory() {

	}

	// -----------------------------------------PORGRAM-----
	/**
	 * 插入数据，PID已存在时不插入
	 * 
	 * @return boolean
	 */
	public boolean insertProGram(int CURRENTPAGE, String USERID, String RUID,
			String START_TIME, String END_TIME, String JSONVALUE, String PID,
			String TITLE, String FREQUENCY, String ISREMIND,
			String REMIN_TIME, String LOCAL, String PROID) {
		// Stays 0 when a row with this PID already exists, so that case returns false.
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("CURRENTPAGE", CURRENTPAGE);
				cv.put("USERID", USERID);
				cv.put("RUID", RUID);
				cv.put("START_TIME", START_TIME);
				cv.put("END_TIME", END_TIME);
				cv.put("JSONVALUE", JSONVALUE);
				cv.put("PID", PID);
				cv.put("TITLE", TITLE);
				cv.put("FREQUENCY", FREQUENCY);
				cv.put("ISREMIND", ISREMIND);
				cv.put("REMIN_TIME", REMIN_TIME);
				cv.put("LOCAL", LOCAL);
				cv.put("PROID", PROID);
				// Looks up the PID first; a row is inserted only when none is found, so an
				// existing reminder keeps its old values.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from PROGRAM where PID = ?",
						new String[] { PID });
				if (cursor.moveToNext()) {

				} else {
					count = mSqlDb.insert("PROGRAM", null, cv);
				}
				cursor.close();
				// insert returns the new row id, or -1 on error, so count > 0 means a row was
				// added.
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * 更新提醒条目，只更新ISREMIND
	 * 
	 * @return boolean
	 */
	public boolean UpdateProGram(int CURRENTPAGE, String USERID, String RUID,
			String START_TIME, String END_TIME, String JSONVALUE, String PID,
			String TITLE, String FREQUENCY, String ISREMIND,
			String REMIN_TIME, String LOCAL) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				// Only ISREMIND is written, on every row whose LOCAL equals the given value;
				// update returns the number of rows changed, so true means at least one row
				// matched.
				cv.put("ISREMIND", ISREMIND);
				count = mSqlDb.update("PROGRAM", cv, "LOCAL = ?",
						new String[] { LOCAL });
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * 根据开始时间范围查询数据，时间为空时查询全部
	 * 
	 * @return List<ProgramBean>
	 */
	public List<ProgramBean> queryProGram(String START_TIME, String END_TIME,
			String UID, String RUID) {
		List<ProgramBean> list = new ArrayList<ProgramBean>();
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = null;
				// Both times must be non-null because equals is called on them; an empty value for
				// either drops the time filter and returns every row for this USERID and RUID.
				if (START_TIME.equals("") || END_TIME.equals("")) {
					cursor = mSqlDb
							.rawQuery(
									"select * from PROGRAM where USERID = ? and RUID = ?",
									new String[] { UID, RUID });
				} else {
					// END_TIME binds to the first placeholder and START_TIME to the second, so
					// rows qualify when START_TIME <= stored start <= END_TIME. The columns are
					// VARCHAR, so this is a text comparison: "08:30" falls between "08:00" and
					// "09:00", but values only order correctly when they share one fixed-width
					// format.
					cursor = mSqlDb
							.rawQuery(
									"select * from PROGRAM where USERID = ? and RUID = ? and START_TIME <= ? and START_TIME >= ?",
									new String[] { UID, RUID, END_TIME,
											START_TIME });
				}
				// The PID column is stored through setId and the PROID column through setPID; the
				// other queries in this class map columns the same way.
				while (cursor.moveToNext()) {
					ProgramBean bean = new ProgramBean();
					bean.setId(cursor.getString(cursor.getColumnIndex("PID")));
					bean.setEnd_time(cursor.getString(cursor
							.getColumnIndex("END_TIME")));
					bean.setFrequency(cursor.getString(cursor
							.getColumnIndex("FREQUENCY")));
					bean.setIsremind(cursor.getString(cursor
							.getColumnIndex("ISREMIND")));
					bean.setRemind_time(cursor.getString(cursor
							.getColumnIndex("REMIN_TIME")));
					bean.setStart_time(cursor.getString(cursor
							.getColumnIndex("START_TIME")));
					bean.setTitle(cursor.getString(cursor
							.getColumnIndex("TITLE")));
					bean.setLOCAL(cursor.getString(cursor
							.getColumnIndex("LOCAL")));
					bean.setPID(cursor.getString(cursor
							.getColumnIndex("PROID")));
					list.add(bean);
				}
				cursor.close();
			}
			return list;
		}
	}

	/**
	 * @Description: 根据PID进行精确查询
	 */
	public ProgramBean queryOneProGram(String PID) {
		// A new bean is returned even when nothing matches or the database fails to open, so
		// callers get an empty bean, never null.
		ProgramBean bean = new ProgramBean();
		List<ProgramBean> list = new ArrayList<ProgramBean>();
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from PROGRAM where PID = ?",
						new String[] { PID });
				// Only the first row for this PID is read.
				if (cursor.moveToNext()) {
					bean.setId(cursor.getString(cursor.getColumnIndex("PID")));
					bean.setEnd_time(cursor.getString(cursor
							.getColumnIndex("END_TIME")));
					bean.setFrequency(cursor.getString(cursor
							.getColumnIndex("FREQUENCY")));
					bean.setIsremind(cursor.getString(cursor
							.getColumnIndex("ISREMIND")));
					bean.setRemind_time(cursor.getString(cursor
							.getColumnIndex("REMIN_TIME")));
					bean.setStart_time(cursor.getString(cursor
							.getColumnIndex("START_TIME")));
					bean.setTitle(cursor.getString(cursor
							.getColumnIndex("TITLE")));
					bean.setLOCAL(cursor.getString(cursor
							.getColumnIndex("LOCAL")));
					bean.setPID(cursor.getString(cursor
							.getColumnIndex("PROID")));
					list.add(bean);
				}
				cursor.close();
			}
			return bean;
		}
	}

	/**
	 * @Description: 根据LOCAL查询提醒
	 */
	public List<ProgramBean> queryNOWTAGProGram(String LOCAL, String RUID) {
		List<ProgramBean> list = new ArrayList<ProgramBean>();
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				// Filters on both LOCAL and RUID, returning every matching row in cursor order.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from PROGRAM where LOCAL = ? and RUID = ?",
						new String[] { LOCAL, RUID });
				while (cursor.moveToNext()) {
					ProgramBean bean = new ProgramBean();
					bean.setId(cursor.getString(cursor.getColumnIndex("PID")));
					bean.setEnd_time(cursor.getString(cursor
							.getColumnIndex("END_TIME")));
					bean.setFrequency(cursor.getString(cursor
							.getColumnIndex("FREQUENCY")));
					bean.setIsremind(cursor.getString(cursor
							.getColumnIndex("ISREMIND")));
					bean.setRemind_time(cursor.getString(cursor
							.getColumnIndex("REMIN_TIME")));
					bean.setStart_time(cursor.getString(cursor
							.getColumnIndex("START_TIME")));
					bean.setTitle(cursor.getString(cursor
							.getColumnIndex("TITLE")));
					bean.setLOCAL(cursor.getString(cursor
							.getColumnIndex("LOCAL")));
					bean.setPID(cursor.getString(cursor
							.getColumnIndex("PROID")));
					list.add(bean);
				}
				cursor.close();
			}
			return list;
		}
	}

	/**
	 * @Description: 根据LOCAL删除提醒
	 */
	public void delProgram(String PID, String RUID, String NOWTAG) {
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				// Rows are matched on the LOCAL column alone, using the NOWTAG argument.
				String sql = "delete from PROGRAM where LOCAL = ?";
				mSqlDb.execSQL(sql, new Object[] { NOWTAG });
				// Closes the database after deleting; the next call reopens it through openDb.
				closeDb();
			}
		}
	}

	/**
	 * @return 是否已存在该PROID的提醒
	 */
	public boolean QuryOneProgram(String PID) {
		boolean flag = false;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				// Matches the PROID column, not PID, so the argument must be a PROID value.
				Cursor cursor = mSqlDb.rawQuery(
						"select PROID from PROGRAM where PROID = ?",
						new String[] { PID });
				if (cursor.moveToNext()) {
					flag = true;
				}
				cursor.close();
			}
			return flag;
		}
	}

	// ------------------------------------JSON解析缓存获取数据----------------
	/**
	 * @return 插入jX数据
	 */
	public boolean insertJX(String UID, String CURRENTPAGE, String JSONVALUE,
			String RUID) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("CURRENTPAGE", CURRENTPAGE);
				cv.put("UID", UID);
				cv.put("JSONVALUE", JSONVALUE);
				cv.put("RUID", RUID);
				// The row key is the triple CURRENTPAGE, UID, RUID; the select picks update for an
				// existing key and insert for a new one.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from JX where CURRENTPAGE = ? and UID = ?"
								+ " and RUID = ?", new String[] { CURRENTPAGE,
								UID, RUID });
				if (cursor.moveToNext()) {
					count = mSqlDb.update("JX", cv,
							"CURRENTPAGE = ? and UID = ?" + " and RUID = ?",
							new String[] { CURRENTPAGE, UID, RUID });
				} else {
					count = mSqlDb.insert("JX", null, cv);
				}
				cursor.close();

				// Closed after writing; count is the number of rows updated or the new row id, so
				// either path gives true on success.
				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * @return 获取JX数据
	 */
	public String getJX(String UID, String CURRENTPAGE, String RUID) {
		// Stays empty when no row matches or the database does not open, and that is what the
		// caller receives.
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from JX where "
								+ "CURRENTPAGE = ? and UID = ? and RUID = ?",
						new String[] { CURRENTPAGE, UID, RUID });
				if (cursor.moveToNext()) {
					str = cursor.getString(cursor.getColumnIndex("JSONVALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	// ---------------------------------------ROLE数据缓存----------------
	/**
	 * @return 插入role数据
	 */
	public boolean insertROLE(String UID, String JSONVALUE) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", UID);
				cv.put("JSONVALUE", JSONVALUE);
				// ROLE rows are keyed by UID alone, so each user has one cached role JSON.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from ROLE where UID = ?",
						new String[] { UID });
				if (cursor.moveToNext()) {
					count = mSqlDb.update("ROLE", cv, "UID = ? ",
							new String[] { UID });
				} else {
					count = mSqlDb.insert("ROLE", null, cv);
				}
				cursor.close();

				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * @return 获取Role数据
	 */
	public String getROLE(String UID) {
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from ROLE where UID = ?",
						new String[] { UID });
				if (cursor.moveToNext()) {
					str = cursor.getString(cursor.getColumnIndex("JSONVALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	// --------------------------------------NEWS数据缓存--------------------
	/**
	 * @return 插入NEWS数据
	 */

	public boolean insertNEWS(String UID, String CURRENTPAGE, String GID,
			String JSONVALUE) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", UID);
				cv.put("JSONVALUE", JSONVALUE);
				cv.put("CURRENTPAGE", CURRENTPAGE);
				cv.put("GID", GID);
				// NEWS rows are keyed by UID, GID and CURRENTPAGE; the same triple is used in the
				// select and in the update's WHERE clause.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from NEWS where UID = ? and GID = ?"
								+ " and CURRENTPAGE = ?", new String[] { UID,
								GID, CURRENTPAGE });
				if (cursor.moveToNext()) {
					count = mSqlDb
							.update("NEWS", cv,
									"UID = ? and GID = ? and CURRENTPAGE = ? ",
									new String[] { UID, GID, CURRENTPAGE });
				} else {
					count = mSqlDb.insert("NEWS", null, cv);
				}
				cursor.close();

				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * @return 获取NEWS数据
	 */
	public String getNEWS(String UID, String CURRENTPAGE, String GID) {
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from NEWS where UID = ? and GID = ? and"
								+ " CURRENTPAGE = ?", new String[] { UID, GID,
								CURRENTPAGE });
				if (cursor.moveToNext()) {
					str = cursor.getString(cursor.getColumnIndex("JSONVALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	// --------------------------------------VOTE数据缓存--------------------
	/**
	 * @return 插入VOTE数据
	 */

	public boolean insertVOTE(String UID, String ID, String JSONVALUE) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", UID);
				cv.put("JSONVALUE", JSONVALUE);
				cv.put("ID", ID);
				// VOTE rows are keyed by UID and ID.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from VOTE where UID = ? and ID = ? ",
						new String[] { UID, ID });
				if (cursor.moveToNext()) {
					count = mSqlDb.update("VOTE", cv,
							"UID = ? and ID = ? ", new String[] { UID, ID });
				} else {
					count = mSqlDb.insert("VOTE", null, cv);
				}
				cursor.close();

				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * @return 获取VOTE数据
	 */
	public String getVOTE(String UID, String ID) {
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from VOTE where UID = ? and " + "ID = ?",
						new String[] { UID, ID });
				if (cursor.moveToNext()) {
					str = cursor.getString(cursor.getColumnIndex("JSONVALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	// --------------------------------------DETAILS数据缓存--------------------
	/**
	 * @return 插入DETAILS数据
	 */

	public boolean insertDETAILS(String UID, String MID, String JSONVALUE) {
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", UID);
				cv.put("JSONVALUE", JSONVALUE);
				cv.put("MID", MID);
				// DETAILS rows are keyed by UID and MID.
				Cursor cursor = mSqlDb.rawQuery(
						"select * from DETAILS where UID = ? and MID = ? ",
						new String[] { UID, MID });
				if (cursor.moveToNext()) {
					count = mSqlDb.update("DETAILS", cv,
							"UID = ? and MID = ? ", new String[] { UID, MID });
				} else {
					count = mSqlDb.insert("DETAILS", null, cv);
				}
				cursor.close();

				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	/**
	 * @return 获取DETAILS数据
	 */
	public String getDETAILS(String UID, String MID) {
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from DETAILS where UID = ? and " + "MID = ?",
						new String[] { UID, MID });
				if (cursor.moveToNext()) {
					str = cursor.getString(cursor.getColumnIndex("JSONVALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	// -----------------------------------------FILE---------------
	public boolean insertFilePath(String UID, String KEY, String VALUE) {
		// Stores one VALUE string per UID and KEY pair in FILETABLE, with the same
		// select-then-update-or-insert steps as the JSON caches.
		long count = 0;
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", UID);
				cv.put("KEY", KEY);
				cv.put("VALUE", VALUE);
				Cursor cursor = mSqlDb.rawQuery(
						"select * from FILETABLE where UID = ? and KEY = ? ",
						new String[] { UID, KEY });
				if (cursor.moveToNext()) {
					count = mSqlDb.update("FILETABLE", cv,
							"UID = ? and KEY = ? ", new String[] { UID, KEY });
				} else {
					count = mSqlDb.insert("FILETABLE", null, cv);
				}
				cursor.close();

				closeDb();
				return count > 0;
			}
			return true;
		}
	}

	public String getFILE(String UID, String KEY) {
		String str = "";
		synchronized (SQL_DBHelper.sDbLock) {
			if (openDb()) {
				Cursor cursor = mSqlDb.rawQuery(
						"select * from FILETABLE where UID = ? and " + "KEY = ?",
						new String[] { UID, KEY });
				if (cursor.moveToNext()) {
					// Reads the VALUE column; FILETABLE has no JSONVALUE column.
					str = cursor.getString(cursor.getColumnIndex("VALUE"));
				}
				cursor.close();
				closeDb();
			}
			return str;
		}
	}

	/**
	 * Begins a transaction on the current handle, so openDb must have run, with no closeDb since;
	 * otherwise mSqlDb is null or closed.
	 */
	public void startTra() {
		mSqlDb.beginTransaction();
	}

	/**
	 * Marks the transaction successful before ending it, so every write since startTra is
	 * committed together.
	 */
	public void endTra() {
		mSqlDb.setTransactionSuccessful();
		mSqlDb.endTransaction();
	}

	/**
	 * 直接插入，不加锁也不检查PID，需在startTra/endTra之间调用
	 */
	public void newInsertProGram(int CURRENTPAGE, String USERID, String RUID,
			String START_TIME, String END_TIME, String JSONVALUE, String PID,
			String TITLE, String FREQUENCY, String ISREMIND,
			String REMIN_TIME, String LOCAL, String PROID) {

		// Writes through the handle inside the caller's transaction, so rows become visible to
		// other connections only once endTra commits; the row id that insert returns is discarded.
		ContentValues cv = new ContentValues();
		cv.put("CURRENTPAGE", CURRENTPAGE);
		cv.put("USERID", USERID);
		cv.put("RUID", RUID);
		cv.put("START_TIME", START_TIME);
		cv.put("END_TIME", END_TIME);
		cv.put("JSONVALUE", JSONVALUE);
		cv.put("PID", PID);
		cv.put("TITLE", TITLE);
		cv.put("FREQUENCY", FREQUENCY);
		cv.put("ISREMIND", ISREMIND);
		cv.put("REMIN_TIME", REMIN_TIME);
		cv.put("LOCAL", LOCAL);
		cv.put("PROID", PROID);

		mSqlDb.insert("PROGRAM", null, cv);
	}
}
