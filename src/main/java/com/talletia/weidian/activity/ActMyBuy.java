/*
 * Hosts the buyer's five order tabs on top of OrderTabsActivity. It builds one MyBuyFragment per
 * tab, hands them to initTabs, and may open on the second tab. A result with request code
 * RESULT_UNIPAY is forwarded to the fragment of the selected tab.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talletia.weidian.R;

/**
 * 我的购买订单：待付款、待发货、已发货、已完成、退款五个tab
 */
public class ActMyBuy extends OrderTabsActivity {

	private static final int RESULT_UNIPAY = 10;
	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4 };
	/**
	 * Five slots to match the five ids in TAB_IDS; initTabs pairs them by index.
	 */
	private MyBuyFragment[] mFragments = new MyBuyFragment[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mybug);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.my_buy));
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new MyBuyFragment(i, this);
		}
		initTabs(TAB_IDS, mFragments);
		// 付款后进入待付款，下单后进入待发货
		final int start = getIntent().getBooleanExtra("needDelivery", false) ? 1 : 0;
		// start is 1 only when needDelivery is true. The switch is posted so it runs on a later
		// turn of the UI queue, after initTabs has selected tab 0, and it jumps without a scroll
		// animation.
		if (start != 0) {
			pager.post(new Runnable() {
				@Override
				public void run() {
					pager.setCurrentItem(start, false);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果交给当前tab
		if (requestCode == RESULT_UNIPAY) {
			// mIndex is the tab last chosen through selectTab in OrderTabsActivity; a null intent
			// is passed on as a null result string.
			mFragments[mIndex].runUnionPayCallBack(data == null ? null : data.getStringExtra("pay_result"));
		}
	}
}
