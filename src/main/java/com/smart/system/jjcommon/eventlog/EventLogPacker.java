/*
 * Turns a list of event logs into one JSON upload payload. packEventLogs keeps only the
 * CommonEventLog entries, buildPayload wraps them as {"data":{"ui":uiId,"common":[...]}}, and
 * createCommonNode converts each entry and files its row id under success or failure. The returned
 * PackedEventLogs carries the JSON text and both id lists, so the caller can tell which stored
 * rows went into the payload.
 */
package com.smart.system.jjcommon.eventlog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.smart.system.jjcommon.log.AdLog;

public class EventLogPacker
{
    private static final String TAG = "d";
    
    /**
     * Returns null when the list is null, is empty or holds no CommonEventLog; other EventLogBase
     * subtypes are skipped without a log line. Example: three entries, two of them CommonEventLog,
     * give a payload with two items under common.
     */
    public static PackedEventLogs packEventLogs(List<EventLogBase> messageModels, String uiId)
    {
        if(messageModels == null || messageModels.isEmpty()) {
            AdLog.log(TAG, "packEventLogToJson messageModels == null || messageModels.isEmpty(), return null;");
            return null;
        }
        
        List<CommonEventLog> cLogs = new ArrayList<CommonEventLog>();
        int size = messageModels.size();
        for (int i = 0; i < size; i++) {
            EventLogBase model= messageModels.get(i);
            if(model instanceof CommonEventLog) {
                cLogs.add((CommonEventLog) model);
            }
        }
        
        if(cLogs.isEmpty()) {
            AdLog.log(TAG, "packEventLogToJson iLogMap.isEmpty() && sLogs.isEmpty() && cLogs.isEmpty() && commonLogs.isEmpty(), continue;");
            return null;
        }
        
        return buildPayload(uiId, cLogs);
    }
    
    /**
     * 创建上报数据
     */
    private static PackedEventLogs buildPayload(String uiId, List<CommonEventLog> cLogs)
    {
        JSONObject root = new JSONObject();
        
        List<Integer> successRowIds = new ArrayList<Integer>();
        List<Integer> failedRowIds = new ArrayList<Integer>();
        try {
            JSONObject data = new JSONObject();
            data.put("ui", uiId);
            
            // Packed rows are recorded in successRowIds and rows that fail to parse in
            // failedRowIds.
            JSONArray common = createCommonNode(cLogs, successRowIds, failedRowIds);
            data.put("common", common);
            
            root.put("data", data);
        } catch (JSONException e) {
            // If a put throws, root may be left partly built, but the row lists filled so far are
            // still returned.
            e.printStackTrace();
        }
        
        return new PackedEventLogs(root.toString(), successRowIds, failedRowIds);
    }
    
    /**
     * 创建事件数据
     */
    private static JSONArray createCommonNode(List<CommonEventLog> cLogs
            , List<Integer> successRowIds, List<Integer> failedRowIds) throws JSONException
    {
        JSONArray array = new JSONArray();
        int size = cLogs.size();
        for (int i = 0; i < size; i++) {
            CommonEventLog cEventModel = cLogs.get(i);
            try {
                // Each entry becomes {"e":eventId,"t":time}, plus "v" and "a" only when those
                // strings are non-empty; TextUtils.isEmpty is true for both null and "".
                JSONObject model = new JSONObject();
                model.put("e", cEventModel.getEventId());
                model.put("t", cEventModel.getTime());
                
                String jsonValue = cEventModel.getValueJson();
                if (!TextUtils.isEmpty(jsonValue)) {
                    model.put("v", new JSONObject(jsonValue));
                }
                
                String jsonArray = cEventModel.getArrayJson();
                if (!TextUtils.isEmpty(jsonArray)) {
                    model.put("a", new JSONArray(jsonArray));
                }
                // The entry is added only after both parses succeed, so a bad value or array
                // leaves it out entirely and each row id lands in exactly one of the two lists.
                array.put(model);
                successRowIds.add(cEventModel.getDbRowId());
            } catch (JSONException e) {
                int rowId = cEventModel.getDbRowId();
                failedRowIds.add(rowId);
                AdLog.log(TAG, "createCommonNode, fail, row:" + rowId);
                e.printStackTrace();
            }
        }

        return array;
    }


}
