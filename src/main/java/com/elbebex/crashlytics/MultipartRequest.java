package com.elbebex.crashlytics;

import com.elbebex.crashlytics.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 * 
 */
public final class MultipartRequest {
	final String boundary;
	String charset;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	PrintWriter writer;

	/**
	 * This constructor initializes a new HTTP POST request with content type
	 * is set to multipart/form-data
	 * 
	 * @param requestURL
	 * @param charset
	 * @throws IOException
	 */
	public MultipartRequest(String requestURL, String charset) throws IOException {
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		outputStream = connection.getOutputStream();
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	/**
	 * Completes the request and receives response from the server.
	 * 
	 * @return a list of Strings as response in case the server returned
	 *         status OK, otherwise an exception is thrown.
	 * @throws IOException
	 */
	public List<String> readResponse() throws IOException {
		List<String> response = new ArrayList<String>();

		writer.append("\r\n").flush();
		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();

		// checks server's status code first
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			Logger.debug("response code HTTP_OK", new Object[0]);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
			reader.close();

			connection.disconnect();
		} else {
			throw new IOException("Server returned non-OK status: " + status);
		}

		return response;
	}

	/**
	 * Adds a upload file section to the request
	 * 
	 * @param fieldName
	 *            name attribute in <input type="file" name="..." />
	 * @param uploadFile
	 *            a File to be uploaded
	 * @throws IOException
	 */
	public void addFilePart(String fieldName, File uploadFile, boolean sendBody) throws IOException {
		String fileName = uploadFile.getName();
		this.writer.append("--" + this.boundary).append("\r\n");
		this.writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
		this.writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
		this.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		this.writer.append("\r\n");
		this.writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;
		if (sendBody) {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				this.outputStream.write(buffer, 0, bytesRead);
			}
			this.outputStream.flush();
		}
		inputStream.close();

		this.writer.append("\r\n");
		this.writer.flush();
	}
}
