/*
 * Lets the image be dragged inside the rectangle given by setmaxLocation, at the size set by
 * setImgWidth/setImgHeight. A step whose new bounds would overlap the wish-button rectangle is not
 * applied. A press released without any movement is passed on as a click. Until setmaxLocation is
 * called, touches go to the normal ImageView handling.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.List;

/**
 * 礼物图标：可在ArcGiftView给定的范围内拖动，且不与wish按钮重叠。
 */
public class EditView extends ImageView {

	private int[] mMaxLocation; // {minX, maxX, minY, maxY}
	private int mImgWidth;
	private int mImgHeight;
	private Rect mWishRect;
	private float mLastX, mLastY;
	private boolean mMoved;

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmaxLocation(int[] location) {
		mMaxLocation = location;
	}

	public void setImgWidth(int width) {
		mImgWidth = width;
	}

	public void setImgHeight(int height) {
		mImgHeight = height;
	}

	public void setWishButtonLocation(List<Integer> location) {
		// The four values are read in order as left, top, right, bottom.
		mWishRect = new Rect(location.get(0), location.get(1), location.get(2), location.get(3));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMaxLocation == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			mMoved = false;
			// Stops the parent from taking over the drag gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - mLastX);
			int dy = (int) (event.getRawY() - mLastY);
			if (dx == 0 && dy == 0) {
				return true;
			}
			mMoved = true;
			// Clamps the left edge so the whole image stays inside the bounds, e.g. with bounds
			// {0, 500, …}, width 100 and getLeft()+dx of 450, the result is 400.
			int left = Math.max(mMaxLocation[0], Math.min(getLeft() + dx, mMaxLocation[1] - mImgWidth));
			int top = Math.max(mMaxLocation[2], Math.min(getTop() + dy, mMaxLocation[3] - mImgHeight));
			// 与wish按钮重叠时不移动
			if (mWishRect == null || !Rect.intersects(mWishRect, new Rect(left, top, left + mImgWidth, top + mImgHeight))) {
				layout(left, top, left + mImgWidth, top + mImgHeight);
			}
			// The last position is updated even when an overlapping step was refused, so the next
			// step is measured from the finger's current spot.
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
