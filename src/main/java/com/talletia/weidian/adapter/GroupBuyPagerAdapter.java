/*
 * Pager adapter over a fixed fragment list that shows and hides fragments instead of attaching and
 * detaching them. instantiateItem and destroyItem both open a transaction lazily, so each pager
 * update uses a single transaction. finishUpdate commits it, runs it straight away and clears it
 * for the next update.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.List;

/**
 * 团购页的两页。Fragment已由GroupBuyActivity加入pager，这里只显示/隐藏，不再添加或移除
 */
public class GroupBuyPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;

	public GroupBuyPagerAdapter(List<Fragment> fragments, Context context, FragmentManager fm) {
		super(fm);
		mFragments = fragments;
		mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The transaction is opened on first need so all show and hide calls in one update share
		// it.
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment f = mFragments.get(position);
		// Only shows the fragment, which works only because GroupBuyActivity has already added it.
		mCurTransaction.show(f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Hides the fragment instead of detaching it, so its view and state are kept.
		mCurTransaction.hide((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss avoids the exception a plain commit throws after state is
			// saved; executePendingTransactions then applies the show and hide calls before the
			// pager continues.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}
}
