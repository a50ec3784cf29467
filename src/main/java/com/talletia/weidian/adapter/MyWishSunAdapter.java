/*
 * Lists wish-share entries from a fastjson array and ends the list with one extra row that opens
 * AddWishSunActivity. getView sends the position equal to the array size, or any position when the
 * array is null, to addWishSunNullView, and every earlier position to addMyWishSunView.
 * addMyWishSunView fills the date, comment count and description, and loads a cover image through
 * the ImageLoader taken from BaseActivity. addJsonArray replaces the data and remove deletes one
 * entry, and both refresh the list. Images fade in only on their first successful load, tracked
 * across rows in displayedImages.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddWishSunActivity;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Contents;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyWishSunAdapter extends BaseAdapter {

    /**
     * Starts as an empty array, so getCount returns 1 before any data arrives; addJsonArray may
     * set it to null, which getCount and getView also handle.
     */
    private JSONArray mItems = new JSONArray();
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    private int mCount = 0;
    /**
     * URIs whose image has completed loading at least once; entries are never removed, so the list
     * grows with each distinct image for the adapter's lifetime.
     */
    private final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    public MyWishSunAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // Adds one for the trailing add row: three entries give 4 rows, and a null array gives 1.
        mCount = (mItems == null) ? 1 : mItems.size() + 1;
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // At the add row's position, which equals the size, this returns null.
        return position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The index into the array matches the list position because the add row comes last.
     */
    public void remove(int position) {

        mItems.remove(position);
        notifyDataSetChanged();
    }

    public void addJsonArray(JSONArray jsonItems) {
        // Keeps the caller's array itself, so later changes to it appear after the next refresh.
        this.mItems = jsonItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Example: with 2 entries, positions 0 and 1 are wish rows and position 2 is the add row.
        return (mItems == null || position == (mItems.size())) ? addWishSunNullView(convertView)
                : addMyWishSunView(position, convertView, parent);
    }

    /** 添加心愿晒条目 */
    private View addMyWishSunView(int position, View convertView,
            ViewGroup parent) {
        View itemView;
        final ViewHolder holder = new ViewHolder();
        // A view is reused only when its ItemTag marks it as a wish row, and then the stored view
        // is taken from the tag.
        if (convertView != null && isTypeCorrect(convertView, ItemType.ITEM_WISH_SUN)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = (View) tag.itemView;
        }else {
            // The typeface is applied only when the row is inflated.
            itemView = this.inflater.inflate(R.layout.item_my_wishsun, null);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) itemView, TypefaceHelper.FONT_NORMAL);
            holder.mHttpImage = (ImageView) itemView.findViewById(R.id.iv_wishsun_pic);
            holder.mDate = (TextView) itemView.findViewById(R.id.tv_wishsun_date);
            
            holder.mSunInfo = (TextView) itemView.findViewById(R.id.tv_wishsun_desc);
            holder.mCommCount = (TextView) itemView.findViewById(R.id.tv_wishsun_zan);
            ItemTag itemTag = new ItemTag();
            itemTag.type = ItemType.ITEM_WISH_SUN;
            itemTag.itemView = itemView;
        } 
        // Fields are read with fastjson's getString, and the image URL is Contents.url_image with
        // the entry's coverPic appended.
        JSONObject object = mItems.getJSONObject(position);
        String createTime = object.getString("shareOrderTime");
        String likeCount = object.getString("commentsCount");
        String shareOrderDesc = object.getString("shareOrderContent");
        String imageUrl = object.getString("coverPic");
        String httpUrl = Contents.url_image + imageUrl;
        
        holder.mDate.setText(createTime);
        holder.mCommCount.setText(likeCount);
        holder.mSunInfo.setText(shareOrderDesc);
        mImageLoader.displayImage(httpUrl, holder.mHttpImage, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              super.onLoadingComplete(imageUri, view, loadedImage);
              // The list is kept by the adapter. Only the first completed load of each image
              // fades in over 500 ms.
              if (loadedImage != null) {
                  ImageView imageView = (ImageView) view;
                  boolean firstDisplay = !displayedImages.contains(imageUri);
                  if (firstDisplay) {
                      FadeInBitmapDisplayer.animate(imageView, 500);
                      displayedImages.add(imageUri);
                  }
              }
          }
      });
        return itemView;
    }

    /** 添加null的心愿晒 */
    private View addWishSunNullView(View convertView) {
        View itemView;
        // The add row's click listener is attached only when the row is inflated, since it carries
        // no row data.
        if (convertView != null && isTypeCorrect(convertView, ItemType.ITEM_ADD)) {
            ItemTag itemTag = (ItemTag) convertView.getTag();
            itemView = (View) itemTag.itemView;
        } else {
            itemView = this.inflater.inflate(R.layout.item_my_wishsun_null, null);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts AddWishSunActivity from the adapter's Context with no extras.
                    Intent intent = new Intent(mContext, AddWishSunActivity.class);
                    mContext.startActivity(intent);
                }
            });
            ItemTag itemTag = new ItemTag();
            itemTag.type = ItemType.ITEM_ADD;
            itemTag.itemView = itemView;
        }
        return itemView;
    }

    /** 判断类型是否正确 */
    private boolean isTypeCorrect(View convertView, int type) {
        // A view with no tag is never reused; a non-null tag is cast to ItemTag without a type
        // check.
        if (convertView != null && convertView.getTag() != null) {
            ItemTag itemTag = (ItemTag) convertView.getTag();
            if (itemTag.type == type) {
                return true;
            }
        }
        return false;
    }

    /** 添加一个标识，标识说明具体是属于Item的哪一种类型 */
    private class ItemTag {
        int type;
        /**
         * The row's root view, returned as it is when the row is reused.
         */
        Object itemView;
    }

    /**
     * Row kinds for ItemTag.type; they are only compared, so the values need only differ.
     */
    private class ItemType {
        public static final int ITEM_ADD = 1;
        public static final int ITEM_WISH_SUN = 2;
    }

    /**
     * Caches the views that addMyWishSunView fills for a wish row.
     */
    class ViewHolder {
        ImageView mHttpImage;
        TextView mDate;
        TextView mCommCount;
        TextView mSunInfo;
        LinearLayout mItemView;
        TextView mItemAddView;
    }
}
