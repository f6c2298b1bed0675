/*
 * Stores and reads nightly sleep summaries with their segment items, replacing any earlier rows
 * for a sleep date on each insert. insert takes IDs from IdGenerator, writes the summary, then
 * writes each item with the summary's ID as SLEEP_ID. seleteByDay reverses this, loading the
 * summary and then its items. selectTotalByDay returns a date-to-total map for a range, and two
 * private resolvers turn cursor rows into value objects.
 */
package com.ks.sbracelet1.db;

import android.database.Cursor;
import android.util.Log;

import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SleepItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠数据 DAO
 */
public class SleepDataDao {

    private static final String TAG = "SleepDataDao";

    private static SleepDataDao instance = null;

    private SleepDataDao () {}

    public static synchronized SleepDataDao getInstance() {
        if (instance == null) {
            instance = new SleepDataDao();
        }
        return instance;
    }

    /**
     * Captured once when the singleton is built; DBOpenHelper.getInstance throws if the helper was
     * not created first.
     */
    private DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance();

    public void insert(SleepData data) {
        // The new ID is set on the caller's object, which carries it afterwards; every insert uses
        // a fresh ID, even one that replaces an existing day.
        data.setId(IdGenerator.getInstance().generate(Env.Table.TB_SLEEP_DATA));
        Log.i(TAG, "插入：" + data.toString());
        // Deleting by date first makes insert a replace for that day and also drops its items, so
        // old segments do not mix with new ones.
        delete(data.getSleepDate());
        String sql = "INSERT INTO TB_SLEEP_DATA values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Fifteen values in the table's column order, with REMARK stored as an empty string;
        // changing the column order in DBOpenHelper requires changing this array.
        Object[] objs = new Object[]{data.getId(), data.getSleepDate(), data.getSyncDate(), data.getStartHour(),
                data.getStartMin(), data.getEndHour(), data.getEndMin(), data.getFallSleepTime(),
                data.getSleepTime(), data.getTotalTime(), data.getDeepTime(),
                data.getLowTime(), data.getAwakeTime(), data.getAwakeCount(), ""};
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), objs);
        
        // Items are written after the summary so they can carry its newly assigned ID; a null item
        // list throws here after the summary row is already stored.
        for (SleepItem item : data.getItems()) {
            insertItem(data.getId(), item);
        }
    }
    
    /**
     * Each item gets its own ID from the item counter, set back on the passed object; its own
     * SLEEP_DATE is stored as given, and delete matches items by that value.
     */
    private void insertItem(int sleepId, SleepItem data) {
        data.setId(IdGenerator.getInstance().generate(Env.Table.TB_SLEEP_ITEM));
        String sql = "INSERT INTO TB_SLEEP_ITEM values(?, ?, ?, ?, ?, ?)";
        Object[] objs = new Object[]{data.getId(), sleepId, data.getSleepDate(), data.getType(),
                data.getOffset(), data.getDuration()};
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), objs);
    }

    /**
     * Removes every row with that date in both tables, matching items by their own SLEEP_DATE
     * rather than by SLEEP_ID.
     */
    public void delete(String sleepDate) {
        String sql = "DELETE FROM TB_SLEEP_DATA WHERE SLEEP_DATE=?";
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{sleepDate});
        sql = "DELETE FROM TB_SLEEP_ITEM WHERE SLEEP_DATE=?";
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{sleepDate});
    }
    
    /**
     * Only the first matching summary is returned, with its items loaded by its SLEEP_ID; returns
     * null when no row has that date.
     */
    public SleepData seleteByDay(String sleepDate) {
        String sql = "SELECT * FROM TB_SLEEP_DATA WHERE SLEEP_DATE = ? ";
        Log.i(TAG, "Sql : " + sql + ", Value : " + sleepDate);
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{sleepDate});
        List<SleepData> result = resolveCursor(cursor);
        SleepData data = null;
        if (result.size() > 0) {
            data = result.get(0);
            data.setItems(seleteItemBySleepId(data.getId()));
        }
        return data;
    }
    
    /**
     * Dates are compared as text, so the bounds select correctly only when stored dates share one
     * sortable format; if a date appears twice, the row read later overwrites the earlier one in
     * the map.
     */
    public Map<String, Integer> selectTotalByDay(String startDate, String endDate) {
        Log.i(TAG, "selectTotalByDay > startDate : " +  startDate + ", endDate : " + endDate);
        Map<String, Integer> result = new HashMap<String, Integer>();
        String sql = "SELECT SLEEP_DATE, TOTAL_TIME FROM TB_SLEEP_DATA WHERE SLEEP_DATE >= ? and SLEEP_DATE <= ? ";
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[] {startDate, endDate});
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("SLEEP_DATE"));
            int total = cursor.getInt(cursor.getColumnIndex("TOTAL_TIME"));
            result.put(date, total);
        }
        cursor.close();
        return result;
    }

    /**
     * The ID is bound as a string; SQLite applies the INTEGER column's affinity, so it still
     * matches numerically.
     */
    public List<SleepItem> seleteItemBySleepId(int sleepId) {
        String sql = "SELECT * FROM TB_SLEEP_ITEM WHERE SLEEP_ID = ? ";
        Log.i(TAG, "Sql : " + sql + ", Value : " + sleepId);
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(sleepId)});
        return resolveItemCursor(cursor);
    }
    
    /**
     * Returns every summary row; items are not loaded here.
     */
    public List<SleepData> getAllData() {
        String sql = "select * from TB_SLEEP_DATA";

        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, null);

        return resolveCursor(cursor);
    }
    
    /**
     * Columns are looked up by name, so the query must select all fifteen; the cursor is consumed
     * and closed here, so callers must not reuse it.
     */
    private List<SleepData> resolveCursor(Cursor cursor) {
        List<SleepData> result = new ArrayList<SleepData>();
        while (cursor.moveToNext()) {
            SleepData entity = new SleepData();
            entity.setId(cursor.getInt(cursor.getColumnIndex("SLEEP_ID")));
            entity.setSleepDate(cursor.getString(cursor.getColumnIndex("SLEEP_DATE")));
            entity.setSyncDate(cursor.getString(cursor.getColumnIndex("SYNC_DATE")));
            entity.setStartHour(cursor.getInt(cursor.getColumnIndex("START_HOUR")));
            entity.setStartMin(cursor.getInt(cursor.getColumnIndex("START_MIN")));
            entity.setEndHour(cursor.getInt(cursor.getColumnIndex("END_HOUR")));
            entity.setEndMin(cursor.getInt(cursor.getColumnIndex("END_MIN")));
            entity.setFallSleepTime(cursor.getInt(cursor.getColumnIndex("FALL_SLEEP_TIME")));
            entity.setSleepTime(cursor.getInt(cursor.getColumnIndex("SLEEP_TIME")));
            entity.setTotalTime(cursor.getInt(cursor.getColumnIndex("TOTAL_TIME")));
            entity.setDeepTime(cursor.getInt(cursor.getColumnIndex("DEEP_TIME")));
            entity.setLowTime(cursor.getInt(cursor.getColumnIndex("LOW_TIME")));
            entity.setAwakeTime(cursor.getInt(cursor.getColumnIndex("AWAKE_TIME")));
            entity.setAwakeCount(cursor.getInt(cursor.getColumnIndex("AWAKE_COUNT")));
            entity.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
            result.add(entity);
        }
        cursor.close();
        return result;
    }
    
    /**
     * Same mapping for item rows; the cursor is consumed and closed here.
     */
    private List<SleepItem> resolveItemCursor(Cursor cursor) {
        List<SleepItem> result = new ArrayList<SleepItem>();
        while (cursor.moveToNext()) {
            SleepItem entity = new SleepItem();
            entity.setId(cursor.getInt(cursor.getColumnIndex("SLEEP_ITEM_ID")));
            entity.setSleepId(cursor.getInt(cursor.getColumnIndex("SLEEP_ID")));
            entity.setSleepDate(cursor.getString(cursor.getColumnIndex("SLEEP_DATE")));
            entity.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
            entity.setOffset(cursor.getInt(cursor.getColumnIndex("OFFSET")));
            entity.setDuration(cursor.getInt(cursor.getColumnIndex("DURATION")));
            result.add(entity);
        }
        cursor.close();
        return result;
    }
}
