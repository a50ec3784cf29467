/*
 * Shows the withdrawal-success page, where both the top-left back button and the "complete" button
 * start MainActivity with FLAG_ACTIVITY_CLEAR_TOP and then finish this page.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletia.weidian.R;

/**
 * 提现成功提示页面，点击返回或完成跳转钱包页面
 */
public class WithDrawCashDoneActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrw_cash_done);		
		mContext = this;
		initTopView();		
	}
	
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(mContext.getResources().getString(R.string.withdraw_success_title), R.drawable.top_back, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToWalletFragment();
					}
				}, 
				mContext.getResources().getString(R.string.common_complete), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToWalletFragment();
					}
				});
				
	}
	
	/**
	 * 跳转到钱包页面
	 */
	private void jumpToWalletFragment(){
		Intent intent = new Intent(mContext, MainActivity.class);
		// With CLEAR_TOP an existing MainActivity in the task is brought forward and every
		// activity above it is closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		onFinish();
	}
	
	
	
}
