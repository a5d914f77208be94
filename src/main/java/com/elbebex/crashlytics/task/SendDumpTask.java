/*
 * Finds the running application through a reflective call and lists the files in its dmp folder.
 * It uploads each file and deletes a dump only when the sender returns a non-null answer.
 */
package com.elbebex.crashlytics.task;

import android.content.Context;

import com.elbebex.crashlytics.ReportSender;
import com.elbebex.crashlytics.util.Reflector;

import java.io.File;

/**
 * Uploads the native crash dumps in files/dmp (NdkMonitor's directory); a dump the server took is
 * removed.
 */
public final class SendDumpTask implements Runnable {

	private final ReportSender sender;

	public SendDumpTask(ReportSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		// A failed call yields null, so the instanceof check below also ends the task on failure.
		Object app = Reflector.invokeStatic("android.app.ActivityThread", "currentApplication");
		if (!(app instanceof Context)) {
			return;
		}
		File[] dumps = new File(((Context) app).getFilesDir(), "dmp").listFiles();
		if (dumps == null) {
			return;
		}
		for (File dump : dumps) {
			// Subfolders are skipped, and a null answer keeps the dump for a later run.
			if (dump.isFile() && sender.sendDump(dump.getAbsolutePath()) != null) {
				dump.delete();
			}
		}
	}
}
