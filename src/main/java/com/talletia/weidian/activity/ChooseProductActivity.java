/*
 * Shows a pull-to-refresh list of Orders through OrdersBuyAdapter under a top bar with a back
 * button, titled for choosing a product to share. The list is filled once in onCreate with five
 * fixed entries. initData must run after initView because it notifies the adapter that initView
 * creates.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.OrdersBuyAdapter;
import com.talletia.weidian.bean.Orders;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分享商品页面
 * 
 */
public class ChooseProductActivity extends BaseActivity 
{
	private static final int REQ_CHOOSE_PRODCUT = 0;

	private PullToRefreshListView lv_products;
	private LinearLayout ll_back;//返回键
	private TextView tv_top_title;//标题

	private ListView acturalListView;//下拉刷新包含的listview
	private OrdersBuyAdapter adapter;
	
	/**
	 * This list is shared with the adapter, so clearing it, refilling it and calling
	 * notifyDataSetChanged updates the view.
	 */
	private List<Orders> orderList = new ArrayList<Orders>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mContext must be set before initView, which passes it to the adapter.
		mContext = this;
		setContentView(R.layout.activity_choose_product);

		initTopView();
		initView();
		initData();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		lv_products = (PullToRefreshListView) findViewById(R.id.lv_products);
		lv_products.setMode(PullToRefreshBase.Mode.BOTH);
		acturalListView = lv_products.getRefreshableView();
	
		adapter = new OrdersBuyAdapter(mContext, orderList);
		acturalListView.setAdapter(adapter);
	}

	/**
	 * 初始化填充数据
	 */
	private void initData() {
		// The entries are titled with the indexes 0 to 4; every other field is the same for all
		// five.
		orderList.clear();
		for(int i=0;i<5;i++){
			Orders order = new Orders();
			order.setTitle("秋冬款貂皮"+i);
			order.setSize("M");
			order.setColors("红色");
			order.setPrice("￥120.00");
			order.setCount("1");
			orderList.add(order);
		}
		adapter.notifyDataSetChanged();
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

}
