/*
 * Serializable endpoint record holding address, protocol, key and connection measurements. Sorting
 * orders endpoints by measured delay, with unmeasured ones last.
 */
package co.mellevel.lib.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public abstract class Port implements Serializable, Comparable {

    public String host;
    public String proto;
    public int port;
    public String key;
    public boolean connected;
    public int success;
    public long avgSpeed;
    /**
     * Negative means no delay has been measured yet.
     */
    public long delay = -1;

    /**
     * Equal delays tie; otherwise a negative (unmeasured) delay sorts after any measured one, and
     * smaller delays come first, so delays 80, -1, 30 sort as 30, 80, -1.
     */
    public int compareDelay(@NonNull Port other) {
        if (delay == other.delay) return 0;
        if (delay < 0) return 1;
        if (other.delay < 0) return -1;
        if (delay > other.delay)
            return 1;
        else
            return -1;
    }


    @Override
    public int compareTo(@NonNull Object o) {
        return compareDelay((Port) o);
    }

    @Override
    public String toString() {
        return "Port [host=" + host + ", proto=" + proto + ", port=" + port + ", key=" + key
                + ", isConnect=" + connected + ", success=" + success + ", avgSpeed=" + avgSpeed
                + ", delay=" + delay + "]";
    }
}
