package com.dordatix.connect.call;

import java.util.List;

/**
 * Answer of the app to executeBannerRequest: {"events": [CallEvent, ...]}.
 */
public class EventBatch {
    public List<CallEvent> events;

    public List<CallEvent> getEvents() {
        return events;
    }
}
