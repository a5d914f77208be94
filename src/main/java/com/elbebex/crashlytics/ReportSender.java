package com.elbebex.crashlytics;

/**
 * Delivers crash reports and dump files to the server.
 *
 */
public interface ReportSender {

	/**
	 * Send the error report to the server
	 *
	 */
	public String sendReport(String content);
	
	public String sendDump(String dumpFile);

}
