/*
 * Stores CommonEventLog records in the common_statistic table, one row per event holding its event
 * id, time text and two JSON texts. Rows come back oldest first by _id, the order LoggerThread
 * uploads them in. deleteOutOfRange caps the table at the newest 10000 rows; it is called both
 * when an insert fails and at the start of each upload.
 */
package com.smart.system.jjcommon.stats.logger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.eventlog.CommonEventLog;
import com.smart.system.jjcommon.eventlog.EventLogBase;

import java.util.ArrayList;
import java.util.List;

public final class CommonStatisticsTable extends BaseStatisticsTable {

    /**
     * Created on the first getInstance call and kept for the process; later contexts are ignored.
     */
    private static CommonStatisticsTable instance = null;

    private CommonStatisticsTable(Context context) {
        super(context, "common_statistic");
    }

    public static synchronized CommonStatisticsTable getInstance(Context context) {
        if(instance == null)
            instance = new CommonStatisticsTable(context);
        return instance;
    }

    /**
     * Returns the new row id, or -1 if the insert threw, in which case the table is trimmed before
     * returning.
     */
    public synchronized long insertEvent(CommonEventLog commonEventLog) {
        long longFlag = -1;
        try{
            longFlag = insertRow(toContentValues(commonEventLog));
        }catch (Exception e){
            e.printStackTrace();
            //异常后适当清空DB
            deleteOutOfRange();
        }
        return longFlag;
    }

    /**
     * Only the four event columns are set; _id is assigned by the database.
     */
    private ContentValues toContentValues(CommonEventLog log){
        ContentValues cv = new ContentValues();
        cv.put("event_id",   log.getEventId());
        cv.put("time",       log.getTime());
        cv.put("value",      log.getValueJson());
        cv.put("attr",       log.getArrayJson());
        return cv;
    }

    /**
     * 查询数据库
     * 根据数据库自增id顺序id查询
     */
    public synchronized List<EventLogBase> queryEvents(int limit){
        Cursor cursor = null;
        List<EventLogBase> messageInfoTables = new ArrayList<EventLogBase>();
        try{
            String sortOrder = new StringBuffer().append("_id").append(" ASC ").toString();
            String strLimit = new StringBuffer().append(limit).toString();
            cursor = queryRows(sortOrder, strLimit);

            if(cursor!=null && cursor.getCount() > 0){
                int columnIndex     = cursor.getColumnIndex("_id");
                int cs_event_id     = cursor.getColumnIndex("event_id");
                int cs_time         = cursor.getColumnIndex("time");
                int cs_value        = cursor.getColumnIndex("value");
                int cs_attr         = cursor.getColumnIndex("attr");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnId    = cursor.getInt(columnIndex);
                    // event_id is read as an integer, matching the INTEGER column and the int
                    // event id of CommonEventLog.
                    int csEventId   = cursor.getInt(cs_event_id);
                    String csTime   = cursor.getString(cs_time);
                    String csValue  = cursor.getString(cs_value);
                    String csAttr   = cursor.getString(cs_attr);
                    CommonEventLog msgTable = new CommonEventLog(columnId, csEventId, csTime, csValue, csAttr);
                    messageInfoTables.add(msgTable);
                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeCursor(cursor);
        }
        return messageInfoTables;
    }

    /**
     * The subquery picks the 10000 highest ids and every other row is deleted: with 10500 rows,
     * the 500 lowest ids go. With 10000 rows or fewer, nothing is deleted.
     */
    public synchronized void deleteOutOfRange(){
        final StringBuffer where = new StringBuffer();
        where.append("_id");
        where.append(" not in (select ");
        where.append("_id");
        where.append(" from ");
        where.append("common_statistic");
        where.append(" order by ");
        where.append("_id");
        where.append(" desc limit ");
        where.append(10000);
        where.append(")");
        AdLog.info("CommonStatisticDB", new StringBuffer().append("deleteOutOfRange sql : ").append(where).toString());
        String finalWhere = where.toString();
        try{
            writeDb.delete("common_statistic", finalWhere, null);
        } catch (Exception e) {
            AdLog.error("CommonStatisticDB", "deleteOutOfRange exception", e);
            e.printStackTrace();
        }
    }
}
