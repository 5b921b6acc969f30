package com.lanveria.app.file;

import android.util.Log;

import com.lanveria.app.common.RequestResult;
import com.lanveria.util.MD5Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 上传文件和表单字段
 */
public class FileUpload {
	private static final String TAG = "FileUpload";
	private static final String BOUNDARY = "----LanveriaFileUpload";

	/** 附带 time 和签名 sig = md5(time + sigkey) */
	public RequestResult upload(String url, String filePath, String fileName, int timeoutMs, String time,
			String sigkey, String fileKey, String mimeType) {
		// LinkedHashMap keeps time before sig in the body.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("time", time);
		// Example: time "100" with sigkey "k" gives the MD5 of "100k".
		fields.put("sig", MD5Util.getStringMD5String(time + sigkey));
		return upload(url, filePath, fileName, timeoutMs, fields, fileKey, mimeType);
	}

	public RequestResult upload(String url, String filePath, String fileName, int timeoutMs, Map<String, String> fields,
			String fileKey, String mimeType) {
		RequestResult result = new RequestResult();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> field : fields.entrySet()) {
				writeField(out, field.getKey(), field.getValue());
			}
			// The file part comes after all fields; each part starts with --BOUNDARY and CRLF.
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"\r\n");
			out.writeBytes("Content-Type: " + mimeType + "\r\n\r\n");
			InputStream in = new FileInputStream(new File(filePath));
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The closing delimiter --BOUNDARY-- follows the CRLF that ends the file data.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();
			result.code = conn.getResponseCode();
			// For status 400 and above the error stream is read; if it is null, the body is "".
			InputStream body = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
			result.body = body == null ? "" : new String(readAll(body), "UTF-8");
			conn.disconnect();
		} catch (Exception e) {
			// The exception is only logged; code stays -1 unless the status was already read.
			Log.e(TAG, "upload " + filePath + " to " + url, e);
		}
		return result;
	}

	private void writeField(DataOutputStream out, String name, String value) throws Exception {
		out.writeBytes("--" + BOUNDARY + "\r\n");
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		// Values are written as UTF-8 bytes; names go through writeBytes, which keeps only the low
		// byte of each char.
		out.write(value.getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	/**
	 * Reads to the end of the stream, then closes it.
	 */
	public static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
