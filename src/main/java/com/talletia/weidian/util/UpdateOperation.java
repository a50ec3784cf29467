/*
 * Checks whether a newer app version exists, either at most once per 24 hours or on demand. It
 * then starts a silent download, tells the user the app is current, or offers an update dialog.
 * UpdateVersionAsyncTask posts its reply to handler. A reply with code 64 goes to
 * onVersionUpdateSuccess, which reads Data.status and branches. Confirming the dialog leads to
 * goUpdate, which either installs an already downloaded APK through installAPK or registers a
 * DownloadNotifier and queues the APK with DownloadExcutor. Flags shared with the download code
 * live in DownloadSharedPreferences under keys such as backgrouddown, usercheck,
 * downloadedversion, downloadedsize, installurl and shownotify. The last successful check time is
 * stored as versiontime.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.download.DownloadController;
import com.talletia.weidian.download.DownloadExcutor;
import com.talletia.weidian.download.DownloadNotifier;
import com.talletia.weidian.download.DownloadSharedPreferences;
import com.talletia.weidian.task.UpdateVersionAsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOperation {

	private Context mContext = null;

	private ApkUtil apk = null;

	/**
	 * Decides whether showLatesversion shows its dialog. checkUpdateNow sets it true only when the
	 * usercheck preference is true. checkUpdateOnceADay sets it false.
	 */
	private boolean isManualUpdate = false;

	/**
	 * While true, onVersionUpdateSuccess skips the silent background download branch. It is
	 * cleared once an update dialog is about to be shown.
	 */
	private boolean isOnceADayCheck = false;
	
	/**
	 * Kept so stopTask can cancel the request in flight.
	 */
	private UpdateVersionAsyncTask task = null;
	/**
	 * 处理消息回调
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the spinner opened by checkUpdateNow closes whatever the reply
			// is.
			LoadingDialog.dismissProgressDialog();

			try {
				// If obj is present but not valid JSON, the JSONException skips the whole switch,
				// so not even the latest-version tip is shown.
				if (msg.obj != null) {
					System.out.println("update return content ="
							+ msg.obj.toString());
					// 校验返回内容是否为合法JSON
					new JSONObject(msg.obj.toString());
				}
				// Code 64 is the success path, and 155 only cancels the task. Any other code falls
				// to showLatesversion, which shows nothing unless isManualUpdate is true.
				switch (msg.what) {
				case 64:
					onVersionUpdateSuccess(msg);
					break;
				case 155: // session过期
				{	
					stopTask();
				}
					break;
				default:
					showLatesversion();
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	public UpdateOperation(Context ctx) {
		mContext = ctx;
	}

	public void checkUpdateOnceADay() {
		isManualUpdate = false;
		isOnceADayCheck = true;
		// 检查时间戳，24小时才检查一次
		SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil
				.getInstance(mContext);
		long time = sharedPreferencesHelper.getLongValue("versiontime");

		// A check runs when the stored time equals 1 or more than 86,400,000 ms have passed. For
		// example, a last check 23 hours ago is skipped.
		if (time == 1 || System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
			// Unlike checkUpdateNow, no progress dialog is shown, so the daily check is silent
			// until a reply arrives.
			task = new UpdateVersionAsyncTask(mContext,handler, WeiApplication.getInstance()
					.getVersionCode(mContext));
			task.execute();
		}
	}

	/** 
	* @description 停止task异步线程
	* @type void
	 */
	public void stopTask(){
		if(task != null){
			// cancel(true) may interrupt the running task. Nulling the field makes repeated calls
			// do nothing.
			task.cancel(true);
			task = null;
		}
	}
	
	public void checkUpdateNow() {
		// When usercheck is false, isManualUpdate keeps whatever value it had before.
		if (DownloadSharedPreferences.getInstance(mContext).getBooleanValue(
				"usercheck")) {
			isManualUpdate = true;
		}

		// Closed by handler when the reply arrives.
		LoadingDialog.showProgressDialog(mContext);

		task = new UpdateVersionAsyncTask(mContext,handler, WeiApplication.getInstance()
				.getVersionCode(mContext));
		task.execute();
	}

	private void onVersionUpdateSuccess(Message msg) {

		SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil
				.getInstance(mContext);
		// The time is stored before parsing, so even a reply without a readable Data.status delays
		// the next daily check by 24 hours.
		sharedPreferencesHelper.putLongValue("versiontime",
				System.currentTimeMillis());

		// Stays 0 if Data or status is missing, and 0 is then treated as already up to date.
		int status = 0;
		try {
			JSONObject jsonObject = new JSONObject(msg.obj.toString())
					.getJSONObject("Data");
			status = jsonObject.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The silent download needs three things: backgrouddown is true, usercheck is false, and
		// this is not a daily check. Clearing backgrouddown at the next step means it starts only
		// once for each time the flag is set.
		if (DownloadSharedPreferences
				.getInstance(mContext)
				.getBooleanValue("backgrouddown")
				&& !DownloadSharedPreferences
						.getInstance(mContext)
						.getBooleanValue(
								"usercheck")
				&& !isOnceADayCheck) { // 上次已经开启后台下载，并且不是用户手动检查更新

			DownloadSharedPreferences.getInstance(mContext).putBooleanValue(
					"backgrouddown", false);
			startBackgroundDownload(msg.obj.toString());

		} else {

			// 0 means no newer version. Any other value, for example 1, opens the update dialog.
			if (status == 0) {
				showLatesversion();
			}

			if (status != 0) {
				if(isOnceADayCheck){
					isOnceADayCheck = false;
				}
				showUpdateDiaolg(msg.obj.toString());
			}

		}
	}

	private void showLatesversion() {
		if (isManualUpdate) {
			final CommonTipDialog mDialog = new CommonTipDialog(
					mContext);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(mContext
					.getString(R.string.Set_exit_latestversion)
					+ WeiApplication.getInstance().getVersionName(mContext));
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Downloads silently unless the stored version and size both match this APK, in which case
	 * nothing is done. Unlike goUpdate, it shows no toast and ignores the result of execute. Any
	 * exception is printed and dropped.
	 */
	private void startBackgroundDownload(String result) {
		apk = new ApkUtil(result);

		String downloadedversion = DownloadSharedPreferences.getInstance(
				mContext).getStringValue(
				"downloadedversion");
		String downloadedsize = DownloadSharedPreferences.getInstance(mContext)
				.getStringValue("downloadedsize");

		if (downloadedversion != null && downloadedsize != null) {
			// Size is compared as text, so a stored "1048576" matches an apk.size of 1048576.
			if (downloadedversion.equals(apk.vcode)
					&& downloadedsize.equals(String.valueOf(apk.size))) { // 下载过该版本
			} else { // 这次下载的版本很久以前下载过或者没有下载过
				try {
					DownloadNotifier notifier = new DownloadNotifier(apk,
							mContext);
					DownloadController.getController().registController(notifier,
							apk.url);
					DownloadExcutor.getInstance().execute(apk, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else { // 第一次下载
			try {
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				DownloadController.getController().registController(notifier,
						apk.url);
				DownloadExcutor.getInstance().execute(apk, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showUpdateDiaolg(String result) {
		try {
			// apk is replaced here so goUpdate and the positive listener act on this reply's
			// version. A parse or view failure is caught below and no dialog appears.
			apk = new ApkUtil(result);
			final VersionUpdateDialog mUpdateDialog = new VersionUpdateDialog(
					mContext);
			mUpdateDialog.setContent1(mContext
					.getString(R.string.Set_exit_newversion));
			mUpdateDialog.setContent2(apk.des);
			// The description is HTML and may be long, so the text view is made scrollable.
			mUpdateDialog.getTvContent2().setMovementMethod(
					ScrollingMovementMethod.getInstance());
			mUpdateDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If a background download of this same APK is already queued, only the
					// shownotify flag is set. Otherwise goUpdate decides whether to install or
					// download.
					if (DownloadSharedPreferences.getInstance(mContext)
							.getBooleanValue(
									"backgrouddown")
							&& DownloadExcutor.getInstance().hasTask(apk)) { // 后台下载中
						DownloadSharedPreferences
								.getInstance(mContext)
								.putBooleanValue(
										"shownotify",
										true);
					} else { // 新增下载任务
						goUpdate();
					}
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There are three paths. A matching stored version and size first try to install from
	 * installurl, and download only if that fails. A mismatch, or no stored record, downloads
	 * directly. In each download path, execute returning false means the task already exists,
	 * which gets its own toast.
	 */
	private void goUpdate() {

		String downloadedversion = DownloadSharedPreferences.getInstance(
				mContext).getStringValue(
				"downloadedversion");
		String downloadedsize = DownloadSharedPreferences.getInstance(mContext)
				.getStringValue("downloadedsize");

		if (downloadedversion != null && downloadedsize != null) { // 下载过该版本

			if (downloadedversion.equals(apk.vcode)
					&& downloadedsize.equals(String.valueOf(apk.size))) {
				String url = DownloadSharedPreferences.getInstance(mContext)
						.getStringValue("installurl");
				// False when the file is gone or the installer could not be launched.
				if (!installAPK(url)) { // 没安装过，提示范围apk不存在
					try {
						DownloadNotifier notifier = new DownloadNotifier(apk,
								mContext);
						DownloadController.getController().registController(
								notifier, apk.url);
						boolean isSuccess = DownloadExcutor.getInstance()
								.execute(apk, mContext);
						// shownotify is set only when a new task actually started.
						if (isSuccess) { // 开始下载
							DownloadSharedPreferences.getInstance(mContext)
									.putBooleanValue(
											"shownotify",
											true);
							Toast.makeText(
									mContext,
									mContext.getString(R.string.Set_exit_adddownloadtask),
									Toast.LENGTH_SHORT).show();
						} else { // 下载任务已存在
							Toast.makeText(
									mContext,
									mContext.getString(R.string.Set_exit_downloadtaskexist),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				try {
					DownloadNotifier notifier = new DownloadNotifier(apk,
							mContext);
					DownloadController.getController().registController(
							notifier, apk.url);
					boolean isSuccess = DownloadExcutor.getInstance().execute(
							apk, mContext);

					if (isSuccess) { // 开始下载
						DownloadSharedPreferences.getInstance(mContext)
								.putBooleanValue(
										"shownotify",
										true);
						Toast.makeText(
								mContext,
								mContext.getString(R.string.Set_exit_adddownloadtask),
								Toast.LENGTH_SHORT).show();
					} else { // 下载任务已存在
						Toast.makeText(
								mContext,
								mContext.getString(R.string.Set_exit_downloadtaskexist),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else { // 第一次下载
			try {
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				DownloadController.getController().registController(notifier,
						apk.url);
				boolean isSuccess = DownloadExcutor.getInstance().execute(apk,
						mContext);
				if (isSuccess) { // 开始下载
					DownloadSharedPreferences.getInstance(mContext)
							.putBooleanValue(
									"shownotify",
									true);
					Toast.makeText(
							mContext,
							mContext.getString(R.string.Set_exit_adddownloadtask),
							Toast.LENGTH_SHORT).show();
				} else { // 下载任务已存在
					Toast.makeText(
							mContext,
							mContext.getString(R.string.Set_exit_downloadtaskexist),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns true once the installer activity is launched, not when installation finishes.
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
	 */
	private boolean installAPK(String apkurl) {
		boolean isOk = true;
		File apkfile = new File(apkurl);
		if (!apkfile.exists()) {
			return false;
		}
		try {
			// apkurl is a plain file-system path, so the file scheme is prepended to form the URI.
			Uri uri = Uri.parse("file://" + apkurl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			isOk = false;
			Log.i("jdoe", "exception=" + e.getMessage());
		}
		return isOk;
	}
}
