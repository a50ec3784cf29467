/*
 * Shows a user's tasks from a JSON array using three row layouts: count-limited, time-limited and
 * ended. getView reads Status and Task_Type and hands the row to one of three builder methods.
 * Each builder inflates its layout only when the recycled view's ItemView tag names a different
 * type, then fills an image and text from the object. The ItemView tag, holding a layout type and
 * that layout's holder, is the state shared between getView and the builders. A time-limited row
 * also passes the fragment and two date views to its TimeView.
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
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.ui.widget.TimeView;
import com.talletia.weidian.util.TimeUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享通过任务管理进来
 * 
 */
@SuppressLint("InflateParams")
public class TaskManageAdapter extends BaseAdapter {

	/**
	 * Must be non-null, since getCount calls length() on it.
	 */
	private JSONArray mJsonArray;
	private LayoutInflater mInflater;
	/**
	 * Handed to the TimeView of every time-limited row.
	 */
	private BaseFragment mFragment;
	private Resources mResources;

	/**
	 * Task_Type values 0 and 1 select the count-limited and time-limited layouts. TASK_ENDED is
	 * never read from the data; it only tags the ended layout's views.
	 */
	private final int TASK_LIMIT_NUM = 0;
	private final int TASK_LIMIT_TIME = 1;
	private final int TASK_ENDED = 3;

	/**
	 * 已经截止
	 */
	private final int STATUS_ENDED = 3;

	private static final String TAG = "TaskManageAdapter";

	public TaskManageAdapter(Context context, BaseFragment fragment, JSONArray jsonArray) {
		this.mFragment = fragment;
		this.mJsonArray = jsonArray;
		this.mInflater = LayoutInflater.from(context);
		this.mResources = context.getResources();
	}

