/*
 * Binds a JSONArray of task objects to rows of item_new_task, each with a picture loaded by URL
 * plus price, rebate, participant count and title texts. getView takes the element at the
 * position, feeds three of its fields into formatted string resources, and caches the five child
 * views in an ItemView tag so recycled rows skip findViewById. setData replaces the array without
 * notifying, so callers refresh the list themselves.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewTaskAdapter extends BaseAdapter {
	private static final String TAG = "NewTaskAdapter";	
	private Context  mContext;
	private Resources mResources;
	private LayoutInflater mInflater;	
	private JSONArray  mJsonArray;
	
	public NewTaskAdapter(Context context,JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
		mInflater = LayoutInflater.from(context);	//获得布局加载器
		mResources = context.getResources();
	}
	
	public void setData(JSONArray jsonArray){
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the array given to the constructor or setData must be
		// non-null before the list asks for its count.
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			// Inflating with a null parent is why InflateParams is suppressed; the root's layout
			// attributes from XML are then not applied.
			convertView = mInflater.inflate(R.layout.item_new_task, null);
			itemView = new ItemView();
			
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
			itemView.tv_joiners = (TextView) convertView.findViewById(R.id.tv_joiners);
			itemView.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// getString throws on any missing key, so binding stops at the first absent field and the
		// remaining views keep what a recycled row last showed; the error is only logged.
		try {
			JSONObject json = mJsonArray.getJSONObject(position);
			
			String Task_Img = json.getString("Task_Img");
			
			DisplayImageOptions options = UILApplication.setOptions(); 
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Task_Img, itemView.iv_pic, options);
		
			// Each raw value is inserted as the format argument of its resource, so the label or
			// unit text comes from the resource rather than from this code.
			itemView.tv_price.setText(mResources.getString(R.string.my_task_price, json.getString("GoodsSellPrice")));
			itemView.tv_rebate.setText(mResources.getString(R.string.my_task_rebate, json.getString("Task_Rabates")));
			itemView.tv_joiners.setText(mResources.getString(R.string.my_task_joiners, json.getString("ParticipateNum")));
			itemView.tv_desc.setText(json.getString("GoodsTitle"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	static private class ItemView {
		private ImageView  iv_pic;
		private TextView   tv_price;
		private TextView   tv_rebate;
		private TextView   tv_joiners;
		private TextView   tv_desc;
	}
}
