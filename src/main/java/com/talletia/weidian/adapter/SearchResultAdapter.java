/*
 * Lists product search results from a JSON array, using the same two layouts and sort rule as the
 * other product result list. It reads different JSON field names depending on whether
 * WeiApplication reports an agency user. Agency rows use sales, productPrice, productName and a
 * full productImage URL. Other rows use SellCount, Sell_price, Title and an ImgUrl path joined to
 * Contents.url_image. The row container carries the JSON as its tag, with the activity as click
 * listener. No custom fonts are applied.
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
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用描述: 搜索结果适配器<br> 
 */
public class SearchResultAdapter extends BaseAdapter{
	
	/**
	 * Read only when a row is inflated: 0 selects item_search_result0 and anything else
	 * item_search_result1. Recycled rows are reused without checking the holder's stored sort.
	 */
	public int sort = 0;
	public JSONArray value = null;
	BaseActivity activity;
	public SearchResultAdapter(BaseActivity activity, JSONArray value) {
		super();
		this.activity = activity;
		this.value = value;
	}
	
	@Override
	public int getCount() {
		
		// The array must be non-null whenever the list asks for its size.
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
				
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			// 代理商与普通用户的数据字段不同
			if (WeiApplication.getInstance().isAgency()) {
				JSONObject jo =value.getJSONObject(position);
				itemView.tv_sale.setText(activity.getString(R.string.search_sale_tip) + jo.getString("sales"));
				itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("productPrice"));
				itemView.tv_des.setText(jo.getString("productName"));
				itemView.ll_search_result.setTag(jo);
				itemView.ll_search_result.setOnClickListener(activity);
				
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				// In the agency case the productImage value is used as the full image address.
				imageLoader.displayImage(jo.getString("productImage"), itemView.iv_product,options);
			}
			else{
			JSONObject jo =value.getJSONObject(position);
			itemView.tv_sale.setText(activity.getString(R.string.search_sale_tip) + jo.getString("SellCount"));
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("Sell_price"));
			itemView.tv_des.setText(jo.getString("Title"));
			itemView.ll_search_result.setTag(jo);
			itemView.ll_search_result.setOnClickListener(activity);
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// In the other case the ImgUrl value is a path that is appended to Contents.url_image
			// before loading.
			imageLoader.displayImage(Contents.url_image+jo.getString("ImgUrl"), itemView.iv_product,options);
			}
			
		} catch (Exception e) {
			// A missing field ends the bind partway, leaving the fields after it with whatever a
			// recycled row showed before.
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
