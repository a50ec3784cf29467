/*
 * Shows a drop-down list of PopItem names beneath an anchor view and reports the tapped item
 * through an optional PopItemCallBack. One PopupWindow and its inflated view are created on the
 * first call and reused. Each call swaps in the new item list and a fresh adapter that builds
 * plain centered TextViews.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;

import java.util.ArrayList;

public class PopDialogUtils {
	private PopupWindow mWindow;
	private View popView;
	private ListView listview;
	/**
	 * Shared by the adapter and the click listener. It is replaced on every show, so a click maps
	 * its position into the latest list.
	 */
	private ArrayList<PopItem> mDatas;

	//定义了只含有名字的item项
	public void showPopWindow(Context context, View view,
			ArrayList<PopItem> datas) {
		showPopWindow(context, view, datas, null);
	}
	//带选中回调的item项
	public void showPopWindow(Context context, View view,
			ArrayList<PopItem> datas, final PopItemCallBack callBack) {
		mDatas = datas;
		//创建一个默认形式的Popwindow
		if (mWindow == null) {
			popView = View.inflate(context, R.layout.popup_common_item, null);
			mWindow = new PopupWindow(popView, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mWindow.setFocusable(true);
			mWindow.setOutsideTouchable(true);
			mWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
		}
		
		listview = (ListView) popView.findViewById(R.id.listview);
		listview.setAdapter(new Myadapter(context));
		//在一个按钮下面出现popwindow
		mWindow.showAsDropDown(view);
		
		//点击某个popwindow item项的回应
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The window is dismissed before the callback runs, and with no callback a tap
				// only closes it.
				mWindow.dismiss();
				if (callBack != null) {
					callBack.onItemSelected(mDatas.get(position));
				}
			}
		});
	}

	private class Myadapter extends BaseAdapter {

		private Context mContext;

		public Myadapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list yields an empty popup rather than an error.
			return mDatas != null ? mDatas.size() : 0;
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
			TextView tv;
			//item的简单配置，而非布局的加载
			if (convertView == null) {
				tv = new TextView(mContext);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, ZteUtil.dip2px(mContext, 10.0f),
						0, ZteUtil.dip2px(mContext, 10.0f));
				tv.setTextColor(Color.parseColor("#222222"));
				// The size is given in pixels after passing 14 through ZteUtil.dip2px, the same
				// helper used for the vertical padding of 10.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ZteUtil.dip2px(mContext, 14.0f));
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
				convertView = tv;
			} else {
				tv = (TextView) convertView;
			}
			tv.setText(mDatas.get(position).getName());
			return convertView;
		}

	}

	public static interface PopItemCallBack {
		void onItemSelected(PopItem item);
	}

}
