/*
 * Shows the page at the url extra in a JavaScript-enabled WebView that scales pages to the screen
 * width, with followed links kept in the same view.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talletia.weidian.R;

/**
 * 商品图文详情、更多详情和评价页，显示 url 指向的网页；没有 url 时只显示空白页
 */
public class GoodsDetailMoreActivity extends BaseActivity {

	private WebView wv_goods_detail_more;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_goods_detail_more);
		initTopView();
		setTopViewTitleBack(getString(R.string.GoodsDetailActivity_more_detail));
		wv_goods_detail_more = getView(R.id.wv_goods_detail_more);
		wv_goods_detail_more.getSettings().setJavaScriptEnabled(true);
		// A wide viewport together with overview mode makes wide pages zoom out to fit the screen
		// width.
		wv_goods_detail_more.getSettings().setUseWideViewPort(true);
		wv_goods_detail_more.getSettings().setLoadWithOverviewMode(true);
		wv_goods_detail_more.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps followed links in this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			wv_goods_detail_more.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before super.onDestroy releases it along with the activity.
		wv_goods_detail_more.destroy();
		super.onDestroy();
	}
}
