/*
 * Lists product search results from a JSON array, using one of two row layouts chosen by the
 * public sort field. Each row shows a rebate amount, a price with the currency unit, the product
 * name, and an image loaded through Universal Image Loader. The row container carries the
 * element's JSON as its tag, with the activity as click listener, so the activity can find the
 * tapped product. JSON failures are printed, and the row is returned as it stands.
 */
package com.talletia.weidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用描述: 搜索所用adapter<br> 
 */
public class SearchMyAdapter extends BaseAdapter{
	
	/**
	 * A value of 0 selects item_search_result0 and any other value selects item_search_result1.
	 * The holder records the sort a row was built with, but getView reuses any convertView without
	 * comparing it, so a change reaches only newly inflated rows.
	 */
	public int sort = 0;
	/**
	 * Public, so callers can swap the array; getCount reads its length directly, so it must not be
	 * null while the list is shown.
	 */
	public JSONArray value = null;
	BaseActivity activity;
	public SearchMyAdapter(BaseActivity activity, JSONArray value) {
		super();
		this.activity = activity;
		this.value = value;
	}
	
	@Override
	public int getCount() {
		
		return value.length();
	}
	@Override
	public Object getItem(int arg0) {
		
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		try {
			ItemView itemView;
			if(convertView == null){
				itemView = new ItemView();
				if(sort==0){
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_result0, null);
				}
				else{
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_result1, null);
				}
				itemView.sort = sort;
				itemView.ll_search_result = (LinearLayout) convertView.findViewById(R.id.ll_search_result);
				itemView.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);//图片
				
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);//价格
				itemView.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);//销售
				itemView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);//货
				
				FontUtil.setFont(itemView.tv_price, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale, activity, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			
			JSONObject jo =value.getJSONObject(position);
			// The rebate text is a fixed literal prefix followed by the "rebates" string as sent.
			itemView.tv_sale.setText("分红" + jo.getString("rebates"));
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("productPrice"));
			itemView.tv_des.setText(jo.getString("productName"));
			itemView.ll_search_result.setTag(jo);
			itemView.ll_search_result.setOnClickListener(activity);
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image comes from the "productImage_300_300" field and is loaded asynchronously
			// into the recycled ImageView with the shared options.
			imageLoader.displayImage(jo.getString("productImage_300_300"), itemView.iv_product,options);
			
		} catch (Exception e) {
			// A missing key throws JSONException here; fields set before the failure show new
			// data, while later ones keep a recycled row's old content.
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ItemView{
		
		LinearLayout ll_search_result;
		TextView tv_sale;
		TextView tv_des;
		TextView tv_price;
		ImageView iv_product;
		int sort; 
		
	}

}
