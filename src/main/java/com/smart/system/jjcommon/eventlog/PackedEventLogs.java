/*
 * Result of EventLogPacker: the payload JSON text, the row ids of entries packed into it, and the
 * row ids whose stored JSON failed to parse.
 */
package com.smart.system.jjcommon.eventlog;

import java.util.List;

public class PackedEventLogs
{
    public String json; // 封装的事件数据
    public List<Integer> successRowIds = null;
    public List<Integer> failedRowIds = null;
    
    public PackedEventLogs(String json, List<Integer> successRowIds, List<Integer> failedRowIds)
    {
        this.json = json;
        this.successRowIds = successRowIds;
        this.failedRowIds = failedRowIds;
    }
}
