/*
 * Binds a list of monthly group records and a map of rebate entries into an expandable list, using
 * each group's getMonth() value as the key into that map. getChildrenCount, getChild and
 * getChildView all find a group's children the same way: groups.get(groupPosition).getMonth(),
 * then childs.get(...). Group rows show the month plus an expand or collapse label and arrow that
 * follow the isExpanded flag. Child rows show a type label, a formatted description, an order
 * number and a "+"-prefixed amount. Both row kinds reuse inflated views through holder objects
 * stored as the view's tag.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.SalesRebateChildInfo;
import com.talletia.weidian.bean.SalesRebateGroupInfo;
import com.talletia.weidian.util.FontUtil;

import java.util.List;
import java.util.Map;

/**
 * 应用描述: 返利流水分组Adapter<br>
 */
public class SalesRebateExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<SalesRebateGroupInfo> groups;
	/**
	 * Keyed by the month string each group returns; a month with no entry counts as a group with
	 * no children.
	 */
	private Map<String, List<SalesRebateChildInfo>> childs;
	private LayoutInflater inflater;

	/**
	 * @param context
	 * @param groups
	 * @param childs 按月份分组的子条目
	 */
	public SalesRebateExpandableAdapter(Context context, List<SalesRebateGroupInfo> groups, Map<String, List<SalesRebateChildInfo>> childs) {
		this.mContext = context;
		this.groups = groups;
		this.childs = childs;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing map entry gives 0 instead of throwing, so a month without rows still appears
		// as an empty, expandable group.
		List<SalesRebateChildInfo> tempList = childs.get(groups.get(groupPosition).getMonth());
		return tempList == null ? 0 : tempList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<SalesRebateChildInfo> tempList = childs.get(groups.get(groupPosition).getMonth());
		return tempList == null ? null : tempList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is its position, and the child id is only its position within its own
		// group, so children at the same index in different groups share an id.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHodler;
		if (convertView == null) {
			// Inflated with a null root, which the InflateParams suppression covers; the row's
			// layout params are not taken from the parent.
			convertView = inflater.inflate(R.layout.item_sale_rebate_group, null);
			groupHodler = new GroupViewHolder();
			groupHodler.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			groupHodler.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			groupHodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

			// Fonts are set only when a row is first inflated, and recycled rows keep them.
			FontUtil.setFont(groupHodler.tv_month, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(groupHodler.tv_status, mContext, "fonts/xiyuan.ttf");
			convertView.setTag(groupHodler);
		} else {
			groupHodler = (GroupViewHolder) convertView.getTag();
		}
		// The label and arrow are reset on every bind because a recycled group row may come from a
		// group in the other state.
		if (isExpanded) {
			groupHodler.tv_status.setText(mContext.getResources().getString(R.string.collapse));
			groupHodler.iv_status.setBackgroundResource(R.drawable.up);
		} else {
			groupHodler.tv_status.setText(mContext.getResources().getString(R.string.expand));
			groupHodler.iv_status.setBackgroundResource(R.drawable.down);
		}
		groupHodler.tv_month.setText(groups.get(groupPosition).getMonth());
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sale_rebate_child, null);
			childHolder = new ChildViewHolder();
			childHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			childHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			childHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
			childHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

			FontUtil.setFont(childHolder.tv_type, mContext, "fonts/zhunyuan.ttf");
			FontUtil.setFont(childHolder.tv_desc, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(childHolder.tv_order_num, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(childHolder.tv_money, mContext, "fonts/xiyuan.ttf");

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		// Unlike getChildrenCount, this looks up the month's list without a null check; it holds
		// because the list asks for a child only when getChildrenCount reported at least one for
		// that group.
		SalesRebateChildInfo childInfo = childs.get(groups.get(groupPosition).getMonth()).get(childPosition);
		childHolder.tv_type.setText(getStatusByType(childInfo.getType()));
		// R.string.desc and R.string.order_num are format strings that get the entry's description
		// and order number as their argument.
		childHolder.tv_desc.setText(String.format(mContext.getResources().getString(R.string.desc), childInfo.getDesc()));
		childHolder.tv_order_num.setText(String.format(mContext.getResources().getString(R.string.order_num), childInfo.getOrderNum()));
		FontUtil.setFont(childHolder.tv_type, mContext, "fonts/zhunyuan.ttf");
		// The amount always gets a leading plus sign, so a money value of "12.50" shows as
		// "+12.50".
		childHolder.tv_money.setText("+" + childInfo.getMoney());
		return convertView;
	}

	/**
	 * @param type
	 * 
	 * @return 根据类型取得文本
	 */
	private CharSequence getStatusByType(String type) {
		// A null or non-numeric type throws NumberFormatException, which neither this method nor
		// getChildView catches.
		int typeInt = Integer.parseInt(type);
		int resId;
		// Codes 1, 2 and 3 pick their own label, and any other number falls back to the first
		// label; for example, a type of "7" shows the same text as "1".
		switch (typeInt) {
		case 1:
			resId = R.string.ProfitDetailActivity_profit1;
			break;
		case 2:
			resId = R.string.ProfitDetailActivity_profit2;
			break;
		case 3:
			resId = R.string.ProfitDetailActivity_profit3;
			break;
		default:
			resId = R.string.ProfitDetailActivity_profit1;
			break;
		}
		return mContext.getResources().getText(resId);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 分组ViewHolder
	private static class GroupViewHolder {
		private TextView tv_month;
		private ImageView iv_status;
		private TextView tv_status;

	}

	// 子条目ViewHolder
	private static class ChildViewHolder {
		private TextView tv_type;
		private TextView tv_desc;
		private TextView tv_order_num;
		private TextView tv_money;
	}
}
