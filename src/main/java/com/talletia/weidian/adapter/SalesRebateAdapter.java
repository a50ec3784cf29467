/*
 * Renders a vertical timeline of monthly rebate totals, one row per SalesRebateGroupInfo entry.
 * The first row is highlighted, using the layout's own backgrounds with white and red text, and
 * every other row is greyed. Because rows are recycled, the original drawables and text colors are
 * captured in the ViewHolder at inflation, so the highlight can be restored on a reused view. The
 * separator lines above and below each point are toggled so the line starts at the first row and
 * ends at the last. formatMonthDispInfo turns each month string into a two-line label.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.SalesRebateGroupInfo;
import com.talletia.weidian.util.FontUtil;

import java.util.List;

public class SalesRebateAdapter extends BaseAdapter {
	private List<SalesRebateGroupInfo> groupInfoList;
	private Context context;
	private LayoutInflater listContainer;
	
	
	public SalesRebateAdapter(Context context,List<SalesRebateGroupInfo> groupInfoList){
		this.context=context;
		this.listContainer=LayoutInflater.from(context);
		// The list is held by reference, not copied, and getCount and getView read it on each
		// call.
		this.groupInfoList=groupInfoList;
	}

	@Override
	public int getCount() {
		return this.groupInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs at error level every time a row is bound.
		Log.e("SalesRebateAdapter", "getView");
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=listContainer.inflate(R.layout.item_sale_rebate, null);
			viewHolder.iv_seprate_point=(ImageView)convertView.findViewById(R.id.iv_seprate_point);
			viewHolder.tv_month=(TextView) convertView.findViewById(R.id.tv_month);
			viewHolder.view_seprator_up=convertView.findViewById(R.id.view_seprator_up);
			viewHolder.view_seprator_down=convertView.findViewById(R.id.view_seprator_down);
			viewHolder.tv_rebate=(TextView) convertView.findViewById(R.id.tv_rebate);
			viewHolder.tv_detail=(TextView) convertView.findViewById(R.id.tv_detail);
			// Captures the layout's original backgrounds and colors before any grey styling can
			// replace them, so that row 0 can restore them on a recycled view.
			viewHolder.bg_month=viewHolder.tv_month.getBackground();
			viewHolder.bg_point=viewHolder.iv_seprate_point.getBackground();
			viewHolder.bg_rebate=viewHolder.tv_rebate.getBackground();
			viewHolder.bg_detail=viewHolder.tv_detail.getBackground();
			viewHolder.color_month=viewHolder.tv_month.getTextColors();
			viewHolder.color_detail=viewHolder.tv_detail.getTextColors();
            
			FontUtil.setFont(viewHolder.tv_month,context,"fonts/xiyuan.ttf");
			FontUtil.setFont(viewHolder.tv_rebate,context,"fonts/xiyuan.ttf");
			FontUtil.setFont(viewHolder.tv_detail,context,"fonts/xiyuan.ttf");
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(ViewHolder)convertView.getTag();
		}

		// With a single entry only this branch runs, which leaves the lower line visible under the
		// lone point.
		if(position==0){
			viewHolder.view_seprator_down.setVisibility(View.VISIBLE);
			viewHolder.view_seprator_up.setVisibility(View.INVISIBLE);
		}
		else if(position==this.groupInfoList.size()-1){
			viewHolder.view_seprator_up.setVisibility(View.VISIBLE);
			viewHolder.view_seprator_down.setVisibility(View.INVISIBLE);
		}
		else{
			viewHolder.view_seprator_down.setVisibility(View.VISIBLE);
			viewHolder.view_seprator_up.setVisibility(View.VISIBLE);
		}
		//最新月份高亮显示，其余月份置灰
		if(position==0){ 
			viewHolder.tv_month.setTextColor(0xffffffff);
			viewHolder.tv_rebate.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.tv_detail.setTextColor(0xffffffff);
			// Restores the captured drawables because a recycled view may still carry the grey
			// ones set below.
			viewHolder.tv_month.setBackgroundDrawable(viewHolder.bg_month);
			viewHolder.iv_seprate_point.setBackgroundDrawable(viewHolder.bg_point);
			viewHolder.tv_rebate.setBackgroundDrawable(viewHolder.bg_rebate);
			viewHolder.tv_detail.setBackgroundDrawable(viewHolder.bg_detail);
		}else{
			viewHolder.tv_month.setBackgroundResource(R.drawable.grey_circle);
			viewHolder.iv_seprate_point.setBackgroundResource(R.drawable.grey_circle_s);
			viewHolder.tv_rebate.setBackgroundResource(R.drawable.greyline_rectangle);
			viewHolder.tv_rebate.setTextColor(Color.GRAY);
			viewHolder.tv_detail.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.seprator_line)));
			// Older rows go back to the layout's original text colors, undoing the white set for a
			// highlighted view that was recycled.
			viewHolder.tv_month.setTextColor(viewHolder.color_month);
			viewHolder.tv_detail.setTextColor(viewHolder.color_detail);
		}
		
		// The month string must be at least four characters long; see formatMonthDispInfo.
		viewHolder.tv_month.setText(formatMonthDispInfo(this.groupInfoList.get(position).getMonth()));
		// The profit is shown as-is after a currency sign.
		viewHolder.tv_rebate.setText("￥"+this.groupInfoList.get(position).getProfit());
		return convertView;
	}
	
	/**
	 * 处理月份显示格式：月份在上，年份在下
	 */
	private SpannableStringBuilder formatMonthDispInfo(String monthDispInfo){
		// For "201605": "05" is taken from the end and "2016" from the start, giving "05" bold at
		// 1.6x over spans 0–2, a newline, then "2016" at 0.8x over spans 3–7. Strings shorter than
		// four characters make substring throw StringIndexOutOfBoundsException.
		SpannableStringBuilder resBuilder=new SpannableStringBuilder();
		int length=monthDispInfo.length();
		String monthInfo=monthDispInfo.substring(length-2);
		String year=monthDispInfo.substring(0,4);
		resBuilder.append(monthInfo);
		int length1=resBuilder.length();
		length1-=monthInfo.length();
		int length2=resBuilder.length();
		resBuilder.setSpan(new StyleSpan(Typeface.BOLD), length1, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		resBuilder.setSpan(new RelativeSizeSpan((float)1.6), length1, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		resBuilder.append("\n");
		// length2 now sits just past the newline, which is where the year starts.
		length2+=1;
		resBuilder.append(year);
		length1=length2;
		length1+=year.length();
		// length1 - year.length() equals length2, so the span covers exactly the appended year.
		resBuilder.setSpan(new RelativeSizeSpan((float)0.8),length1-year.length(),length1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return resBuilder;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter, and it caches the row's views plus
	 * their original styling.
	 */
	private static class ViewHolder{
		private TextView tv_month;
		private ImageView iv_seprate_point;
		private View view_seprator_up;
		private View view_seprator_down;
		private TextView tv_rebate;
		private TextView tv_detail;
		private Drawable bg_month;
		private Drawable bg_point;
		private Drawable bg_rebate;
		private Drawable bg_detail;
		private ColorStateList color_month;
		private ColorStateList color_detail;
	}

}
