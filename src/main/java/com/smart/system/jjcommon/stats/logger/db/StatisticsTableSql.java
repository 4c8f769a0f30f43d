/*
 * Holds the CREATE TABLE text for common_statistic. AUTOINCREMENT gives each row a rising _id that
 * is never reused, which the oldest-first reads and the newest-10000 trim rely on.
 */
package com.smart.system.jjcommon.stats.logger.db;

public class StatisticsTableSql {

    public static final String createTableSql = new StringBuilder()
            .append("CREATE TABLE ").append("common_statistic").append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append("event_id").append(" INTEGER,")
            .append("time").append(" TEXT, ")
            .append("value").append(" TEXT, ")
            .append("attr").append(" TEXT")
            .append(")")
            .toString();
}
