/*
 * Feeds a list of locally picked images followed by one trailing add tile, with the add tile
 * dropped once exactly three images are held. getCount and isShowAddItem agree on where the add
 * tile sits: at index size, which exists only while the list does not hold exactly three paths.
 * getView reuses a recycled row only when its tag records the same kind of row. It then shows
 * either the add drawable or loads the file through the shared image loader, fading each URI in
 * only the first time it appears. add swaps in a new path list and remove drops one, and both
 * refresh the view.
 */
package com.talletia.weidian.image.select;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, so remove shrinks the caller's list too, and add replaces it with the
	 * given list rather than appending.
	 */
	private List<String> mItems;
	private ImageLoader mImageLoader ;
	/**
	 * URIs already faded in once; shared by all rows and kept across add and remove, so a reloaded
	 * image appears without the fade.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	public SelectAdapter(Context ctx,List<String> data){
		mItems = data;
		inflater = LayoutInflater.from(ctx);
		// Read from the static field once here, so it must be set before this adapter is built or
		// image rows fail.
		mImageLoader = BaseActivity.mImageLoader ;
	}

	@Override
	public int getCount() {
		// A null list gives 1 (only the add tile) and exactly 3 paths give 3 with no add tile;
		// otherwise the count is size+1, e.g. 2 paths give 3 rows with the add tile at position 2.
		return 	mItems == null ? 1 : (mItems.size() == 3 ? 3 : (mItems.size()+ 1));
	}

	@Override
	public Object getItem(int position) {
		// With exactly three paths every position is an image; otherwise the add-tile position and
		// any out-of-range position yield null.
		return mItems != null && mItems.size() == 3 ? mItems.get(position) : 
			(mItems != null  && position >= 0 && position < mItems.size() ? mItems.get(position) : null);
	}

	public void add(ArrayList<String> imageUrls) {
		mItems = imageUrls;
		notifyDataSetChanged();
	}

	public void remove(int index) {
		Log.i("uploadImages","============上传成功，删除position============="+index);
		mItems.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		ViewHolder holder;
		// Rows carry an ItemView tag whose type is 0 for the add tile and 1 for an image. A
		// recycled view is reused only when its type matches, since both kinds inflate the same
		// layout but are bound differently.
		if(isShowAddItem(position)){
			if(convertView!=null&&((ItemView)convertView.getTag()).type==0){
				itemView = ((ItemView) convertView.getTag());
				holder = (ViewHolder) itemView.obj;
			}else{
				convertView = inflater.inflate(R.layout.layout_select_item,
						parent, false);
				holder = new ViewHolder();
				holder.mSelectImage = (ImageView) convertView
						.findViewById(R.id.select_image);
				itemView = new ItemView(0, holder);
				convertView.setTag(itemView);	
			}	
			holder.mSelectImage.setImageResource(R.drawable.wish_add_picture);
		}else{
			if(convertView!=null&&((ItemView)convertView.getTag()).type==1){
				itemView = ((ItemView) convertView.getTag());
				holder = (ViewHolder) itemView.obj;
			}else{
				convertView = inflater.inflate(R.layout.layout_select_item,
						parent, false);
				holder = new ViewHolder();
				holder.mSelectImage = (ImageView) convertView
						.findViewById(R.id.select_image);
				itemView = new ItemView(1, holder);
				convertView.setTag(itemView);
			}
			// Paths are local files, so the file scheme is prefixed for the loader.
			String uri = "file://" + mItems.get(position);
			mImageLoader.displayImage(uri,
					holder.mSelectImage,new SimpleImageLoadingListener(){
	        	
				@Override
          			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          				super.onLoadingComplete(imageUri, view, loadedImage);
          			      if (loadedImage != null) {
          			            ImageView imageView = (ImageView) view;
          			            // The list holds each URI at most once, so the 500 ms fade runs
          			            // once per URI for the life of this adapter.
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

	
	 private boolean isShowAddItem(int position) { 
	        int size = mItems == null ? 0 : mItems.size(); 
	        // Matches getCount: with exactly 3 paths no position reaches 3, so the add tile is
	        // never shown.
	        return position == size; 
	    }

	class ViewHolder {
		ImageView mSelectImage;
	}

	/**
	 * Row tag pairing the row kind with its holder; type defaults to 0, the add tile.
	 */
	private static class ItemView {
		int type=0;
		Object obj;
		public ItemView(int type,Object obj){
			this.type=type;
			this.obj=obj;
		}
	}

}
