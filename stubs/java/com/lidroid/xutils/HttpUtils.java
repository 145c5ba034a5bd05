/* Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils sends a GET or a form-encoded POST off the main thread
 * (java.net.HttpURLConnection) and calls the RequestCallBack back on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	/**
	 * This stub returns nothing and starts a new thread for each call, whereas xUtils 2 returns an
	 * HttpHandler through which the request can be cancelled.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					if (params != null) {
						for (Header header : params.getHeaders()) {
							conn.addRequestProperty(header.getName(), header.getValue());
						}
					}
					if (method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(URLEncodedUtils.format(params.getBodyParams(), "UTF-8").getBytes("UTF-8"));
						out.close();
					}
					final int status = conn.getResponseCode();
					if (status >= 300) {
						final String message = conn.getResponseMessage();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(new HttpException(status, message), message);
							}
						});
						return;
					}
					List<Header> headers = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
						if (field.getKey() != null) { // the status line has no name
							for (String value : field.getValue()) {
								headers.add(new BasicHeader(field.getKey(), value));
							}
						}
					}
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>(headers.toArray(new Header[0]),
							(T) read(conn.getInputStream()));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
