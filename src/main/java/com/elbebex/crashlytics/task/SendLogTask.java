/*
 * Reads the store's files oldest first and sends each one's text. A file is deleted only after a
 * non-empty answer; a read failure is logged and the loop goes on.
 */
package com.elbebex.crashlytics.task;

import com.elbebex.crashlytics.ReportSender;
import com.elbebex.crashlytics.store.LogStore;
import com.elbebex.crashlytics.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Uploads the stored reports; a report the server answered is removed from the store.
 */
public final class SendLogTask implements Runnable {

	private final LogStore store;
	private final ReportSender sender;

	public SendLogTask(LogStore store, ReportSender sender) {
		this.store = store;
		this.sender = sender;
	}

	@Override
	public void run() {
		for (File file : store.list()) {
			try {
				String response = sender.sendReport(store.read(file));
				// A null or empty answer keeps the file so a later run sends it again.
				if (response != null && response.length() > 0) {
					file.delete();
				}
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}
}
