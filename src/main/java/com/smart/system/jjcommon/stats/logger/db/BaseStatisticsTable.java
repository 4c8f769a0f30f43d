/*
 * Wraps one named SQLite table with generic insert, query, count and id-list delete, all against
 * the database shared through the StatisticsDbHelper singleton. Subclasses pass their table name
 * and use the protected readDb and writeDb opened in the constructor.
 */
package com.smart.system.jjcommon.stats.logger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class BaseStatisticsTable {

    private String  tableName       = "";
    protected Context context         = null;
    protected SQLiteDatabase readDb  = null;
    protected SQLiteDatabase writeDb = null;

    public BaseStatisticsTable(Context context, String tableName) {
        this.context    = context;
        this.tableName  = tableName;

        StatisticsDbHelper dbs = StatisticsDbHelper.getInstance(context);
        this.readDb     = dbs.getReadableDatabase();
        this.writeDb    = dbs.getWritableDatabase();
    }

    /**
     * 添加
     */
    public long insertRow (ContentValues cv) {
        return writeDb.insert(tableName, null, cv);
    }

    /**
     * 查询
     */
    public Cursor queryRows(String sortOrder, String limit){
        // Selects all columns with no filter; sortOrder and limit are raw SQL fragments such as
        // "_id ASC " and "2000". The caller must close the cursor.
        return  readDb.query(tableName, null, null, null, null, null, sortOrder, limit);
    }

    /**
     * 获取记录数
     */
    public synchronized int count() {
        Cursor cursor = null;
        int cnt = 0;
        try{
            String[] columns = {"COUNT(*)"};
            cursor = readDb.query(tableName, columns, null, null, null, null, null);
            cursor.moveToFirst();
            cnt = cursor.getInt(0);
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            closeCursor(cursor);
        }
        return cnt;
    }

    /**
     * ids作为字符串构件传入
     */
    public synchronized int deleteByIds(List<Integer> ids) {
        if(ids==null || ids.isEmpty())
            return 0;

        int returnValue = 0;
        StringBuilder sqlID = new StringBuilder();
        for(int i=0; i<ids.size(); i++) {
            sqlID.append("'").append(ids.get(i)).append("'").append(",");
        }
        // Ids [3, 7] build "'3','7',", and dropping the last character gives "'3','7'", so the
        // clause reads _id in ( '3','7' ). Returns the number of rows deleted, or 0 on error.
        String where = sqlID.toString().substring(0, sqlID.length()-1);
        try {
            String where2 = new StringBuffer().append("_id in ( ").append(where).append(" )").toString();
            returnValue = writeDb.delete(tableName, where2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /** 关闭游标*/
    protected void closeCursor(final Cursor c) {
        if (c != null) {
            c.close();
        }
    }

}
