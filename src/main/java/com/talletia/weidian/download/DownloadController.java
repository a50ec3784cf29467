/*
 * Routes download events from worker threads to the notifier registered for each URL, held in one
 * process-wide instance. Progress lookups leave the entry in place, while onFinish and onFail
 * remove it, so each registration gets at most one final callback; events for an unregistered URL
 * are dropped. Notifier methods run on the calling download thread, outside the lock.
 */
package com.talletia.weidian.download;

import java.util.HashMap;

/**
 * 下载地址与通知的对应表，下载线程通过它报告进度
 */
public class DownloadController {

	private static DownloadController controller;

	private final HashMap<String, DownloadNotifier> notifiers = new HashMap<String, DownloadNotifier>();

	public static synchronized DownloadController getController() {
		if (controller == null) {
			controller = new DownloadController();
		}
		return controller;
	}

	public synchronized void registController(DownloadNotifier notifier, String url) {
		// Registering again for the same URL replaces the earlier notifier.
		notifiers.put(url, notifier);
	}

	private synchronized DownloadNotifier get(String url) {
		return notifiers.get(url);
	}

	void onPrepare(String url) {
		DownloadNotifier notifier = get(url);
		if (notifier != null) {
			notifier.onPrepare();
		}
	}

	void onProgress(String url, long done, long total) {
		DownloadNotifier notifier = get(url);
		if (notifier != null) {
			notifier.onProgress(done, total);
		}
	}

	void onFinish(String url, String path) {
		DownloadNotifier notifier;
		synchronized (this) {
			notifier = notifiers.remove(url);
		}
		if (notifier != null) {
			notifier.onFinish(path);
		}
	}

	void onFail(String url) {
		DownloadNotifier notifier;
		synchronized (this) {
			notifier = notifiers.remove(url);
		}
		if (notifier != null) {
			notifier.onFail();
		}
	}
}
