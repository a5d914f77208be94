package com.elbebex.crashlytics.store;

import android.content.Context;

import com.elbebex.crashlytics.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the reports not yet uploaded, one file each, in files/crashlog (files/crashlog_<subprocess>
 * for a sub-process, so that processes don't send each other's reports).
 */
public final class LogStore {

	private final File dir;

	public LogStore(Context context, String subprocess) {
		dir = new File(context.getFilesDir(), subprocess == null ? "crashlog" : "crashlog_" + subprocess);
	}

	public synchronized void save(String report) {
		try {
			dir.mkdirs();
			File file = File.createTempFile("crash", ".log", dir);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(report.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			Logger.error(e);
		}
	}

	/** The stored reports, oldest first. */
	public synchronized List<File> list() {
		File[] files = dir.listFiles();
		if (files == null) {
			return Arrays.asList();
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		return Arrays.asList(files);
	}

	public String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
