/*
 * Builds the home recommendation list as two fixed rows followed by one row per goods item,
 * filling each row from JSON arrays that the fragment hands in through the setters. getView picks
 * the row kind from the position and rebinds recycled views. Taps on activity cells, the
 * flash-sale image and each item's operate button go to the fragment as click listener, while
 * navigation and help taps open WebActivity directly. Only setJsonNavigation refreshes anything
 * itself; after the other setters the list shows new data once notifyDataSetChanged is called.
 */
package com.talletia.weidian.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.RecommendFragment;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.ui.widget.MyGridView;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐列表。第0行：通告、导航按钮、新手帮助；第1行：活动和限时抢购；之后每行一个今日推荐商品。
 * 活动、抢购和上架/分享按钮的点击交给RecommendFragment
 */
public class RecommendAdapter extends BaseAdapter {

	/**
	 * The first two type ids equal the row positions they stand for, because getItemViewType
	 * returns the position itself for rows below TOP_ROWS.
	 */
	private static final int TYPE_TOP = 0;
	private static final int TYPE_ACTIVITY = 1;
	private static final int TYPE_GOODS = 2;
	/**
	 * 商品前的固定行数
	 */
	private static final int TOP_ROWS = 2;
	/**
	 * Ten activity cells and their images, matched by index; at most this many activities are
	 * shown, so both arrays must keep the same length and order.
	 */
	private static final int[] HOT_IDS = { R.id.ll_hot_0, R.id.ll_hot_1, R.id.ll_hot_2, R.id.ll_hot_3,
			R.id.ll_hot_4, R.id.ll_hot_5, R.id.ll_hot_6, R.id.ll_hot_7, R.id.ll_hot_8, R.id.ll_hot_9 };
	private static final int[] HOT_IMG_IDS = { R.id.img_hot_0, R.id.img_hot_1, R.id.img_hot_2, R.id.img_hot_3,
			R.id.img_hot_4, R.id.img_hot_5, R.id.img_hot_6, R.id.img_hot_7, R.id.img_hot_8, R.id.img_hot_9 };

	private RecommendFragment mFragment;
	private LayoutInflater mInflater;
	private JSONArray mJsonArrayBroadcast;
	private JSONArray mJsonArrayGoods;
	/**
	 * These three arrays start empty rather than null so the top and activity rows can call
	 * length() before any data arrives.
	 */
	private JSONArray mJsonActivity = new JSONArray();
	private JSONArray mJsonTime = new JSONArray();
	private JSONArray mJsonNavigation = new JSONArray();
	private JSONArray mJsonHelps;
	/**
	 * Created once in the constructor and attached to the grid when the top row is first inflated;
	 * setJsonNavigation pushes new data into it.
	 */
	private NavigationItemAdapter mNavigationAdapter;
	/**
	 * 列表的头部数（轮播图等），在getView中从ListView取得
	 */
	private int mHeaderCount = 0;
	private DisplayImageOptions options = UILApplication.setOptions();

	public RecommendAdapter(RecommendFragment fragment, JSONArray broadcast, JSONArray recommend, JSONArray goods) {
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mJsonArrayBroadcast = broadcast;
		mJsonArrayGoods = goods;
		mNavigationAdapter = new NavigationItemAdapter(fragment, mJsonNavigation);
	}

	public void setJsonArrayGoods(JSONArray goods) {
		mJsonArrayGoods = goods;
	}

	public JSONArray getmJsonArrayGoods() {
		return mJsonArrayGoods;
	}

	/**
	 * 下拉刷新时清空已加载的商品，新的第一页不会接在旧列表后面
	 */
	public void resetGoodsCache() {
		mJsonArrayGoods = new JSONArray();
	}

	public void setJsonArrayBroadcast(JSONArray broadcast) {
		mJsonArrayBroadcast = broadcast;
	}

	public void setJsonActivity(JSONArray activity) {
		mJsonActivity = activity;
	}

	public void setJsonTime(JSONArray time) {
		mJsonTime = time;
	}

