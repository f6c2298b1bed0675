/*
 * Keeps one process-wide SQLite helper for the file sport.db and builds its four tables the first
 * time the database is created. Callers must call createInstance with a Context before
 * getInstance, otherwise getInstance throws. The DAOs and the ID generator read getInstance in
 * their field initialisers, so creation has to happen before any of them is first obtained. TB_ID
 * holds one counter row per table name, and the other three tables store the sport, sleep summary
 * and sleep item records.
 */
package com.ks.sbracelet1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库Helper类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /** 数据库版本号 **/
    private static final int VERSION        = 1;
    /** 数据库名称 **/
    private static final String NAME        = "sport.db";
    
    /**
     * One row per table name holding the last ID handed out for it; TB_NAME as primary key allows
     * at most one counter row per name.
     */
    private final String CREATE_TB_ID = "CREATE TABLE TB_ID(" +
            "TB_NAME TEXT PRIMARY KEY," +
            "ID INTEGER" +
            ")";
    /**
     * Per-day sport summary; SPORT_ID is supplied by the caller from the ID generator, and
     * DISTANCE and SPORT_DATAS are kept as text.
     */
    private final String CREATE_TB_SPORT_DATA = "CREATE TABLE TB_SPORT_DATA(" +
            "SPORT_ID       INTEGER PRIMARY KEY," +
            "SPORT_DATE     TEXT," +
            "SYNC_DATE      TEXT," +
            "TOTAL_STEP     INTEGER," +
            "DURATION       INTEGER," +
            "TARGET         INTEGER," +
            "CALORIA        INTEGER," +
            "DISTANCE       TEXT," +
            "SPORT_DATAS    TEXT," +
            "REMARK         TEXT" +
            ")";
    private final String CREATE_TB_SLEEP_DATA = "CREATE TABLE TB_SLEEP_DATA(" +
            "SLEEP_ID       INTEGER PRIMARY KEY," +
            "SLEEP_DATE     TEXT," +
            "SYNC_DATE      TEXT," +
            "START_HOUR     INTEGER," +
            "START_MIN      INTEGER," +
            "END_HOUR       INTEGER," +
            "END_MIN        INTEGER," +
            "FALL_SLEEP_TIME    INTEGER," +
            "SLEEP_TIME     INTEGER," +
            "TOTAL_TIME     INTEGER," +
            "DEEP_TIME      INTEGER," +
            "LOW_TIME       INTEGER," +
            "AWAKE_TIME     INTEGER," +
            "AWAKE_COUNT    INTEGER," +
            "REMARK         TEXT" +
            ")";
    /**
     * Sleep segments linked to a TB_SLEEP_DATA row through SLEEP_ID; SLEEP_DATE is repeated here
     * so items can be deleted by date on their own.
     */
    private final String CREATE_TB_SLEEP_ITEM = "CREATE TABLE TB_SLEEP_ITEM(" +
            "SLEEP_ITEM_ID  INTEGER PRIMARY KEY," +
            "SLEEP_ID       INTEGER," +
            "SLEEP_DATE     TEXT," +
            "TYPE           INTEGER," +
            "OFFSET         INTEGER," +
            "DURATION       INTEGER" +
            ")";

    /** 实例 **/
    private static DBOpenHelper instance = null;
    
    private DBOpenHelper(Context context)
    {
        // SQLiteOpenHelper compares VERSION with the version stored in the file, calling onCreate
        // for a new database and onUpgrade when the stored version is lower.
        super(context, NAME, null, VERSION);
    }

    /**
     * 创建实例
     * @param context
     */
    public static synchronized void createInstance(Context context)
    {
        // A later call keeps the first instance, so any Context passed after that is ignored.
        if (instance == null)
        {
            instance = new DBOpenHelper(context);
        }
    }

    /**
     * 获取实例
     */
    public static synchronized DBOpenHelper getInstance()
    {
        if (instance == null)
        {
            throw new IllegalArgumentException("DBOpenHelper has not been created.");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
    }

    /**
     * Nothing runs here, so raising VERSION updates the stored version without touching any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * The statements use plain CREATE TABLE, so they rely on onCreate running only for a database
     * that does not yet exist.
     */
    private void createTable(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TB_ID);
        db.execSQL(CREATE_TB_SPORT_DATA);
        db.execSQL(CREATE_TB_SLEEP_DATA);
        db.execSQL(CREATE_TB_SLEEP_ITEM);
    }
}
