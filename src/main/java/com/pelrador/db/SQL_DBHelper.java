/*
 * Opens the SQLite database named "muguo" and, when the file is first created, builds its seven
 * tables. SQLiteOpenHelper calls onCreate only when the database does not exist yet, and onCreate
 * runs each createTableFor method in turn. onUpgrade only logs, so raising the version leaves the
 * schema unchanged. sDbLock is the shared monitor that DBOPAdapter methods synchronize on around
 * each database operation.
 */
package com.pelrador.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQL_DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static SQL_DBHelper mInstance = null;

    /**
     * The database name is fixed at "muguo" whatever name is passed.
     */
    public SQL_DBHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory cursor, int version) {
        super(context, "muguo", cursor, version);
    }

    /**
     * Synchronized, so concurrent first calls create only one helper here.
     */
    public static synchronized SQL_DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SQL_DBHelper(context, "muguo", null, 1);
        }
        return mInstance;
    }

    /**
     * Runs once, on a fresh database file; any table creation that throws makes the open fail.
     */
    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase) {
        Log.i("onCreate", "创建表");
        createTableForPROGRAM(sqlitedatabase);
        createTableForJX(sqlitedatabase);
        createTableForROLE(sqlitedatabase);
        createTableForNEWS(sqlitedatabase);
        createTableForDETAILS(sqlitedatabase);
        createTableForVOTE(sqlitedatabase);
        createTableForFILE(sqlitedatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
                          int newVersion) {
        Log.i("onUpgrade", "old:" + oldVersion + ",new:" + newVersion);

    }

    public static final String NEWLIST = "NEWLIST";
    public static final String COLLECTVIDEO = "COLLECTVIDEO";// 收藏的视频
    public static final String COLLECTARTIST = "COLLECTARTIST"; // 收藏的艺人
    public static final String VIDEOTABLE = "VIDEOTABLE";
    public static final String BROWSERECORD = "BROWSERECORD"; // 浏览记录表
    public static final String LIVE = "LIVE";

    /**
     * Static, so every DBOPAdapter method serializes on this one object.
     */
    public static final Object sDbLock = new Object();

    /**
     * @Description: 创建Program表
     */
    public synchronized void createTableForPROGRAM(SQLiteDatabase db) {
        // SQLite maps NUMBER to NUMERIC affinity and VARCHAR(n) to TEXT affinity; the declared
        // lengths are not enforced.
        String TABLE = "CREATE TABLE IF NOT EXISTS PROGRAM("
                + "PID NUMBER," + "CURRENTPAGE NUMBER,"
                + "USERID VARCHAR(20)," + "RUID VARCHAR(20),"
                + "JSONVALUE TEXT," + "START_TIME VARCHAR(20),"
                + "END_TIME VARCHAR(20)," + "TITLE VARCHAR(50),"
                + "FREQUENCY VARCHAR(10)," + "ISREMIND VARCHAR(10),"
                + "REMIN_TIME VARCHAR(20)," + "LOCAL VARCHAR(10),"
                + "PROID VARCHAR(50)" + ")";
        // Indexes PID for the PID lookups in insertProGram and queryOneProGram.
        String INDEX = "CREATE INDEX PROGRAM_idx ON PROGRAM(PID);";
        db.execSQL(TABLE);
        db.execSQL(INDEX);
    }

    /**
     * @Description: 创建JX表
     */
    public synchronized void createTableForJX(SQLiteDatabase db) {
        // No key constraint is declared; one row per key holds only because DBOPAdapter selects
        // before it inserts.
        String TABLE = "CREATE TABLE IF NOT EXISTS JX("
                + "CURRENTPAGE NUMBER," + "JSONVALUE TEXT,"
                + "UID VARCHAR(20)," + "RUID VARCHAR(20)" + ")";
        db.execSQL(TABLE);
    }

    /**
     * @Description: 创建Role表
     */
    public synchronized void createTableForROLE(SQLiteDatabase db) {
        String TABLE = "CREATE TABLE IF NOT EXISTS ROLE("
                + "JSONVALUE TEXT," + "UID VARCHAR(20)" + ")";
        db.execSQL(TABLE);
    }

    /**
     * @Description: 创建News表
     */
    public synchronized void createTableForNEWS(SQLiteDatabase db) {
        String TABLE = "CREATE TABLE IF NOT EXISTS NEWS("
                + "JSONVALUE TEXT," + "UID VARCHAR(20),"
                + "GID VARCHAR(20)," + "CURRENTPAGE NUMBER" + ")";
        db.execSQL(TABLE);
    }

    /**
     * @Description: 创建Details表
     */
    public synchronized void createTableForDETAILS(SQLiteDatabase db) {
        String TABLE = "CREATE TABLE IF NOT EXISTS DETAILS("
                + "JSONVALUE TEXT," + "MID VARCHAR(20),"
                + "UID VARCHAR(20)" + ")";
        db.execSQL(TABLE);
    }

    /**
     * @Description: 创建Vote表
     */
    public synchronized void createTableForVOTE(SQLiteDatabase db) {
        String TABLE = "CREATE TABLE IF NOT EXISTS VOTE("
                + "JSONVALUE TEXT," + "UID VARCHAR(20),"
                + "ID VARCHAR(20)" + ")";
        db.execSQL(TABLE);
    }

    public synchronized void createTableForFILE(SQLiteDatabase db) {
        // Holds plain key and value strings per user, with no index or unique constraint.
        String TABLE = "CREATE TABLE IF NOT EXISTS FILETABLE("
                + "UID VARCHAR(20)," + "KEY TEXT," + "VALUE TEXT" + ")";
        db.execSQL(TABLE);
    }

}
