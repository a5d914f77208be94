/*
 * Per-event settings: level, availability time and op, keyed by eventId.
 */
package com.elbebex.core.config;

public final class EventConfig {
    long availableTime;
    String eventId;
    public int level;
    int op;
}
