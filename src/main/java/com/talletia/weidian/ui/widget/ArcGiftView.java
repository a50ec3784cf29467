/*
 * Lays out the first child as a button centred on the bottom edge and fans every later child, each
 * of which must be an EditView, along the upper half-circle around that button's centre. Children
 * are measured first and placed only when this view's bounds change. Each later child then
 * receives the view's bounds, its own measured size and one shared list with the button's edges.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.weidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物弧形布局：第一个子View为wish按钮，位于底部居中；其余子View(EditView)以wish按钮中心为圆心、
 * mRadius为半径，按角度均匀排布在上半圆上。半径默认100dp，可通过属性指定。
 */

public class ArcGiftView extends ViewGroup
{
	protected static final String TAG = "ArcGiftView";
	private final int DEFAULT_RADIUS = 100;
	/** 半径，默认100dp */
	private int mRadius;
	private View mWishButton; // wish按钮
	private int mWishCenterX = 0; // wish按钮圆心点x值,位于对称轴上居中
	private int mWishCenterY = 0; // wish按钮圆心点y值,位于view底部
	private List<Integer> mWishLocation = new ArrayList<Integer>(4); // wish的四边位置，传给子的EditView，方便子给wish加入占位效果

	public ArcGiftView(Context context)
	{
		this(context, null);
	}

	public ArcGiftView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ArcGiftView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ArcGiftView, defStyle, 0);
		// If the radius is absent, 100dp converted to pixels for this
		// display is used.
		mRadius = (int) a
				.getDimension(R.styleable.ArcGiftView_radius, TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								DEFAULT_RADIUS, getResources()
										.getDisplayMetrics()));
		a.recycle();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Children are measured before the default measurement so their sizes are ready when
		// onLayout reads them; this view's own size comes from the parent's specs.
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// A layout pass with unchanged bounds keeps the previous child positions.
		if (changed)
		{
			// Must run before the loop, because it sets the centre point and refills the edge list
			// that the children use.
			layoutWishButton(); // wish 按钮在ArcGiftView底部居中
			int count = getChildCount();
			for (int i = 0; i < count - 1; i++)
			{
				EditView child = (EditView) getChildAt(i + 1); // 第一个为wish按钮，跳过
				// 以wish中点为圆心，按角度均匀分布在上半圆上
				int childX = (int) (mWishCenterX - mRadius * Math.cos(Math.PI / Math.max(count - 2, 1) * i));
				int childY = (int) (mWishCenterY - mRadius * Math.sin(Math.PI / Math.max(count - 2, 1) * i));

				int cWidth = child.getMeasuredWidth();
				int cHeight = child.getMeasuredHeight();
				child.layout(childX - cWidth / 2, childY - cHeight / 2, childX
						+ cWidth / 2, childY + cHeight / 2);
				child.setmaxLocation(new int[] { 0, getMeasuredWidth(), 0,
						getMeasuredHeight() });
				child.setImgWidth(cWidth);
				child.setImgHeight(cHeight);
				child.setWishButtonLocation(mWishLocation);
			}
		}
	}

	private void layoutWishButton()
	{
		mWishButton = getChildAt(0); // 第一个为wish按钮
		int wWidth = mWishButton.getMeasuredWidth();
		int wHeight = mWishButton.getMeasuredHeight();
		mWishCenterX = getMeasuredWidth() / 2;
		// Example: a 600x400 view with a 100x80 button gives centre (300, 360) and edges 250, 320,
		// 350, 400, so the button's bottom meets the view's bottom.
		mWishCenterY = getMeasuredHeight() - wHeight / 2;
		int mWishLeft = mWishCenterX - wWidth / 2;
		int mWishTop = mWishCenterY - wHeight / 2;
		int mWishRight = mWishLeft + wWidth;
		int mWishBottom = mWishTop + wHeight;
		// Cleared first so the list holds exactly four entries after each pass, in the order left,
		// top, right, bottom.
		mWishLocation.clear();
		mWishLocation.add(mWishLeft); // left
		mWishLocation.add(mWishTop); // top
		mWishLocation.add(mWishRight); // right
		mWishLocation.add(mWishBottom); // bottom
		mWishButton.layout(mWishLeft, mWishTop, mWishRight, mWishBottom);
	}
}
