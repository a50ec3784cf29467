/*
 * Manages one app-wide loading dialog through static state: show and dismiss requests are posted
 * to a static Handler, which creates, shows and dismisses the Dialog on the looper of the thread
 * that first loaded this class. The last Context and optional caller Handler stay in static fields
 * between a show and its dismiss. Canceling the dialog sends message 155 to that caller Handler.
 * createLoadingDialog builds the animated dialog used by show, and createLoadingDialogGif builds a
 * WebView variant that plays a GIF copied once to a file path.
 */
package com.talletia.weidian.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.weidian.R;
import com.talletia.weidian.util.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @function 加载进度条提示框
 */
public class LoadingDialog {
	private static LoadingDialog mProgressDialog;
	private static Context context = null;
	private static Handler mHandler = null;
	private static Dialog mdialog = null;
	// 显示等待进度条
	private static final int SHOW_PROGRESS_DIALOG = 1;
	// 取消等待进度条
	private static final int DISMISS_PROGRESS_DIALOG = 2;

	/**
	 * Set by the handler and by setShowing; it can differ from showing(), which asks the dialog
	 * itself, for example after a back-press cancel leaves this true.
	 */
	private static boolean isShowing = false;

	public static boolean isShowing() {
		return isShowing;
	}

	public static boolean showing() {
		if (mdialog != null) {
			return mdialog.isShowing();
		} else {
			return false;
		}
	}

	public static void setShowing(boolean isShowing) {
		LoadingDialog.isShowing = isShowing;
	}

	public static void showProgressDialog(Context context, Handler h) {
		// Stored before posting, so the cancel listener of the dialog about to be created can
		// reach it.
		mHandler = h;
		showProgressDialog(context);
	}

	public static void showProgressDialog(Context context) {
		try {
			LoadingDialog.context = context;
			// Only queues the request; the dialog appears when handler runs it, using the context
			// stored at that time, so two quick calls both show with the later context.
			handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		} catch (Exception e) {

		}
	}

	public static void dismissProgressDialog() {
		try {
			handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}

	private static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					// A dialog already up is replaced rather than stacked, so after two shows a
					// single dismiss closes the only dialog.
					if (mdialog != null) {
						if (mdialog.isShowing()) {
							mdialog.dismiss();
						}
						mdialog = null;
					}
					mdialog = createLoadingDialog(context);
					mdialog.show();
					isShowing = true;
					break;
				case DISMISS_PROGRESS_DIALOG:
					// If the dialog is no longer showing, for example after a back-press cancel,
					// mdialog and isShowing are left as they are.
					if (mdialog != null) {
						if (mdialog.isShowing()) {
							mdialog.dismiss();
							mdialog = null;
							isShowing = false;
						}
					}
					// These are cleared so the static fields stop holding the last caller's
					// context and handler, unless a show queued after this dismiss needs them.
					if (!hasMessages(SHOW_PROGRESS_DIALOG)) {
						context = null;
						mHandler = null;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	@SuppressLint("NewApi")
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading1, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_loading);

		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		// Created before the try, so if configuring it throws, an unconfigured dialog is still
		// returned.
		Dialog loadingDialog = new Dialog(context, R.style.Dialog_loading1);
		try {

			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(155);
					}
				}
			});
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadingDialog;

	}

	@SuppressLint("NewApi")
	// 加载GIF图片
	public static Dialog createLoadingDialogGif(Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.Dialog_loading);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView view = (ImageView) v.findViewById(R.id.img);
		// 获取图片动画
		WebView gifWebView = (WebView) v.findViewById(R.id.webViewGif);
		// Software layering is used for the WebView; the KITKAT branch chooses viewport settings
		// in place of the zoom and single-column settings used below that level.
		if (Build.VERSION.SDK_INT >= 11) {
			gifWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		gifWebView.setBackgroundColor(0); // 设置背景色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			gifWebView.getSettings().setUseWideViewPort(true);// 自适应屏幕
			gifWebView.getSettings().setLoadWithOverviewMode(true);
		} else {
			gifWebView.getSettings().setSupportZoom(false); // 不支持缩放
			gifWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置排版引擎
		}

		OutputStream outStream = null;
		InputStream is = null;
		try {
			// The GIF is copied from resources into Contents.imagepath only when the file does not
			// exist yet, then loaded from there by file URL.
			File file = new File(Contents.imagepath + "ic_loading.gif");
			if (!file.exists()) {
				outStream = new FileOutputStream(file);
				is = context.getResources().openRawResource(R.drawable.ic_loading);
				// Copies in 1024-byte chunks, writing only the ch bytes each read actually
				// returned.
				byte buf[] = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					outStream.write(buf, 0, ch);
				}
				outStream.flush();
				outStream.close();
				// Nulled after closing so the finally block does not close it a second time.
				outStream = null;
			}
			String url = "file://" + Contents.imagepath + "ic_loading.gif";
			gifWebView.loadUrl(url);

			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(155);
					}
				}
			});
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whatever the try left open, for example when the copy throws partway; errors
			// while closing are ignored.
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
			}
		}

		return loadingDialog;
	}
}
