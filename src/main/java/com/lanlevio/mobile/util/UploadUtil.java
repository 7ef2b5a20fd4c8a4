package com.lanlevio.mobile.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文件上传 (multipart/form-data), 需在子线程中调用
 */
public class UploadUtil {
	static final String TAG = "UploadUtil";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final String CHARSET = "UTF-8";
	/** 网络异常, 与 VolleyUtil 一致 */
	private static final int NSTATE_NET_ERROR = 99999;

	/**
	 * 上传文件, 返回服务器的 JSON; 网络异常或返回非 JSON 时返回 {"NSTATE":99999,"strMsg":...}
	 */
	public static JSONObject uploadFile(File file, String requestURL) {
		if (file == null || !file.isFile()) {
			return errorResult("文件不存在");
		}

		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		InputStream fileIn = null;
		try {
			byte[] head = (PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + escapeName(file.getName()) + "\"" + LINE_END
					+ "Content-Type: " + getContentType(file) + LINE_END
					+ LINE_END).getBytes(CHARSET);
			byte[] end = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);
			long contentLength = head.length + file.length() + end.length;

			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("platform", "Andriod");
			String cookie = getCookie();
			if (cookie.length() != 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (contentLength <= Integer.MAX_VALUE) {
				conn.setFixedLengthStreamingMode((int) contentLength);
			} else {
				conn.setChunkedStreamingMode(0);
			}

			OutputStream out = conn.getOutputStream();
			out.write(head);
			fileIn = new FileInputStream(file);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = fileIn.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write(end);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload " + requestURL + " response code " + code);
				return errorResult("上传失败，响应码 " + code);
			}

			String strResult = readString(conn.getInputStream());
			JSONObject jsonResult = JsonUtil.newJSON(strResult);
			if (jsonResult == null) {
				Log.e(TAG, "upload " + requestURL + " not json: " + strResult);
				return errorResult("服务器返回数据格式错误");
			}
			return jsonResult;
		} catch (IOException e) {
			Log.e(TAG, "upload " + requestURL + " failed: " + e.getMessage());
			return errorResult("网络请求超时，请稍后再试");
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static JSONObject errorResult(String strMsg) {
		JSONObject jsonResult = new JSONObject();
		JsonUtil.put(jsonResult, "NSTATE", NSTATE_NET_ERROR);
		JsonUtil.put(jsonResult, "strMsg", strMsg);
		return jsonResult;
	}

	/** 登录后的会话 cookie, 没有时为空串 */
	private static String getCookie() {
		try {
			String cookie = VolleyUtil.getInstance().getCookie();
			return cookie == null ? "" : cookie;
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static String getContentType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "application/octet-stream" : type;
	}

	/** 文件名中的引号与换行不能出现在头里 */
	private static String escapeName(String name) {
		return name.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
