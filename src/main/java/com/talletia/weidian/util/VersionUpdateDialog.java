/*
 * A dialog with two text lines and two buttons, inflated from dialog_version_update and drawn in a
 * bundled font. Callers fill in the texts and attach listeners. Buttons have no behaviour of their
 * own, so a listener must dismiss the dialog itself, as UpdateOperation does. The second text is
 * rendered as HTML and exposed through getTvContent2 so callers can make it scroll.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.weidian.R;

@SuppressLint("NewApi")
public class VersionUpdateDialog extends Dialog {
	
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;
	private TextView tvContent1;
	private TextView tvContent2;
	private Button tvNegative;
	private Button tvPositive;

	private View mDialogView;
	
	private Context context;
	
	public VersionUpdateDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		// Inflated with no parent and set as the content, so the four views below can be found in
		// it.
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null);
		setContentView(mDialogView);
		
		this.context = context;
		
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content2);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);

		// Needs the views and context assigned above, so it must stay last.
		changeFont();
	}
	
	private void changeFont(){
		FontUtil.setFont(tvContent1, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContent2, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvNegative, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
	}
	
	/**
	 * BUTTON_ONE hides the negative button and BUTTON_TWO shows it. Any other value leaves
	 * visibility unchanged.
	 */
	public void setButtonNum(int num){
		switch (num) {
		case BUTTON_ONE:
			tvNegative.setVisibility(View.GONE);
			break;
		case BUTTON_TWO:
			tvNegative.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void setContent1(String text){
		tvContent1.setText(text);
	}

	public void setContent2(String content){
		// Tags in content are rendered, and plain newlines collapse as HTML whitespace.
		tvContent2.setText(Html.fromHtml(content));
	}
	
	public void setNegativeBtnStr(String text){
		tvNegative.setText(text);
	}
	
	public void setPositiveBtnStr(String text){
		tvPositive.setText(text);
	}
	
	public void setNegativeBtnListener(View.OnClickListener listener){
		tvNegative.setOnClickListener(listener);
	}
	
	public void setPositiveBtnListener(View.OnClickListener listener){
		tvPositive.setOnClickListener(listener);
	}
	
	public TextView getTvContent2(){
		return tvContent2;
	}
}
