/*
 * Displays the outcome of a payment from three intent extras. The title and message are each
 * hidden when empty, and the integer type only changes the message's line spacing. A static field
 * tracks the latest live instance. The top bar's back button just closes the page, while the
 * complete button returns to MainActivity with its static index and refresh flag set.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.ZteUtil;

/**
 * 支付结果页面
 */
public class ActPayResult extends BaseActivity {
	/**
	 * Points to the most recently created instance; onDestroy clears it only if it still refers to
	 * this one.
	 */
	public static ActPayResult	mPayResult	= null;	
	private TextView			mTitle;
	private TextView			mMessage;
	private String				mPayResultMessage;
	private String				mPayResultTitle;
	private int					mPayResultType;

	public static final String	PAY_RESULT_TYPE		= "PayResultType";
	public static final String	PAY_RESULT_TITLE	= "PayResultTitle";
	public static final String	PAY_RESULT_MESSAGE	= "PayResultMessage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_payresult);
		mContext = this;
		mPayResult = this;
		initView();
		// 获取传递过来的数据
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, the type ActPayConfirm sends; only that type gets the
			// extra line spacing below.
			mPayResultType = intent.getIntExtra(PAY_RESULT_TYPE, 0);
			Log.e("PAYRESULT", "======0:话费。1:微卡。2:余额。3:支付宝。4:银联。5:其它。 ResultType：   " + mPayResultType);
			mPayResultTitle = intent.getStringExtra(PAY_RESULT_TITLE);
			Log.e("PAYRESULT", "======ResultTitle：   " + mPayResultTitle);
			mPayResultMessage = intent.getStringExtra(PAY_RESULT_MESSAGE);
			Log.e("PAYRESULT", "======ResultMessage：   " + mPayResultMessage);
			if (mPayResultType == 0) {
				mMessage.setLineSpacing(ZteUtil.px2dip(this, 15.0F), 1.5f);
			}

			if (TextUtils.isEmpty(mPayResultTitle)) {
				mTitle.setVisibility(View.GONE);
			} else {
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(mPayResultTitle);
			}
			
			if (TextUtils.isEmpty(mPayResultMessage)) {
				mMessage.setVisibility(View.GONE);
			} else {
				mMessage.setVisibility(View.VISIBLE);
				mMessage.setText(mPayResultMessage);
			}
		}
		initTopView();
	}

	@Override
	protected void onDestroy() {
		// Keeps an older page's destruction from clearing a newer instance's reference.
		if (mPayResult == this) {
			mPayResult = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		mMessage = (TextView) getView(R.id.message);
		mTitle = (TextView) getView(R.id.title1);
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView("充值结果", R.drawable.ic_back_visit, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishWithAnim();
			}
		}, getString(R.string.common_complete), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The static fields are set before startActivity so MainActivity can read them
				// when it comes forward; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
				// existing MainActivity.
				MainActivity.index = 2;
				MainActivity.needRefresh = true;
				startActivity(intent);
				finishWithAnim();
			}
		});
	}
}
