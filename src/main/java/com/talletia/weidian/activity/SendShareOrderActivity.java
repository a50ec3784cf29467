/*
 * Screen with a back button and a title from which the user picks a product to share.
 * onAddProductShare takes a View, the form Android uses for handlers named by android:onClick in a
 * layout. It starts ChooseProductActivity for a result under REQ_CHOOSE_PRODCUT, and
 * onActivityResult only passes results to the superclass.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;

public class SendShareOrderActivity extends BaseActivity {

	
	private static final int REQ_CHOOSE_PRODCUT = 0;
	private LinearLayout ll_back;
	private TextView tv_top_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set before initTopView runs.
		this.mContext = this;
		setContentView(R.layout.activity_send_share_order);
		initTopView();
	}
	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_top_title.setText(R.string.choose_product_share);
	}

	
	public void onAddProductShare(View view) {
		Intent intent = new Intent(mContext, ChooseProductActivity.class);
		startActivityForResult(intent, REQ_CHOOSE_PRODCUT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
