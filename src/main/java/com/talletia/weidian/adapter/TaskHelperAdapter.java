/*
 * Backs a list of strategy entries from a JSON array, one row per object. getView inflates
 * item_task_help once per new row and caches its four child views in an ItemView tag, so recycled
 * rows skip the lookups. It then loads the picture through the shared Universal Image Loader and
 * fills title, description and date text from the object's keys.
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

/**
 * 选项攻略
 *
 */
@SuppressLint("InflateParams")
public class TaskHelperAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount and getView; it must be non-null, since getCount calls length() on
	 * it.
	 */
	private JSONArray mJsonArray;
	private LayoutInflater mInflater;
	private Resources mResources;

	private static final String TAG = "TaskHelperAdapter";

	public TaskHelperAdapter(Context context, JSONArray jsonArray) {
		this.mJsonArray = jsonArray;
		this.mInflater = LayoutInflater.from(context);
		this.mResources = context.getResources();
	}

	/**
	 * Only swaps the array; the list shows the new rows once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(JSONArray jsonArray) {
		this.mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up by position inside getView, so no item or id is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_task_help, null);
			itemView = new ItemView();
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			itemView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Keys are read in order, so a missing key throws at that point. The image and any text
		// set before it are updated, later fields keep what the recycled row last showed, and the
		// error is only logged.
		try {
			JSONObject jo = mJsonArray.getJSONObject(position);
			String Strategy_Img = jo.getString("Strategy_Img");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Strategy_Img, itemView.iv_pic, options);

			itemView.tv_title.setText(jo.getString("Task_Title"));
			itemView.tv_desc.setText(jo.getString("Strategy_Title"));
			// The creation time string is inserted into the task_date format resource.
			itemView.tv_date.setText(mResources.getString(R.string.task_date, jo.getString("CreateStrateTime")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private static class ItemView {
		private ImageView iv_pic;
		private TextView tv_title;
		private TextView tv_desc;
		private TextView tv_date;
	}

}
