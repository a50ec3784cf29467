/*
 * Runs APK downloads on a cached thread pool, at most one task per URL, and reports progress and
 * outcome through DownloadController. A task resumes from the length of any existing file by
 * sending a Range header, rewrites from the start when the server answers 200, and ends with
 * onFinish or onFail. shutdown flags every task as cancelled and interrupts the pool; partial
 * files stay on disk for the next attempt.
 */
package com.talletia.weidian.download;

import android.content.Context;
import android.util.Log;

import com.talletia.weidian.util.ApkUtil;
import com.talletia.weidian.util.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装包下载：每个地址一个任务，断点续传（Range）到 Contents.apkdir
 */
public class DownloadExcutor {

	private static final String TAG = "DownloadExcutor";

	private static DownloadExcutor instance;

	private ExecutorService pool;

	private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public static synchronized DownloadExcutor getInstance() {
		if (instance == null) {
			instance = new DownloadExcutor();
		}
		return instance;
	}

	/**
	 * 开始下载；该地址已有任务时返回 false
	 */
	public synchronized boolean execute(ApkUtil apk, Context context) {
		if (tasks.containsKey(apk.url)) {
			return false;
		}
		// The pool is created lazily, and again after shutdown has set it to null.
		if (pool == null) {
			pool = Executors.newCachedThreadPool();
		}
		DownloadTask task = new DownloadTask(apk);
		tasks.put(apk.url, task);
		pool.execute(task);
		return true;
	}

	public synchronized boolean hasTask(ApkUtil apk) {
		return tasks.containsKey(apk.url);
	}

	public synchronized boolean hasThread() {
		return !tasks.isEmpty();
	}

	/**
	 * 停止全部下载，已下载的部分保留以便续传
	 */
	public synchronized void shutdown() {
		for (DownloadTask task : tasks.values()) {
			task.cancelled = true;
		}
		// Clearing the map lets the same URLs start again at once, even while cancelled threads
		// are still finishing.
		tasks.clear();
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	private synchronized void remove(DownloadTask task) {
		// Removes only when the map still holds this very task, so an old task finishing after
		// shutdown cannot drop a newer one for the same URL.
		if (tasks.get(task.apk.url) == task) {
			tasks.remove(task.apk.url);
		}
	}

	private class DownloadTask implements Runnable {
		final ApkUtil apk;
		volatile boolean cancelled = false;

		DownloadTask(ApkUtil apk) {
			this.apk = apk;
		}

		@Override
		public void run() {
			DownloadController controller = DownloadController.getController();
			File file = new File(Contents.apkdir, apk.file);
			HttpURLConnection conn = null;
			try {
				controller.onPrepare(apk.url);
				file.getParentFile().mkdirs();
				// Example: with size 1000 and a 400-byte file the request starts at offset 400;
				// with a 1200-byte file the file is deleted and the download starts at 0.
				apk.offset = file.exists() ? file.length() : 0;
				// 比安装包还大的旧文件重新下载
				if (apk.size > 0 && apk.offset > apk.size) {
					file.delete();
					apk.offset = 0;
				}
				// A size of 0 or less is treated as unknown and always downloads; a file exactly
				// size bytes long skips the network and goes straight to onFinish.
				if (apk.size <= 0 || apk.offset < apk.size) {
					conn = (HttpURLConnection) new URL(apk.url).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					conn.setRequestProperty("Range", apk.getDownloadRange(apk.offset));
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
						throw new Exception("response code " + code);
					}
					// 服务器不支持续传时从头下载
					boolean append = code == HttpURLConnection.HTTP_PARTIAL;
					if (!append) {
						apk.offset = 0;
					}
					InputStream in = conn.getInputStream();
					// With append false the file is truncated, matching the offset reset to 0
					// above.
					FileOutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buffer = new byte[8192];
						int n;
						// The flag is checked before each read, so a cancel takes effect after the
						// current buffer is written.
						while (!cancelled && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							apk.addOffset(n);
							controller.onProgress(apk.url, apk.offset, apk.size);
						}
					} finally {
						out.close();
						in.close();
					}
				}
				// A cancelled task reports onFail, which also removes its notifier.
				if (cancelled) {
					controller.onFail(apk.url);
				} else {
					controller.onFinish(apk.url, file.getAbsolutePath());
				}
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + e);
				controller.onFail(apk.url);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Runs on every exit path so hasTask and hasThread stop counting this task.
				remove(this);
			}
		}
	}
}
