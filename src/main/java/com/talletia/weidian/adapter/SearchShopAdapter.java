/*
 * Lists shop search results from a JSON array, showing each shop's StoreName, a StoreLogo image
 * and a level badge. The badge uses the LevelLogo image when that field is non-empty, and a
 * bundled drawable otherwise. The row container carries the element's JSON as its tag, with the
 * activity as click listener, so the activity can identify the shop. The description view is
 * hidden and never filled. JSON failures are printed, and the row is returned as it stands.
 */
package com.talletia.weidian.adapter;

import android.text.TextUtils;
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
 * 应用描述: 店铺搜索所用的adapter<br> 
 */
public class SearchShopAdapter extends BaseAdapter{
	
	public JSONArray value = null;
	BaseActivity activity;
	public SearchShopAdapter(BaseActivity activity, JSONArray value) {
		super();
		this.activity = activity;
		this.value = value;
	}
	
	@Override
	public int getCount() {
		
		// The array must be set before the list asks for a count, since length() is called on it
		// directly.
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
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_shop, null);
				itemView.ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
				itemView.iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);//图片
				itemView.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
				itemView.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);//店铺名
				itemView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);//描述
				
				FontUtil.setFont(itemView.tv_shop, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des, activity, "fonts/xiyuan.ttf");
				
				// Hidden once at inflation; no bind sets its text or shows it again, so recycled
				// rows keep it hidden.
				itemView.tv_des.setVisibility(View.GONE);
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			
			JSONObject jo =value.getJSONObject(position);
			itemView.tv_shop.setText(jo.getString("StoreName"));
			itemView.ll_shop.setTag(jo);
			itemView.ll_shop.setOnClickListener(activity);
			
			// One options object, built with the argument 120, is shared by the logo and level
			// image loads.
			DisplayImageOptions options = UILApplication.setOptions(120);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("StoreLogo"), itemView.iv_shop,options);
			// Writes the level logo value to standard output on every bind.
			System.out.println("LevelLogo=" +jo.getString("LevelLogo"));
			// The fallback covers only an empty value; a missing LevelLogo key makes getString
			// throw first, so the catch block runs and the badge is never set.
			if (!TextUtils.isEmpty(jo.getString("LevelLogo"))) {
				imageLoader.displayImage(jo.getString("LevelLogo"), itemView.iv_level,options);
			} else {
				// Both branches set the badge, so a recycled row never keeps the previous shop's
				// level image.
				itemView.iv_level.setImageResource(R.drawable.ic_level_shop);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ItemView{
		
		LinearLayout ll_shop;
		TextView tv_des;
		TextView tv_shop;
		ImageView iv_shop;
		ImageView iv_level;
		
	}

}
