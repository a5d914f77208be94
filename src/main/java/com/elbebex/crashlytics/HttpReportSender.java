/*
 * Sends crash data over HTTP for the ReportSender interface. sendReport POSTs a signed,
 * URL-encoded form with shared device and app fields plus the report text, going through
 * requestString, then postWithRetry, then doHttpRequest. sendDump sends the dump file and signed
 * fields as multipart form data through MultipartRequest. Failures are logged and turned into null
 * or an empty string instead of being thrown.
 */
package com.elbebex.crashlytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elbebex.crashlytics.info.DeviceInfo;
import com.elbebex.crashlytics.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpReportSender implements ReportSender {

	private CrashConfig config;

	private Context context;

	/**
	 * Timeouts in milliseconds (30 s to connect, 90 s to read); they apply only to doHttpRequest,
	 * not to the multipart upload.
	 */
	private int connectTimeout = 30000;

	private int readTimeout = 90000;

	/**
	 * Three-state flag: -1 keeps the connection's default, 1 turns caching on, and any other value
	 * turns it off.
	 */
	private int useCaches = -1;

	public HttpReportSender(Context context, CrashConfig config) {
		this.config = config;
		this.context = context;
	}

	/**
	 * Uploads a file to the server and returns the response.
	 *
	 * @param uploadFile file to be uploaded
	 *
	 */
	private String uploadFile(File uploadFile, Map<String, String> vars) {
		// Writes each entry as a text part, then the file part. readResponse then closes the
		// multipart body and demands HTTP 200. The result is the first response line, or null for
		// an empty body or any IOException, including a non-200 status.
		try {
			MultipartRequest multipart = new MultipartRequest(config.getDumpUrl(), "utf-8");
			// plain form fields
			for (Map.Entry<String, String> entry : vars.entrySet()) {
				String keyName = entry.getKey();
				String value = entry.getValue();

				// Each part starts with "--===<millis>===" followed by its headers, a blank line
				// and the value.
				multipart.writer.append("--" + multipart.boundary).append("\r\n");
				multipart.writer.append("Content-Disposition: form-data; name=\"" + keyName + "\"").append("\r\n");
				multipart.writer.append("Content-Type: text/plain; charset=" + multipart.charset).append("\r\n");
				multipart.writer.append("\r\n");
				multipart.writer.append(value).append("\r\n");
				multipart.writer.flush();
			}
			// The file part reuses the open writer and stream, so it must come after the text
			// parts and before readResponse.
			multipart.addFilePart("file", uploadFile, config.sendFileBody);

			List<String> resps = multipart.readResponse();

			Logger.debug("SERVER REPLIED:", new Object[0]);
			for (String line : resps) {
				Logger.debug("Upload Files Response:::" + line, new Object[0]);
			}
			if (resps.size() == 0) {
				Logger.debug("Empty response", new Object[0]);
				return null;
			}
			return resps.get(0);
		} catch (IOException ex) {
			Logger.warn(ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the body as UTF-8 and decodes the reply as UTF-8; a failed or empty reply becomes "".
	 */
	private String requestString(String url, String msg) {
		byte[] rsp = null;
		try {
			rsp = postWithRetry(url, msg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
		}
		if (rsp == null || rsp.length == 0) {
			return "";
		}
		try {
			return new String(rsp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
			return "";
		}
	}

	/**
	 * Example: {a="x y", b=null} gives "a=x+y&b=". The pair order follows the map's iteration
	 * order, and a null map gives "".
	 */
	private static String buildQuery(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		boolean paramFlag = false;
		for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();) {
			if (paramFlag) {
				sb.append("&");
			}
			String key = iterator.next();
			String value = params.get(key);
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=");
				sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				Logger.error(e1);
			}
			paramFlag = true;
		}
		return sb.toString();
	}

	/**
	 * Collects the fields shared by both request kinds. The SSID and BSSID are read only when the
	 * network type is "w"; otherwise both are sent as empty strings.
	 */
	private HashMap<String, String> buildCommonParams(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("appId", config.getAppId());
		map.put("lang", config.language);
		map.put("verName", config.versionName);
		map.put("verCode", String.valueOf(config.versionCode));
		map.put("chanId", config.getChanId());
		map.put("origChanId", config.getOrigChanId());
		map.put("imei", config.getImei());
		map.put("mac", config.getMac());
		map.put("dhid", config.getDhid());
		map.put("uhid", config.getUhid());

		String networkTypeByClassTwo = CrashUtils.getNetworkType(context);
		map.put("netModel", networkTypeByClassTwo);
		String connssid = "";
		String connbssid = "";

		if ("w".equals(networkTypeByClassTwo)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectWifi = wifiManager.getConnectionInfo();
			if (connectWifi != null) {
				connssid = CrashUtils.formatSsid(connectWifi.getSSID());
				connbssid = CrashUtils.formatBssid(connectWifi.getBSSID());
			}
			if (connssid == null) {
				connssid = "";
			}
			if (connbssid == null) {
				connbssid = "";
			}
			map.put("capBssid", connbssid);
		} else {
			map.put("capBssid", "");
		}

		map.put("capSsid", connssid);
		map.put("userToken", config.getUserToken());
		map.put("mapSP", config.getMapSp());
		map.put("longi", config.getLongi());
		map.put("lati", config.getMapSp());

		// A fresh millisecond timestamp on each call, added before signing.
		map.put("ts", "" + System.currentTimeMillis());
		return map;
	}

	/**
	 * Closing the connection's output stream here ends the request body before the response is
	 * read.
	 */
	private static void copyStream(OutputStream os, InputStream is) throws IOException {
		int size = is.available();
		byte[] buf = new byte[4096];
		int len = 0;
		while ((len = is.read(buf, 0, buf.length)) != -1) {
			os.write(buf, 0, len);
		}
		os.flush();
		os.close();
	}

	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
		byte[] data = os.toByteArray();
		is.close();
		os.close();
		return data;
	}

	/**
	 * Only http and https are accepted; any other scheme leaves the connection null and throws.
	 * The whole response body is returned, and the connection is always disconnected.
	 */
	private byte[] doHttpRequest(String url, String method, InputStream input) throws IOException {
		Logger.info("%s %s", method, url);
		byte[] bytes = null;
		URL u = new URL(url);
		String protocol = u.getProtocol();
		if (protocol == null || protocol.length() == 0) {
			throw new IOException("protocol is null");
		}

		HttpURLConnection urlConnection = null;
		if (protocol.equals("http")) {
			urlConnection = (HttpURLConnection) u.openConnection();
		} else if (protocol.equals("https")) {
			urlConnection = (HttpsURLConnection) u.openConnection();
		}
		if (urlConnection == null) {
			throw new IOException("connection is null");
		}

		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);
		urlConnection.setRequestMethod(method);
		if (useCaches != -1) {
			urlConnection.setUseCaches(useCaches == 1);
		}

		try {
			urlConnection.setDoInput(true);
			// The body is written only for POST.
			if ("POST".equals(method)) {
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();

				copyStream(os, input);
				input.close();
			}

			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();
			String responseMessage = urlConnection.getResponseMessage();

			Logger.info("responseCode:%d responseMessage:%s", responseCode, responseMessage);
			InputStream in = urlConnection.getInputStream();
			if (in == null) {
				in = urlConnection.getErrorStream();
			}
			int contentLength = urlConnection.getContentLength();

			bytes = readFully(in);
		} finally {
			urlConnection.disconnect();
		}

		return bytes;

	}

	/**
	 * retry is 0, so the loop runs once. On any exception it returns null, or the value from an
	 * earlier attempt.
	 */
	private byte[] postWithRetry(String url, byte[] reqBytes) {
		byte[] rspBytes = null;
		int error = 0;
		int retry = 0;
		for (int i = 0; i <= retry; i++) {
			try {
				rspBytes = doHttpRequest(url, "POST", new ByteArrayInputStream(reqBytes));
			} catch (IOException e) {
				Logger.error(e);
				error = 1;
			} catch (Exception e) {
				Logger.error(e);
				error = 3;
			}
			if (error == 0) {
				break;
			}
		}

		return rspBytes;
	}

	/**
	 * 回报问题信息.
	 * 
	 * @return
	 */
	@Override
	public String sendReport(String report) {
		// The signature is computed over every field put before it, including ts and msg.
		HashMap<String, String> map = buildCommonParams(context);
		map.put("pid", config.productId);
		map.put("dcType", "005011");
		map.put("msg", report);
		map.put("st", "m");
		map.put("sign", CrashUtils.sign(map, config.getSignKey()));
		String rspStr = requestString(config.getReportUrl(), buildQuery(map));

		return rspStr;
	}

	/**
	 * 上传dump文件.
	 * 
	 * @param dumpFile
	 *            dump文件
	 * @return
	 */
	@Override
	public String sendDump(String dumpFile) {
		// dmpSize comes from File.length. The model, firmware and versioncode fields are added
		// after signing, so the signature does not cover them.
		File dmpFile = new File(dumpFile);
		HashMap<String, String> map = buildCommonParams(context);
		map.put("pid", config.productId);
		map.put("dcType", "005011");
		map.put("dmpSize", String.valueOf(dmpFile.length()));
		map.put("st", "m");
		map.put("sign", CrashUtils.sign(map, config.getSignKey()));

		// deviceInfo
		DeviceInfo di = config.deviceInfo;
		map.put("model", di.model);
		map.put("firmware", di.release);
		map.put("versioncode", String.valueOf(config.versionCode));
		String response = uploadFile(dmpFile, map);
		return response;
	}

}
