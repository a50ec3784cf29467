package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.weidian.R;

/**
 * 我的购买订单：待付款、待发货、已发货、已完成、退款五个tab
 */
public class ActMyBuy extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final int RESULT_UNIPAY = 10;
	private static final int[] TAB_IDS = { R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4 };
	/**
	 * 需要刷新的tab位置，-1表示没有
	 */
	private int needRefreshPosition = -1;
	private MyBuyFragment[] mFragments = new MyBuyFragment[5];
	private ViewPager pager;
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mybug);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.my_buy));
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new MyBuyFragment(i, this);
			findViewById(TAB_IDS[i]).setOnClickListener(this);
		}
		pager = getView(R.id.pager);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), R.id.pager, mFragments));
		pager.setOnPageChangeListener(this);
		// 付款后进入待付款，下单后进入待发货
		final int start = getIntent().getBooleanExtra("needDelivery", false) ? 1 : 0;
		selectTab(0);
		if (start != 0) {
			pager.post(new Runnable() {
				@Override
				public void run() {
					pager.setCurrentItem(start, false);
				}
			});
		}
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
		// 第0个tab在创建视图时自己加载，其余tab在变为可见时加载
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

	/**
	 * 通过显示/隐藏Fragment切换页面的PagerAdapter，Fragment在创建时一次加入pager
	 */
	static class TabPagerAdapter extends PagerAdapter {
		private final FragmentManager mFragmentManager;
		private final Fragment[] mFragments;
		private FragmentTransaction mCurTransaction = null;

		TabPagerAdapter(FragmentManager fm, int containerId, Fragment[] fragments) {
			mFragmentManager = fm;
			mFragments = fragments;
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fragments) {
				ft.add(containerId, f).hide(f);
			}
			ft.commit();
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.show(mFragments[position]);
			return mFragments[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.hide((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
