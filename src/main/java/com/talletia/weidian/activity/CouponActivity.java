/*
 * Hosts the coupon screen as a FragmentTabHost with one tab per entry of mFragments: the
 * unreceived list first, the unused list second. Each tab is labelled by the title at the same
 * index of mTabTitles.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.talletia.weidian.R;

public class CouponActivity extends BaseActivity {
	private FragmentTabHost mTabHost;
	// 显示Fragment
	@SuppressWarnings("rawtypes")
	private Class[] mFragments = { CouponUnReceiveFragment.class,// 未领取
			CouponUnUseFragment.class  // 未使用
	};
	/**
	 * Parallel to mFragments by index; the loop in initView runs over mFragments.length, so this
	 * array needs at least as many entries.
	 */
	private int[] mTabTitles = { R.string.coupon_tab_unreceive,
			R.string.coupon_tab_unuse };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// mContext is set before initTopView and initView, both of which read strings through it.
		mContext = this;
		initTopView();
		initView();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(mContext.getString(R.string.coupon_title));
	}

	// 初始化View
	@SuppressWarnings("deprecation")
	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < mFragments.length; i++) {
			// The tab tag is the title string itself; CouponUnReceiveFragment finds the unused
			// tab's fragment by that same string, so tag and title have to stay equal.
			mTabHost.addTab(
					mTabHost.newTabSpec(mContext.getString(mTabTitles[i]))
							.setIndicator(getViews(i)), mFragments[i], null);
		}

	}

	// 设置View
	@SuppressWarnings("deprecation")
	protected View getViews(int i) {
		View view = View.inflate(mContext, R.layout.item_tab_coupon, null);
		TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
		tv_tab.setText(mTabTitles[i]);
		return view;

	}

	@Override
	protected void onDestroy() {
		mTabHost = null;
		super.onDestroy();
	}
}
