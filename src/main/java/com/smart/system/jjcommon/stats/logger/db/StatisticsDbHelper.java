/*
 * Opens the single SmartAdStatisticDB.db file at schema version 1 and creates the common_statistic
 * table the first time the file is made.
 */
package com.smart.system.jjcommon.stats.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.system.jjcommon.log.AdLog;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    private static StatisticsDbHelper instance = null;

    private Context context;

    public StatisticsDbHelper(Context context) {
        super(context, "SmartAdStatisticDB.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls share one helper, and with it one database for every
     * table.
     */
    public synchronized static StatisticsDbHelper getInstance(Context context) {
        if(instance == null)
            instance = new StatisticsDbHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL( StatisticsTableSql.createTableSql );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        AdLog.info("StatisticsSQLiteOpenHelper", String.format("StatisticsSQLiteOpenHelper onUpgrade oldVersion:%s---newVersion:%s", oldVersion, newVersion));

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        AdLog.warn("StatisticsSQLiteOpenHelper", new StringBuffer().append("StatisticsSQLite onDowngrade from ").append(oldVersion).append(" to ").append(newVersion).toString());
    }

}
