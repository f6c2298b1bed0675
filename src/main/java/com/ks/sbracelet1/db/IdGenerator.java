/*
 * Hands out increasing integer IDs per table, using the TB_ID counter rows plus an in-memory cache
 * keyed by the name from table.toName(). generate is synchronized, so concurrent callers sharing
 * this instance get distinct values.
 */
package com.ks.sbracelet1.db;

import android.database.Cursor;

import com.ks.sbracelet1.common.Env;

import java.util.HashMap;
import java.util.Map;

/**
 * ID生成器
 */
public class IdGenerator {
    
    private static IdGenerator instance = null;
    
    private IdGenerator() {}
    
    public static synchronized IdGenerator getInstance() {
        if (instance == null) {
            instance = new IdGenerator();
        }
        return instance;
    }
    
    private Map<String, Integer> idCache = new HashMap<String, Integer>();
    
    /**
     * Read when the first IdGenerator is built, so DBOpenHelper.createInstance must already have
     * run.
     */
    private DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance();
    
    public synchronized Integer generate(Env.Table table) {
        
        Integer id = idCache.get(table.toName());
        // On a cache miss the counter is read from TB_ID, or seeded at 1000 when no row exists; it
        // is then incremented, so a new table's first ID is 1001.
        if (id == null) {
            String sql = "SELECT ID FROM TB_ID WHERE TB_NAME = '" + table.toName() + "';";
            
            Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, null);
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                id = cursor.getInt(cursor.getColumnIndex("ID"));
            } else {
                id = 1000;
                dbOpenHelper.getWritableDatabase().execSQL("INSERT INTO TB_ID VALUES('" + table.toName() + "', " + 1000 + ")");
            }
            cursor.close();
        }
        id = id + 1;
        idCache.put(table.toName(), id);
        // Written back on every call, so after a restart an issued 1005 leads to 1006.
        String updateId = "UPDATE TB_ID SET ID = " + id + " WHERE TB_NAME = '" + table.toName() + "';";
        dbOpenHelper.getWritableDatabase().execSQL(updateId);
        return id;
    }
}
