/*
 * Shows the order detail layout and builds its top bar directly from the layout views instead of
 * using the base class helpers. The back control finishes the activity, the title is a fixed
 * string, and the share control only shows a short toast.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;

public class OrderDetailActivity extends BaseActivity {

	private LinearLayout ll_back;
	private TextView tv_top_title;
	private LinearLayout img_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_order_detail);
		initTopView();
	}

	@Override
	protected void initTopView() {
		// Skips super.initTopView(), so only the three views found here are set up.
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		img_share = (LinearLayout) findViewById(R.id.img_share);

		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		img_share.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_top_title.setText("孙二娘的店铺");
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "分享该晒单", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
