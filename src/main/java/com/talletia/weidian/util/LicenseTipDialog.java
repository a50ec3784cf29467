/*
 * Shows a themed one-button tip dialog whose message, button text and button action are set by the
 * caller after construction. The constructor inflates the layout, finds both views and applies the
 * custom font to them.
 */
package com.talletia.weidian.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.weidian.R;

/**
 *自定义对话框
 */
public class LicenseTipDialog extends Dialog{
	private View mDialogView;
	private TextView tvContent;
	private Button tvPositive;
	private Context context;
	
	public LicenseTipDialog(Context context) {	
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView=LayoutInflater.from(context).inflate(R.layout.dialog_register_license, null);
		setContentView(mDialogView);
		this.context=context;
		
		tvContent=(TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvPositive=(Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		// The font is applied once here, and later setText calls keep that typeface.
		ChangeFont();
	}
	
	private void ChangeFont() {
		FontUtil.setFont(tvContent, context,"fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive,context,"fonts/xiyuan.ttf");
	}

	/**
	 * 设置文本内容
	 * @param content
	 */
	public void setOneContentViewText(String content){
		tvContent.setText(content);
	}

	/**
	 * 设置按钮文字
	 * @param str
	 */
	public void setPositiveBtnStr(String str){
		tvPositive.setText(str);
	}

	/**
	 * 设置按钮的监听
	 * @param onClickListener
	 */
	public void setPositiveBtnListener(View.OnClickListener onClickListener){
		// The dialog does not dismiss itself, so the listener must call dismiss if the dialog
		// should close.
		tvPositive.setOnClickListener(onClickListener);	
	}
}
