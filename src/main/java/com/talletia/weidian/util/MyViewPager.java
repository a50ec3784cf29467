/*
 * A ViewPager subclass that adds no behavior; both constructors forward to the parent, so it can
 * be built in code or inflated from XML.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页推荐的翻页控件
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
