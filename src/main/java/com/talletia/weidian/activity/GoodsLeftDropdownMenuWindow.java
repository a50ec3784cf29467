/*
 * Shows the goods sort options as a focusable popup a quarter of the screen wide, with the option
 * in use drawn in the main colour. Each option click reaches the caller only as an empty message
 * whose what code identifies the option, so the caller's handler decides what the option does. The
 * constructors store the caller's handler and the current option label, inflate the layout and
 * then bind the option views, so createLayout must run before initView.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

public class GoodsLeftDropdownMenuWindow extends PopupWindow implements View.OnClickListener{

	private Context mContext;
	private LinearLayout mlinearLayout;
	private String mcurshow;
	private TextView mtv_myshop_all;
	private TextView tv_myshop_def;
	private TextView tv_myshop_sales;
	private TextView tv_myshop_rebates;
	private TextView tv_myshop_addtime;
	private TextView tv_myshop_price;
	private TextView tv_myshop_type;
	private int text_blue;
	private int text_gray;
	private Handler mhandler;
	
	public GoodsLeftDropdownMenuWindow(Context context ,Handler handler, String curshow ,TextView tv_myshop_all) {
		super(context);
		this.mContext = context;
		mcurshow = curshow;
		mhandler = handler;
		this.mtv_myshop_all = tv_myshop_all;
		createLayout( context );
		initView();
	}
	
	public GoodsLeftDropdownMenuWindow(Context context ,Handler handler, String curshow , TextView tv_myshop_all , TextView tv_preference) {
		super(context);
		this.mContext = context;
		mcurshow = curshow;
		mhandler = handler;
		this.mtv_myshop_all = tv_myshop_all;
		createLayout( context );
		initView();
	}
	
	private void initView(){
		// The default option's view has the id tv_myshop_all, which is why onClick treats that id
		// as the default option.
		tv_myshop_def = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_all);
		tv_myshop_sales = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_sales);
		tv_myshop_rebates = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_rebates);
		tv_myshop_addtime = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_addtime);
		tv_myshop_price = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_price);
		tv_myshop_type = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_type);

		FontUtil.setFont(tv_myshop_def, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_sales, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_rebates, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_addtime, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_price, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_myshop_type, mContext, "fonts/xiyuan.ttf");
		
		tv_myshop_def.setOnClickListener(this);	
		tv_myshop_sales.setOnClickListener(this);
		tv_myshop_rebates.setOnClickListener(this);
		tv_myshop_price.setOnClickListener(this);
		tv_myshop_addtime.setOnClickListener(this);
		tv_myshop_type.setOnClickListener(this);
		// Only the matching option is recoloured; the others keep the colour from the layout.
		text_blue = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
		// A null curshow, or one that matches none of the labels when compared ignoring case,
		// leaves every option unhighlighted.
		if (mcurshow != null) {
			if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_default))) {
				tv_myshop_def.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_sales))) {
				tv_myshop_sales.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_rebates))) {
				tv_myshop_rebates.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_price))) {
				tv_myshop_price.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_addtime))) {
				tv_myshop_addtime.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_type))) {
				tv_myshop_type.setTextColor(text_blue);
			}
		}
	}
	private void createLayout(Context context){
		
		mlinearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.menu_goodctg_leftdropdownlist, null);
        // Focusable and outside-touchable, together with the background set below, let a touch
        // outside the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(mlinearLayout);
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		// The width is a quarter of the display width, so 1080 px gives 1080*2/8 = 270 px; height
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
		setWidth(width*2/8);// 设置弹出窗口的宽
		setHeight(-2);// 设置弹出窗口的高
	    setBackgroundDrawable(new BitmapDrawable());	    
	}
	

	
	@Override
	public void onClick(View view) {
		// Each option dismisses the popup and then posts its code: default 88, sales 89, rebates
		// 90, price 94, add time 93.
		switch(view.getId()){
		case R.id.tv_myshop_all:
			dismiss();
			mhandler.sendEmptyMessage(88);
			break;

		case R.id.tv_myshop_sales:
			dismiss();
			mhandler.sendEmptyMessage(89);
			break;
		case R.id.tv_myshop_rebates:
			dismiss();
			mhandler.sendEmptyMessage(90);
			break;
		case R.id.tv_myshop_price:
			dismiss();
			mhandler.sendEmptyMessage(94);
			break;
		case R.id.tv_myshop_addtime:
			dismiss();
			mhandler.sendEmptyMessage(93);
			break;
		case R.id.tv_myshop_type:
			// The type option posts 111 without dismissing, so the popup stays open.
			mhandler.sendEmptyMessage(111);
			break;
		}
	}
	@Override
	public void dismiss(){
		super.dismiss();
	}
	
	private void destoryImageBackGround() {
		
		View[] views = {
				mlinearLayout,
				tv_myshop_def,
				tv_myshop_sales,
				tv_myshop_rebates,
				tv_myshop_price,
				tv_myshop_addtime,
				tv_myshop_type,
				mtv_myshop_all,
				};
		VpAux.destroyView(views);
	}
}
