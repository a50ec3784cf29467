/*
 * Builds the seller's five order tabs through OrderTabsActivity and handles no activity results of
 * its own.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;

import com.talletia.weidian.R;

/**
 * 卖家订单管理：待付款、待发货、已发货、已完成、退款五个tab，Fragment位置为1到5
 */
public class ActMySell extends OrderTabsActivity {

	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4 };
	private MySellFragment[] mFragments = new MySellFragment[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sell);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.my_sell_order));
		for (int i = 0; i < mFragments.length; i++) {
			// Fragments are numbered 1 to 5, while the pager pages and the tab ids still count
			// from 0 to 4.
			mFragments[i] = new MySellFragment(i + 1, this);
		}
		initTabs(TAB_IDS, mFragments);
	}
}
