/*
 * Common fields of an event log entry; dbRowId starts at -1, and CommonEventLog assigns all three
 * in its constructor.
 */
package com.smart.system.jjcommon.eventlog;

public class EventLogBase
{
    protected int dbRowId = -1;
    protected String time;
    protected int eventId;
    
    public int getDbRowId()
    {
        return this.dbRowId;
    }
    
    public String getTime()
    {
        return this.time;
    }
    
    public int getEventId()
    {
        return this.eventId;
    }
}
