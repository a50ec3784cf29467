package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talletia.weidian.R;

/**
 * 话费充值订单：未完成、已完成两个tab
 */
public class ActMyPhoneRecharge extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final int RESULT_UNIPAY = 10;
	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1 };
	/**
	 * 需要刷新的tab位置，-1表示没有
	 */
	private int needRefreshPosition = -1;
	private MyPhoneRechargeFragment[] mFragments = new MyPhoneRechargeFragment[2];
	private ViewPager pager;
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_recharge);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.myinfo_order_money));
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new MyPhoneRechargeFragment(i, this);
			findViewById(TAB_IDS[i]).setOnClickListener(this);
		}
		pager = getView(R.id.pager);
		pager.setAdapter(new ActMyBuy.TabPagerAdapter(getSupportFragmentManager(), R.id.pager, mFragments));
		pager.setOnPageChangeListener(this);
		selectTab(0);
	}

	public void setNeedRefreshPosition(int position) {
		needRefreshPosition = position;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 第0个tab在创建视图时自己加载，另一个在变为可见时加载
		if (position != mIndex) {
			mFragments[mIndex].setUserVisibleHint(false);
			mFragments[position].setUserVisibleHint(true);
		}
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void selectTab(int position) {
		mIndex = position;
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果交给当前tab
		if (requestCode == RESULT_UNIPAY) {
			mFragments[mIndex].runUnionPayCallBack(data == null ? null : data.getStringExtra("pay_result"));
		}
	}
}
