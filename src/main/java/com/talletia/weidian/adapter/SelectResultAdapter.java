/*
 * Feeds an AdapterView with the chosen photos plus an optional trailing add tile. getCount and
 * isShowAddItem together decide whether the slot after the last photo shows the add-picture
 * drawable, which it does unless exactly three photos are held. Photo rows load the local file
 * through the shared image loader from BaseActivity. A list of URIs already shown makes each image
 * fade in only on its first completed load. Both row kinds inflate the same layout but tag it with
 * an ItemView type, so a recycled view is reused only by a row of the same kind.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.bean.SelectPhoto;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class SelectResultAdapter extends BaseAdapter {
    private List<SelectPhoto> mItems;    // 数据源
    private LayoutInflater inflater;     // 布局填充器
    private ImageLoader mImageLoader;
    /**
     * Shared by every row's load listener: a URI is added once its first fade-in starts, so later
     * rebinds of the same photo show without animation. Collections.synchronizedList makes each
     * contains and add call synchronized on the list.
     */
    private final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    public SelectResultAdapter(Context context, List<SelectPhoto> items) {
        this.mItems =items;
        this.inflater = LayoutInflater.from(context);
        this.mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // Worked values: a null list gives 1 (only the add tile), 0 photos give 1, 2 photos give 3
        // (two photos plus the add tile), 3 photos give 3 with no add tile, and 4 photos give 5.
        return   mItems==null?1:((mItems.size()==3) ? mItems.size() : mItems.size() + 1) ;// 填充三个item
    }

    @Override
    public Object getItem(int position) {
        // With exactly three photos, position maps straight to the photo. Otherwise positions
        // 0..size-1 return the photo at that position, and the add tile position returns null.
        return (mItems != null && mItems.size() == 3) ? mItems.get(position)
                : (((mItems != null) && (position >= 0) && (position < mItems.size()))
                ? mItems.get(position) : null);
    }


    /**
     * Removes by index from the same list object passed to the constructor, so the caller's list
     * shrinks too, then refreshes; position must be within 0..size-1 or List.remove throws.
     */
    public void remove(int position) {
        Log.i("uploadImages", "============上传成功，删除position="+"============" +position);
        mItems.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // True only at position == size, the slot after the last photo; with three photos getCount
        // never reaches that position, so no add tile is built.
        if(isShowAddItem(position)){
            ItemView itemView;
            ViewHolder holder=null;
            // The tag type guards reuse: a recycled photo row (type 1) is not taken for the add
            // tile, and a fresh view is inflated instead.
            if (convertView != null && (itemView = (ItemView) convertView.getTag()).type==0) {// 优化convertview
                holder = (ViewHolder) ((ItemView) convertView.getTag()).obj;
            } else {// 过滤convertview
                convertView = inflater.inflate(R.layout.layout_select_item, null);
                holder = new ViewHolder();
                holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
                itemView = new ItemView(0,holder);
                convertView.setTag(itemView);
            }
            // Set on each bind, so the tile shows the add-picture drawable whether the view is new
            // or reused.
            holder.mSelectImage.setImageResource(R.drawable.wish_add_picture);
        }else {
            ItemView itemView;
            ViewHolder holder=null;
            if (convertView != null && (itemView = (ItemView) convertView.getTag()).type==1) {// 优化convertview
                holder = (ViewHolder) ((ItemView) convertView.getTag()).obj;
            } else {// 过滤convertview
                convertView = inflater.inflate(R.layout.layout_select_item, null);
                holder = new ViewHolder();
                holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
                itemView = new ItemView(1, holder);
                convertView.setTag(itemView);
            }
            SelectPhoto item = mItems.get(position);
            String imageUrl = "file://" + item.sourcePath;

            // The first load of each image that completes with a non-null bitmap fades in over
            // 500 ms.
            mImageLoader.displayImage(imageUrl, holder.mSelectImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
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
        }


        return convertView;
    }

    /**
     * With a null list the size counts as 0, so position 0 is the add tile.
     */
    private boolean isShowAddItem(int position) {
        int size = mItems == null ? 0 : mItems.size();
        return position == size;
    }


    class ViewHolder {
         ImageView mSelectImage;
    }


    /**
     * Tag stored on each row view: type 0 marks the add tile, 1 a photo row, and obj holds that
     * row's ViewHolder.
     */
    private static class ItemView {
        int type=0;
        Object obj;

        public ItemView(int type, Object obj) {
            this.type=type;this.obj=obj;
        }
    }





}
