/*
 * Backs a two-row popup for choosing the search type: position 0 shows the product label and every
 * other position shows the shop label. It holds no data, getItem returns null and every id is 0,
 * so callers must go by position.
 */
package com.talletia.weidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.FontUtil;

/**
 * 应用描述: 搜索类型弹窗所用adapter(商品/店铺)<br>
 *
 */

public class SearchPopAdapter extends BaseAdapter{
	
	BaseActivity activity;
	public SearchPopAdapter(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		
		// The count is fixed, so only positions 0 and 1 ever reach getView.
		return 2;
	}
	@Override
	public Object getItem(int position) {
	
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		 
		ItemView itemView;
		if(convertView == null){
			itemView = new ItemView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_type, null);
			
			itemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			FontUtil.setFont(itemView.tv_type, activity, "fonts/xiyuan.ttf");
			
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		// The label is set on every bind because a recycled row may have shown the other type.
		if(position == 0){
			itemView.tv_type.setText(R.string.search_product);
		}else{
			itemView.tv_type.setText(R.string.search_shop);
		}
		return convertView;
	}
	
	private class ItemView{
		TextView tv_type;
	}
}
