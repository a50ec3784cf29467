/*
 * Binds a fastjson array of orders to rows that show either one product in detail or a
 * horizontally scrolling strip of product pictures, chosen by how many entries the order's
 * productList holds. getView stores the current order in the shared item field before calling
 * setSingleProductViewData, which reads that field, so the helper is only valid during a bind.
 * Close, pay and delete buttons carry the order, tagged with its position, and send their clicks
 * to the MyBuyFragment. remove deletes an entry and redraws, and a row tap opens ActOrderInfo2
 * with status "1".
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.MyBuyFragment;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class WaitPayAdapter extends BaseAdapter {

	private JSONArray mItems;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	private MyBuyFragment fragment;
	/**
	 * The context comes from the fragment's activity, so the fragment must be attached before
	 * construction; the image loader is BaseActivity's static one as it is set at that moment.
	 */
	public WaitPayAdapter(MyBuyFragment fra) {
		super();
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		fragment = fra;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = mItems.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the entry from the shared array and redraws; the rebind rewrites each order's stored
	 * position, so the tags stay in step with the rows. The array must already be set.
	 */
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray arr) {
		this.mItems = arr;
	}

	/**
	 * The order being bound, set at the start of getView and read by setSingleProductViewData, so
	 * that helper must run only after this assignment within the same bind.
	 */
	JSONObject item;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			item = (JSONObject) mItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpay_item,
						null);
				holder = new ViewHolder();
				holder.ll_singleProduct = (LinearLayout) convertView.findViewById(R.id.ll_singleProduct);
				holder.hs_multiPicList = (HorizontalScrollView)convertView.findViewById(R.id.hs_multiPicList);
				holder.mHttpImage = (ImageView) convertView
						.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				
				holder.gv_pic_list = (GridView)convertView.findViewById(R.id.gv_pic_list);
				// Disabled, unfocusable and unclickable, so the picture grid neither takes focus
				// nor reacts to taps itself.
				holder.gv_pic_list.setEnabled(false);
				holder.gv_pic_list.setFocusable(false);
				holder.gv_pic_list.setClickable(false);
				
				holder.tv_brand_name = (TextView) convertView
						.findViewById(R.id.tv_brand_name);
				holder.tv_order_stauts = (TextView) convertView
						.findViewById(R.id.tv_order_stauts);
				holder.tv_total_amount = (TextView) convertView
						.findViewById(R.id.tv_total_amount);

				holder.tv_close = (TextView) convertView
						.findViewById(R.id.tv_close);
				holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				holder.tv_del_order = (TextView) convertView
						.findViewById(R.id.tv_del_order);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				holder.tv_brand_name.setText(item.getString("consignee"));
				holder.tv_order_stauts.setText(item
						.getString("orderStatusName"));

				final String orderNo = item.getString("orderNo");
				
				// Exactly one picture selects the single-product layout; any other count, zero
				// included, selects the grid. For two products, the grid gets two columns sized by
				// initGridView.
				List<String> picList= getPicList(item);
				if(picList.size() == 1){
					holder.ll_singleProduct.setVisibility(View.VISIBLE);
					holder.hs_multiPicList.setVisibility(View.GONE);
					setSingleProductViewData(holder, picList);
				}else{
					holder.hs_multiPicList.setVisibility(View.VISIBLE);
					holder.ll_singleProduct.setVisibility(View.GONE);
		            initGridView(holder.gv_pic_list, picList);
		            // A new ProductPicAdapter is built on every bind, so the grid shows this
		            // order's pictures even in a recycled row.
		            ProductPicAdapter adapter = new ProductPicAdapter(mContext,picList);
		            holder.gv_pic_list.setAdapter(adapter);
				}

				final String unitprice = item.getString("productPrice");
				final String count = item.getString("quantity");
				try {
					double total_amount = Double.parseDouble(unitprice)
							* (Integer.parseInt(count));
					holder.tv_total_amount.setText("合计付款金额:￥"
							+ ZteUtil.getUnitMoney(total_amount));
				} catch (RuntimeException e) {
					// recycled rows may still show another order's total
					holder.tv_total_amount.setText("");
				}
				
				final String order_status = item.getString("status");
				// Status "4" shows only the delete button, and every other status shows close and
				// pay. Each visible button is tagged with the same order object, which carries its
				// row position, and forwards clicks to the fragment.
				if ("4".equals(order_status)) {
					item.put("position", position);
					holder.tv_del_order.setTag(item);
					holder.tv_del_order.setOnClickListener(fragment);
					holder.tv_del_order.setVisibility(View.VISIBLE);
					// recycled rows may still show the pay buttons
					holder.tv_close.setVisibility(View.GONE);
					holder.tv_pay.setVisibility(View.GONE);
				} else {
					item.put("position", position);
					holder.tv_close.setTag(item);
					holder.tv_close.setOnClickListener(fragment);
					holder.tv_close.setVisibility(View.VISIBLE);
					item.put("position", position);
					holder.tv_pay.setTag(item);
					holder.tv_pay.setOnClickListener(fragment);
					holder.tv_pay.setVisibility(View.VISIBLE);
					// recycled rows may still show the delete button
					holder.tv_del_order.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext,
									ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("status", "1");
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (JSONException e) {
		}

		// Also reached after a JSONException, returning the view as far as it was bound; other
		// runtime exceptions thrown during the bind are not caught here and propagate to the
		// caller.
		return convertView;
	}

	/**
	 * The image is the first product's picture from picList, while title, price, quantity and
	 * specs come from the order's own top-level fields.
	 */
	private void setSingleProductViewData(ViewHolder holder,List<String> picList){
		final String url = picList.get(0);
		final String title = item.getString("product");
		holder.mTitle.setText(title);
		mImageLoader.displayImage(url, holder.mHttpImage);
		
		final String unitprice = item.getString("productPrice");
		holder.mPrice.setText("￥" + unitprice);
		
		final String count = item.getString("quantity");
		holder.mCount.setText("x" + count);
		
		final String specs = item.getString("specs");
		if (TextUtils.isEmpty(specs)) {
			holder.mSpecs.setVisibility(View.GONE);
		} else {
			holder.mSpecs.setVisibility(View.VISIBLE);
			holder.mSpecs.setText(specs);
		}	
	}
	
    /**
     * Sizes the grid so every picture fits in one row. With n pictures, the width is n times the
     * 100dp picture width plus n-1 gaps of 16dp, both converted by ZteUtil.dip2px; for 3 pictures
     * that is 300dp + 32dp = 332dp. The column count is set to n, so all pictures sit side by side
     * inside the scroll view.
     */
    private void initGridView(GridView gridView,List<String> picList) {
        int size = picList.size();
        //图片宽度
        int imageWidth = ZteUtil.dip2px(mContext, 100);
        //图片间距
        int horizontalSpaceWidth = ZteUtil.dip2px(mContext, 16);
        //gridview总宽度
        int gridViewWidht = imageWidth * size + (size-1) * horizontalSpaceWidth;
        //设置gridview布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidht, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        //设置列数
        gridView.setNumColumns(size);
    }
    
	/**
	 * Collects the productImage_300_300 URL of each productList entry in array order; the size of
	 * the result decides which layout getView uses.
	 */
	private List<String> getPicList(JSONObject jo) {
		List<String> picList = new ArrayList<String>();
		JSONArray jsonArray = jo.getJSONArray("productList");
		for (int i = 0; i < jsonArray.size(); i++) {
			String url = jsonArray.getJSONObject(i).getString("productImage_300_300");
			picList.add(url);
		}
		return picList;
	}

	/**
	 * Holds the views of both layouts, because one recycled row may switch between the
	 * single-product layout and the picture grid.
	 */
	class ViewHolder {
		LinearLayout ll_singleProduct;
		HorizontalScrollView hs_multiPicList;
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		
		GridView  gv_pic_list;

		TextView tv_brand_name;
		TextView tv_order_stauts;
		TextView tv_total_amount;

		TextView tv_close;
		TextView tv_pay;
		TextView tv_del_order;
	}

}
