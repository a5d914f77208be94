package co.mellevel.lib.task;

/**
 * How urgent a queued task is; TaskScheduler runs a higher ordinal first.
 */
public enum ConnectMode {
    NORMAL,
    HIGH,
    IMMEDIATE
}
