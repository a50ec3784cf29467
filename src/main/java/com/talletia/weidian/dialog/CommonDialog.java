/*
 * A reusable prompt dialog inflated from one fixed layout, with an optional head image, a
 * single-line message, two further text lines, a checkbox and one or two buttons. The constructor
 * looks up every view and applies one font to the text views, buttons and checkbox. After that,
 * each public setter changes exactly one view, so callers can configure the dialog in any order.
 * Button behaviour comes only from listeners the caller supplies, and no shown method dismisses
 * the dialog.
 */
package com.talletia.weidian.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

public class CommonDialog extends Dialog {
	// 提示框图片
	private ImageView ivHead;
	// 提示框信息
	private TextView tvContent1, tvContent2, tvContent;
	private LinearLayout llcontainhead;
	// 取消按钮
	private Button tvNegative;
	// 确定按钮
	private Button tvPositive;
	// 按钮数量
	public static final int BUTTON_ONE = 1;
	/**
	 * Values accepted by setButtonNum.
	 */
	public static final int BUTTON_TWO = 2;
	// 复选框
	private CheckBox checkbox_remind;

	private Context context;
	
	/* 自定义对话框布局 */
	private View mDialogView;

	/**
	 * Views are found on the inflated mDialogView after setContentView; changeFont needs them all
	 * to be found first.
	 */
	public CommonDialog(Context _context) {
		super(_context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(_context).inflate(R.layout.dialog_common, null);
		setContentView(mDialogView);
		
		context = _context;
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tv_tipdialog_content2);
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		ivHead = (ImageView) mDialogView.findViewById(R.id.iv_tip_head);
		checkbox_remind = (CheckBox) mDialogView.findViewById(R.id.cb_checkbox_remind);
		llcontainhead = (LinearLayout) mDialogView.findViewById(R.id.ll_contain_head);
		// 设置字体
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

	/**
	 * 设置提示框图片
	 */
	@SuppressLint("NewApi")
	public void setHeadImage(int drawable) {
		// setBackground exists only from JELLY_BEAN onward, so older versions use
		// setBackgroundDrawable. Either way the drawable becomes the view's background, not its
		// image source.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ivHead.setBackgroundDrawable(context.getResources().getDrawable(drawable));
		} else {
			ivHead.setBackground(context.getResources().getDrawable(drawable));
		}
	}

	/**
	 * 设置一行文字是否显示
	 */
	public void setOneContentViewVisi(int visi) {
		// visi takes the View visibility constants VISIBLE, INVISIBLE or GONE; the other
		// visibility setters take the same values.
		tvContent.setVisibility(visi);
	}

	/**
	 * 设置一行文字位置
	 */
	public void setOneContentViewGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	/**
	 * 设置一行文字内容
	 */
	public void setOneContentViewText(String str) {
		tvContent.setText(str);
	}

	/**
	 * 设置包含图片的线性布局是否显示
	 */
	public void setContainHeadVisi(int visi) {
		llcontainhead.setVisibility(visi);
	}

	/**
	 * 设置按钮数量
	 * 
	 * @param _buttons
	 *            1或者2
	 */
	public void setButtonNum(int _buttons) {
		// Only the negative button's visibility changes, and the positive button always stays
		// shown. Any value other than 1 or 2 leaves the negative button as it is.
		switch (_buttons) {
		case BUTTON_ONE:
			tvNegative.setVisibility(View.GONE);
			break;

		case BUTTON_TWO:
			tvNegative.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 设置复选框
	 */
	public void setCheckBoxVisible(boolean visible) {
		if (visible) {
			checkbox_remind.setVisibility(View.VISIBLE);
		} else {
			checkbox_remind.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提示框图片是否显示
	 */
	public void setHeadVisi(int visi) {
		ivHead.setVisibility(visi);
	}

	/**
	 * 设置第一行文字内容
	 */
	public void setFirstLineContent(String s) {
		tvContent1.setText(s);
	}

	/**
	 * 设置第二行文字内容
	 */
	public void setSecondLineContent(String s) {
		tvContent2.setText(s);
	}

	/**
	 * 设置第二行文字是否显示
	 */
	public void setSecondLineContentVisi(int visi) {
		tvContent2.setVisibility(visi);
	}

	/**
	 * 设置取消按钮字符串
	 */
	public void setNegativeBtnStr(String s) {
		tvNegative.setText(s);
	}

	/**
	 * 设置确定按钮字符串
	 */
	public void setPositiveBtnStr(String s) {
		tvPositive.setText(s);
	}

	/**
	 * 设置取消按钮监听器
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	/**
	 * 设置确定按钮监听器
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}

	/**
	 * 设置复选框是否选中
	 */
	public void setCheckBoxChecked(boolean ischecked) {
		checkbox_remind.setChecked(ischecked);
	}

	/**
	 * 复选框是否选中
	 */
	public boolean getCheckBoxChecked() {
		return checkbox_remind.isChecked();
	}

	/**
	 * 设置ok按钮背景
	 */
	public void setPositiveBtnBg(int drawable) {
		// drawable is a resource id, applied as the button background.
		tvPositive.setBackgroundResource(drawable);
	}

	/**
	 * 设置取消按钮背景
	 */
	public void setNegativeBtnBg(int drawable) {
		tvNegative.setBackgroundResource(drawable);
	}
}
