/*
 * Opens the url extra in a WebView with JavaScript on and keeps link navigation inside it. Each
 * download the page starts becomes an ApkUtil entry handed to DownloadExcutor. Both the back key
 * and the union_back view step back through the WebView's history before leaving the screen.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talletia.weidian.R;
import com.talletia.weidian.download.DownloadExcutor;
import com.talletia.weidian.util.ApkUtil;

/**
 * 银联支付控件下载页：打开 url，页面中的安装包交给下载队列
 */
public class DownUnionApkWebView extends BaseActivity {

	private WebView union_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_down_union_webview);
		findViewById(R.id.union_back).setOnClickListener(this);
		union_webview = getView(R.id.union_webview);
		union_webview.getSettings().setJavaScriptEnabled(true);
		union_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps navigation in this WebView rather
				// than passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		union_webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				ApkUtil apk = new ApkUtil("");
				apk.url = url;
				// The file name is guessed from the url, the Content-Disposition header and the
				// MIME type, and is reused as the display name. The size is the content length the
				// WebView reports.
				apk.file = URLUtil.guessFileName(url, contentDisposition, mimetype);
				apk.name = apk.file;
				apk.size = contentLength;
				// execute returning true means a new task was queued; false shows the message that
				// the task already exists.
				showToast(DownloadExcutor.getInstance().execute(apk, mContext)
						? R.string.Web_download_task_added : R.string.Web_download_task_exist);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			union_webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.union_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (union_webview.canGoBack()) {
			union_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity itself, so its resources go with the
		// screen.
		union_webview.destroy();
		super.onDestroy();
	}
}
