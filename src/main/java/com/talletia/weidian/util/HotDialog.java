/*
 * Shows a themed dialog with two image buttons whose click behaviour comes from the caller. No
 * listeners are set by default, so the buttons do nothing and the dialog never closes itself until
 * the setters are called.
 */
package com.talletia.weidian.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talletia.weidian.R;

/**
 *自定义对话框
 */
public class HotDialog extends Dialog{
	private View mDialogView;
	private ImageView btn_common_dialog_negative;
	private ImageView btn_common_dialog_positive;
	private Context context;
	
	public HotDialog(Context context) {	
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView=LayoutInflater.from(context).inflate(R.layout.dialog_hot, null);
		setContentView(mDialogView);
		this.context=context;
		
		// Both views are looked up once here, so the setters can attach listeners at any time
		// after construction, before or after show.
		btn_common_dialog_negative=(ImageView) mDialogView.findViewById(R.id.btn_common_dialog_negative);
		btn_common_dialog_positive=(ImageView) mDialogView.findViewById(R.id.btn_common_dialog_positive);
	}
	
	/**
	 * 设置按钮的监听
	 * @param onClickListener
	 */
	public void setNegativeBtnListener(View.OnClickListener onClickListener){
		btn_common_dialog_negative.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * 设置按钮的监听
	 * @param onClickListener
	 */
	public void setPositiveBtnListener(View.OnClickListener onClickListener){
		btn_common_dialog_positive.setOnClickListener(onClickListener);
	}
}
