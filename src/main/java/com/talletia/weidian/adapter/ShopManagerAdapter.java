/*
 * Fills a list of fixed menu rows, each an icon with a title and a summary, from three parallel
 * arrays of resource ids supplied by a fragment. The row count comes from the picture array alone,
 * so the title and summary arrays must be at least as long. Row views are recycled through an
 * ItemView holder kept in the view's tag.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;

public class ShopManagerAdapter extends BaseAdapter 
{
	private Context mContext = null;
	private LayoutInflater mInflater;
	private int[] mPicIdArray;
	private int[] mTitleArray;
	private int[] mSummaryArray;
	private class ItemView
	{
		public ImageView pic;
		public TextView title;
		public TextView summary;
	}
	
	/**
	 * The fragment must be attached to an activity when this runs, because its activity supplies
	 * the context and the inflater.
	 */
	public ShopManagerAdapter(BaseFragment frm, int[] picIdArray, int[] titleArray, int[] summaryArray)
	{
		mContext = frm.getActivity();
		mInflater = LayoutInflater.from(mContext);
		mPicIdArray = picIdArray;
		mTitleArray =titleArray;
		mSummaryArray = summaryArray;
	}
	
	@Override
	public int getCount()
	{
		return mPicIdArray.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself; a row's data is reached through the arrays at that index.
		return position;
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
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.item_shop_child_manager, null);
			itemView = new ItemView();
			itemView.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.summary = (TextView) convertView.findViewById(R.id.tv_summary);
			convertView.setTag(itemView);
		}
		else
		{
			itemView = (ItemView) convertView.getTag();
		}
		
		itemView.pic.setBackgroundResource(mPicIdArray[position]);
		// Title and summary entries are string resource ids, which setText resolves.
		itemView.title.setText(mTitleArray[position]);
		itemView.summary.setText(mSummaryArray[position]);
		return convertView;
	}

}
