/*
 * Inflates activity_wish and sets mContext to this activity before calling initView, which has no
 * statements.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;

import com.talletia.weidian.R;

/**
 * 发布心愿
 */
public class SendWishActivity extends BaseActivity {

	private static final String TAG = "WishActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish);
		mContext =  this;
		initView();
	}

	private void initView(){
		
	}
	
	
}
