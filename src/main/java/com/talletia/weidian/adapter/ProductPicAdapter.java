/*
 * Shows one image per URL from a list of strings, inflating item_pic_child rows and loading each
 * picture through the ImageLoader held statically by BaseActivity. Rows are recycled through a
 * holder kept in each view's tag.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.UILApplication;

import java.util.List;

/**
 * 商品图片列表适配器，每项使用 item_pic_child
 */
public class ProductPicAdapter extends BaseAdapter
{

    private Context mContext = null;
    private List<String> mPicList;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    public ProductPicAdapter(Context context, List<String> items)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPicList = items;
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount()
    {
        return mPicList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ItemView itemView;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_pic_child, null);
            itemView = new ItemView();
            itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(itemView);
        }
        else
        {
            itemView = (ItemView) convertView.getTag();
        }
        // Options are built on each bind, and the URL at this position is loaded into the reused
        // ImageView, so a recycled row shows the picture for its new position.
        DisplayImageOptions options = UILApplication.setOptions();
        mImageLoader.displayImage(mPicList.get(position), itemView.iv_pic, options);
        return convertView;
    }

    private class ItemView
    {
        public ImageView iv_pic;
    }
}
