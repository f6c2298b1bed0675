/*
 * Stores and reads one sport summary per day in TB_SPORT_DATA, replacing any earlier row for the
 * same date on each insert. insert takes an ID from IdGenerator, deletes the day, then writes the
 * row; seleteByDay and selectTotalByDay read it back. All access goes through the shared
 * DBOpenHelper, which must be created before this class is first obtained.
 */
package com.ks.sbracelet1.db;

import android.database.Cursor;
import android.util.Log;

import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.vo.SportData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动数据 DAO
 */
public class SportDataDao {

    private static final String TAG = "SportDataDao";

    private static SportDataDao instance = null;

    private SportDataDao () {}

    public static synchronized SportDataDao getInstance() {
        if (instance == null) {
            instance = new SportDataDao();
        }
        return instance;
    }

    /**
     * Captured once when the singleton is built; this throws if DBOpenHelper was not created
     * first.
     */
    private DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance();

    public void insert(SportData data) {
        // The ID is set on the caller's object before writing, and a fresh one is used even when
        // the row replaces an existing day.
        data.setId(IdGenerator.getInstance().generate(Env.Table.TB_SPORT_DATA));
        Log.i(TAG, "插入：" + data.toString());
        // Deleting by date first keeps at most one row per SPORT_DATE when every row is written
        // through this method.
        delete(data.getSportDate());
        String sql = "INSERT INTO TB_SPORT_DATA values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Ten values in the table's column order; getData fills SPORT_DATAS and REMARK is stored
        // as an empty string.
        Object[] objs = new Object[]{data.getId(), data.getSportDate(), data.getSyncDate(), data.getTotalStep(),
                data.getDuration(), data.getTarget(), data.getCaloria(),
                data.getDistance(), data.getData(), ""};
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), objs);
    }

    public void delete(String sportDate) {
        String sql = "DELETE FROM TB_SPORT_DATA WHERE SPORT_DATE=?";
        dbOpenHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{sportDate});
    }
    
    /**
     * Returns the first matching row, or null when none has that date.
     */
    public SportData seleteByDay(String sportDate) {
        String sql = "SELECT * FROM TB_SPORT_DATA WHERE SPORT_DATE = ? ";
        Log.i(TAG, "Sql : " + sql + ", Value : " + sportDate);
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{sportDate});
        List<SportData> result = resolveCursor(cursor);
        return result.size() > 0 ? result.get(0) : null;
    }
    
    /**
     * Bounds are compared as text, so the range selects correctly only when dates share one
     * sortable format; a date appearing twice keeps the row read last.
     */
    public Map<String, Integer> selectTotalByDay(String startDate, String endDate) {
        Log.i(TAG, "selectTotalByDay > startDate : " +  startDate + ", endDate : " + endDate);
        Map<String, Integer> result = new HashMap<String, Integer>();
        String sql = "SELECT SPORT_DATE, TOTAL_STEP FROM TB_SPORT_DATA WHERE SPORT_DATE >= ? and SPORT_DATE <= ? ";
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[] {startDate, endDate});
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("SPORT_DATE"));
            int total = cursor.getInt(cursor.getColumnIndex("TOTAL_STEP"));
            result.put(date, total);
        }
        cursor.close();
        return result;
    }
    
    /**
     * Columns are looked up by name, so the query must select all ten; the cursor is closed here
     * after it is read.
     */
    private List<SportData> resolveCursor(Cursor cursor) {
        List<SportData> result = new ArrayList<SportData>();
        while (cursor.moveToNext()) {
            SportData entity = new SportData();
            entity.setId(cursor.getInt(cursor.getColumnIndex("SPORT_ID")));
            entity.setSportDate(cursor.getString(cursor.getColumnIndex("SPORT_DATE")));
            entity.setSyncDate(cursor.getString(cursor.getColumnIndex("SYNC_DATE")));
            entity.setTotalStep(cursor.getInt(cursor.getColumnIndex("TOTAL_STEP")));
            entity.setDuration(cursor.getInt(cursor.getColumnIndex("DURATION")));
            entity.setTarget(cursor.getInt(cursor.getColumnIndex("TARGET")));
            entity.setCaloria(cursor.getInt(cursor.getColumnIndex("CALORIA")));
            entity.setDistance(cursor.getString(cursor.getColumnIndex("DISTANCE")));
            entity.setData(cursor.getString(cursor.getColumnIndex("SPORT_DATAS")));
            entity.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
            result.add(entity);
        }
        cursor.close();
        return result;
    }
}
