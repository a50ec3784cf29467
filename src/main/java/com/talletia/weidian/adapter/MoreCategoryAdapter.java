/*
 * Shows category tiles built from a static JSONArray of category entries. A caller fills
 * categoryJsonArray and calls getItemType to turn it into RecommendInfo entries in the static
 * lstType, and the list then reads lstType through getCount and getView. Both lists are static, so
 * every instance of the adapter shares and overwrites the same data. Each tile carries a JSON tag
 * with the category id and title and sends its clicks to the owning activity.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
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
import com.talletia.weidian.activity.MoreCategoryActivity;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryAdapter extends BaseAdapter{
	public static JSONArray categoryJsonArray = new JSONArray();
	MoreCategoryActivity activity;
	private Context mContext = null;
	private int mCount = 0;
	public static List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	private class RecommendInfo{
		int typeId;
		String imgType;
		String typeName;
	}
	
	public MoreCategoryAdapter(MoreCategoryActivity starStoreActivity) {
		this.activity=starStoreActivity;
		mContext =activity;
	}

	@Override
	public int getCount() {
		return lstType.size();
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
		return addTypeItemView( position,  convertView);
	}

	/**
	 * Returns null when inflation fails on a fresh row; any later binding error is swallowed and
	 * the view is returned as bound so far.
	 */
	private View addTypeItemView(int position, View convertView) {
		try {
			ItemTypeView itemView = null;

			if (convertView == null) {
				itemView = new ItemTypeView();
				
				try {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_category, null);
					itemView.ll_type=(LinearLayout)convertView.findViewById(R.id.ll_type);
					itemView.img_type=(ImageView)convertView.findViewById(R.id.img_type);
					itemView.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
					convertView.setTag(itemView);
				} catch (Exception ex) { 
					return convertView;
				}
			} else {
				itemView =(ItemTypeView) convertView.getTag();
			}

				RecommendInfo recInfo =lstType.get(position);
				DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_180);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(recInfo.imgType, itemView.img_type, options);
				itemView.tv_type.setText(recInfo.typeName);
				// Rebuilt on every bind, so a recycled tile always carries the id and title of its
				// current position.
				JSONObject jo=new JSONObject();
				jo.put("id", recInfo.typeId);
				jo.put("title", recInfo.typeName);
				itemView.ll_type.setTag(jo);
				itemView.ll_type.setOnClickListener(activity);
		} catch (Exception ex) {
		}

		return convertView;
	}
	public void getItemType(){
		try {
			// Clears the shared list before rebuilding it, so calling this twice does not
			// duplicate entries.
			if(lstType.size()!=0){
				lstType.clear();
			}
			for(int i=0;i<categoryJsonArray.length();i++){
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i); 
				
				// Each entry needs ImgUrl, Name, Desc and Id, and Desc is read but not kept. A
				// missing key throws JSONException, which stops the loop and keeps the entries
				// added so far. A non-numeric Id throws NumberFormatException, which is not caught
				// here.
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				jsonItem.getString("Desc");
				int id = Integer.parseInt(jsonItem.getString("Id"));

				RecommendInfo itemRec = new RecommendInfo();
				itemRec.typeId = id;
				itemRec.imgType = img;
				itemRec.typeName = name;
				lstType.add(itemRec);
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private class ItemTypeView {
		ImageView img_type;
		TextView tv_type;
		LinearLayout ll_type;
		
	}


}
