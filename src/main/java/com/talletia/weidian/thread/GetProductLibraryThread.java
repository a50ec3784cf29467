/*
 * Queries getProductLibrary with store id, page index, jgid, catalogue id and keyword, all as
 * strings, and reports the reply to the Handler as what 74.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetProductLibraryThread extends PublicThread {

	private String mPageIndex = "";
	private String mCatalogueId = "";
	private String mStoreId = "";
	private String mJGId = "";
	private String mKeyword = "";

	/**
	 * Unlike the other request threads, this constructor takes the Context and Handler first and
	 * the page index after the store id, so callers must follow this order.
	 */
	public GetProductLibraryThread(Context context, Handler handler,
			String storeId, String pageindex, String jgid, String catalogueid,
			String keyword) {
		mContext = context;
		mHandler = handler;
		this.mStoreId = storeId;
		this.mPageIndex = pageindex;
		this.mJGId = jgid;
		this.mCatalogueId = catalogueid;
		this.mKeyword = keyword;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("storeid", mStoreId);
			pojo.put("pageindex", mPageIndex);
			pojo.put("jgid", mJGId);
			pojo.put("catalogueid", mCatalogueId);
			pojo.put("keyword", mKeyword);

			String resultStr = HttpUtil.getHttpObject("getProductLibrary", pojo,
					mContext);

			sendMessage(74, resultStr, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			// Failure here is what 75 with a null obj, not the what 0 that most of the other
			// request threads post.
			sendMessage(75, null, 0, 0);
		}

	}

}
