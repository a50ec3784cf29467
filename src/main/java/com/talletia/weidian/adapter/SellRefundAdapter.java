/*
 * Shows refund orders held in a fastjson JSONArray as rows with product image, title, price,
 * quantity and order number, and opens ActOrderInfo2 for the tapped row's order. Data arrives
 * through addJsonArray, which replaces the whole array and refreshes; until then getCount is 0.
 * getView first reads the row object into the shared item field, then binds a recycled or newly
 * inflated row through its ViewHolder and sets a click listener carrying that row's orderNo.
 * Images come from the shared loader in BaseActivity, and fonts are applied once per inflated row.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.FontUtil;

@SuppressLint("InflateParams")
public class SellRefundAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mItems;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    private BaseFragment fragment;
    /**
     * Context and inflater both come from the fragment's activity, so the fragment must be
     * attached for getActivity to return an activity when this runs.
     */
    public SellRefundAdapter( BaseFragment fra) {
        this.mContext = fra.getActivity();
        this.inflater = LayoutInflater.from(mContext);
        this.fragment = fra;
        this.mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            return mItems.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the Integer position itself when get throws JSONException, so callers may
        // receive an Integer rather than a row object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces rather than appends: the adapter keeps the passed array reference, and a null
     * argument makes getCount return 0.
     */
    public void addJsonArray(JSONArray items) {
        mItems = items;
        this.notifyDataSetChanged();
    }

    /**
     * Removes from the held array, which is the same object passed to addJsonArray, so the caller
     * sees the removal too.
     */
    public void remove(int position) {
        mItems.remove(position);
        this.notifyDataSetChanged();
    }
    /**
     * Holds the row being bound during getView; it is a field, so it keeps its last value between
     * calls and is null only before the first bind.
     */
    JSONObject item;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            item = (JSONObject) mItems.get(position);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ViewHolder holder = null;
        // Fonts are set only when a row is inflated; recycled rows keep the typefaces already
        // applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
            holder = new ViewHolder();
            holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mColors =  (TextView) convertView.findViewById(R.id.colors);
            holder.mPrice = (TextView) convertView.findViewById(R.id.price);
            holder.mSize = (TextView) convertView.findViewById(R.id.size);
            holder.mCount = (TextView) convertView.findViewById(R.id.count);
            holder.mRefundState = (TextView) convertView.findViewById(R.id.refund_state);
            holder.mOddNumber =  (TextView) convertView.findViewById(R.id.odd_number);
            FontUtil.setFont(holder.mColors,mContext,"fonts/xiyuan.ttf");
            FontUtil.setFont(holder.mTitle,mContext,"fonts/xiyuan.ttf");
            FontUtil.setFont(holder.mPrice,mContext,"fonts/xiyuan.ttf");
            FontUtil.setFont(holder.mCount,mContext,"fonts/xiyuan.ttf");
            FontUtil.setFont(holder.mSize,mContext,"fonts/xiyuan.ttf");
            FontUtil.setFont(holder.mRefundState,mContext,"fonts/zhunyuan.ttf");
            FontUtil.setFont(holder.mOddNumber, mContext, "fonts/zhunyuan.ttf");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Final so the click listener below can capture this row's order number; each bind
            // installs a new listener, replacing the one the recycled view carried.
            final String orderNo;
            // When item is null, no text, image or listener is updated, so a recycled view keeps
            // what it showed before.
            if(item != null){
                String url = item.getString("productImage_300_300");
                String title = item.getString("product");
                orderNo=item.getString("orderNo");
                holder.mTitle.setText(title);
                mImageLoader.displayImage(url, holder.mHttpImage);
                holder.mColors.setText("颜色："+item.getString("paymentid"));
                holder.mPrice.setText("价格：" + item.getString("productPrice"));
                holder.mSize.setText("尺码：" +item.getString("paymentid"));
                holder.mCount.setText("数量："+item.getString("quantity"));
                holder.mOddNumber.setText(orderNo);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(mContext, ActOrderInfo2.class);

                            // ActOrderInfo2 receives the order number under the extra key orderNo.
                            intent.putExtra("orderNo",orderNo);
                            mContext.startActivity(intent);
                        } catch (final Exception e) {
                        }
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mColors;
        TextView mPrice;
        TextView mSize;
        TextView mCount;
        TextView mOddNumber;
        TextView mRefundState;

        ImageView mHttpImage;
    }
}
