/*
 * Provides the shared tab handling for the order screens. Subclasses call initTabs after
 * setContentView with tab view ids and fragments in matching order; it wires the clicks to the
 * ViewPager and installs TabPagerAdapter. A page change moves the user-visible hint from the old
 * fragment to the new one and marks the matching tab view selected, while mIndex tracks the
 * current page. needRefreshPosition is a shared slot that fragments can set and read.
 */
package com.talletia.weidian.activity;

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
 * 订单列表的tab页（ActMyBuy、ActMySell、ActMyPhoneRecharge）：tab按钮切换ViewPager里的Fragment
 */
public abstract class OrderTabsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private int[] tabIds;
	private Fragment[] tabFragments;
	/**
	 * 需要刷新的Fragment位置（Fragment自己的编号），-1表示没有
	 */
	private int needRefreshPosition = -1;
	protected ViewPager pager;
	/**
	 * The current page, read by subclasses to route results to the visible fragment.
	 */
	protected int mIndex = 0;

	/**
	 * The tab fragments take their position and this screen in their constructors, so a re-created
	 * screen builds them anew rather than have the system restore them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
	}

	/**
	 * 挂上tab按钮和各自的Fragment，选中第0个tab
	 */
	protected void initTabs(int[] ids, Fragment[] fragments) {
		// ids and fragments are matched by index: tab view i switches to page i, which shows
		// fragments[i].
		tabIds = ids;
		tabFragments = fragments;
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		pager = getView(R.id.pager);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), R.id.pager, fragments));
		pager.setOnPageChangeListener(this);
		// Sets mIndex to 0 without calling onPageSelected, so tab 0 gets no visibility hint here.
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
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				// Goes through the pager, so onPageSelected does the hint and selection work.
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 第0个tab在创建视图时自己加载，其余tab在变为可见时加载
		if (position != mIndex) {
			// Hints move only on a real change; selecting the current page again just restyles the
			// tab views.
			tabFragments[mIndex].setUserVisibleHint(false);
			tabFragments[position].setUserVisibleHint(true);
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
		for (int i = 0; i < tabIds.length; i++) {
			// Exactly one tab view is selected: the one at position.
			findViewById(tabIds[i]).setSelected(i == position);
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
			// All fragments are added and hidden in one commit up front; the pager afterwards only
			// shows or hides them, so none is removed when its page leaves.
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
			// One transaction collects every show and hide of a pager update and is committed in
			// finishUpdate.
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
			// Pages leaving the pager's range are hidden, never removed, so they keep their views
			// and state.
			mCurTransaction.hide((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				// commitAllowingStateLoss lets an update go through even after the state is saved.
				// executePendingTransactions then applies the shows and hides at once instead of
				// on a later turn of the UI queue.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page view matches a fragment when it is that fragment's root view, which was added
			// to the pager container in the constructor.
			return ((Fragment) object).getView() == view;
		}
	}
}
