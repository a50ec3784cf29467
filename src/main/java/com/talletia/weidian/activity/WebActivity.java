/*
 * Opens a URL in an in-app WebView. onCreate reads the url and title, each from either of two
 * extra names, and then picks one of three top bars: the financial layout with a right-hand
 * action, a share button, or a plain title with back. initWebView configures the WebView, keeps
 * link navigation inside it, reports load progress, copies a link on long press, queues downloads
 * with DownloadExcutor and loads the page. Back steps through page history before closing, and
 * onDestroy destroys the WebView.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talletia.weidian.R;
import com.talletia.weidian.download.DownloadExcutor;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.util.ApkUtil;

/**
 * 内置浏览器：显示 url，长按链接复制，网页中的下载交给下载队列
 */
public class WebActivity extends BaseActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		// The same flag chooses both the layout and the top bar below.
		boolean financial = intent.getBooleanExtra("financial", false);
		setContentView(financial ? R.layout.activity_web_financial : R.layout.activity_web);
		mUrl = intent.getStringExtra("url");
		// "url" wins over "preview_url". The title falls back the same way from "title" to
		// "web_title", and then to the app name.
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = intent.getStringExtra("preview_url");
		}
		mTitle = intent.getStringExtra("title");
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = intent.getStringExtra("web_title");
		}
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.app_name);
		}
		initTopView();
		if (financial) {
			// event defaults to 0; only 1 gives the right-hand button an action.
			final int event = intent.getIntExtra("event", 0);
			setTopView(intent.getStringExtra("titleFirst"), intent.getStringExtra("titleSecond"),
					intent.getStringExtra("rightTitle"), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 1：投理财，右上角进入我的投资
							if (event == 1) {
								startActivity(new Intent(mContext, MyInvestActivity.class));
							}
						}
					});
		} else if (intent.getBooleanExtra("sharenews", false)) {
			setTopView(mTitle, R.drawable.ic_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShare();
				}
			});
		} else {
			setTopViewTitleBack(mTitle);
		}
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mProgressBar = getView(R.id.progress_bar);
		mWebView = getView(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		// JavaScript and DOM storage are on for page scripts; wide viewport with overview mode
		// zooms out so pages fit the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mProgressBar != null) {
					mProgressBar.setProgress(newProgress);
					// The bar shows while the page loads and hides once progress reaches 100.
					mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				onDownload(url, contentDisposition, mimetype, contentLength);
			}
		});
		// 长按链接复制地址
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = mWebView.getHitTestResult();
				// Only long presses on a link are handled, with getExtra giving the link URL;
				// other long presses return false so the default handling still runs.
				if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
					copyLink(result.getExtra());
					return true;
				}
				return false;
			}
		});
		// With no URL under either extra name, the WebView stays blank.
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	private void copyLink(String link) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The page title is used as the clip label and the link as the copied text.
		cm.setPrimaryClip(ClipData.newPlainText(mTitle, link));
		showToast(R.string.Web_copy_link_success);
	}

	private void onDownload(String url, String contentDisposition, String mimetype, long contentLength) {
		ApkUtil apk = new ApkUtil("");
		apk.url = url;
		// The file name is guessed from the URL, Content-Disposition and MIME type, and it also
		// serves as the display name.
		apk.file = URLUtil.guessFileName(url, contentDisposition, mimetype);
		apk.name = apk.file;
		apk.size = contentLength;
		// A false return from execute shows the "task exist" toast instead of "added".
		if (DownloadExcutor.getInstance().execute(apk, mContext)) {
			showToast(R.string.Web_download_task_added);
		} else {
			showToast(R.string.Web_download_task_exist);
		}
	}

	private void onShare() {
		// Shares the URL currently shown, which after link navigation can differ from the URL the
		// activity was opened with.
		OnekeyShare oks = setShareParam(mTitle, mTitle, null, mWebView.getUrl(),
				new MySharePlatformView.ShareDialogOnClickListener() {
					@Override
					public void onClick(int itembtn) {
					}
				}, false, "", "", "", "", "");
		setShareFrameBtnVisibility(oks, false, true, true, true);
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and closes the activity only when there is no
		// earlier page.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the case where onCreate never reached initWebView.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
