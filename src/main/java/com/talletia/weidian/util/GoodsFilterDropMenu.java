/*
 * Shows a pop-up sort menu of six text options, highlights the one matching the caller's current
 * label, and reports a tap by sending an empty message to the caller's Handler. The constructor
 * builds the window first: createLayout inflates the layout and sets the size and touch behaviour.
 * initView then looks up the six TextViews in that layout, sets their fonts and listeners, and
 * applies the colours, so it relies on createLayout having run. Each option maps to its own
 * message code in onClick, and the menu does not dismiss itself after a tap.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;

/**
 * @Description  货品筛选菜单
 */
public class GoodsFilterDropMenu extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private LinearLayout mlinearLayout;
	private TextView tv_myshop_def;
	private TextView tv_myshop_sales;
	private TextView tv_myshop_rebates;
	private TextView tv_myshop_addtime;
	private TextView tv_myshop_price;
	private TextView tv_myshop_type;
	/**
	 * Label of the option currently applied, compared case-insensitively with string resources to
	 * pick the highlighted entry; null skips all colouring and leaves the layout's own colours.
	 */
	private String mcurshow;
	private TextView mtv_myshop_all;
	private Handler mhandler;
	/**
	 * Holds resolved colour ints, not resource ids; both are filled in initView before any
	 * colouring.
	 */
	private int  text_blue;
	private int  text_gray;
	
	 
	public GoodsFilterDropMenu(Context context,Handler handler,String curshow,TextView tv_myshop_all) {
		super(context);
		mContext=context;
		mcurshow=curshow;
		mhandler=handler;
		mtv_myshop_all=tv_myshop_all;
		createLayout(context);	
		Log.i("lihe","createLayout~~");
		initView();
		Log.i("lihe","haozhene~~");
	}
	
	private void initView() {
		// The default option uses the id tv_myshop_all, and onClick matches that same id for it.
		tv_myshop_def=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_all);
		tv_myshop_sales=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_sales);
		tv_myshop_rebates=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_rebates);
		tv_myshop_addtime=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_addtime);
		tv_myshop_price=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_price);
		tv_myshop_type=(TextView) mlinearLayout.findViewById(R.id.tv_myshop_type);
		
		
		// Each option gets the same asset font, loaded through FontUtil one view at a time.
		FontUtil.setFont(tv_myshop_def, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_sales, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_rebates, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_addtime, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_price, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_type, mContext,"fonts/xiyuan.ttf");
		
		
		tv_myshop_def.setOnClickListener(this);
		tv_myshop_sales.setOnClickListener(this);
		tv_myshop_rebates.setOnClickListener(this);
		tv_myshop_price.setOnClickListener(this);
		tv_myshop_addtime.setOnClickListener(this);
		tv_myshop_type.setOnClickListener(this);
		
		text_blue = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
		
		//设定筛选TEXT颜色
		 if(mcurshow!=null){
			 tv_myshop_def.setTextColor(text_gray);
			 tv_myshop_sales.setTextColor(text_gray);
			 tv_myshop_rebates.setTextColor(text_gray);
			 tv_myshop_price.setTextColor(text_gray);
			 tv_myshop_addtime.setTextColor(text_gray);
			 tv_myshop_type.setTextColor(text_gray);
			 
			 
			 if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_default))){
				 tv_myshop_def.setTextColor(text_blue);
			 }
			 else if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_sales))){
				 tv_myshop_sales.setTextColor(text_blue);
			 }
			 else if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_rebates))){
				 tv_myshop_rebates.setTextColor(text_blue);
			 }
			 else if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_price))){
				 tv_myshop_price.setTextColor(text_blue);
			 }
			 else if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_addtime))){
				 tv_myshop_addtime.setTextColor(text_blue);
			 }
			 else if(mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_type))){
				 tv_myshop_type.setTextColor(text_blue);
			 }
		}
		
	}

	
	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.menu_goodctg_leftdropdownlist, null);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// The menu width is a quarter of the display width with integer division; a 1080 px
		// display gives 1080*2/8 = 270 px.
		int width =  wm.getDefaultDisplay().getWidth();
		setWidth(width*2/8);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the focusable and outside-touch settings above can
		// dismiss the popup on a touch outside it.
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
	 // Each option sends its own what code with no payload: type sends 111, and the other five
	 // send values from 88 to 94. The popup stays open unless the receiving side dismisses it.
	 switch (v.getId()) {
		case R.id.tv_myshop_all:
			mhandler.sendEmptyMessage(88);
			break;
		case R.id.tv_myshop_sales:
			mhandler.sendEmptyMessage(89);
			break;
		case R.id.tv_myshop_rebates:
			mhandler.sendEmptyMessage(90);
			break;
		case R.id.tv_myshop_type:
			mhandler.sendEmptyMessage(111);
			break;
        case R.id.tv_myshop_price:
			mhandler.sendEmptyMessage(94);
			break;
	    case R.id.tv_myshop_addtime:
			mhandler.sendEmptyMessage(93);
			break;
		default:
			break;
		}
	}
	
}
