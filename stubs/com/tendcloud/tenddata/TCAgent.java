package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TalkingData's analytics agent: each event it is given is kept in {@link #EVENTS}
 * (id, label, map) for a caller or test to read.
 */
public class TCAgent {
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEvent(Context context, String id, String label) {
        onEvent(context, id, label, null);
    }

    public static void onEvent(Context context, String id, String label, Map<?, ?> map) {
        EVENTS.add(new Event(id, label, map));
    }

    public static class Event {
        public final String id;
        public final String label;
        public final Map<?, ?> map;

        Event(String id, String label, Map<?, ?> map) {
            this.id = id;
            this.label = label;
            this.map = map;
        }
    }
}
