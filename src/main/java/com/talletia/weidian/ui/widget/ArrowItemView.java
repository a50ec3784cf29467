/*
 * Builds a row by inflating a layout into itself and then applying styled attributes to a left
 * label, a middle text, a right arrow and a picture. The attributes set the initial text, left
 * icon, middle colour, size, gravity and visibility. The public setters and getters change these
 * views afterwards, and several of them also force the affected view visible. The measure and
 * touch overrides only call the superclass.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.ZteUtil;

public class ArrowItemView extends LinearLayout {

	private TextView tv_left;// 左边文字
	private TextView tv_middle;// 中间文字
	private ImageView iv_arrow;// 右边箭头
	private ImageView iv_pic;// 图片

	public ArrowItemView(Context context) {
		this(context, null);
	}

	public ArrowItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrowItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with attachToRoot true adds the layout's views as children of this row, which
		// is what lets initView find them by id.
		LayoutInflater.from(context).inflate(R.layout.view_arrow_item, this,
				true);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);

		// 获取自定义控件上的属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ArrowItemView);
		CharSequence textLeft = a.getText(R.styleable.ArrowItemView_itemTextLeft);
		// When the attribute is missing or empty, the left text keeps whatever text the inflated
		// layout gave it.
		if (!TextUtils.isEmpty(textLeft)) {
			tv_left.setText(textLeft);
		}
		Drawable drawableLeft = a
				.getDrawable(R.styleable.ArrowItemView_itemTextDrawableLeft);
		if (null != drawableLeft) {
			// setCompoundDrawables draws the icon at its own bounds, so the bounds are set first
			// to a 20dp square, with 10dp between icon and text.
			drawableLeft.setBounds(0, 0, ZteUtil.dip2px(getContext(), 20),
					ZteUtil.dip2px(getContext(), 20));
			tv_left.setCompoundDrawables(drawableLeft, null, null, null);
			tv_left.setCompoundDrawablePadding(ZteUtil.dip2px(getContext(), 10));
		}
		CharSequence textMiddle = a.getText(R.styleable.ArrowItemView_itemTextMiddle);
		int textColor = a.getColor(R.styleable.ArrowItemView_itemTextColorMiddle,
				getResources().getColor(R.color.font_grey));
		// getDimension returns pixels, so the size is applied to the text in pixels. The fallback
		// 14 becomes 14sp.
		float textSize = a.getDimension(R.styleable.ArrowItemView_itemTextSizeMiddle, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		boolean textVisibleMiddle = a.getBoolean(
				R.styleable.ArrowItemView_itemTextVisibleMiddle, true);
		boolean itemArrowShow = a.getBoolean(R.styleable.ArrowItemView_itemArrowShow, true);
		int textGravityMiddle = a.getInt(R.styleable.ArrowItemView_itemTextGravityMiddle, 0);
		// Recycling here is safe because every attribute value has already been copied into a
		// local.
		a.recycle();

		if (!TextUtils.isEmpty(textMiddle)) {
			tv_middle.setText(textMiddle);
		}
		tv_middle.setTextColor(textColor);
		tv_middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Gravity values: 0, the default, right-aligns; 1 centres; any other value left-aligns.
		if (textGravityMiddle == 0) {
			tv_middle.setGravity(Gravity.RIGHT);
		} else if (textGravityMiddle == 1) {
			tv_middle.setGravity(Gravity.CENTER);
		} else {
			tv_middle.setGravity(Gravity.LEFT);
		}
		if (textVisibleMiddle) {
			tv_middle.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the middle text's space in the row, while a hidden arrow uses GONE
			// and frees its space.
			tv_middle.setVisibility(View.INVISIBLE);
		}
		if (itemArrowShow) {
			iv_arrow.setVisibility(View.VISIBLE);
		} else {
			iv_arrow.setVisibility(View.GONE);
		}
	}
	
	public void setArrowPicVisiblity(int mVisiblity){
		iv_arrow.setVisibility(mVisiblity);
	}

	public ImageView getRightPic() {
		// Calling this getter also makes the picture visible.
		iv_pic.setVisibility(View.VISIBLE);
		return iv_pic;
	}

	public void setRightText(String rightText) {
		// Unlike setMiddleText, this forces the middle text visible, so a row hidden by the
		// attribute shows again.
		tv_middle.setVisibility(View.VISIBLE);
		tv_middle.setText(rightText);
	}

	public void setLeftText(String leftText) {
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(leftText);
	}

	public String getRightText() {

		// Returns an empty string while the middle text is INVISIBLE or GONE, even if it still
		// holds text.
		return tv_middle.getVisibility() == View.VISIBLE ? tv_middle.getText()
				.toString() : "";
	}

	public ImageView getArrowView() {

		return iv_arrow;
	}

	public void setMiddleText(String middleText) {
		tv_middle.setText(middleText);
	}

	public void setMiddleText(String middleText, int gravity) {
		tv_middle.setText(middleText);
		tv_middle.setGravity(gravity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
