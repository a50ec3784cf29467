/*
 * Draws a line chart. Horizontal grid lines, with value labels, split the range from 0 to the
 * total into mPjvalue equal steps. Each XYSeries point is drawn as a dot joined to the one before
 * and labeled below with its x label. Points are spread evenly across the width. Setters store
 * values, and only setBheight asks for a new layout.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.weidian.bean.XYSeries;

import java.util.ArrayList;

/**
 * 销售折线图：横轴为每个点的标签（如月-日），纵轴从0到最大值，按等分画出刻度线。
 */
public class SalesChartView extends View {

	public enum Mstyle {
		Line
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private ArrayList<XYSeries> mList = new ArrayList<XYSeries>();
	/**
	 * The value drawn at the top grid line.
	 */
	private double mTotalvalue = 1;
	private int mPjvalue = 1; // 纵轴等分数
	private int mMargint = 5; // 上边距(dp)
	private int mMarginb = 50; // 下边距(dp)，放横轴标签
	private int mBheight = 200; // 图表高度(dp)
	private Mstyle mMstyle = Mstyle.Line;
	private int mC = 0; // 背景颜色资源，0为无背景
	private int mLineColor = 0xFFFF6600;

	public SalesChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setTotalvalue(double totalvalue) {
		mTotalvalue = totalvalue;
	}

	public void setPjvalue(int pjvalue) {
		// At least 1, since the scale divides by it.
		mPjvalue = Math.max(1, pjvalue);
	}

	public void setMap(ArrayList<XYSeries> list) {
		// The list is stored as given and not copied.
		mList = list;
	}

	public void setMargint(int margint) {
		mMargint = margint;
	}

	public void setMarginb(int marginb) {
		mMarginb = marginb;
	}

	public void setBheight(int bheight) {
		mBheight = bheight;
		requestLayout();
	}

	public void setMstyle(Mstyle mstyle) {
		mMstyle = mstyle;
	}

	public void setC(int colorRes) {
		mC = colorRes;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the sum of the margins and chart height in dp, times density. The defaults
		// give 5 + 200 + 50 = 255dp.
		int height = (int) ((mMargint + mBheight + mMarginb) * mDensity);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mC != 0) {
			canvas.drawColor(getResources().getColor(mC));
		}
		float left = 36 * mDensity;
		float right = getWidth() - 20 * mDensity;
		// An extra 6dp below the top margin leaves room for the top value label.
		float top = mMargint * mDensity + 6 * mDensity;
		float bottom = getHeight() - mMarginb * mDensity;
		// A total of zero or less is treated as 1, so the scale never divides by zero.
		double total = mTotalvalue > 0 ? mTotalvalue : 1;
		mPaint.setTextSize(10 * mDensity);
		mPaint.setStrokeWidth(1);
		// 纵轴刻度
		for (int i = 0; i <= mPjvalue; i++) {
			float y = bottom - (bottom - top) * i / mPjvalue;
			// E.g. with a total of 1000 and 4 steps, lines are labeled 0, 250, 500, 750 and 1000.
			// A value of 12.5 would be shown as 12.50.
			double value = total * i / mPjvalue;
			// Keeps the RGB and caps alpha at 0x40, so an opaque color draws grid lines at about a
			// quarter opacity.
			mPaint.setColor(mLineColor & 0x40FFFFFF);
			canvas.drawLine(left, y, right, y, mPaint);
			mPaint.setColor(mLineColor);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(value == (long) value ? String.valueOf((long) value) : String.format("%.2f", value),
					left - 4 * mDensity, y + 4 * mDensity, mPaint);
		}
		int n = mList.size();
		if (n == 0) {
			return;
		}
		float lastX = 0, lastY = 0;
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			XYSeries point = mList.get(i);
			// A single point is centered, which avoids dividing by n - 1 = 0.
			float x = n == 1 ? (left + right) / 2 : left + (right - left) * i / (n - 1);
			// Values above the total are drawn on the top grid line.
			float y = bottom - (float) ((bottom - top) * Math.min(point.getY(), total) / total);
			mPaint.setColor(mLineColor);
			mPaint.setStrokeWidth(2 * mDensity);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			canvas.drawCircle(x, y, 3 * mDensity, mPaint);
			// X labels sit 16dp below the chart base, inside the bottom margin.
			canvas.drawText(point.getXLabel(), x, bottom + 16 * mDensity, mPaint);
			lastX = x;
			lastY = y;
		}
	}
}