	public void setJsonNavigation(JSONArray navigation) {
		mJsonNavigation = navigation;
		mNavigationAdapter.setData(navigation);
		mNavigationAdapter.notifyDataSetChanged();
	}

	/**
	 * null表示不显示新手帮助
	 */
	public void setJsonHelps(JSONArray helps) {
		mJsonHelps = helps;
	}

	/**
	 * 列表位置换算为商品数组中的位置
	 */
	public int getGoodOppositePosition(int listPosition) {
		// Uses the header count captured by the last getView call, so it is only accurate once the
		// list has drawn. Example: one header and list position 5 give 5 - 1 - 2 = 2, the third
		// goods entry.
		return listPosition - mHeaderCount - TOP_ROWS;
	}

	@Override
	public int getCount() {
		// The two fixed rows are always present, so a null or empty goods array still gives a
		// count of 2.
		return TOP_ROWS + (mJsonArrayGoods == null ? 0 : mJsonArrayGoods.length());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 map to TYPE_TOP and TYPE_ACTIVITY; every later position is a goods
		// row.
		return position < TOP_ROWS ? position : TYPE_GOODS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header views of the ListView shift list positions; storing their count here lets
		// getGoodOppositePosition translate click positions.
		if (parent instanceof ListView) {
			mHeaderCount = ((ListView) parent).getHeaderViewsCount();
		}
		try {
			switch (getItemViewType(position)) {
			case TYPE_TOP:
				return getTopView(convertView);
			case TYPE_ACTIVITY:
				return getActivityView(convertView);
			default:
				// Goods rows index the goods array after dropping the two fixed rows, so position
				// 2 reads entry 0.
				return getGoodsView(position - TOP_ROWS, convertView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when binding threw; returning the recycled view, or an empty placeholder
		// when there is none, keeps the list from receiving null.
		return convertView != null ? convertView : new View(mFragment.getActivity());
	}

	private View getTopView(View convertView) throws Exception {
		if (convertView == null) {
			// The grid adapter and its click listener are attached only on first inflation;
			// recycled top rows keep them.
			convertView = mInflater.inflate(R.layout.item_navigation, null);
			MyGridView gv_navigation = (MyGridView) convertView.findViewById(R.id.gv_navigation);
			gv_navigation.setAdapter(mNavigationAdapter);
			gv_navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the navigation array at tap time, so data set later through
					// setJsonNavigation is used without rebinding.
					JSONObject jo = mJsonNavigation.optJSONObject(position);
					openWeb(jo.optString("activityName"), jo.optString("activityUrl"));
				}
			});
		}
		// 通告
		TextView tv_broadcast = (TextView) convertView.findViewById(R.id.tv_broadcast);
		if (mJsonArrayBroadcast != null && mJsonArrayBroadcast.length() > 0) {
			// Only the first broadcast entry is shown, as store name and tip joined by a
			// full-width colon.
			JSONObject jo = mJsonArrayBroadcast.getJSONObject(0);
			tv_broadcast.setVisibility(View.VISIBLE);
			tv_broadcast.setText(jo.optString("storeName") + "：" + jo.optString("tipTile"));
		} else {
			tv_broadcast.setVisibility(View.GONE);
		}
		convertView.findViewById(R.id.gv_navigation)
				.setVisibility(mJsonNavigation.length() > 0 ? View.VISIBLE : View.GONE);
		// 新手帮助
		View rl_help = convertView.findViewById(R.id.rl_help);
		if (mJsonHelps != null && mJsonHelps.length() > 0) {
			// Only the first help entry is used; the listener is set again on every bind because
			// it captures this entry.
			final JSONObject help = mJsonHelps.getJSONObject(0);
			rl_help.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_switcher)).setText(help.optString("title"));
			rl_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWeb(mFragment.getString(R.string.helps_online), help.optString("previewurl"));
				}
			});
		} else {
			rl_help.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void openWeb(String title, String url) {
		// optString yields an empty string for a missing key, so entries without a URL open
		// nothing.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent(mFragment.getActivity(), WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mFragment.getActivity().startActivity(intent);
		}
	}

	private View getActivityView(View convertView) throws Exception {
		if (convertView == null) {
			// Child 0 is the activity grid and child 1 the flash-sale block; the visibility line
			// after the loop relies on this order.
			LinearLayout layout = new LinearLayout(mFragment.getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(mInflater.inflate(R.layout.item_hot_view, layout, false));
			layout.addView(mInflater.inflate(R.layout.item_panic_buy, layout, false));
			convertView = layout;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Activities beyond ten are dropped. Example: 4 activities show cells 0 to 3, hide cells 4
		// to 9, show the grid and the ll_hot_234 group, and hide ll_hot_567 and ll_hot_89.
		int count = Math.min(mJsonActivity.length(), HOT_IDS.length);
		for (int i = 0; i < HOT_IDS.length; i++) {
			View cell = convertView.findViewById(HOT_IDS[i]);
			if (i < count) {
				JSONObject jo = mJsonActivity.getJSONObject(i);
				cell.setVisibility(View.VISIBLE);
				// The JSON entry rides on the cell as its tag so the fragment's onClick can tell
				// which activity was tapped.
				cell.setTag(jo);
				cell.setOnClickListener(mFragment);
				imageLoader.displayImage(jo.optString("activityImage"),
						(ImageView) convertView.findViewById(HOT_IMG_IDS[i]), options);
			} else {
				cell.setVisibility(View.GONE);
			}
		}
		((ViewGroup) convertView).getChildAt(0).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Each group is shown once count exceeds 2, 5 or 8 respectively, that is once the cell at
		// that index has data.
		convertView.findViewById(R.id.ll_hot_234).setVisibility(count > 2 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ll_hot_567).setVisibility(count > 5 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ll_hot_89).setVisibility(count > 8 ? View.VISIBLE : View.GONE);
		// 限时抢购
		ImageView img_time_buy = (ImageView) convertView.findViewById(R.id.img_time_buy);
		// Only the first flash-sale entry is shown, tagged with its JSON for the fragment's click
		// handler.
		if (mJsonTime.length() > 0) {
			JSONObject jo = mJsonTime.getJSONObject(0);
			img_time_buy.setVisibility(View.VISIBLE);
			img_time_buy.setTag(jo);
			img_time_buy.setOnClickListener(mFragment);
			imageLoader.displayImage(jo.optString("activityImage"), img_time_buy, options);
		} else {
			img_time_buy.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View getGoodsView(int index, View convertView) throws Exception {
		ItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods, null);
			itemView = new ItemView();
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
			itemView.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		JSONObject json = mJsonArrayGoods.getJSONObject(index);
		ImageLoader.getInstance().displayImage(json.optString("productImage_300_300"), itemView.iv_pic, options);
		itemView.tv_name.setText(json.optString("productName"));
		itemView.tv_price.setText(mFragment.getString(R.string.common_money_unit)
				+ ZteUtil.getUnitMoney(json.optString("productPrice")));
		// A missing rebates value is formatted as 0 instead of an empty string.
		itemView.tv_rebate.setText(mFragment.getString(R.string.agency_profit,
				ZteUtil.getUnitMoney(json.optString("rebates", "0"))));
		// 已上架的商品可分享，未上架的可上架
		Drawable img;
		// optInt returns 0 when flage is missing or not numeric, so such items show the on-shelve
		// action.
		if (json.optInt("flage") == 1) {
			img = mFragment.getResources().getDrawable(R.drawable.ic_share);
			itemView.tv_operate.setText(R.string.common_share);
		} else {
			img = mFragment.getResources().getDrawable(R.drawable.on_shelve);
			itemView.tv_operate.setText(R.string.agency_on_shelve);
		}
		itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		// The tag holds the goods array index, not the list position, under the key
		// R.string.getJsonKey0, so the fragment can look up the item.
		itemView.tv_operate.setTag(R.string.getJsonKey0, index);
		itemView.tv_operate.setOnClickListener(mFragment);
		return convertView;
	}

	private static class ItemView {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_price;
		TextView tv_rebate;
		TextView tv_operate;
	}
}