	/**
	 * Replaces the array without notifying the list; the caller must call notifyDataSetChanged.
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If Task_Type or Status is missing or not an int, the error is logged and the view passed
		// in is returned unchanged.
		try {
			JSONObject jo = mJsonArray.getJSONObject(position);
			int taskType = jo.getInt("Task_Type");
			int status = jo.getInt("Status");
			// Status is checked before Task_Type, so an ended task always gets the ended layout
			// whatever its type. Only types 0 and 1 are handled; any other type gets an
			// empty row.
			if (status == STATUS_ENDED) {
				convertView = addEndedView(convertView, jo);
			} else {
				switch (taskType) {
				case TASK_LIMIT_NUM:
					convertView = addLimitNumView(convertView, jo);
					break;
				case TASK_LIMIT_TIME:
					convertView = addLimitTimeView(convertView, jo);
					break;
				default:
					// The plain View is tagged with type -1 so that the builders' getTag() cast
					// finds a tag when this view is recycled. Since -1 matches none of their
					// types, they then inflate afresh.
					convertView = new View(parent.getContext());
					convertView.setTag(new ItemView(-1, null));
					break;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private View addLimitNumView(View convertView, JSONObject jo) {
		ItemView itemView;
		LimitCountView limitNumView = null;
		// getViewTypeCount is not overridden, so the list may hand back a row of any layout. The
		// tag type decides reuse: for example, a recycled time-limited row (type 1) is dropped
		// here and this layout is inflated instead.
		if (convertView == null || ((ItemView) convertView.getTag()).type != TASK_LIMIT_NUM) {
			convertView = mInflater.inflate(R.layout.item_task_manage_limit_num, null);
			limitNumView = new LimitCountView();
			limitNumView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			limitNumView.tv_leave_count = (TextView) convertView.findViewById(R.id.tv_leave_count);
			limitNumView.tv_task_rebate_done = (TextView) convertView.findViewById(R.id.tv_task_rebate_done);
			itemView = new ItemView(TASK_LIMIT_NUM, limitNumView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
			limitNumView = (LimitCountView) itemView.obj;
		}
		try {
			String Task_Img = jo.getString("Task_Img");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Task_Img, limitNumView.iv_pic, options);
			// Remaining count and rebate total are inserted into string resources exactly as the
			// raw strings from the JSON.
			limitNumView.tv_leave_count.setText(mResources.getString(R.string.my_task_leace_count,
					jo.getString("RemainingTotal")));
			limitNumView.tv_task_rebate_done.setText(mResources.getString(R.string.my_task_rebates,
					jo.getString("RebatesTotal")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private View addLimitTimeView(View convertView, JSONObject jo) {
		ItemView itemView;
		LimitTimeView limitTimeView = null;
		// Same recycle check as the count-limited builder, keyed on TASK_LIMIT_TIME.
		if (convertView == null || ((ItemView) convertView.getTag()).type != TASK_LIMIT_TIME) {
			convertView = mInflater.inflate(R.layout.item_task_manage_limit_time, null);
			limitTimeView = new LimitTimeView();
			limitTimeView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			limitTimeView.tv_date1 = (TextView) convertView.findViewById(R.id.tv_date1);
			limitTimeView.tv_date2 = (TextView) convertView.findViewById(R.id.tv_date2);
			limitTimeView.tv_time = (TimeView) convertView.findViewById(R.id.tv_time);
			limitTimeView.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
			limitTimeView.tv_task_rebate = (TextView) convertView.findViewById(R.id.tv_task_rebate);
			itemView = new ItemView(TASK_LIMIT_TIME, limitTimeView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
			limitTimeView = (LimitTimeView) itemView.obj;
		}
		try {
			String Task_Img = jo.getString("Task_Img");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Task_Img, limitTimeView.iv_pic, options);

			// The TimeView is set up again on every bind, because a recycled row may now be
			// showing a different task.
			limitTimeView.tv_time.setFragment(mFragment);

			// Both times are parsed with TimeUtil.getTime before being passed in: first the
			// server's current time, then the task end time.
			limitTimeView.tv_time.setServerTime(TimeUtil.getTime(jo.getString("CurrentServerTime")));
			limitTimeView.tv_time.setEndTime(TimeUtil.getTime(jo.getString("Task_Endtime")));
			limitTimeView.tv_time.setTvDate1(limitTimeView.tv_date1);
			limitTimeView.tv_time.setTvDate2(limitTimeView.tv_date2);

			limitTimeView.tv_sales.setText(mResources.getString(R.string.my_task_sales,
					jo.getString("QuantityTotal")));
			limitTimeView.tv_task_rebate.setText(mResources.getString(R.string.my_task_rebates,
					jo.getString("RebatesTotal")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private View addEndedView(View convertView, JSONObject jo) {
		ItemView itemView;
		EndView endView = null;
		// Recycle check keyed on TASK_ENDED, which has the same value as STATUS_ENDED, so an ended
		// row is reused only for another ended task.
		if (convertView == null || ((ItemView) convertView.getTag()).type != TASK_ENDED) {
			convertView = mInflater.inflate(R.layout.item_task_manage_end, null);
			endView = new EndView();
			endView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			endView.tv_pic_above = (TextView) convertView.findViewById(R.id.tv_pic_above);
			endView.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			endView.tv_task_rebate_end = (TextView) convertView.findViewById(R.id.tv_task_rebate_end);
			itemView = new ItemView(TASK_ENDED, endView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
			endView = (EndView) itemView.obj;
		}
		try {
			String Task_Img = jo.getString("Task_Img");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Task_Img, endView.iv_pic, options);

			// The rank is shown as current rank over total received. For example, CurrRank 3 and
			// ReceiveTotal 50 give "3/50".
			endView.tv_rank.setText(jo.getString("CurrRank") + "/" + jo.getString("ReceiveTotal"));
			endView.tv_task_rebate_end.setText(mResources.getString(R.string.my_task_rebates,
					jo.getString("RebatesTotal")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	/**
	 * View tag shared by all three layouts. type names the layout and obj holds the matching
	 * holder, which each builder casts back only after checking type.
	 */
	private static class ItemView {
		private int type = 0;
		private Object obj;

		public ItemView(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}
	}

	private static class LimitCountView {
		private ImageView iv_pic;
		private TextView tv_leave_count;
		private TextView tv_task_rebate_done;
	}

	/**
	 * Holder for the time-limited layout; tv_time is the TimeView that receives both date text
	 * views.
	 */
	private static class LimitTimeView {
		private ImageView iv_pic;
		private TextView tv_date1;
		private TextView tv_date2;
		private TimeView tv_time;
		private TextView tv_sales;
		private TextView tv_task_rebate;
	}

	private static class EndView {
		private ImageView iv_pic;
		private TextView tv_pic_above;
		private TextView tv_rank;
		private TextView tv_task_rebate_end;
	}
}
