package com.gartera.massager2.utils;

/**
 * The EventBus message between the screens: eventId is one of Constants.EVENT_*, and createdTime
 * names a history row for EVENT_SET_HISTORY.
 */
public class MyEvent {

    private final int eventId;
    private long createdTime;

    public MyEvent(int eventId) {
        this.eventId = eventId;
    }

    public MyEvent(int eventId, long createdTime) {
        this.eventId = eventId;
        this.createdTime = createdTime;
    }

    public int getEventId() {
        return eventId;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
