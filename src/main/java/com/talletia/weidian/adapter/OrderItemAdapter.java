/*
 * Renders an order list for a fragment. Each fastjson order object becomes a card with store name,
 * status, a product preview, a total and action buttons, all chosen by the Contents.OrderType
 * fixed at construction. getView stores the current order in the shared item field, and the
 * helpers then read it. The preview switches between a single-product block and a horizontal
 * GridView of pictures. The button helpers tag each visible button with the order and route its
 * click to the fragment. Tapping the card or a picture opens ActOrderInfo2 through the fragment's
 * startActivityForResult.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private BaseFragment fragment;
	private JSONArray mItems;
	/**
	 * The order being bound by the current getView call. setSingleProductViewData,
	 * setButtonOnClickListener and setWaitPayButtonVisibility read it, so they are only valid
	 * after getView assigns it for the same row.
	 */
	JSONObject item;
	/**
	 * Decides which action buttons exist, how the total is worded and what status value is passed
	 * to ActOrderInfo2; it never changes after construction.
	 */
	private Contents.OrderType mOrderType;
	
	/**
	 * The fragment serves as the context source, as the click listener for every action button and
	 * as the receiver of the order detail result.
	 */
	public OrderItemAdapter(BaseFragment fra, Contents.OrderType orderType) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.fragment = fra;
		mOrderType = orderType;
		mImageLoader = BaseActivity.mImageLoader;
	}
	
	@Override
	public int getCount() {
		return mItems == null?0:mItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			item = mItems.get(position);
		} catch (Exception e) {
		}
		return item;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void remove(int position){
		mItems.remove(position);
		notifyDataSetChanged(); 
	}
	
	/**
	 * Replaces the whole list instead of appending, then redraws.
	 */
	public void addJsonArray(JSONArray array){
		mItems = array;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// Only fastjson's JSONException is caught below. Binding stops at the first one, and
			// the row keeps what it already had.
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_order_item, null);
				holder = new ViewHolder();
				holder.ll_singleProduct = (LinearLayout) convertView.findViewById(R.id.ll_singleProduct);
				holder.hs_multiPicList = (HorizontalScrollView) convertView.findViewById(R.id.hs_multiPicList);
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.gv_pic_list = (GridView) convertView.findViewById(R.id.gv_pic_list);
				holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
				holder.tv_order_stauts = (TextView) convertView.findViewById(R.id.tv_order_stauts);
				holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				holder.tv_close = (TextView) convertView.findViewById(R.id.tv_close);
				holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				holder.tv_del_order = (TextView) convertView.findViewById(R.id.tv_del_order);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				holder.tv_drawback = (TextView) convertView.findViewById(R.id.tv_drawback);
				holder.tv_transport = (TextView) convertView.findViewById(R.id.tv_transport);
				holder.tv_suredelivery = (TextView) convertView.findViewById(R.id.tv_suredelivery);
				holder.tv_pay_wait = (TextView) convertView.findViewById(R.id.tv_pay_wait);
				holder.order_list_btn = (LinearLayout) convertView.findViewById(R.id.order_list_btn);
				// Button visibility that depends only on the order type is set once when the row
				// is inflated. Recycled rows keep it because the type never changes within this
				// adapter.
				setButtonVisibleStatus(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				holder.tv_brand_name.setText(item.getString("storeName"));
				holder.tv_order_stauts.setText(item.getString("orderStatusName"));
				final String orderNo = item.getString("orderNo");
				// The number of productList entries decides the layout. Exactly one entry shows
				// the single-product block with title, price, count and specs; any other count
				// shows only the scrollable strip of pictures.
				List<String> picList = getPicList(item);
				int pic_size = picList.size();
				if(pic_size == 1){
					holder.ll_singleProduct.setVisibility(LinearLayout.VISIBLE);
					holder.hs_multiPicList.setVisibility(HorizontalScrollView.GONE);
					setSingleProductViewData(holder, picList);
				}else{
					holder.hs_multiPicList.setVisibility(HorizontalScrollView.VISIBLE);
					holder.ll_singleProduct.setVisibility(LinearLayout.GONE);
					initGridView(holder.gv_pic_list, picList);
					// A fresh ProductPicAdapter is built on every bind because a recycled row may
					// have held a different order's pictures.
					ProductPicAdapter adapter = new ProductPicAdapter(mContext, picList);
					holder.gv_pic_list.setAdapter(adapter);
					holder.gv_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
							try {
								Intent intent = new Intent(mContext,ActOrderInfo2.class);
								intent.putExtra("orderNo", orderNo);
						    	intent.putExtra("status", mOrderType.ordinal());
						    	intent.putExtra("position", position);
						    	fragment.startActivityForResult(intent, 1);
							} catch (Exception e) {
							}
						}
					});
				}
				// getDoubleValue gives 0 for a missing amount; ZteUtil.getUnitMoney formats it for
				// display.
				double total_amount = item.getDoubleValue("order_amount");
				String total_amount_str = ZteUtil.getUnitMoney(total_amount);
				double real_amount = item.getDoubleValue("real_amount");
				String real_amount_str = ZteUtil.getUnitMoney(real_amount);
				// Refund lists show order_amount in both the paid and refund slots; every other
				// list shows real_amount as the total.
				if (Contents.OrderType.BUY_REFUND == mOrderType || Contents.OrderType.SELL_REFUND == mOrderType) {
					holder.tv_total_amount.setText("实付款：￥" + total_amount_str + "    退款金额：￥" + total_amount_str);
				} else {
					holder.tv_total_amount.setText("合计付款金额：￥" + real_amount_str);
				}
				// Writing the row position into the order lets the fragment read it back from a
				// button tag, which holds this same object.
				item.put("position", position);
				setButtonOnClickListener(holder);
				// paymentid reads as 0 when absent, which hides the pay-wait button in the seller
				// unpaid list.
				String order_status = item.getString("status");
				int paymentId = item.getIntValue("paymentid");
				//待付款买家页面添加处理
				setWaitPayButtonVisibility(holder, order_status, paymentId);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("status", mOrderType.ordinal());
							// Request code 1 returns the detail screen's result to the fragment's
							// onActivityResult. status carries the list type as its enum ordinal,
							// so the first constant is sent as 0.
							intent.putExtra("position", position);
							fragment.startActivityForResult(intent, 1);
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (JSONException e) {
		}
		return convertView;
	}

	/**
	 * Only the two unpaid list types are affected. Status "4" shows just the delete button; any
	 * other status shows close and pay. In the seller list, pay is relabelled with
	 * Pay_For_Another, and the pay-wait button appears only when paymentId is non-zero. Each shown
	 * button is tagged with the current order and reports to the fragment.
	 */
	private void setWaitPayButtonVisibility(ViewHolder holder, String order_status, int paymentId) {
		if (Contents.OrderType.BUY_NOT_PAY == mOrderType || Contents.OrderType.SELL_NOT_PAY == mOrderType) {
			if ("4".equals(order_status)) {
				holder.tv_del_order.setVisibility(View.VISIBLE);
				holder.tv_del_order.setTag(item);
				holder.tv_del_order.setOnClickListener(fragment);
				holder.tv_close.setVisibility(View.GONE);
				holder.tv_pay.setVisibility(View.GONE);
				holder.tv_pay_wait.setVisibility(View.GONE);
			} else {
				holder.tv_del_order.setVisibility(View.GONE);
				holder.tv_close.setTag(item);
				holder.tv_close.setOnClickListener(fragment);
				holder.tv_close.setVisibility(View.VISIBLE);
				holder.tv_pay.setTag(item);
				holder.tv_pay.setOnClickListener(fragment);
				holder.tv_pay.setVisibility(View.VISIBLE);
				if (Contents.OrderType.SELL_NOT_PAY == mOrderType) {
					//代付按钮
					if (paymentId != 0) {
						holder.tv_pay_wait.setTag(item);
						holder.tv_pay_wait.setOnClickListener(fragment);
						holder.tv_pay_wait.setVisibility(View.VISIBLE);
					} else {
						holder.tv_pay_wait.setVisibility(View.GONE);
					}
					holder.tv_pay.setText(R.string.Pay_For_Another);
				}
			}
		}
	}

	/**
	 * Refund and finished lists hide the whole button bar. Delivered lists show transport and
	 * confirm-delivery, and waiting lists show delivery and drawback. Other types leave the layout
	 * defaults.
	 */
	private void setButtonVisibleStatus(ViewHolder holder) {
		switch (mOrderType) {
		case BUY_ALREADY_DELIVER:
		case SELL_ALREADY_DELIVER:
			holder.tv_transport.setVisibility(View.VISIBLE);
			holder.tv_suredelivery.setVisibility(View.VISIBLE);
			break;
		case BUY_REFUND:
		case SELL_REFUND:
		case BUY_ALREADY_FINISHED:
		case SELL_ALREADY_FINISHED:
			holder.order_list_btn.setVisibility(View.GONE);
			break;
		case SELL_WAIT_DELIVER:
		case BUY_WAIT_DELIVER:
			holder.tv_delivery.setVisibility(View.VISIBLE);
			holder.tv_drawback.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every bind, unlike setButtonVisibleStatus, because a recycled row's buttons must
	 * carry the tag of the order now shown.
	 */
	private void setButtonOnClickListener(ViewHolder holder) {
		switch (mOrderType) {
		case BUY_ALREADY_DELIVER:
		case SELL_ALREADY_DELIVER:
			holder.tv_transport.setVisibility(View.VISIBLE);
			holder.tv_transport.setTag(item);
			holder.tv_transport.setOnClickListener(fragment);
			
			holder.tv_suredelivery.setVisibility(View.VISIBLE);
			holder.tv_suredelivery.setTag(item);
			holder.tv_suredelivery.setOnClickListener(fragment);
			break;
		case SELL_WAIT_DELIVER:
		case BUY_WAIT_DELIVER:
			holder.tv_delivery.setVisibility(View.VISIBLE);
			holder.tv_delivery.setTag(item);
			holder.tv_delivery.setOnClickListener(fragment);
			
			holder.tv_drawback.setVisibility(View.VISIBLE);
			holder.tv_drawback.setTag(item);
			holder.tv_drawback.setOnClickListener(fragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads from the shared item field, so it must run after getView sets it. An empty specs
	 * string clears the text instead of showing the view.
	 */
	private void setSingleProductViewData(ViewHolder holder, List<String> picList) {
		String url = picList.get(0);
		String title = item.getString("product");
		holder.mTitle.setText(title);
		
		mImageLoader.displayImage(url, holder.mHttpImage);
		String unitprice = item.getString("productPrice");
		holder.mPrice.setText("￥" + unitprice);
		String count = item.getString("quantity");
		holder.mCount.setText("×" + count);
		
		String specs = item.getString("specs");
		if (TextUtils.isEmpty(specs)) {
			holder.mSpecs.setText("");
		} else {
			holder.mSpecs.setVisibility(TextView.VISIBLE);
			holder.mSpecs.setText(specs);
		}
	}

	private void initGridView(GridView gridView, List<String> picList) {
		int size = picList.size();
        // Sizes the grid so all pictures fit in one row inside the scroll view. For three pictures
        // the width is three 90dp images plus two 5dp gaps, 280dp in all, converted to pixels by
        // ZteUtil.dip2px.
        int imageWidth = ZteUtil.dip2px(mContext, 90);
        int horizontalSpaceWidth = ZteUtil.dip2px(mContext, 5);
        int gridViewWidht = (imageWidth * size) + (size - 1) * horizontalSpaceWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidht, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(size);
	}

	/**
	 * Collects each product's productImage_300_300 URL in productList order; the size of this list
	 * drives the single or multi layout.
	 */
	private List<String> getPicList(JSONObject jo) {
		List<String> picList = new ArrayList<String>();
		JSONArray jsonArray = jo.getJSONArray("productList");
		for(int i=0; i<jsonArray.size(); i++){
			String url = jsonArray.getJSONObject(i).getString("productImage_300_300");
			picList.add(url);
		}
		return picList;
	}
	
	/**
	 * Created once per inflated row and stored as its tag, so later binds skip the view lookups.
	 */
	class ViewHolder {
		HorizontalScrollView hs_multiPicList;
		LinearLayout ll_singleProduct;
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		GridView gv_pic_list;
		
		TextView tv_brand_name; //品牌名称
		TextView tv_order_stauts;//订单状态 
		TextView tv_total_amount;//合计付款金额
		
		LinearLayout order_list_btn;
		TextView tv_del_order;
		TextView tv_close;
		TextView tv_pay;
		TextView tv_pay_wait;
		TextView tv_delivery;
		TextView tv_drawback;
		TextView tv_transport;
		TextView tv_suredelivery;
		
	}
}
