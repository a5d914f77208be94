/*
 * Process-wide crash collector that turns uncaught exceptions (type 1) and ANR events (type 2)
 * into JSON records saved in a LogStore. Uploading is separate from collecting. Screen-off and
 * wifi supplicant broadcasts, or the foreground listener, call submitCrashLog, which queues log
 * and dump sending on one background thread, but only when wifi is the active network. Setup
 * happens once in the constructor, which is reached through getInstance.
 */
package com.elbebex.crashlytics;

import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.elbebex.crashlytics.anr.AnrEvent;
import com.elbebex.crashlytics.anr.AnrWatchdog;
import com.elbebex.crashlytics.ndk.NdkMonitor;
import com.elbebex.crashlytics.store.LogStore;
import com.elbebex.crashlytics.task.SendDumpTask;
import com.elbebex.crashlytics.task.SendLogTask;
import com.elbebex.crashlytics.util.Listener;
import com.elbebex.crashlytics.util.Logger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class CrashReporter implements AnrWatchdog.AnrListener, Thread.UncaughtExceptionHandler {

	private Context appContext;

	private static CrashReporter instance;

	private ReportSender sender;

	private CrashConfig config;

	/**
	 * Registered as the activity lifecycle callback; its foreground flag decides whether ANRs are
	 * recorded, and its trigger starts an upload.
	 */
	private Listener foregroundListener = new Listener() {

		@Override
		public void onTrigger() {
			submitCrashLog();
		}

	};

	private LogStore logStore;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private AnrWatchdog anrWatchdog;

	/**
	 * Having a single worker means the log and dump tasks run one at a time, in the order they
	 * were queued.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * The same receiver is registered twice, once with each filter.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(action);
			if (Intent.ACTION_SCREEN_OFF.equals(action) || WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
				submitCrashLog();
			}
		}

	};

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 */
	public static CrashReporter getInstance(Application context, CrashConfig variable) {
		Logger.info("Crashlytics init, ver %s", 1);
		if (instance == null) {
			instance = new CrashReporter(context, variable);
		}
		return instance;
	}

	/**
	 * With a null argument it returns before setting anything up, but getInstance still keeps this
	 * empty instance.
	 */
	private CrashReporter(Application context, CrashConfig config) {
		if (context == null || config == null) {
			Logger.warn("Crashlytics init mContext == null || variable == null");
			return;
		}
		this.config = config;
		this.appContext = context.getApplicationContext();
		String subprocess = null;
		// For a process name such as "app:remote", the part after the colon ("remote") becomes the
		// subprocess name, so each subprocess keeps its own LogStore. A name without a colon, or
		// with more than one, leaves it null.
		String processName = CrashUtils.getProcessName(android.os.Process.myPid());
		if (processName != null && processName.contains(":")) {
			String[] subprocesses = processName.split(":");
			if (subprocesses != null && subprocesses.length == 2) {
				subprocess = subprocesses[1];
			}
		}
		Logger.debug("subprocess:" + subprocess);
		logStore = new LogStore(appContext, subprocess);
		sender = new HttpReportSender(this.appContext, config);

		// Captured before this object replaces it, so uncaughtException can pass the crash on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		if (config.handlerEnabled) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		if (config.anrEnabled) {
			anrWatchdog = new AnrWatchdog(this.appContext);
			anrWatchdog.listener = this;
			anrWatchdog.start();
		}
		if (config.ndkEnabled) {
			NdkMonitor.getInstance().init(appContext, "dmp");
		}
		// screen off, trigger sendLogTask
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		appContext.registerReceiver(screenReceiver, filter);

		// wifi changed ,trigger sendLogTask
		filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		appContext.registerReceiver(screenReceiver, filter);

		context.registerActivityLifecycleCallbacks(foregroundListener);
	}

	/**
	 * Builds a flat string map with the type, time, identifiers, app info, device info and
	 * exception details, then saves it as JSON. The save is synchronous, so the record is stored
	 * before the handler chain continues.
	 */
	private void reportCrash(Throwable exception, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(type));
		map.put("time", String.valueOf(System.currentTimeMillis()));
		map.put("dhid", config.getDhid());
		if (config.extraInfo != null) {
			config.extraInfo.appendTo(map);
		}
		if (config.deviceInfo != null) {
			config.deviceInfo.appendTo(map);
		}
		// CrashInfo derives the exception name, message, throw site and stack trace text from the
		// Throwable.
		ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(exception);
		putCrashInfo(map, crashInfo);

		JSONObject json = new JSONObject(map);
		logStore.save(json.toString());
	}

	private static void putCrashInfo(HashMap<String, String> map, ApplicationErrorReport.CrashInfo crashInfo) {
		if (crashInfo.exceptionClassName != null) {
			map.put("exceptionClassName", crashInfo.exceptionClassName);
		}
		if (crashInfo.exceptionMessage != null) {
			map.put("exceptionMessage", crashInfo.exceptionMessage);
		}
		if (crashInfo.throwFileName != null) {
			map.put("throwFileName", crashInfo.throwFileName);
		}
		if (crashInfo.throwClassName != null) {
			map.put("throwClassName", crashInfo.throwClassName);
		}
		if (crashInfo.throwMethodName != null) {
			map.put("throwMethodName", crashInfo.throwMethodName);
		}
		// The line number is an int, so it is always present; the other fields are only added when
		// non-null.
		map.put("throwLineNumber", String.valueOf(crashInfo.throwLineNumber));
		if (crashInfo.stackTrace != null) {
			map.put("stackTrace", crashInfo.stackTrace);
		}
	}

	/**
	 * Returns quietly when no network is connected or connecting. On mobile data it only logs a
	 * warning, so stored records wait for a wifi connection.
	 */
	public void submitCrashLog() {
		// no network
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
		if (!isConnected) {
			return;
		}

		boolean isWifiConnected = false;
		// check wifi Available
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

			isWifiConnected = true;
		}

		if (isWifiConnected) {
			// Stored logs are queued ahead of the dump files.
			executor.execute(new SendLogTask(logStore, sender));
			executor.execute(new SendDumpTask(sender));
		} else {
			Logger.warn("is not wifi connected, sumbitCrashLog not upload");
		}

	}

	@Override
	public void onAnr(AnrEvent event) {
		// Records the ANR when the app is in the foreground, or always when filtering is turned
		// off.
		if (foregroundListener.foreground || !config.filterEnabled) {
			reportCrash(event, 2);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		reportCrash(e, 1);
		// Chains to the earlier handler only if there was one and it is not the current default
		// handler.
		if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
			defaultHandler.uncaughtException(t, e);
		}
	}
}
