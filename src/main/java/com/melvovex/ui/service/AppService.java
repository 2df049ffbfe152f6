/*
 * HTTP client for the server. Both public methods build a POST to URLUtil.HOST plus a path through
 * open(), write a body, and pass the connection to read(). read() returns the reply text only for
 * status 200 and null for any other status. Any exception, from a bad address to a timeout, is
 * printed and turned into null, so callers get a single failure value. One method sends a
 * URL-encoded form, the other a multipart form with files.
 */
package com.melvovex.ui.service;

import android.content.Context;

import com.melvovex.ui.uitls.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 访问服务器: 返回服务器的回复, 请求失败时返回 null
 */
public class AppService {
	/**
	 * Fixed once per process when the class loads. Every multipart body and its Content-Type
	 * header use this same boundary.
	 */
	private static final String BOUNDARY = "----edm" + System.currentTimeMillis();
	Context context;

	public AppService(Context context) {
		this.context = context;
	}

	/**
	 * 以表单 POST param 到 服务器地址 + url
	 */
	public String AppService(String param, String url) {
		try {
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			// param is written as is, so the caller must already have URL-encoded its values.
			conn.getOutputStream().write(param.getBytes("UTF-8"));
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 拒收反馈: 字段和图片以 multipart 表单上传
	 */
	public String JUFK(String key, String order_id, String reason, String description, List<String> imagePaths, String url) {
		try {
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			// The text parts are written in this order. A null value is written as the text "null"
			// by string concatenation.
			String[][] fields = { { "key", key }, { "order_id", order_id }, { "reason", reason }, { "description", description } };
			for (String[] field : fields) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
						+ field[1] + "\r\n").getBytes("UTF-8"));
			}
			// Each image becomes a part named image0, image1 and so on by its index in the list,
			// always labelled image/jpeg. An empty list sends only the four text parts.
			for (int i = 0; i < imagePaths.size(); i++) {
				File file = new File(imagePaths.get(i));
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image" + i + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				// copy streams the file in 4096-byte chunks and then closes the file stream.
				copy(new FileInputStream(file), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by two dashes marks the end of the multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url, String contentType) throws Exception {
		// url is a path appended to HOST. The connect step waits up to 10 s, and each read waits
		// up to 20 s.
		HttpURLConnection conn = (HttpURLConnection) new URL(URLUtil.HOST + url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private String read(HttpURLConnection conn) throws Exception {
		// The body is read only on 200; any other status yields null, just as an exception does.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(conn.getInputStream(), bytes);
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	/**
	 * Closes in but not out, so the caller can keep writing to out after the copy.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
