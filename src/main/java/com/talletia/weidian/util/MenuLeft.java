/*
 * Builds the left sliding menu for an activity and handles its items. These open the help, task,
 * password and update screens, clear the image cache, log out, and toggle a hide-profit setting
 * that is saved and broadcast. The constructor attaches a SlidingMenu to the activity, inflates
 * the menu view and routes every item click through one shared listener that switches on the view
 * id. The static instance field points at the most recently built menu, and a static helper crops
 * a bitmap to a rounded shape.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.HelpActivity;
import com.talletia.weidian.activity.ModifyPwdActivity;
import com.talletia.weidian.activity.MyTasksActivity;
import com.talletia.weidian.activity.UpdateActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * 
 * 左导航的滑动启动用类
 * 
 */
public class MenuLeft {

	/**
	 * Overwritten by each constructor call. getInstance returns it, and it stays null until a menu
	 * has been built.
	 */
	public static MenuLeft instance;
	
	SlidingMenu menuLeft = null;

	int type = 0;

	View v = null;

	JSONObject SALES_JSON = null;// 当前登录用户的全部销售信息
	JSONObject SHOP_JSON = null;// 当前登录用户的全部店铺信息

	Context context;

	private ToggleButton tb_hideProfitButton;

	public MenuLeft(Activity activity, int t) {
		instance = this;
		context = activity;
		menuLeft = new SlidingMenu(activity);
		menuLeft.setMode(SlidingMenu.LEFT);// 设置左右滑菜单
		menuLeft.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置要使菜单滑动，触发范围为边缘还是全屏
		menuLeft.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置留给菜单滑出屏幕之外的屏幕宽度
		menuLeft.setFadeDegree(0.35f);
		menuLeft.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);// SLIDING_CONTENT

		v = LayoutInflater.from(activity).inflate(R.layout.view_slide_menu,
				null);

		// clickListener is a field initializer, and Java runs those before the constructor body,
		// so it is already non-null when passed here.
		v.findViewById(R.id.menu_sliding_clear).setOnClickListener(
				clickListener);
		v.findViewById(R.id.menu_sliding_update).setOnClickListener(
				clickListener);
		v.findViewById(R.id.menu_sliding_changepassword).setOnClickListener(
				clickListener);
		v.findViewById(R.id.menu_sliding_help).setOnClickListener(
				clickListener);
		v.findViewById(R.id.menu_sliding_logoutuser).setOnClickListener(
				clickListener);
	
		// Agency users get no task item. For other users the item is shown and only then wired to
		// the listener.
		if(WeiApplication.getInstance().isAgency()){
			v.findViewById(R.id.menu_sliding_mytask).setVisibility(View.GONE);
			v.findViewById(R.id.line_mytask).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.menu_sliding_mytask).setVisibility(View.VISIBLE);
			v.findViewById(R.id.line_mytask).setVisibility(View.VISIBLE);
			v.findViewById(R.id.menu_sliding_mytask).setOnClickListener(
					clickListener);
		}
		
		tb_hideProfitButton = ((ToggleButton) v.findViewById(R.id.tb_hide_profit));
		// Restores the toggle from the saved hide_profit flag, which the listener writes back on
		// every click.
		boolean hide_profit = SharedPreferencesUtil.getInstance(context).getBooleanValue("hide_profit");
		tb_hideProfitButton.setChecked(hide_profit);
		tb_hideProfitButton.setOnClickListener(
				clickListener);
		
		// The font is applied to the root view first and then to each item TextView looked up by
		// id.
		FontUtil.setFont(v, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_changepassword), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_hide_profit), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_help), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_update), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_clear), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_logoutuser), context, "fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) v.findViewById(R.id.menu_sliding_mytask), context, "fonts/zhunyuan.ttf");
		
		menuLeft.setMenu(v);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every item. Ids without a case fall through to default and do
			// nothing.
			switch (v.getId()) {

			case R.id.menu_sliding_help://帮助
				Intent intent = new Intent(context, HelpActivity.class);
				context.startActivity(intent);
				menuLeft.showMenu(false);
				break;

			// Unlike help, password and update, this case does not call showMenu(false) after
			// starting its screen.
			case R.id.menu_sliding_mytask://我的赚币任务
				context.startActivity(new Intent(context, MyTasksActivity.class));
				break;

			case R.id.menu_sliding_changepassword://修改密码
				Intent intentChgPwd = new Intent(context,
						ModifyPwdActivity.class);
				context.startActivity(intentChgPwd);
				menuLeft.showMenu(false);
				break;

			case R.id.menu_sliding_update: {// 滑动界面更新
				Intent intent2 = new Intent(context, UpdateActivity.class);// 进入客户端更新页面
				context.startActivity(intent2);
				menuLeft.showMenu(false);
			}
				break;

			// The success toast is shown whether or not any file could actually be deleted.
			case R.id.menu_sliding_clear:// 清除相关缓存
				clearImageFile();
				Toast.makeText(context,
						context.getString(R.string.set_menu_clear_cache_success),
						Toast.LENGTH_SHORT).show();
				break;

			case R.id.menu_sliding_logoutuser: {
				// 点击退出登入按钮
				LoginStatusUtil.showLogoutDialog(context);
			}
				break;
			case R.id.tb_hide_profit: {//隐私模式开关
				// ToggleButton flips its checked state before click listeners run, so this reads
				// the new value.
				boolean hide_profit = tb_hideProfitButton.isChecked();
				SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
				util.putBooleanValue("hide_profit", hide_profit);
				Intent i = new Intent();
				i.setAction("com.talletia.weidian.HIDE_PROFIT");
				i.putExtra("hide_profit", hide_profit);
				// The broadcast action com.talletia.weidian.HIDE_PROFIT carries the new flag as
				// extra hide_profit for any registered receiver.
				context.sendBroadcast(i);
			}
			break;
			default:
				break;
			}
		}
	};

	// 清除图片缓存
	private void clearImageFile() {
		File file = new File(Contents.imagepath);
		deleteFile(file);

	}

	/**
	 * Recurses into directories and deletes only regular files, so every directory, including the
	 * root, remains afterwards. A path that does not exist is ignored.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				for (File f : childFile) {
					deleteFile(f);
				}
			}
		}
	}

	public void showMenu() {
		menuLeft.showMenu(true);
	}

	public void hideMenu(){
		
	}

	/* 头像圆形化 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// The radius is half the width using integer division. For example, a 120 by 120 bitmap
		// gets radius 60 and becomes a full circle.
		final float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source bitmap's pixels only where the rounded rectangle was drawn, so
		// the mask color never shows and everything outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public boolean isMenuShowing() {
		return menuLeft.isMenuShowing();
	}

	public void onDestroy() {

	}

	public static MenuLeft getInstance() {
		return instance;
	}

	public void refreshShopInfo() {

	}
}
