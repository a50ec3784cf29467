/*
 * Shows the top-up methods and opens the matching screen for the chosen one. Three of the items
 * open FinanceTopupPayActivity with an integer pay mode, and the micro-card item opens its own
 * screen with no extras. The back area finishes this screen.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;

/**
 * 充值方式选择类
 */
public class FinanceChooseTypeActivity extends BaseActivity {

	private ArrowItemView ll_alipay, ll_unipay, ll_weixinpay, ll_microcard;

	private LinearLayout ll_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_choose);
		this.mContext = this;
		initTopBar();
		initView();
	}

	private void initView() {
		ll_alipay = (ArrowItemView) findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		
		ll_unipay = (ArrowItemView) findViewById(R.id.ll_unipay);
		ll_unipay.setOnClickListener(this);
		
		ll_weixinpay = (ArrowItemView) findViewById(R.id.ll_weixinpay);
		ll_weixinpay.setOnClickListener(this);
		
		ll_microcard = (ArrowItemView) findViewById(R.id.ll_microcard);
		ll_microcard.setOnClickListener(this);
		
	}

	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinanceChooseTypeActivity.this.finish();
			}
		});

		tv_top_title.setText(R.string.wallet_choose);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_alipay:
			// Each method id maps to one fixed pay_mode value, which the pay screen receives in
			// its intent.
			startTopupActivity(14);
			break;
		case R.id.ll_weixinpay:
			startTopupActivity(16);
			break;
		case R.id.ll_unipay:
			startTopupActivity(97);
			break;
		case R.id.ll_microcard:
			startActivity(new Intent(mContext, FinanceTopupMircoCardActivity.class));
			break;
		default:
			break;
			
		}
		// Passes the click on to the base class after the switch has been handled.
		super.onClick(v);
	}
	
	private void startTopupActivity (int trademode) {
		// Puts the pay mode under the "pay_mode" key, which FinanceTopupPayActivity is expected to
		// read to pick the payment method.
		Intent intent = new Intent(this, FinanceTopupPayActivity.class);
		intent.putExtra("pay_mode", trademode);
		startActivity(intent);
	}
	
}
