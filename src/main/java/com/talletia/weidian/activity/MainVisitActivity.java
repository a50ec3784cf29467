/*
 * Runs the visitor home screen: four tab buttons over four fragments that share one container.
 * onCreate adds the fragments under the tags tab0 to tab3, or reuses ones the system restored, and
 * hides all but the first. A tab click hides the current fragment, shows the chosen one, moves the
 * user-visible hint and marks the matching icon and label selected. The back key opens the exit
 * dialog instead of closing.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.util.LoginStatusUtil;

/**
 * 游客主页：首页、分类搜索、购物车、服务四个tab，切换时显示/隐藏Fragment并通知其可见性
 */
public class MainVisitActivity extends BaseActivity {

	private Fragment[] mFragments = new Fragment[] { new VisitHomeFragment(), new VisitSearchFragment(),
			new VisitCartFragment(), new VisitServiceFragment() };
	private int[] mTabIds = new int[] { R.id.ll_home, R.id.ll_search, R.id.ll_cart, R.id.ll_service };
	private View[][] mTabViews;
	/**
	 * Stays -1 until selectTab(0) runs at the end of onCreate; showTab relies on it being a valid
	 * index by then.
	 */
	private int mIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_visit);
		mContext = this;
		mTabViews = new View[][] {
				{ findViewById(R.id.image_home), findViewById(R.id.text_home) },
				{ findViewById(R.id.image_search), findViewById(R.id.text_search) },
				{ findViewById(R.id.image_cart), findViewById(R.id.text_cart) },
				{ findViewById(R.id.image_service), findViewById(R.id.text_service) } };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			findViewById(mTabIds[i]).setOnClickListener(this);
			// After a re-creation the system has already restored fragments under these tags;
			// reusing them avoids adding a second copy to the container.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				mFragments[i] = restored;
				ft.show(restored);
			} else {
				ft.add(R.id.realtabcontent, mFragments[i], "tab" + i);
			}
			// Only tab 0 stays visible; a restored fragment is shown first and then hidden again
			// here if it is not tab 0.
			if (i != 0) {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabIds.length; i++) {
			if (v.getId() == mTabIds[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		if (index == mIndex) {
			return;
		}
		getSupportFragmentManager().beginTransaction().hide(mFragments[mIndex]).show(mFragments[index]).commit();
		// Runs the transaction at once, so the hints below are set after the fragments have
		// actually been shown or hidden.
		getSupportFragmentManager().executePendingTransactions();
		// 各tab在变为可见时加载数据
		mFragments[mIndex].setUserVisibleHint(false);
		mFragments[index].setUserVisibleHint(true);
		selectTab(index);
	}

	private void selectTab(int index) {
		mIndex = index;
		for (int i = 0; i < mTabViews.length; i++) {
			// Icon and label of the same tab always share one selected state.
			mTabViews[i][0].setSelected(i == index);
			mTabViews[i][1].setSelected(i == index);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key never finishes this screen directly; the exit dialog decides.
		LoginStatusUtil.showExitDialog(mContext);
	}
}
