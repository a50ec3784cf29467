/*
 * Feeds a list with one fixed header row followed by one row per ShareOrder, so position 0 is the
 * header and position n shows order n-1. Each inflated row is tagged with an ItemTag that records
 * its row kind and holds its view holder. getView reuses a convertView only when isTypeCorrect
 * finds the same kind; otherwise it inflates a fresh layout. The header's two views and each
 * order's picture start other activities from the adapter's Context.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.MyWishsActivity;
import com.talletia.weidian.activity.OrderDetailActivity;
import com.talletia.weidian.activity.SendShareOrderActivity;
import com.talletia.weidian.bean.ShareOrder;

import java.util.List;

/**
 * 心愿页，右侧列表适配器
 * */
public class MyWishRightAdapter extends BaseAdapter {

    /**
     * The caller's list itself; it is read on every getCount and getView, so changes to it appear
     * after the list is refreshed.
     */
    private List<ShareOrder> shareOrderList;
    private Context mContext;
    private LayoutInflater mInflater;
    protected static final String TAG = "MyWishRightAdapter";
    public MyWishRightAdapter(Context mContext, List<ShareOrder> shareOrderList) {
        super();
        this.mContext = mContext;
        this.shareOrderList = shareOrderList;
        mInflater = LayoutInflater.from(mContext);
    }

    /** 
     * 数据长度包含头部，因此为shareOrderList的长度加一
     */
    @Override
    public int getCount() {
        // With an empty list this is 1, so the header row still shows.
        return shareOrderList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only position 0 is the header; every later position maps to a share order.
        int type = position == 0 ? ItemType.TYPE_HEADER
                : ItemType.TYPE_SHARE_ORDERS;
        if (type == ItemType.TYPE_HEADER) {
            // A recycled header needs no binding, because the header has no per-position data and
            // its click listeners were attached when it was inflated.
            if (convertView == null || !isTypeCorrect(convertView, type)) {
                convertView = mInflater.inflate(R.layout.item_wish_share_order_header, null);
                final HeaderViewHolder headerViewHolder = new HeaderViewHolder();
                headerViewHolder.btn_share_order = (Button) convertView.findViewById(R.id.btn_share_order);
                headerViewHolder.tv_wish_share_orders = (TextView) convertView.findViewById(R.id.tv_wish_share_orders);
                // These listeners capture nothing position-specific, so a reused header keeps
                // working without setting them again.
                headerViewHolder.btn_share_order.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, SendShareOrderActivity.class));
                    }
                });
                headerViewHolder.tv_wish_share_orders.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
                    }
                });
                // The tag wraps the holder together with its row kind, so isTypeCorrect can tell
                // header rows from order rows when the list recycles them.
                ItemTag itemTag = new ItemTag();
                itemTag.type = type;
                itemTag.headerViewHolder = headerViewHolder;
                convertView.setTag(itemTag);
            } else {
              ItemTag itemTag = (ItemTag) convertView.getTag();
              HeaderViewHolder holder = itemTag.headerViewHolder;
            }
        } else {
            final ShareOrdersViewHolder shareOrdersViewHolder;
            // A recycled header is replaced here, since its tag holds no ShareOrdersViewHolder.
            if (convertView == null || !isTypeCorrect(convertView, type)) {
                convertView = mInflater.inflate(R.layout.item_share_order, null);
                shareOrdersViewHolder = new ShareOrdersViewHolder();
                shareOrdersViewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                shareOrdersViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                shareOrdersViewHolder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
                shareOrdersViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                shareOrdersViewHolder.tv_see_shop = (TextView) convertView.findViewById(R.id.tv_see_shop);
                shareOrdersViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                shareOrdersViewHolder.tv_order_comment = (TextView) convertView.findViewById(R.id.tv_order_comment);
                shareOrdersViewHolder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
                ItemTag itemTag = new ItemTag();
                itemTag.type = type;
                itemTag.shareOrdersViewHolder = shareOrdersViewHolder;
                convertView.setTag(itemTag);
            } else {
                ItemTag itemTag = (ItemTag) convertView.getTag();
                shareOrdersViewHolder = itemTag.shareOrdersViewHolder;
            }

            // Shifted by one for the header: position 1 reads shareOrderList index 0.
            ShareOrder shareOrder = shareOrderList.get(position - 1);
            shareOrdersViewHolder.tv_shopname.setText(shareOrder.getShopName());
            shareOrdersViewHolder.tv_date.setText(shareOrder.getDate());
            // The comment count is substituted into the wish_order_comments format string.
            shareOrdersViewHolder.tv_order_comment.setText(String.format(mContext.getResources().getString(R.string.wish_order_comments),
                    shareOrder.getCommentsNum()));
            // The listener is replaced on each bind; it starts OrderDetailActivity with no extras.
            shareOrdersViewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, OrderDetailActivity.class));
                }
            });
        }
        
        return convertView;
    }

    /** 判断类型是否正确 */
    private boolean isTypeCorrect(View convertView, int type) {
        // A view with no tag returns false and is inflated again; a non-null tag is cast to
        // ItemTag without a type check.
        if (convertView != null && convertView.getTag() != null) {
            ItemTag itemTag = (ItemTag) convertView.getTag();
            if (itemTag.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row kinds stored in ItemTag.type; getView and isTypeCorrect only compare them, so the values
     * need only differ.
     */
    private class ItemType {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_SHARE_ORDERS = 1;
    }

    /** 添加一个标识，标识说明具体是属于Item的哪一种类型 */
    private class ItemTag {
        int type;
        /**
         * Only the holder matching type is set; the other stays null.
         */
        HeaderViewHolder headerViewHolder;
        ShareOrdersViewHolder shareOrdersViewHolder;
    }

    /** 头部相关的ViewHolder */
    private static class HeaderViewHolder {
        private Button btn_share_order;
        private TextView tv_wish_share_orders;
    }

    /** 订单列表相关的ViewHolder */
    private static class ShareOrdersViewHolder {
        private ImageView iv_header, iv_pic;
        private TextView tv_shopname, tv_date, tv_see_shop, tv_desc,
                tv_order_comment, tv_share;
    }
}
