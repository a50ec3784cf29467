/*
 * Adds a strip at the top of the activity's decor view, as tall as the platform status bar, which
 * shows the background set by setStatusBarTintResource. The strip stays hidden until
 * setStatusBarTintEnabled(true).
 */
package com.talletia.weidian.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的着色：在窗口顶部放一条与状态栏同高的View，显示指定颜色。
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// Looks up the system's status-bar height resource. If it is not found, the strip has
		// height 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		// Each new instance adds its own strip to the decor view.
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
