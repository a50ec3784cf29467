/*
 * Displays the agent's diamond total taken from local preferences. There is no network call.
 * onCreate sets up the title bar with its back button and fonts, then reads the "total_gem" string
 * and shows it with a "KL" suffix.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 代理钻石Activity
 */
public class DiamondActivity extends BaseActivity{
	private JSONObject SALES_JSON;
	private TextView tv_title;
	private LinearLayout ll_back;
	private TextView tv_diamond;
	private SharedPreferencesUtil sharedPreferencesHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is assigned before initView and initValue, because both pass it to FontUtil and
		// SharedPreferencesUtil.
		mContext=DiamondActivity.this;
		setContentView(R.layout.activity_diamond);
		initView();
		initValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The title is reset to the card title just before leaving the screen.
			tv_title.setText(R.string.card_title);
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title=(TextView)findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.fragment_mysales_diamond);
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_diamond=(TextView)findViewById(R.id.tv_diamond);
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_diamond, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_tip1), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_des1), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_tip2), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_des2), mContext, "fonts/xiyuan.ttf");
	}
	private void initValue() {
		// Any exception while reading preferences is only logged, so tv_diamond keeps its layout
		// text.
		try {
			sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
			String gem = sharedPreferencesHelper.getStringValue("total_gem");
			tv_diamond.setText(gem+"KL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
