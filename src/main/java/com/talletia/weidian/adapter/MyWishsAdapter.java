/*
 * Lists a user's wishes from an org.json array, followed by one "start a wish" row that opens a
 * GiftDialog. getView uses the wish layout for every position below the array length, and the
 * start layout at the last position or when the array is empty. Each inflated row is tagged with
 * an ItemView that holds its kind (1 wish, 0 start) and its holder. A wish row's measured height
 * is saved in mItemHeight and later applied to the start row, so that row's size depends on wish
 * rows being bound first. setData only swaps the array, and callers refresh the list themselves.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.WishDetailActivity;
import com.talletia.weidian.dialog.GiftDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishsAdapter extends BaseAdapter{
    
    private Context mContext;
    private static final String TAG = "MyWishsAdapter";
    private JSONArray mJsonArray;
    private LayoutInflater inflater;
    /**
     * Last measured height of a bound wish row; while it is 0, the start row keeps its layout's
     * own height.
     */
    private int mItemHeight = 0;
    
    @SuppressLint("InflateParams")
    public MyWishsAdapter(Context mContext, JSONArray jsonArray) {
        super();
        this.mContext=mContext;
        this.mJsonArray=jsonArray;
        this.inflater=LayoutInflater.from(mContext);
    }
    
    public void setData(JSONArray data){
        this.mJsonArray=data;
    }
    
    public JSONArray getData(){
        return this.mJsonArray;
    }
    
    @Override
    public int getCount() {
        // One more than the array length for the trailing start row; an empty array gives 1.
        return mJsonArray.length()+1;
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
        // With a single view type the list may pass either row kind as convertView, so the tag's
        // type field decides whether a view can be reused.
        return 1;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: with 3 wishes, positions 0 to 2 take this branch and position 3 takes the start
        // branch; with none, position 0 is the start row.
        if(mJsonArray.length() > 0 && position != mJsonArray.length()){
            ViewHolder holder;
           // A recycled start row (type 0) is replaced by a freshly inflated wish layout.
           if(convertView == null || ((ItemView) convertView.getTag()).type != 1){
               holder = new ViewHolder();
               convertView = inflater.inflate(R.layout.item_my_wishs, null);
               holder.iv_wish_pic = (ImageView) convertView.findViewById(R.id.iv_wish_pic);
               holder.tv_wish_date = (TextView) convertView.findViewById(R.id.tv_wish_date);
               holder.tv_wish_zan = (TextView) convertView.findViewById(R.id.tv_wish_zan);
               holder.tv_wish_desc = (TextView) convertView.findViewById(R.id.tv_wish_desc);
               ItemView view = new ItemView(1, holder);
               convertView.setTag(view);
           }else{
               ItemView view = (ItemView) convertView.getTag();
               holder = (ViewHolder) view.obj;
           }
           // A freshly inflated view has not been measured and reports 0, so mItemHeight becomes
           // nonzero only when an already laid-out recycled wish row is bound, and it goes back to
           // 0 whenever a new wish row is inflated.
           mItemHeight = convertView.getMeasuredHeight();
           try{
               JSONObject object = mJsonArray.getJSONObject(position);
               // These values are captured as finals so that the click listener opens this row's
               // wish even after the view is recycled, until the next bind replaces the listener.
               final String wishID = object.getString("wishID");
               final String ownerUrl = object.getString("ownerUrl");
               final String ownerName = object.getString("ownerName");
               final String ownerID = object.getString("ownerID");
               String coverPic = object.getString("coverPic");
               String url_header=Contents.url_image+coverPic;
               
               DisplayImageOptions options = UILApplication.setOptions();
               ImageLoader imageLoader = ImageLoader.getInstance();
               imageLoader.displayImage(url_header, holder.iv_wish_pic, options);
               
               holder.tv_wish_date.setText(object.getString("createTime"));
               holder.tv_wish_desc.setText(object.getString("wishContent"));
               holder.tv_wish_zan.setText(object.getString("likeCount"));
               
               holder.iv_wish_pic.setOnClickListener(new View.OnClickListener() {
                   
                   @Override
                   public void onClick(View v) {
                       Intent otherIntent=new Intent(mContext, WishDetailActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putString("wishID", wishID);
                       // The owner URL goes under the key "ownerUrl2", while the other three keys
                       // match their JSON names.
                       bundle.putString("ownerUrl2", ownerUrl);
                       bundle.putString("ownerName", ownerName);
                       bundle.putString("ownerID", ownerID);
                       otherIntent.putExtras(bundle);
                       mContext.startActivity(otherIntent);
                   }
               });
           }catch(JSONException e){
               Log.e(TAG, e.toString());
               // On a missing key the row is cleared and its pending image load is cancelled, so a
               // recycled view shows no earlier wish's data and opens no detail page.
               ImageLoader.getInstance().cancelDisplayTask(holder.iv_wish_pic);
               holder.iv_wish_pic.setImageDrawable(null);
               holder.iv_wish_pic.setOnClickListener(null);
               holder.tv_wish_date.setText("");
               holder.tv_wish_desc.setText("");
               holder.tv_wish_zan.setText("");
           }
        }else if(mJsonArray.length() == 0 || position == mJsonArray.length()){
            StartHolder holder_st;
            if(convertView == null || ((ItemView) convertView.getTag()).type != 0){
                holder_st = new StartHolder();
                convertView = inflater.inflate(R.layout.item_my_wishs_null, null);
                holder_st.ll_start_wish = (LinearLayout) convertView.findViewById(R.id.ll_start_wish);
                ItemView itemView = new ItemView(0, holder_st);
                convertView.setTag(itemView);
            }else{
                ItemView itemView = (ItemView) convertView.getTag();
                holder_st = (StartHolder) itemView.obj;
            }
            // Once a height is known, the start row is sized to match a wish row; otherwise it
            // keeps its inflated height.
            if(mItemHeight != 0){
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
                convertView.setLayoutParams(param);
            }
            
            // The listener is set again on every bind; it opens a GiftDialog and uses no row data.
            holder_st.ll_start_wish.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showWishDialog();
                }
            });
        }
        return convertView;
    }
    
    protected void showWishDialog() {
        GiftDialog giftDialog = new GiftDialog(mContext); 
        giftDialog.show();
    }

    /**
     * Row tag that pairs the kind (1 wish, 0 start) with its holder; getView reads it back to
     * decide reuse and to cast obj to the right holder.
     */
    private class ItemView {
        private int type = 0;
        private Object obj;
        public ItemView(int type, Object obj) {
            super();
            this.type = type;
            this.obj = obj;
        }
    }
    
    private static class ViewHolder {
        private ImageView iv_wish_pic;
        private TextView tv_wish_date, tv_wish_desc, tv_wish_zan;
    }
    
    private static class StartHolder {
        private LinearLayout ll_start_wish;
    }
    
}
