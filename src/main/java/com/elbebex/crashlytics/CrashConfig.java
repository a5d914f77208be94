/*
 * Abstract settings object for the crash reporter. The constructor takes a one-time snapshot of
 * the app version, language, Build fields, memory and baseband. CrashReporter reads the
 * package-private switches, and HttpReportSender reads the snapshot, endpoints and product id when
 * it builds requests. Subclasses supply the user and device identifiers through the abstract
 * getters, which are called each time a request or record is built.
 */
package com.elbebex.crashlytics;

import android.content.Context;
import android.os.Build;

import com.elbebex.crashlytics.info.DeviceInfo;
import com.elbebex.crashlytics.info.ExtraInfoProvider;
import com.elbebex.crashlytics.util.DeviceUtils;
import com.elbebex.crashlytics.util.Reflector;

/**
 * Main configuration class
 * 
 */
public abstract class CrashConfig {
	/**
	 * Sent as the "pid" parameter on both report and dump requests.
	 */
	protected String productId = "00500101";
	/**
	 * Target of the form-encoded report POST.
	 */
	private String reportUrl = "http://reports.example/dc/fa.do";

	/**
	 * Target of the multipart dump upload.
	 */
	private String dumpUrl = "http://reports.example/dc/cfa.do";
	/**
	 * 
	 * @return the key used to sign the report parameters
	 * 
	 */
	public abstract String getSignKey();

	/**
	 * Goes into every stored crash record as well as into the common request parameters.
	 */
	public abstract String getDhid();

	public abstract String getUhid();

	public abstract String getUserToken();

	public abstract String getMapSp();

	public abstract String getLongi();

	public abstract String getAppId();

	public abstract String getChanId();

	public abstract String getOrigChanId();

	public abstract String getMac();

	public abstract String getImei();

	/**
	 * The first three switches are read only inside the CrashReporter constructor, so changing
	 * them after getInstance has no effect.
	 */
	boolean anrEnabled = true;
	boolean handlerEnabled = true;

	boolean ndkEnabled = false;

	/**
	 * When false, the dump upload still sends the file part's headers, but with no file bytes.
	 */
	boolean sendFileBody = true;

	/**
	 * Read on each ANR: when true, ANRs are recorded only while the app is in the foreground.
	 */
	boolean filterEnabled = true;

	int versionCode;

	String versionName;

	DeviceInfo deviceInfo = new DeviceInfo();

	String language;

	ExtraInfoProvider extraInfo;

	public CrashConfig(Context context) {
		language = CrashUtils.getLanguage();
		versionName = CrashUtils.getVersionName(context);
		versionCode = CrashUtils.getVersionCode(context);

		DeviceInfo di = deviceInfo;
		{
			di.device = Build.DEVICE;
			di.display = Build.DISPLAY;
			di.type = Build.TYPE;
			di.model = Build.MODEL;
			di.product = Build.PRODUCT;
			di.sdkInt = Build.VERSION.SDK_INT;

			di.release = Build.VERSION.RELEASE;
			di.incremental = Build.VERSION.INCREMENTAL;
			di.board = Build.BOARD;
			di.fingerprint = Build.FINGERPRINT;

			di.memory = DeviceUtils.readTotalMemory();
			// Reads the baseband system property by reflection, asking for "unknown" as the
			// default.
			Object val = Reflector.invokeStatic("android.os.SystemProperties", "get", "gsm.version.baseband", "unknown");
			// Any result that is not a String, including null, falls back to "unknown".
			di.baseband = val instanceof String ? (String) val : "unknown";
		}

		// Per-app details that reportCrash later appends to each record.
		extraInfo = DeviceUtils.createAppInfo(context, context.getPackageName());
	}

	/**
	 * 回报内容请求接口
	 */
	public String getReportUrl() {
		return reportUrl;
	}

	public String getDumpUrl() {
		return dumpUrl;
	}

}
