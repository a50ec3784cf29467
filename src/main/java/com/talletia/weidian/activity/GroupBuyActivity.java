/*
 * Hosts a two-tab screen whose ViewPager holds GroupGoodsFragment at position 0 and
 * MyGroupInfoFragment at position 1. Tapping a tab moves the pager. TabPagerListener answers each
 * page change by restyling the tabs through tabSelectedStateChange and passing visibility hints to
 * both fragments. After setup, a one-shot Timer fires after 50 ms and, through a handler, selects
 * page 0 and styles the first tab. onDestroy cancels that timer if it is still held.
 */
package com.talletia.weidian.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GroupBuyPagerAdapter;
import com.talletia.weidian.typeface.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupBuyActivity extends BaseActivity {

	private final TabPagerListener mTabPagerListener = new TabPagerListener();
	/**
	 * 团购/我的团购
	 */
	private TextView tvTogetherBuy,tvMyTogetherBuy;

	private ViewPager vPages;
	/**
	 * List order fixes the pager positions that onPageSelected and onClick assume: index 0 is
	 * mGroupBuyFragment and index 1 is mMyGroupBuyFragment.
	 */
	private List<Fragment> pagecontent;
	private FragmentTransaction mFragmentTransaction;
	private GroupGoodsFragment mGroupBuyFragment;
	private MyGroupInfoFragment mMyGroupBuyFragment;
	private GroupBuyPagerAdapter mTabPagerAdapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_togetherbuy, TypefaceHelper.FONT_BOLD));
		initView();
		initValue();
	}

	private void initValue() {
	
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the timeout task if it has not run yet, so the task cannot post to its
		// handler after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
		tabSelectedStateChange(R.id.tv_togetherbuy);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initTitleBar() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.title_group_buy));
		LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}


	@SuppressWarnings("deprecation")
	private void initView() {
		pagecontent = new ArrayList<Fragment>();
		initTitleBar();
		tvTogetherBuy = (TextView) findViewById(R.id.tv_togetherbuy);
		tvTogetherBuy.setOnClickListener(this);
		tvMyTogetherBuy = (TextView) findViewById(R.id.tv_mytogetherbuy);
		tvMyTogetherBuy.setOnClickListener(this);
		vPages = (ViewPager) findViewById(R.id.vPages);

		// 商品
		mGroupBuyFragment = new GroupGoodsFragment();
		mMyGroupBuyFragment = new MyGroupInfoFragment();
		pagecontent.add(mGroupBuyFragment);
		pagecontent.add(mMyGroupBuyFragment);
		mTabPagerAdapter = new GroupBuyPagerAdapter(pagecontent, GroupBuyActivity.this, getSupportFragmentManager());

		vPages.setAdapter(mTabPagerAdapter);
		vPages.setOnPageChangeListener(mTabPagerListener);

		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.vPages, mGroupBuyFragment, "groupbuy");
		mFragmentTransaction.add(R.id.vPages, mMyGroupBuyFragment, "mygroupbuy");
		mFragmentTransaction.hide(mMyGroupBuyFragment);
		mFragmentTransaction.commit();
		startTimer();
	}

	/**
	 * Sets colours and backgrounds on both tabs together so exactly one looks selected; ids other
	 * than the two tabs leave them unchanged.
	 */
	private void tabSelectedStateChange(int id) {
		switch (id) {
		case R.id.tv_togetherbuy: {
			tvTogetherBuy.setTextColor(Color.WHITE);
			tvMyTogetherBuy.setTextColor(Color.BLACK);
			tvTogetherBuy.setBackgroundResource(R.drawable.ic_groupbuy_selected);
			tvMyTogetherBuy.setBackgroundResource(R.drawable.ic_mygroupbuy_unselected);
		}
		break;
		case R.id.tv_mytogetherbuy: {
			tvTogetherBuy.setTextColor(Color.BLACK);
			tvMyTogetherBuy.setTextColor(Color.WHITE);
			tvTogetherBuy.setBackgroundResource(R.drawable.ic_groupbuy_unselected);
			tvMyTogetherBuy.setBackgroundResource(R.drawable.ic_mygroupbuy_selected);
		}
		break;

		default:
			break;
		}
	}

	private class TabPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tabSelectedStateChange(R.id.tv_togetherbuy);
				// Both fragments get a hint on each change, so only the page being shown receives
				// true.
				mGroupBuyFragment.setUserVisibleHint(true);
				mMyGroupBuyFragment.setUserVisibleHint(false);
			} else if (position == 1) {
				tabSelectedStateChange(R.id.tv_mytogetherbuy);
				mGroupBuyFragment.setUserVisibleHint(false);
				mMyGroupBuyFragment.setUserVisibleHint(true);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_togetherbuy:
			// Only the pager is moved here; the tab styling follows from onPageSelected when the
			// page changes.
			vPages.setCurrentItem(0);
			break;
		case R.id.tv_mytogetherbuy:
			vPages.setCurrentItem(1);
			break;
		case R.id.ll_back:
			GroupBuyActivity.this.onBackPressed();
			break;

		default:
			break;
		}
	}


	/**************************** 定时器 **************************/
	private static int WAITING_TIMEOUT_MESSAGE = 1;
	/**
	 * Delay in milliseconds before the timeout task runs, as passed to Timer.schedule.
	 */
	private static long WAITING_TIMEOUT = 50L;
	private Timer timer = null; // 等待超时计时器

	public void startTimer() {
		// Any earlier timer is cancelled first, so at most one timeout is pending.
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only sends a message; this handler,
		// created on the thread that calls startTimer, does the view work.
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == WAITING_TIMEOUT_MESSAGE) {
					initSelPosition();
				}
			}
		};

		TimerTask task = new TimerTask(){

			@Override
			public void run() {
				Message message = new Message();
				message.what = WAITING_TIMEOUT_MESSAGE;
				handler.sendMessage(message);

			}};
			timer.schedule(task, WAITING_TIMEOUT);
	}

	private void initSelPosition() {
		getIntent();
		// The first tab is styled directly because onPageSelected runs only when the page actually
		// changes, and page 0 may already be current.
		vPages.setCurrentItem(0);
		tabSelectedStateChange(R.id.tv_togetherbuy);
	}

}
