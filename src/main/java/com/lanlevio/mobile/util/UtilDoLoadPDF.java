package com.lanlevio.mobile.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 PDF 简历到本地目录 (同步, 需在子线程中调用)
 */
public class UtilDoLoadPDF {
	static final String TAG = "UtilDoLoadPDF";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * 下载 url 到 folder/fileName, 已存在则覆盖
	 */
	public static void download(String url, String fileName, String folder) throws IOException {
		File dir = new File(folder);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create folder " + folder);
		}
		File file = new File(dir, fileName);
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("invalid file name " + fileName);
		}
		File tmpFile = new File(dir, file.getName() + ".tmp");

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("download " + url + " response code " + code);
			}

			in = conn.getInputStream();
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
			out = null;

			// 下载完整后再替换原文件
			if (file.exists() && !file.delete()) {
				throw new IOException("cannot replace " + file.getPath());
			}
			if (!tmpFile.renameTo(file)) {
				throw new IOException("cannot rename " + tmpFile.getPath());
			}
			Log.i(TAG, "downloaded " + url + " -> " + file.getPath());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmpFile.delete();
		}
	}
}
