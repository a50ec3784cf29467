/*
 * Binds a list of Wish beans to rows showing each wish's date, description and like count, reusing
 * recycled rows through a ViewHolder stored in the row's tag.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.Wish;

import java.util.List;

public class WishsAdapter extends BaseAdapter {

  /**
   * Kept by reference, so the caller's later changes to the list appear once notifyDataSetChanged
   * is called.
   */
  private List<Wish> mWishs;
  private LayoutInflater inflater;
  
  public WishsAdapter(Context context, List<Wish> wishs) {
    this.mWishs = wishs;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return mWishs.size();
  }

  @Override
  public Object getItem(int position) {
    return mWishs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // Only a fresh row is inflated and looked up; a recycled row already carries its holder.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_wish, null);
      viewHolder = new ViewHolder();
      viewHolder.mWishDateView = (TextView) convertView.findViewById(R.id.wish_date);
      viewHolder.mWishDescView = (TextView) convertView.findViewById(R.id.wish_desc);
      viewHolder.mWishZanView = (TextView) convertView.findViewById(R.id.tv_wish_zan);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    Wish wish = mWishs.get(position);
    viewHolder.mWishDateView.setText(wish.getDate());
    // Appending an empty string turns the count into text, so setText shows it as characters
    // instead of taking a number as a resource id.
    viewHolder.mWishZanView.setText(wish.getZan() + "");
    viewHolder.mWishDescView.setText(wish.getDesc());
    return convertView;
  }
  
  private static class ViewHolder {
    private TextView mWishDateView;
    private TextView mWishZanView;
    private TextView mWishDescView;
  }

}
