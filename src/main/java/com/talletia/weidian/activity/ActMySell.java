package com.talletia.weidian.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talletia.weidian.R;

/**
 * 卖家订单管理：待付款、待发货、已发货、已完成、退款五个tab，Fragment位置为1到5
 */
public class ActMySell extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4 };
	/**
	 * 需要刷新的Fragment位置（1到5），-1表示没有
	 */
	private int needRefreshPosition = -1;
	private MySellFragment[] mFragments = new MySellFragment[5];
	private ViewPager pager;
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sell);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.my_sell_order));
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new MySellFragment(i + 1, this);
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

	public int getNeedRefreshPosition() {
		return needRefreshPosition;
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
		// 第一个tab在创建视图时自己加载，其余tab在变为可见时加载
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
}
