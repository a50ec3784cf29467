/*
 * Shows one status-bar notification for an app package download and, when the download completes,
 * records the downloaded version, size and file path in the download preferences. The download
 * code calls onPrepare, then onProgress repeatedly, then onFinish or onFail. Each call replaces
 * the same notification, because show always posts with the app's package name as tag and id 0.
 * Progress redraws are throttled through lastPercent, and onFinish opens the system installer on
 * the saved file when the shownotify flag is set.
 */
package com.talletia.weidian.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletia.weidian.R;
import com.talletia.weidian.util.ApkUtil;

/**
 * 安装包下载的状态栏通知（tag 为包名，id 为 0）；下载完成后记录版本并按 shownotify 打开安装
 */
public class DownloadNotifier {

	private static final String TAG = "DownloadNotifier";
	private static final String CHANNEL_ID = "download";

	private ApkUtil apk;
	private Context mContext;
	private NotificationManager manager;
	/**
	 * Last percent posted by onProgress. It starts at -1 so that the first progress call posts
	 * even at 0 percent.
	 */
	private int lastPercent = -1;

	public DownloadNotifier(ApkUtil apk, Context ctx) {
		this.apk = apk;
		this.mContext = ctx.getApplicationContext();
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. This one has low importance, so repeated
		// progress updates make no sound.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.DownloadNotifier_downloading), NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Every notification uses apk.name as its title and the given string resource as its text. The
	 * channel-aware constructor is used only where channels exist.
	 */
	private Notification.Builder builder(int textRes) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
		return builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(apk.name)
				.setContentText(mContext.getString(textRes));
	}

	private void show(Notification.Builder builder) {
		manager.notify(mContext.getPackageName(), 0, builder.build());
	}

	void onPrepare() {
		show(builder(R.string.DownloadNotifier_download_pre).setOngoing(true));
	}

	void onProgress(long done, long total) {
		// The multiplication is done in long before dividing. For example, done 512000 of total
		// 2048000 gives 25. A total of zero or less gives 0 instead of dividing by zero.
		int percent = total > 0 ? (int) (done * 100 / total) : 0;
		// 百分比变化时才更新通知
		if (percent != lastPercent) {
			lastPercent = percent;
			show(builder(R.string.DownloadNotifier_downloading).setOngoing(true).setProgress(100, percent, false));
		}
	}

	void onFinish(String path) {
		// Unlike the progress notification, this one is not ongoing, so the user can dismiss it.
		show(builder(R.string.DownloadNotifier_download_finish).setAutoCancel(true));
		DownloadSharedPreferences sp = DownloadSharedPreferences.getInstance(mContext);
		// Everything is stored as strings, so the size is converted first; the next two puts
		// follow the same rule.
		sp.putStringValue("downloadedversion", apk.vcode);
		sp.putStringValue("downloadedsize", String.valueOf(apk.size));
		sp.putStringValue("installurl", path);
		// The flag reads false when it was never stored, so the installer opens only after
		// shownotify has been set to true.
		if (sp.getBooleanValue("shownotify")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
				// NEW_TASK is needed because mContext is the application context, not an activity.
				// Any failure while starting the installer is only logged, so onFinish never
				// throws from here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.i(TAG, "install exception=" + e.getMessage());
			}
		}
	}

	void onFail() {
		show(builder(R.string.DownloadNotifier_download_fail).setAutoCancel(true));
	}
}
