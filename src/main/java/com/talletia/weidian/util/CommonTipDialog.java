/*
 * Builds a themed tip dialog from a layout and binds its text lines, head image, checkbox and
 * buttons once in the constructor. It then applies an asset font to the text-bearing views.
 * Callers configure the dialog through setters that each touch one bound view, so the setters may
 * be called in any order after construction. The dialog attaches no click handling of its own, so
 * callers supply the button listeners.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;

@SuppressLint("NewApi")
public class CommonTipDialog extends Dialog {
	/**
	 * The root is inflated without a parent, and every view field is looked up inside it.
	 */
	private View mDialogView;
	private Context context;
	/**
	 * These are the values accepted by setButtonNum.
	 */
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;
	
	private TextView tvContent1;
	private TextView tvContent2;
	private TextView tvContent;
	private TextView tvContentDesc;
	private Button tvNegative;
	private Button tvPositive;
	
	private ImageView ivHead;
	private CheckBox checkbox_remind;
	
	private LinearLayout llcontainhead;
	public CommonTipDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		// Passing a null parent means the layout params of the layout's root element are not
		// applied.
		mDialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog_tip, null);
		setContentView(mDialogView);
		this.context = context;
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content2);
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvContentDesc = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content_desc);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		ivHead = (ImageView) mDialogView.findViewById(R.id.iv_tip_head);
		checkbox_remind = (CheckBox) mDialogView.findViewById(R.id.cb_checkbox_remind);
		 llcontainhead = (LinearLayout) mDialogView.findViewById(R.id.ll_contain_head);
		// This runs after every lookup because it reads the bound view fields.
		changeFont();
	}
	
	/**
	 * Only the text views, buttons and checkbox get the font. The head image and its container do
	 * not.
	 */
	private void changeFont() {
		FontUtil.setFont(tvContent1, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContent2, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContent, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContentDesc, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvNegative, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(checkbox_remind, context, "fonts/xiyuan.ttf");
	}

	
	/**
	 * Takes a drawable resource id and sets it as the view background, not as the image source.
	 * setBackground is the call the class-level NewApi suppression silences lint for.
	 */
	public void setHeadImage(int drawable){
		ivHead.setBackground(context.getResources().getDrawable(drawable));
	}
	
	/**
	 * visi takes View visibility constants such as View.VISIBLE or View.GONE, and the other Visi
	 * setters take the same constants.
	 */
	public void setOneContentViewVisi(int visi){
		tvContent.setVisibility(visi);
	}
	public void setOneContentViewGravity(int g){
		tvContent.setGravity(g);
	}
	public void setOneContentViewText(String text){
		tvContent.setText(text);
	}
	public void setOneContentViewTextSize(int size){
		// The size is in scaled pixels, which is the TextView default unit.
		tvContent.setTextSize(size);
	}
	public void setOneContentDescViewVisi(int visi){
		tvContentDesc.setVisibility(visi);
	}
	public void setOneContentDescViewGravity(int g){
		tvContentDesc.setGravity(g);
	}
	public void setOneContentDescViewText(String text){
		tvContentDesc.setText(text);
	}
	
	public void setContainHeadVisi(int visi){
		llcontainhead.setVisibility(visi);
	}
	
	/**
	 * BUTTON_ONE hides the negative button and BUTTON_TWO shows it. The positive button is never
	 * changed, and any other number leaves both buttons as they are.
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
	
	/**
	 * Uses GONE rather than INVISIBLE, so the checkbox gives up its layout space when hidden.
	 */
	public void setCheckBoxVisible(boolean visible){
		if(visible){
			checkbox_remind.setVisibility(View.VISIBLE);
		}else{
			checkbox_remind.setVisibility(View.GONE);
		}
	}
	
	public void setHeadVisi(int visi){
		ivHead.setVisibility(visi);
	}
	public void setFirstLineContent(String str) {
		tvContent1.setText(str);
	}

	public void setSecondLineContent(String str) {
		tvContent2.setText(str);
	}
	
	public void setSecondLineContentVisi(int vis){
		tvContent2.setVisibility(vis);
	}

	public void setNegativeBtnStr(String str) {
		tvNegative.setText(str);
	}

	public void setPositiveBtnStr(String str) {
		tvPositive.setText(str);
	}

	/**
	 * A new listener replaces any earlier one, and clicking does not dismiss the dialog unless the
	 * listener calls dismiss.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}
	
	public void setCheckBoxChecked(boolean isChecked){
		checkbox_remind.setChecked(isChecked);
	}
	
	/**
	 * Reads the live state, so the result reflects user taps as well as setCheckBoxChecked.
	 */
	public boolean getCheckBoxChecked(){
		return checkbox_remind.isChecked();
	}

}
