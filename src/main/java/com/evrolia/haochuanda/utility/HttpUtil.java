/*
 * Blocking HTTP POST helpers built on HttpURLConnection that must run off the main thread. post
 * writes the map as a UTF-8 form body and returns the open connection. queryStringForPost returns
 * the body decoded as UTF-8 on status 200, and otherwise returns the NETWORK_ERROR text.
 * submitDataByDoPost reduces the call to whether the status was 200. An IOException is printed and
 * turned into the error text or false instead of being thrown.
 */
package com.evrolia.haochuanda.utility;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具（在子线程中调用）
 */
public class HttpUtil {

	/** 请求失败时返回的文字（不是JSON） */
	private static final String NETWORK_ERROR = "网络异常";

	/**
	 * 以POST方式请求url（参数已在url中），返回响应内容
	 */
	public static String queryStringForPost(String url) {
		// An empty map sends an empty form body, so only the query part of url reaches the server.
		return queryStringForPost(new HashMap<String, String>(), url);
	}

	/**
	 * 以表单POST提交数据（密码等不放在url中），返回响应内容
	 */
	public static String queryStringForPost(Map<String, String> map, String url) {
		try {
			HttpURLConnection conn = post(map, url);
			// Any status other than 200, including other 2xx codes and redirects that were not
			// followed, gives the same error text, which a caller can tell apart only by comparing
			// with that exact string.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return NETWORK_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole body is collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes correctly.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return NETWORK_ERROR;
		}
	}

	/**
	 * 以表单POST提交数据，返回码为200时返回true
	 */
	public static Boolean submitDataByDoPost(Map<String, String> map, String url) {
		try {
			HttpURLConnection conn = post(map, url);
			// Only the status code is used; the response body is never read.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开连接，以表单POST写出参数
	 */
	private static HttpURLConnection post(Map<String, String> map, String url) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A HashMap gives no fixed order, so the field order in the body may vary; name "A B" and
		// year "2" encode as name=A+B&year=2 in some order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The method, output flag and content type must be set before getOutputStream, which opens
		// the connection; the response is read later by the callers through getResponseCode.
		OutputStream out = conn.getOutputStream();
		out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		out.close();
		return conn;
	}
}
