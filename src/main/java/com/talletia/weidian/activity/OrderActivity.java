/*
 * Shows an order list screen with five tabs, each backed by an OrderFragment that gets a "sort"
 * argument from 1 to 5. All five fragments are added to the pager container and hidden in one
 * transaction at creation. The pager adapter then shows or hides them instead of creating or
 * destroying fragments. Tab taps move the pager, and each page change recolors the tabs, records
 * the current index and asks the matching fragment to refresh. About 50 ms after setup, a timer
 * picks the starting page from the launching intent's "selected" extra.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.talletia.weidian.R;
import com.talletia.weidian.demo.Laiwang;
import com.talletia.weidian.util.FontUtil;
import android.util.Log;
import com.talletia.weidian.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;

public class OrderActivity extends FragmentActivity implements View.OnClickListener  {
	
	/**
	 * Request code checked in onActivityResult: on a match, the "pay_result" extra goes to the
	 * not-paid fragment, but only while page 0 is current.
	 */
	private static final int RESULT_UNIPAY = 10;
	private final TabPagerListener mTabPagerListener = new TabPagerListener();
	/**
	 * Sort codes are passed both as each fragment's "sort" argument and to its resumeView call, so
	 * a page's fragment sees the same value in both places.
	 */
	private final int TYPE_NOT_PAID = 1;
	private final int TYPE_PAID = 2;
	private final int TYPE_SHIP = 3;
	private final int TYPE_CLOSE = 4;
	private final int TYPE_RETURN = 5;
	
	private TabPagerAdapter mTabPagerAdapter;

	private FragmentTransaction mFragmentTransaction;
	
	private TextView tabNotPaid;
	private TextView tabPaid;
	private TextView tabShip;
	private TextView tabClose;
	private TextView tabReturn;

	private View vtabNotPaid;
	private View vtabPaid;
	private View vtabShip;
	private View vtabClose;
	private View vtabReturn;

	private OrderFragment mOrderNotPaidFragment;
	private OrderFragment mOrderPaidFragment;
	private OrderFragment mOrderShipFragment;
	private OrderFragment mOrderCloseFragment;
	private OrderFragment mOrderReturnFragment;

	/**
	 * Position of the last selected page, written only by onPageSelected; it starts at 0, so
	 * before any selection event payment results go to the first fragment.
	 */
	private int index = 0;

	private ViewPager vPages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ShareSDK.initSDK(this);
		ShareSDK.registerPlatform(Laiwang.class);

		initTitleBar();
		initView();
	}
	
    @Override
    public void onDestroy() {
    	ShareSDK.stopSDK(this);
    	destoryImageBackGround();
    	super.onDestroy();
    }

    private void destoryImageBackGround(){
    	VpAux.destroyView(this);
    }
	
	/**
	 * 
	 * 功能描述: 初始化界面布局
	 */
	private void initView() {
		FontUtil.changeFonts((ViewGroup)findViewById(R.id.title_layout), this, "fonts/zhunyuan.ttf");
		
		tabNotPaid = (TextView) findViewById(R.id.tab_not_paid);
		tabPaid = (TextView) findViewById(R.id.tab_paid);
		tabShip = (TextView) findViewById(R.id.tab_ship);
		tabClose = (TextView) findViewById(R.id.tab_close);
		tabReturn = (TextView) findViewById(R.id.tab_return);

		vtabNotPaid = findViewById(R.id.v_tab_not_paid);
		vtabPaid = findViewById(R.id.v_tab_paid);
		vtabShip = findViewById(R.id.v_tab_ship);
		vtabClose = findViewById(R.id.v_tab_close);
		vtabReturn = findViewById(R.id.v_tab_return);

		tabNotPaid.setOnClickListener(this);
		tabPaid.setOnClickListener(this);
		tabShip.setOnClickListener(this);
		tabClose.setOnClickListener(this);
		tabReturn.setOnClickListener(this);
		
		vPages = (ViewPager) findViewById(R.id.vPages);
		mTabPagerAdapter = new TabPagerAdapter();
		vPages.setAdapter(mTabPagerAdapter);
		vPages.setOnPageChangeListener(mTabPagerListener);
		// This transaction only carries the initial add-and-hide of the five fragments; later show
		// and hide work uses the adapter's own transaction.
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();

		
		mOrderNotPaidFragment = new OrderFragment();
		Bundle bundleNotPaid = new Bundle();
		bundleNotPaid.putInt("sort", TYPE_NOT_PAID);
		mOrderNotPaidFragment.setArguments(bundleNotPaid);
		
		mOrderPaidFragment = new OrderFragment();
		Bundle bundlePaid = new Bundle();
		bundlePaid.putInt("sort", TYPE_PAID);
		mOrderPaidFragment.setArguments(bundlePaid);

		mOrderShipFragment = new OrderFragment();
		Bundle bundleShip = new Bundle();
		bundleShip.putInt("sort", TYPE_SHIP);
		mOrderShipFragment.setArguments(bundleShip);

		mOrderCloseFragment = new OrderFragment();
		Bundle bundleClose = new Bundle();
		bundleClose.putInt("sort", TYPE_CLOSE);
		mOrderCloseFragment.setArguments(bundleClose);

		mOrderReturnFragment = new OrderFragment();
		Bundle bundleReturn = new Bundle();
		bundleReturn.putInt("sort", TYPE_RETURN);
		mOrderReturnFragment.setArguments(bundleReturn);


		// All five fragments share the pager as their container, so their root views become the
		// pager's children, which isViewFromObject relies on.
		mFragmentTransaction.add(R.id.vPages, mOrderNotPaidFragment, "notpaid");
		mFragmentTransaction.add(R.id.vPages, mOrderPaidFragment, "paid");
		mFragmentTransaction.add(R.id.vPages, mOrderShipFragment, "ship");
		mFragmentTransaction.add(R.id.vPages, mOrderCloseFragment, "close");
		mFragmentTransaction.add(R.id.vPages, mOrderReturnFragment, "return");

		// Every fragment starts hidden; the adapter's instantiateItem is what shows a page's
		// fragment.
		mFragmentTransaction.hide(mOrderNotPaidFragment);
		mFragmentTransaction.hide(mOrderPaidFragment);
		mFragmentTransaction.hide(mOrderShipFragment);
		mFragmentTransaction.hide(mOrderCloseFragment);
		mFragmentTransaction.hide(mOrderReturnFragment);

		mFragmentTransaction.commit();
		// commit only schedules the transaction, so the starting page is chosen later from the
		// timer rather than here.
		startTimer();
	}
	
	private Timer timer = null;
	/**
	 * Message code the timer posts to the handler to trigger initSelPosition.
	 */
	private static int WAITING_TIMEOUT_MESSAGE = 1;
	/**
	 * Delay in milliseconds before the one-shot timer task fires.
	 */
	private static long WAITING_TIMEOUT = 50;
	
	/**
	 * 
	 * 功能描述: 启动Timer
	 */
	public void startTimer() {
		// Cancel any earlier timer so that repeated calls leave a single pending task.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();
		// A Handler built with no Looper argument binds to the current thread's looper, so
		// handleMessage runs on the thread that called startTimer, while the TimerTask runs on the
		// timer's own thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WAITING_TIMEOUT_MESSAGE) {
					initSelPosition();
				}
			}
		};
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = WAITING_TIMEOUT_MESSAGE;
				handler.sendMessage(message);
			}
		};
		// Scheduled once, with no repeat period.
		timer.schedule(task, WAITING_TIMEOUT);
	}
	
	/**
	 * 
	 * 功能描述: 初始化Fragment当前子项
	 */
	private void initSelPosition() {
		// The "selected" extra holds a view id from the launching screen, mapped here to a page
		// index. For example, R.id.rl_wait_receive gives page 2, and onPageSelected(2) then
		// highlights the ship tab and refreshes the ship fragment. A missing extra reads as 0 and
		// falls to default, leaving the pager where it is.
		Intent selIntent = getIntent();
		if (selIntent != null) {
			int selected = selIntent.getIntExtra("selected", 0);
			switch (selected) {
			case R.id.rl_wait_paid:
				vPages.setCurrentItem(0);
				break;
			case R.id.rl_wait_deliver:
				vPages.setCurrentItem(1);
				break;
			case R.id.rl_wait_receive:
				vPages.setCurrentItem(2);
				break;
			case R.id.rl_trade:
				vPages.setCurrentItem(3);
				break;
			case R.id.rl_return:
				vPages.setCurrentItem(4);
				break;
			default:
				break;
			}
		}
	}
	
	
	private class TabPagerListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int aPosition) {
			Log.i("mActionBarListener", "onPageSelected-position=" + aPosition);
			// Reset every tab first, so only the tab for aPosition ends up highlighted.
			clearSelBg();
			index = aPosition;
			if (aPosition == 0) {
				tabNotPaid.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabNotPaid.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderNotPaidFragment.resumeView(TYPE_NOT_PAID); 
			} else if (aPosition == 1) {
				tabPaid.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabPaid.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderPaidFragment.resumeView(TYPE_PAID);
			} else if (aPosition == 2) {
				tabShip.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabShip.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderShipFragment.resumeView(TYPE_SHIP);
			} else if (aPosition == 3) {
				tabClose.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabClose.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderCloseFragment.resumeView(TYPE_CLOSE);
			} else if (aPosition == 4) {
				tabReturn.setTextColor(getResources().getColor(R.color.default_color_main));
				vtabReturn.setBackgroundColor(getResources().getColor(R.color.default_color_main));
				mOrderReturnFragment.resumeView(TYPE_RETURN);
			}
		}

		/**
		 * Restores all five tabs to black text with a white indicator bar.
		 */
		private void clearSelBg() {
			tabNotPaid.setTextColor(getResources().getColor(R.color.black));
			tabPaid.setTextColor(getResources().getColor(R.color.black));
			tabShip.setTextColor(getResources().getColor(R.color.black));
			tabClose.setTextColor(getResources().getColor(R.color.black));
			tabReturn.setTextColor(getResources().getColor(R.color.black));

			vtabNotPaid.setBackgroundColor(getResources().getColor(R.color.white));
			vtabPaid.setBackgroundColor(getResources().getColor(R.color.white));
			vtabShip.setBackgroundColor(getResources().getColor(R.color.white));
			vtabClose.setBackgroundColor(getResources().getColor(R.color.white));
			vtabReturn.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tab ids map to the same positions that getFragment uses, 0 through 4.
		switch(v.getId()){
		case R.id.tab_not_paid:
			vPages.setCurrentItem(0);
			break;
		case R.id.tab_paid:
			vPages.setCurrentItem(1);
			break;
		case R.id.tab_ship:
			vPages.setCurrentItem(2);
			break;
		case R.id.tab_close:
			vPages.setCurrentItem(3);
			break;
		case R.id.tab_return:
			vPages.setCurrentItem(4);
			break;
		// The back layout is registered with this listener in initTitleBar.
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case RESULT_UNIPAY:
			// Only the not-paid page handles the payment result, and only when it is the current
			// page.
			if(index == 0){
				mOrderNotPaidFragment.runUnionPayCallBack(data.getExtras().getString("pay_result"));
			}
			break;
		default:
			break;
		}
		// The superclass is called after the result is dispatched, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Finishes directly instead of leaving back handling to the default behavior.
		finish();		
	}
	
	
	/**
	 * 通过显示/隐藏Fragment切换页面的PagerAdapter
	 */
	private class TabPagerAdapter extends PagerAdapter {
		
		/**
		 * Show and hide steps from one pager update are collected here. The transaction is created
		 * on first use and committed, then cleared, in finishUpdate.
		 */
		private FragmentTransaction mCurTransaction = null;
		private final FragmentManager mFragmentManager;
		
		public TabPagerAdapter() {
			mFragmentManager = getSupportFragmentManager();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.hide((Fragment) object);
		}
		
		@Override
		public void finishUpdate(View container) {
			if (mCurTransaction != null) {
				// The field is cleared before running pending transactions, so a nested update
				// begins a fresh transaction. executePendingTransactions applies the show and hide
				// at once instead of waiting for the main loop.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public int getCount() {
			// Must match the five positions handled by getFragment; any other position throws
			// there.
			return 5;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			// Each position always returns the same fragment instance created in initView, so
			// paging back only re-shows it.
			final Fragment f = getFragment(position);
			mCurTransaction.show(f);
			return f;
		}
		
		private Fragment getFragment(int position) {
			OrderFragment f;
			if (position == 0) {
				f = mOrderNotPaidFragment;
			} else if (position == 1) {
				f = mOrderPaidFragment;
			} else if (position == 2) {
				f = mOrderShipFragment;
			} else if (position == 3) {
				f = mOrderCloseFragment;
			} else if (position == 4) {
				f = mOrderReturnFragment;
			}else {
				// Positions outside 0 to 4 are rejected, matching getCount.
				throw new IllegalArgumentException("position: " + position);
			}
			return f;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pager links each child view to its page by comparing it with the fragment's root
			// view, which is a pager child because the fragments were added to the pager
			// container.
			return ((Fragment) object).getView() == view;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it receives; the pages come
			// only from the activity's fields.
			return null;
		}
		
		@Override
		public void startUpdate(View view) {
		}
	}
	

	/**
	 * 
	 * 功能描述: 标题栏监听事件
	 */
	private void initTitleBar() {
		// Sets the screen title and shows the back layout, whose clicks finish the activity
		// through onClick.
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.order_activity_name);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
}
