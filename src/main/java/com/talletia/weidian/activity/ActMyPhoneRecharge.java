/*
 * Shows phone recharge orders in two tabs, one MyPhoneRechargeFragment each, wired through
 * OrderTabsActivity.initTabs. Results with request code RESULT_UNIPAY go to the fragment of the
 * selected tab.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talletia.weidian.R;

/**
 * 话费充值订单：未完成、已完成两个tab
 */
public class ActMyPhoneRecharge extends OrderTabsActivity {

	private static final int RESULT_UNIPAY = 10;
	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1 };
	private MyPhoneRechargeFragment[] mFragments = new MyPhoneRechargeFragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_recharge);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.myinfo_order_money));
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new MyPhoneRechargeFragment(i, this);
		}
		initTabs(TAB_IDS, mFragments);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果交给当前tab
		if (requestCode == RESULT_UNIPAY) {
			// mIndex indexes this two-slot array; a missing intent yields a null pay_result.
			mFragments[mIndex].runUnionPayCallBack(data == null ? null : data.getStringExtra("pay_result"));
		}
	}
}
