/*
 * Shows two status rows, bank card and identity verification, whose integer codes come from the
 * shared preferences keys "key_isbank" and "key_isidentity". Each code is mapped to a label, and
 * the row is enabled with its arrow shown or disabled with the arrow hidden. An enabled row opens
 * the bank card list or the identity screen, passing the identity code along. The codes are read
 * only in onCreate, so returning from those screens does not refresh the rows.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.SharedPreferencesUtil;

/**
 * 个人信息认证，绑定银行卡未成功时
 */
public class WithdrawFailActivity extends BaseActivity{
	
	private ArrowItemView ll_bank_card;
	private ArrowItemView ll_auth_person;
	
	/**
	 * Kept as a field so onClick can pass it to NameAuthActivity.
	 */
	private int isidentity = 0;
	private int isbank = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_fail);
		mContext = this;
		initTopView();
		initView();
		initEvent();
	}
	
	private void initView() {
		ll_bank_card = (ArrowItemView) getView(R.id.ll_bank_card);
		ll_auth_person = (ArrowItemView) getView(R.id.ll_auth_person);
		isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
		isidentity = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isidentity");
		ll_bank_card.setMiddleText(getBankStatusStrByKey(isbank));
		ll_auth_person.setMiddleText(getNameAuthStatusStrByKey(isidentity));
	}
	/**
	 *根据接口返回字段显示相应文字内容
	 * @param key
	 * @return
	 */
	private String getBankStatusStrByKey(int key) {
		int str = R.string.validate_go_bank;
		// Codes 0 leaves the row clickable; 1 to 4 disable it. Case 3 has no break and runs into
		// case 4, so both show the bank-success label; any other code keeps the initial label and
		// leaves the row unchanged.
		switch (key) {
		case 0:
			str = R.string.validate_go_bank;
			setStatus(ll_bank_card, true, View.VISIBLE);
			break;
		case 1:
			str = R.string.validate_approve_ongoing;
			setStatus(ll_bank_card, false, View.INVISIBLE);
			break;
		case 2:
			str = R.string.validate_ongoing;
			setStatus(ll_bank_card, false, View.INVISIBLE);
			break;
		case 3:
			setStatus(ll_bank_card, false, View.INVISIBLE);
		case 4:
			str = R.string.validate_succeed_bank;
			setStatus(ll_bank_card, false, View.INVISIBLE);
			break;

		default:
			break;
		}
		return getResources().getString(str);
	}
	
	/**
	 * 根据接口返回字段显示相应文字内容
	 * 
	 * @param key
	 * @return
	 */
	private String getNameAuthStatusStrByKey(int key) {
		int str = R.string.validate_go_nameauth;
		// Codes 0, 1 and 3 leave the row clickable and 2 disables it; an unknown code keeps the
		// initial label and leaves the row unchanged.
		switch (key) {
		case 0:
			str = R.string.validate_go_nameauth;
			setStatus(ll_auth_person, true, View.VISIBLE);
			break;
		case 1:
			str = R.string.validate_ongoing;
			setStatus(ll_auth_person, true, View.VISIBLE);
			break;
		case 2:
			str = R.string.validate_succeed_nameauth;
			setStatus(ll_auth_person, false, View.INVISIBLE);
			break;
		case 3:
			str = R.string.validate_fail;	
			setStatus(ll_auth_person, true, View.VISIBLE);
			break;

		default:
			break;
		}
		return getResources().getString(str);
	}

	public void setStatus(ArrowItemView view, boolean enable, int VisiableStatus) {
		// A disabled view does not deliver clicks, so a disabled row never reaches onClick.
		view.setEnabled(enable);
		view.getArrowView().setVisibility(VisiableStatus);
	}

	private void initEvent() {
		ll_bank_card.setOnClickListener(this);
		ll_auth_person.setOnClickListener(this);
		
	}
	/**
	 * 跳转页面
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_bank_card:
			Intent bindcardIntent = new Intent(mContext, BindcardListActivity.class);
			startActivity(bindcardIntent);
			break;
		case R.id.ll_auth_person:
			Intent nameAuthIntent = new Intent(mContext, NameAuthActivity.class);
			nameAuthIntent.putExtra("isidentity", isidentity);
			startActivity(nameAuthIntent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.withdraw_fail_title));
	}
	
	

}
