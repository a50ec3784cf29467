/*
 * Shows the shop's six levels as an expandable list, from crown down to basic, with one child row
 * per level. Each child row shows the level's points range and rebate text, and on the shop's own
 * level a progress bar for the current score. The constructor builds the six fixed groups from
 * parallel arrays, then derives each group's range from the levels JSON array; setShopLevelArray
 * rebuilds only the ranges. The shop's own group is at position 6 - shopLevel, so shopLevel 6
 * marks crown and 1 marks basic. The setters do not notify, so callers refresh the list
 * themselves.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.ShopLevelChild;
import com.talletia.weidian.bean.ShopLevelGroup;
import com.talletia.weidian.typeface.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopLevelAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ShopLevelAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private int currentValue = 0;// 当前积分
	private int shopLevel = 0;
	/**
	 * Indexed by group position, 0 for crown through 5 for basic; names, bgColor and rebateDesc
	 * follow the same order.
	 */
	private int[] headers = { R.drawable.ic_level_crown,
			R.drawable.ic_level_diamond, R.drawable.ic_level_gold,
			R.drawable.ic_level_silver, R.drawable.ic_level_copper,
			R.drawable.ic_level_shop };
	/**
	 * Header used only for the group at 6 - shopLevel, the shop's own level.
	 */
	private int[] headersColors = { R.drawable.ic_level_crown,
			R.drawable.ic_level_diamond, R.drawable.ic_level_gold,
			R.drawable.ic_level_silver, R.drawable.ic_level_copper,
			R.drawable.ic_level_shop };
	private String[] names = { "皇冠", "钻石", "金牌", "银牌", "铜牌", "初级" };
	private int[] bgColor = { R.color.level0, R.color.level1, R.color.level2,
			R.color.level3, R.color.level4, R.color.level5 };
	private String[] rebateDesc = {
			"皇冠老板将在钻石老板的基础上增加10%的分红",
			"钻石老板将在金牌的基础上增加10%的分红",
			"金牌老板将在银牌的基础上增加10%的分红",
			"银牌老板将在铜牌的基础上增加10%的分红",
			"铜牌老板将在普通的基础上增加10%的分红",
			"普通用户将享受普通分红" };
	/**
	 * Entry 0 feeds the basic group and entry 5 the crown group, and each entry holds that level's
	 * starting points under Level_Experience.
	 */
	private JSONArray shopLevelArray;

	List<ShopLevelGroup> groupList = new ArrayList<ShopLevelGroup>();
	/**
	 * Once loaded, childList.get(k) holds the single range row of group k, parallel to groupList.
	 */
	List<List<ShopLevelChild>> childList = new ArrayList<List<ShopLevelChild>>();

	public ShopLevelAdapter(Context mContext, int shopLevel, int currentValue,
			JSONArray shopLevelDes) {
		super();
		this.mContext = mContext;
		this.currentValue = currentValue;
		this.shopLevel = shopLevel;
		this.shopLevelArray = shopLevelDes;
		this.mInflater = LayoutInflater.from(mContext);
		setShopLevelColor();
		setShopLevelData();
	}
	
	/**
	 * Only changes the score that getChildView uses the next time it draws.
	 */
	public void setMyIntegrated(int data){
		this.currentValue = data;
	}

	/**
	 * Run only from the constructor; calling it again would append six more groups.
	 */
	private void setShopLevelColor() {
		for (int i = 0; i < 6; i++) {
			ShopLevelGroup group = new ShopLevelGroup(headers[i], names[i],
					bgColor[i]);
			groupList.add(group);
		}
	}

	private void setShopLevelData() {
		if (shopLevelArray != null) {
			// Cleared first so that a new array replaces the old ranges instead of appending after
			// them.
			childList.clear();
			try {

				// 皇冠的积分是所给数值到正无穷，列表中以固定上限显示一段区间。
				List<ShopLevelChild> childs = new ArrayList<ShopLevelChild>();
				// Needs at least six entries. With a shorter array, this line or the loop throws
				// and the catch logs it, which leaves childList short while getGroupCount still
				// reports six groups.
				JSONObject Object1 = (JSONObject) shopLevelArray.get(5);
				long levelStart = Object1.getLong("Level_Experience");
				long levelEnd = 6000000;
				ShopLevelChild child = new ShopLevelChild(levelStart, levelEnd,
						rebateDesc[0]);
				childs.add(child);
				childList.add(childs);
				
				// 其它的积分均是 一段区间。
				for (int i = 4; i >= 0; i--) {
					List<ShopLevelChild> childs1 = new ArrayList<ShopLevelChild>();
					JSONObject Object3 = (JSONObject) shopLevelArray.get(i);
					JSONObject Object4 = (JSONObject) shopLevelArray.get(i + 1);
					long levelStart1 = Object3.getLong("Level_Experience");
					long levelEnd1 = Object4.getLong("Level_Experience") - 1;
					ShopLevelChild child1 = new ShopLevelChild(levelStart1,
							levelEnd1, rebateDesc[5 - i]);
					childs1.add(child1);
					childList.add(childs1);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public void setShopLevelArray(JSONArray shopLevelArray) {
		this.shopLevelArray = shopLevelArray;
		setShopLevelData();
	}

	@Override
	public int getGroupCount() {
		// Reports no groups until an array is supplied, which matches the still empty childList.
		return shopLevelArray == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.i(TAG, "childList =" + childList.toString());
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		// Group rows are recycled, so the bold typeface is applied once, when the row is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shoplevel_group,
					null);
			groupHolder = new GroupHolder();
			groupHolder.ll_group = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			groupHolder.ll_current_level = (LinearLayout) convertView
					.findViewById(R.id.ll_current_level);
			groupHolder.iv_group_header = (ImageView) convertView
					.findViewById(R.id.iv_group_header);
			groupHolder.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView,
					TypefaceHelper.FONT_BOLD);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		ShopLevelGroup group = groupList.get(groupPosition);
		groupHolder.ll_group.setBackgroundResource(group.getColorResId());
		// The shop's own group takes its header from headersColors; for example, shopLevel 4 marks
		// group 2, gold.
		if (6 - shopLevel == groupPosition)
			groupHolder.iv_group_header
					.setImageResource(headersColors[6 - shopLevel]);
		else
			groupHolder.iv_group_header.setImageResource(group.getHeaderResId());
		groupHolder.tv_group_name.setText(group.getName());
		// Expanded groups show a white name and collapsed ones a gray name.
		if (isExpanded) {
			groupHolder.tv_group_name.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		} else {
			groupHolder.tv_group_name.setTextColor(mContext.getResources()
					.getColor(R.color.gray));
		}
		if (groupPosition == shopLevel) {
			groupHolder.ll_current_level.setVisibility(View.GONE);
		} else {
			groupHolder.ll_current_level.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no state carries over
		// between child rows.
		View view = mInflater.inflate(R.layout.item_shoplevel_child, null);
		ChildHolder holder = new ChildHolder();
		holder.ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
		holder.ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
		holder.iv_start = (ImageView) view.findViewById(R.id.iv_start);
		holder.seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		holder.tv_child_value = (TextView) view
				.findViewById(R.id.tv_child_value);
		holder.tv_child_end = (TextView) view.findViewById(R.id.tv_child_end);
		holder.tv_child_start = (TextView) view
				.findViewById(R.id.tv_child_start);
		holder.tv_child_desc = (TextView) view.findViewById(R.id.tv_child_desc);
		TypefaceHelper.getInstance().setTypeface((ViewGroup) view,
				TypefaceHelper.FONT_BOLD);
		view.setTag(holder);
		holder.ll_child.setBackgroundResource(groupList.get(groupPosition)
				.getColorResId());
		ShopLevelChild child = childList.get(groupPosition).get(childPosition);
		// Rows of other levels hide the score and the thumb and show an empty bar.
		if (groupPosition != 6 - shopLevel) {
			holder.tv_child_value.setVisibility(View.INVISIBLE);
			holder.iv_start
					.setBackgroundResource(R.drawable.ic_level_circle);
			holder.seekBar.setThumb(null);
			holder.seekBar.setProgress(0);
		} else {
			holder.iv_start
			.setBackgroundResource(R.drawable.ic_level_circle_begin);
			holder.tv_child_value.setVisibility(View.VISIBLE);
			holder.tv_child_value
					.setText(String.format(
							mContext.getResources().getString(
									R.string.current_score), currentValue));
			holder.seekBar.setThumb(mContext.getResources().getDrawable(
					R.drawable.ic_round2));
			// Computed in long arithmetic before the cast. With the range 1000 to 4999 and a score
			// of 3000, 100 * 2000 / 4000 gives 50.
			int progress = (int) (100
					* (currentValue - child.getLevelStart()) / (child
					.getLevelEnd() + 1 - child.getLevelStart()));
			// Clamped to 2..97, so a score below the start or past the end still sits just inside
			// the bar; a score of 6000 in that range gives 125 and is drawn at 97.
			if (progress < 2)
				progress = 2;
			if (progress > 97)
				progress = 97;
			holder.seekBar.setProgress(progress);
		}
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the level block turns 20 degrees
		// counter-clockwise about its own centre. Zero duration with fill-after applies the tilt
		// at once and keeps it.
		RotateAnimation rotate = new RotateAnimation(0f, -20f, 1, 0.5f, 1, 0.5f);
		rotate.setDuration(0);
		rotate.setFillAfter(true);
		holder.ll_level.startAnimation(rotate);
		holder.ll_level.setVisibility(View.VISIBLE);
		holder.tv_child_start.setText(child.getLevelStart() + "积分");
		// The crown's upper bound is the fixed 6000000 cap, so it is labelled MAX instead of being
		// shown as a number.
		if (groupPosition != 0)
			holder.tv_child_end.setText(child.getLevelEnd() + "积分");
		else
			holder.tv_child_end.setText("MAX积分");
		holder.tv_child_desc.setText(child.getLevelDesc());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private static class GroupHolder {
		private LinearLayout ll_group;
		private LinearLayout ll_current_level;
		private ImageView iv_group_header;
		private TextView tv_group_name;
	}

	private static class ChildHolder {
		private LinearLayout ll_child;
		private ImageView iv_start;
		private LinearLayout ll_level;
		private SeekBar seekBar;
		private TextView tv_child_value;
		private TextView tv_child_start;
		private TextView tv_child_end;
		private TextView tv_child_desc;
	}
}
