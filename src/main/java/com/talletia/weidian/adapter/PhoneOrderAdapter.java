/*
 * Binds a fastjson array of phone recharge orders to list rows built from
 * layout_phonerecharge_item, and recycles row views through a ViewHolder kept in each view's tag.
 * The owning MyPhoneRechargeFragment supplies the context and handles clicks on every action
 * button. Each button carries its order JSON as its tag, with the row index added under
 * "position". The order array must be supplied through addJsonArray before any row can be drawn,
 * and remove drops an entry and refreshes the list. Tapping a row opens ActPhoneOrderInfo, and the
 * result comes back to the fragment.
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
import com.talletia.weidian.activity.ActPhoneOrderInfo;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.MyPhoneRechargeFragment;

/**
 * @ClassName: PhoneOrderAdapter
 * @Description: 话费订单adapter
 */
@SuppressLint("InflateParams")
public class PhoneOrderAdapter extends BaseAdapter
{

    private Context mContext;
    private JSONArray mItems;
    private LayoutInflater inflater;

    private ImageLoader mImageLoader;
    private MyPhoneRechargeFragment fragment;

    public PhoneOrderAdapter(MyPhoneRechargeFragment fra)
    {
        // The context comes from the fragment's activity, so the fragment must already be attached
        // when the adapter is built; otherwise getActivity() returns null and LayoutInflater.from
        // fails.
        this.mContext = fra.getActivity();
        this.inflater = LayoutInflater.from(mContext);
        this.fragment = fra;
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount()
    {
        // Returns 0 until addJsonArray supplies an array, so the list stays empty instead of
        // failing on a null array.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        Object o = null;
        try
        {
            // Any failure, such as a null array or an index out of range, is swallowed and yields
            // null.
            o = mItems.get(position);
        }
        catch (Exception e)
        {
        }
        return o;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    class ViewHolder
    {
        ImageView mStoreLog;
        ImageView mRechargeImage;
        TextView mStoreName;
        TextView mOrderStatus;
        TextView mRechargeTitle;
        TextView mFee;
        TextView mTotalFee;
        TextView mPhoneNumber;
        TextView mPhoneAmount;
        TextView tv_cancel;
        TextView tv_pay;
        TextView tv_delete;
        TextView tv_recommit;
    }

    public void remove(int index)
    {
        // Expects a non-null array and an index within it. notifyDataSetChanged makes the list
        // rebind, so the positions written into the button tags are renumbered.
        mItems.remove(index);
        notifyDataSetChanged();
    }

    public void addJsonArray(JSONArray array)
    {
        // Stores the reference itself without notifying the list, so the caller must call
        // notifyDataSetChanged for the new orders to appear.
        mItems = array;
    }

    /**
     * Holds the order bound by the latest getView call, and the next row overwrites it. For that
     * reason the click listener below captures final local copies of the fields and not this
     * field.
     */
    JSONObject item;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        try
        {
            item = (JSONObject) mItems.get(position);
            final ViewHolder holder;
            // A new row is inflated and its views are looked up once; a recycled row reuses the
            // holder saved in its tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.layout_phonerecharge_item, null);
                holder = new ViewHolder();

                holder.mStoreLog = (ImageView) convertView.findViewById(R.id.iv_brand_img);
                holder.mStoreName = (TextView) convertView.findViewById(R.id.tv_brand_name);
                holder.mOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_stauts);
                holder.mRechargeImage = (ImageView) convertView.findViewById(R.id.iv_recharge_image);
                holder.mRechargeTitle = (TextView) convertView.findViewById(R.id.tv_recharge_title);
                holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_number);
                holder.mPhoneAmount = (TextView) convertView.findViewById(R.id.tv_phone_amount);
                holder.mFee = (TextView) convertView.findViewById(R.id.tv_recharge_fee);
                holder.mTotalFee = (TextView) convertView.findViewById(R.id.tv_total_amount);
                holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
                holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
                holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.tv_recommit = (TextView) convertView.findViewById(R.id.tv_recommit);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            if (null != item)
            {
                holder.mStoreName.setText(item.getString("StoreName"));
                // Status is read here as text for the button branches and the detail screen, and
                // read again as an integer inside getPhoneOrdersType to pick the label.
                final String status = item.getString("Status");
                holder.mOrderStatus.setText(getPhoneOrdersType(item));
                holder.mRechargeImage = (ImageView) convertView.findViewById(R.id.recharge_image);
                holder.mRechargeTitle.setText(item.getString("Recharge_Title"));
                holder.mPhoneNumber.setText(item.getString("Recharge_Phone"));
                holder.mPhoneAmount.setText("x1");
                holder.mFee.setText("¥" + item.getString("Recharge_Amount"));
                holder.mTotalFee.setText("合计付款金额：¥" + item.getString("Recharge_Amount"));
                final String storeLog = item.getString("StoreLog");
                final String storeName = item.getString("StoreName");
                final String rechargeTitle = item.getString("Recharge_Title");
                final String fee = item.getString("Recharge_Amount");
                final String businessOrderno = item.getString("Business_Orderno");
                final String userchargeOrderno = item.getString("Usercharge_Orderno");
                final String operateTime = item.getString("Operate_Time");

                final String rechargePhone = item.getString("Recharge_Phone");
                final String tel = item.getString("OrgPhone");
                final String tradeMode = item.getString("Trade_Mode");

                // Each branch sets the visibility of all four buttons, because the row view may be
                // recycled from an order with a different status and would otherwise keep that
                // order's buttons. Status "0" shows cancel and pay, "3" shows only delete, "1"
                // shows only recommit, and any other value hides all four.
                if (null != status && status.equalsIgnoreCase("0"))
                {
                    // The row index is written into the order JSON itself, so the fragment's click
                    // handler can read both the order and its list position from the button's tag.
                    // This changes the object stored in mItems in place.
                    item.put("position", position);
                    holder.tv_cancel.setTag(item);
                    holder.tv_cancel.setOnClickListener(fragment);

                    item.put("position", position);
                    holder.tv_pay.setTag(item);
                    holder.tv_pay.setOnClickListener(fragment);

                    holder.tv_cancel.setVisibility(View.VISIBLE);
                    holder.tv_pay.setVisibility(View.VISIBLE);
                    holder.tv_delete.setVisibility(View.GONE);
                    holder.tv_recommit.setVisibility(View.GONE);
                }
                else if (null != status && status.equalsIgnoreCase("3"))
                {
                    item.put("position", position);
                    holder.tv_delete.setTag(item);
                    holder.tv_delete.setOnClickListener(fragment);
                    holder.tv_delete.setVisibility(View.VISIBLE);

                    holder.tv_cancel.setVisibility(View.GONE);
                    holder.tv_pay.setVisibility(View.GONE);
                    holder.tv_recommit.setVisibility(View.GONE);
                }
                else if (null != status && status.equalsIgnoreCase("1"))
                {
                    item.put("position", position);
                    holder.tv_recommit.setTag(item);
                    holder.tv_recommit.setOnClickListener(fragment);
                    holder.tv_recommit.setVisibility(View.VISIBLE);

                    holder.tv_delete.setVisibility(View.GONE);
                    holder.tv_cancel.setVisibility(View.GONE);
                    holder.tv_pay.setVisibility(View.GONE);
                }
                else
                {
                    holder.tv_cancel.setVisibility(View.GONE);
                    holder.tv_pay.setVisibility(View.GONE);
                    holder.tv_delete.setVisibility(View.GONE);
                    holder.tv_recommit.setVisibility(View.GONE);
                }

                // A new listener is set on every bind and replaces the one a recycled row held, so
                // a tap always opens the order that row currently shows.
                convertView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            Intent intent = new Intent(mContext, ActPhoneOrderInfo.class);

                            intent.putExtra("StoreLog", storeLog);
                            intent.putExtra("StoreName", storeName);
                            intent.putExtra("Recharge_Title", rechargeTitle);
                            intent.putExtra("Recharge_Amount", fee);
                            intent.putExtra("Business_Orderno", businessOrderno);
                            intent.putExtra("Usercharge_Orderno", userchargeOrderno);
                            intent.putExtra("Operate_Time", operateTime);
                            intent.putExtra("Recharge_Phone", rechargePhone);
                            intent.putExtra("Trade_Mode", tradeMode);

                            intent.putExtra("position", position);
                            intent.putExtra("Status", status);
                            intent.putExtra("Tel", tel);

                            // Started through the fragment with request code 1, so the result goes
                            // to the fragment's onActivityResult and not to the host activity's.
                            fragment.startActivityForResult(intent, 1);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            }
        }
        catch (JSONException e)
        {
        }
        return convertView;
    }

    private String getPhoneOrdersType(JSONObject json) throws JSONException
    {

        // Status must be a number that indexes the phoneOrdersType string array; for example,
        // Status 3 selects the fourth entry.
        int iPhoneOrdersType = json.getInteger("Status");
        String[] typeArray = mContext.getResources().getStringArray(R.array.phoneOrdersType);
        String type = typeArray[iPhoneOrdersType];

        return type;
    }

}
