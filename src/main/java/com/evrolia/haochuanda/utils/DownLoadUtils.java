/*
 * Downloads a URL into a file on a new background thread and reports progress through
 * OnDownloadListener on the main thread, using a main-looper Handler. The callbacks come in order:
 * onDownloadConnect once the input stream is open, onDownloadUpdate each time the whole percent
 * changes, then onDownloadComplete with the path. An IOException at any step posts onDownloadError
 * instead and ends the download. setOnDownloadListener must be called before download, since every
 * callback calls the listener directly.
 */
package com.evrolia.haochuanda.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在子线程中下载，在主线程中回调
 */
public class DownLoadUtils {

	public interface OnDownloadListener {
		void onDownloadUpdate(DownLoadUtils manager, int precent);

		void onDownloadError(DownLoadUtils manager, Exception error);

		void onDownloadConnect(DownLoadUtils manager);

		void onDownloadComplete(DownLoadUtils manager, Object response);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnDownloadListener listener;

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 把url下载到文件path，完成时回调的response为path
	 */
	public void download(final String url, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					// getContentLength is -1 when the server sends no length; percent then stays 0
					// and no progress updates are posted.
					int length = conn.getContentLength();
					handler.post(new Runnable() {
						public void run() {
							listener.onDownloadConnect(DownLoadUtils.this);
						}
					});
					OutputStream out = new FileOutputStream(path);
					byte[] buffer = new byte[4096];
					int done = 0;
					int lastPrecent = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						// Multiplying as a long avoids int overflow: 30,000,000 bytes times 100
						// exceeds the int range, while 1,000,000 of 2,000,000 bytes gives 50.
						final int precent = length > 0 ? (int) (done * 100L / length) : 0;
						// An update is posted only when the percent changes; lastPrecent starts at
						// 0, so the first update reported is 1 or more.
						if (precent != lastPrecent) {
							lastPrecent = precent;
							handler.post(new Runnable() {
								public void run() {
									listener.onDownloadUpdate(DownLoadUtils.this, precent);
								}
							});
						}
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							listener.onDownloadComplete(DownLoadUtils.this, path);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onDownloadError(DownLoadUtils.this, e);
						}
					});
				}
			}
		}).start();
	}
}
