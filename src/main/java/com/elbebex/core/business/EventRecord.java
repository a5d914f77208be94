/*
 * Plain holder for one event's name, type, value and time.
 */
package com.elbebex.core.business;

public final class EventRecord {
    public String name;
    public long time;
    public String type;
    public String value;
}
