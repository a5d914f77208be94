package com.elbebex.crashlytics.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elbebex.crashlytics.util.Logger;

/**
 * Posts a tick to the main thread and reports an ANR when it has not run for TIMEOUT ms.
 * One report per hang: the next one comes only after the main thread has answered again.
 */
public final class AnrWatchdog extends Thread {

	public interface AnrListener {
		void onAnr(AnrEvent event);
	}

	private static final int TIMEOUT = 5000;
	private static final int INTERVAL = 500;

	public AnrListener listener;

	private final Handler mainHandler;

	private volatile boolean answered = true;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			answered = true;
		}
	};

	public AnrWatchdog(Context context) {
		super("AnrWatchdog");
		setDaemon(true);
		mainHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void run() {
		int waited = 0;
		boolean reported = false;
		while (!isInterrupted()) {
			if (answered) {
				answered = false;
				waited = 0;
				reported = false;
				mainHandler.post(tick);
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			waited += INTERVAL;
			if (!answered && !reported && waited >= TIMEOUT) {
				reported = true;
				Thread main = Looper.getMainLooper().getThread();
				Logger.warn("ANR: main thread blocked for " + waited + " ms");
				if (listener != null) {
					listener.onAnr(new AnrEvent("main thread blocked for " + waited + " ms", main.getStackTrace()));
				}
			}
		}
	}
}
