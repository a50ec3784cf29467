/*
 * Lists coupons from a JSONArray and, in one mode, gives each row a button to claim coupons. mType
 * selects the mode: 0 shows the claim button and 1 hides it, and setData replaces the data and the
 * mode together. Row labels come from numeric codes mapped to string resources. A click shows a
 * loading dialog and starts ReceiveCouponsTask, both given the handler of the owning fragment.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.activity.CouponUnReceiveFragment;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ReceiveCouponsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounponAdapter extends BaseAdapter {
	private Context mContext;
	private int mType;
	private BaseFragment mFragment;
	private LayoutInflater mInflater;
	private JSONArray mJsonArray;
	private final static String TAG = "CounponAdapter";

	@SuppressLint("InflateParams")
	public CounponAdapter(BaseFragment fragment, JSONArray jsonArray, int type) {
		mFragment = fragment;
		// The fragment must be attached when the adapter is built, since the context and inflater
		// both come from its activity.
		mContext = mFragment.getActivity();
		mJsonArray = jsonArray;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mType = type;
	}

	public void setData(JSONArray jsonArray, int type) {
		mJsonArray = jsonArray;
		mType = type;
	}

	public JSONArray getData() {
		return mJsonArray;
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
		// The row position serves as the id, so ids shift when setData changes the order.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView view = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_counpon, null);
			view = new ItemView();
			view.tv_couponType = (TextView) convertView
					.findViewById(R.id.tv_couponType);
			view.tv_limitGoodsType = (TextView) convertView
					.findViewById(R.id.tv_limitGoodsType);
			view.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			view.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			view.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			view.tv_get = (TextView) convertView.findViewById(R.id.tv_get);
			convertView.setTag(view);
		} else {
			view = (ItemView) convertView.getTag();
		}

		try {
			final JSONObject json = mJsonArray.getJSONObject(position);
			int intVal = -1;
			intVal = json.getInt("couponType");
			// A code with no case, such as couponType 3, leaves the text untouched. The recycled
			// row then keeps the label of the coupon it showed before.
			switch (intVal) {
			case 1:
				view.tv_couponType.setText(R.string.coupon_type1);
				break;
			case 2:
				view.tv_couponType.setText(R.string.coupon_type2);
				break;
			}
			intVal = json.getInt("limitGoodsType");
			switch (intVal) {
			case 0:
				view.tv_limitGoodsType.setText(R.string.coupon_limit_goods_type0);
				break;
			case 1:
				view.tv_limitGoodsType.setText(R.string.coupon_limit_goods_type1);
				break;
			case 2:
				view.tv_limitGoodsType.setText(R.string.coupon_limit_goods_type2);
				break;
			case 3:
				view.tv_limitGoodsType.setText(R.string.coupon_limit_goods_type3);
				break;
			}
			// amount is inserted as the format argument of coupon_amount_unit. For example, "50"
			// fills the resource's placeholder.
			view.tv_amount.setText(mContext.getResources().getString(R.string.coupon_amount_unit, json.getString("amount")));
			view.tv_description.setText(json.getString("Description"));
			view.tv_date.setText("2015.05.16-2015.05.20");
			// Any mType other than 0 or 1 neither shows nor hides tv_get, so its visibility and
			// listener come from the recycled row.
			switch (mType) {
			case 0:
				view.tv_get.setVisibility(View.VISIBLE);
				view.tv_get.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast throws ClassCastException unless the adapter was built with a
						// CouponUnReceiveFragment, so other fragments must use mode 1.
						Handler handler = ((CouponUnReceiveFragment) mFragment).mHandler;
						LoadingDialog.showProgressDialog(mContext, handler);
						new ReceiveCouponsTask(mContext, handler).execute();
					}
				});
				break;
			case 1:
				view.tv_get.setVisibility(View.GONE);
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_couponType;
		TextView tv_limitGoodsType;
		TextView tv_amount;
		TextView tv_description;
		TextView tv_date;
		TextView tv_get;
	}

}
