/*
 * Holds one logged event with its value object and its array stored as JSON text, plus the row id,
 * event id and time kept in EventLogBase. EventLogPacker later parses the two strings back into
 * JSON.
 */
package com.smart.system.jjcommon.eventlog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonEventLog extends EventLogBase
{
    private String valueJson; // 事件值
    private String arrayJson; // 事件数组
    
    /**
     * Serializes v and array straight away, so both must be non-null; dbRowId is set to -1, the
     * same value EventLogBase starts with.
     */
    public CommonEventLog(int eventId, String time, JSONObject v, JSONArray array)
    {
        this(-1, eventId, time, v.toString(), array.toString());
    }
    
    public CommonEventLog(int dbRowId, int eventId, String time, String jsonV, String jsonArray)
    {
        this.dbRowId = dbRowId;
        this.eventId = eventId;
        this.time = time;
        this.valueJson = jsonV;
        this.arrayJson = jsonArray;
    }
    
    public String getValueJson()
    {
        return this.valueJson;
    }
    
    public String getArrayJson()
    {
        return this.arrayJson;
    }
    
    @Override
    public String toString()
    {
        // Yields text such as CommonEventLog [dbRowId=5, eventId=3, time=..., v={...}, a=[...]].
        StringBuffer buffer = new StringBuffer();
        buffer.append("CommonEventLog [")
                .append("dbRowId=").append(this.dbRowId)
                .append(", eventId=").append(this.eventId)
                .append(", time=").append(this.time)
                .append(", v=").append(this.valueJson)
                .append(", a=").append(this.arrayJson)
                .append("]");
        
        return buffer.toString();
    }
}
