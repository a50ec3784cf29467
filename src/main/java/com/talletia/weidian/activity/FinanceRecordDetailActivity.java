/*
 * Shows one finance record, passed in as the JSON string extra "data". AndroidAnnotations binds
 * each @ViewById field to the view whose id matches the field name. It calls onAfterView once the
 * @EActivity layout is in place. onAfterView sets the title bar, then initView parses the record,
 * fills the rows and chooses between a withdrawal progress bar and a plain divider.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.ZteUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_finance_record_detail)
public class FinanceRecordDetailActivity extends BaseActivity {

	@ViewById
	RelativeLayout rl_progress;

	@ViewById
	TextView tv_end;

	@ViewById
	View lineContent;

	@ViewById
	ArrowItemView aiv_item_amount;

	@ViewById
	ArrowItemView aiv_time;

	@ViewById
	ArrowItemView aiv_business_orderno;

	@ViewById
	ArrowItemView aiv_trans_orderno;

	@ViewById
	ArrowItemView aiv_balance;

	@ViewById
	ArrowItemView aiv_order_goods;

	@ViewById
	ArrowItemView aiv_pay_type;

	@ViewById
	TextView tv_org;

	@ViewById
	ImageView iv_org_logo;

	@ViewById
    SeekBar sb_progress;

	@AfterViews
	protected void onAfterView() {
		mContext = this;
		initTopBar();
		initView();
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		Intent intent = this.getIntent();
		String data = intent.getStringExtra("data");
		// Every key is read before any view is touched. One missing or mistyped key throws, shows
		// the order_error toast and leaves every row unfilled.
		try {
			JSONObject jo = new JSONObject(data);
			String orgName = jo.getString("org_name");
			jo.getString("org_id");
			String item_desc = jo.getString("item_desc");
			String item_amount = jo.getString("item_amount");
			String trans_orderno = jo.getString("trans_orderno");
			String business_orderno = jo.getString("business_orderno");
			String trade_mode = jo.getString("trade_mode_name");
			String trans_time = jo.getString("trans_time");
			String finance_balance = jo.getString("finance_balance");
			// The key read is trans_type, although the local is named trade_type.
			int trade_type = jo.getInt("trans_type");// 交易类型（1、收入2、支出3、提现）
			int audit_status = jo.getInt("audit_status");

			tv_org.setText(orgName);
			// Both money rows are shown as the currency unit string followed by
			// ZteUtil.getUnitMoney of the raw text.
			aiv_item_amount.setMiddleText(getString(R.string.common_money_unit)
					+ ZteUtil.getUnitMoney(item_amount));
			aiv_order_goods.setMiddleText(item_desc);
			aiv_trans_orderno.setMiddleText(trans_orderno);
			aiv_business_orderno.setMiddleText(business_orderno);

			aiv_pay_type.setMiddleText(trade_mode);
			aiv_time.setMiddleText(trans_time);
			aiv_balance.setMiddleText(getString(R.string.common_money_unit)
					+ ZteUtil.getUnitMoney(finance_balance));
			// 设置SeekBar
			setSeekBar(trade_type, audit_status);
		} catch (JSONException e) {
			showToast(R.string.order_error);
			e.printStackTrace();
		}
	}

	/**
	 * 设置SeekBar
	 */
	private void setSeekBar(int trade_type, int audit_status) {
		// Only type 3 shows rl_progress. setEnabled(false) disables that container, not the
		// SeekBar inside it.
		if (trade_type == 3) {
			// 提现
			rl_progress.setVisibility(View.VISIBLE);
			rl_progress.setEnabled(false);
			// Status maps to progress as follows: 0 gives 0, 1 gives 50, 2 and 4 give 100, and any
			// other value gives 0. Status 2 also swaps the end label to the failure text, which
			// tells a failed audit apart from a completed one at the same full bar.
			switch (audit_status) {
			case 0:
				// 待审核
				sb_progress.setProgress(0);
				break;
			case 1:
				// 已转账
				sb_progress.setProgress(50);
				break;
			case 2:
				// 审核失败
				tv_end.setText(R.string.withdraw_fail2);
				sb_progress.setProgress(100);
				break;
			case 4:
				// 完成
				sb_progress.setProgress(100);
				break;
			default:
				sb_progress.setProgress(0);
				break;
			}
		} else {
			// Records that are not type 3 show the divider line instead of the progress section.
			lineContent.setVisibility(View.VISIBLE);
		}
	}

	private void initTopBar() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.record_detail));
	}
}
