package com.elbebex.crashlytics.anr;

/**
 * An ANR: the main thread did not answer in time. Its stack is the main thread's.
 */
public final class AnrEvent extends Throwable {

	public AnrEvent(String message, StackTraceElement[] mainStack) {
		super(message);
		if (mainStack.length > 0) {
			setStackTrace(mainStack);
		}
	}
}
