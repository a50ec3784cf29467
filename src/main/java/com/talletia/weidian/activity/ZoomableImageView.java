/*
 * An ImageView drawn through its own Matrix. onDraw compares the current drawable with the last
 * one fitted, and when they differ fitCenter resets the zoom and fits the whole image centred in
 * the view. Pinch zooms around the gesture focus, clamped so the zoom stays between 1× and 4× of
 * the fitted size, and a one-finger drag pans only while zoomed in. Both go through applyMatrix,
 * which centres an image smaller than the view or removes empty edges around a larger one. While
 * zoomed in, or with several fingers down, the parent is asked not to intercept touches.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：初始居中完整显示，放大后可拖动查看，最多放大4倍。
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private Matrix mMatrix = new Matrix();
	private float mScale = 1f; // 相对完整显示时的倍数
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private Drawable mFitted; // 已按完整显示摆好的图片

	public ZoomableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so mScale lands in [1, 4]. For example, with mScale 3 and
				// a raw factor of 2, min(2, 4/3) = 1.333, so mScale becomes 4; at mScale 1, a
				// shrinking factor of 0.8 becomes max(1, 0.8) = 1 and nothing changes.
				float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
				mScale *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so clearing mFitted forces a new fit on the next draw.
		mFitted = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Compared by identity, so setting any new drawable causes one lazy refit before drawing.
		if (getDrawable() != mFitted) {
			fitCenter();
		}
		super.onDraw(canvas);
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		// Recorded even for a null drawable or one with no intrinsic size, so such a drawable is
		// not retried on every frame.
		mFitted = d;
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mScale = 1f;
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	/** 图片小于视图时居中，大于视图时不留空边 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		// For example, in a 1000 px wide view, an image mapped 800 px wide and centred at 450 gets
		// dx = 50. One mapped from 100 to 2100 gets min(0, -100) + max(0, 1000 - 2100) = -100,
		// which moves its left edge to the view edge.
		float dx = rect.width() <= getWidth() ? getWidth() / 2f - rect.centerX()
				: Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
		float dy = rect.height() <= getHeight() ? getHeight() / 2f - rect.centerY()
				: Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs zoom above 1, no pinch in progress, and exactly one pointer.
			if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
			}
			// Updated on every move, so the first drag after a pinch does not jump by the distance
			// the fingers travelled.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后，从剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		// 放大或双指操作时不让外层ViewPager翻页
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		return true;
	}
}
