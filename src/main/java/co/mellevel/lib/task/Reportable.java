package co.mellevel.lib.task;

/**
 * A task that tells TaskScheduler its priority (a ConnectMode ordinal).
 */
public interface Reportable {
    int getPriority();
}
