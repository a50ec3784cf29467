/*
 * Builds a themed tip dialog from one inflated layout, looks up its text views, two buttons,
 * header image, header container and remind checkbox once in the constructor, and applies one
 * bundled font to the text-bearing views. Callers then configure it through setters that forward
 * straight to those views: text, visibility, gravity, header image, click listeners and checkbox
 * state. This class attaches no click listener of its own, so callers supply button behaviour
 * through the two listener setters.
 */
package com.talletia.weidian.dialog;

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
import com.talletia.weidian.util.FontUtil;

/**
 * @function 常规提示框，提示简单信息
 */
@SuppressLint("NewApi")
public class DeliveryTipDialog extends Dialog {

	/**
	 * Root of the inflated layout; every view field below is looked up inside it, so it must be
	 * inflated and set as content before the lookups.
	 */
	private View mDialogView;
	private TextView tvContent1;
	private TextView tvContent2;
	private TextView tvContent;
	private Button tvNegative;
	private Context context;
	private Button tvPositive;
	private ImageView ivHead;
	private CheckBox checkbox_remind;
	private LinearLayout llcontainhead;

	/**
	 * Values accepted by setButtonNum: BUTTON_ONE hides the negative button, BUTTON_TWO shows it.
	 */
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;

	public DeliveryTipDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delivery_tip, null);
		setContentView(mDialogView);
		this.context = context;
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content2);
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		ivHead = (ImageView) mDialogView.findViewById(R.id.iv_tip_head);

		checkbox_remind = (CheckBox) mDialogView.findViewById(R.id.cb_checkbox_remind);
		llcontainhead = (LinearLayout) mDialogView.findViewById(R.id.ll_contain_head);

		// Runs after all lookups because it reads the fields just assigned; ivHead and
		// llcontainhead get no font since they hold no text.
		changeFont();
	}

	private void changeFont() {
		FontUtil.setFont(tvContent1, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContent2, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvContent, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvNegative, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(checkbox_remind, context, "fonts/xiyuan.ttf");
	}

	public void setHeadImage(int drawable) {
		// drawable is a resource id; it is applied as the view background rather than as the image
		// source.
		ivHead.setBackground(context.getResources().getDrawable(drawable));
	}

	public void setOneContentViewVisi(int visibility) {
		tvContent.setVisibility(visibility);
	}

	public void setOneContentViewGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	public void setOneContentViewText(String text) {
		tvContent.setText(text);
	}

	public void setContainHeadVisi(int visibility) {
		llcontainhead.setVisibility(visibility);
	}

	/**
	 * Any value other than BUTTON_ONE or BUTTON_TWO leaves the negative button's visibility
	 * unchanged; the positive button is not touched by either case.
	 */
	public void setButtonNum(int num) {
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
	 * Hiding uses GONE, so the checkbox also gives up its layout space rather than leaving a blank
	 * gap as INVISIBLE would.
	 */
	public void setCheckBoxVisible(boolean visible) {
		if (visible) {
			checkbox_remind.setVisibility(View.VISIBLE);
		} else {
			checkbox_remind.setVisibility(View.GONE);
		}
	}

	public void setHeadVisi(int visibility) {
		ivHead.setVisibility(visibility);
	}

	public void setFirstLineContent(String content) {
		tvContent1.setText(content);
	}

	public void setSecondLineContent(String content) {
		tvContent2.setText(content);
	}

	public void setSecondLineContentVisi(int visibility) {
		tvContent2.setVisibility(visibility);
	}

	public void setNegativeBtnStr(String text) {
		tvNegative.setText(text);
	}

	public void setPositiveBtnStr(String text) {
		tvPositive.setText(text);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}

	public void setCheckBoxChecked(boolean isChecked) {
		checkbox_remind.setChecked(isChecked);
	}

	/**
	 * Reads the live checkbox state, so a button listener can call it to learn the user's choice
	 * at the moment of the click.
	 */
	public boolean getCheckBoxChecked() {
		return checkbox_remind.isChecked();
	}
}
