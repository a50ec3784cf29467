/*
 * Shows a pop-up list of goods categories parsed from a JSON array string, highlights the row
 * whose categoryName matches a previously chosen object, and sends the tapped object to the
 * caller's Handler. The constructor calls createLayout, then initValue, then initView. initValue
 * resolves the colours and parses the rows into the type list. initView attaches the adapter,
 * which reads that list and the colours, so initValue must run before it. A tap on a row posts
 * message what 108 with mType in arg1 and the row's JSONObject in obj.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 货品类别下拉表
 */
public class GoodsTypeFilterDropMenu extends PopupWindow implements View.OnClickListener {
	private LinearLayout mlinearLayout;
	/**
	 * Previously selected category; while it is null, no row is highlighted.
	 */
	private JSONObject last = null;
	private Context mContext;
	private Handler mhandler;
	private ListView listview;
	private ArrayList<JSONObject> type = null;
	/**
	 * Sent as arg1 with each selection and never reassigned after initialization.
	 */
	private int mType = 1;
	private int text_blue, text_gray;

	public GoodsTypeFilterDropMenu(Context context, Handler handler, JSONObject last, String type) {
		super(context);
		this.mContext = context;
		this.mhandler = handler;
		if (last != null)
			this.last = last;
		createLayout(context);
		initValue(type);
		initView();
	}

	@Override
	public void onClick(View arg0) {

	}

	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goods_type, null);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		setWidth(width * 2 / 8);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
	}

	private void initValue(String type) {
		text_blue = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
		this.type = new ArrayList<JSONObject>();
		// Parsing stops at the first error and keeps the objects already added. A null or
		// malformed string leaves the list empty, so the menu shows no rows.
		try {
			Log.i("zzzz", "json:" + type);
			JSONArray ja = new JSONArray(type);
			for (int i = 0; i < ja.length(); i++) {
				this.type.add(ja.getJSONObject(i));
			}
		} catch (Exception e) {
		}
	}

	private void initView() {
		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		listview.setAdapter(new MyListAdapter());
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return type.size();
		}

		@Override
		public Object getItem(int position) {
			return type.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final TypeItemView itemView;
			// A recycled row reuses the TextView stored in its tag, so findViewById and the font
			// setup run only when a row is first inflated.
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_menu, null);

				itemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				FontUtil.setFont(itemView.tv_type, mContext, "fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}

			try {
				JSONObject jo = type.get(position);
				itemView.tv_type.setText(jo.getString("Name"));
				// A new listener is set on every bind, so a recycled view reports its current
				// position rather than the one it was created for.
				itemView.tv_type.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_type:
							Message msg = new Message();
							msg.what = 108;
							msg.arg1 = mType;
							msg.obj = type.get(position);
							mhandler.sendMessage(msg);
							break;
						}
					}
				});
				// The row shows the "Name" field but is highlighted by comparing categoryName
				// values with the last selection; any row that does not match is set to grey.
				if (last != null && last.get("categoryName").equals(jo.getString("categoryName")))
					itemView.tv_type.setTextColor(text_blue);
				else
					itemView.tv_type.setTextColor(text_gray);
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * Holder stored in each row's tag to skip repeated view lookups.
	 */
	private class TypeItemView {
		TextView tv_type;
	}
}
