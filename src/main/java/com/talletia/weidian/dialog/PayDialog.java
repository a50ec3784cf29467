/*
 * Shows a payment confirmation in a themed dialog inflated from dialog_pay. The constructor looks
 * up the text views, both buttons, the image and the info block once, then applies fonts. Callers
 * fill each line through its own setter, choose one or two buttons with setButtonNum, may hide the
 * info block, and attach click listeners to the buttons. Nothing here calls dismiss, so the
 * listeners must close the dialog themselves.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

/**
 * 支付确认对话框
 */
public class PayDialog extends Dialog {
	private View mDialogView;
	/**
	 * Values accepted by setButtonNum; any other value leaves the negative button as it was.
	 */
	public static final int BUTTON_ONE = 1;// 一个按钮
	public static final int BUTTON_TWO = 2;// 两个按钮
	private TextView tvContent1, tvContent2;
	private TextView tvName,tvTel,tvAddress,tvMoney,tvOrderNo;
	private Button tvNegative;
	private Button tvPositive;
	private Context context;
	private ImageView img;
	private LinearLayout ll_info;
	public PayDialog(Context context) {
		super(context,R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_pay, null);
		this.setContentView(mDialogView);
		this.context = context;
		tvContent1 = (TextView) mDialogView
				.findViewById(R.id.tvContent1);
		tvContent2 = (TextView) mDialogView
				.findViewById(R.id.tvContent2);
		tvName = (TextView) mDialogView
				.findViewById(R.id.tvName);
		tvTel = (TextView) mDialogView
				.findViewById(R.id.tvTel);
		tvAddress = (TextView) mDialogView
				.findViewById(R.id.tvAddress);
		tvMoney = (TextView) mDialogView
				.findViewById(R.id.tvMoney);
		tvOrderNo = (TextView) mDialogView
				.findViewById(R.id.tvOrderNo);
		tvNegative = (Button) mDialogView
				.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView
				.findViewById(R.id.btn_tip_dialog_positive);
		img = (ImageView) mDialogView
				.findViewById(R.id.img);
		ll_info = (LinearLayout) mDialogView
				.findViewById(R.id.ll_info);
		// Must run after the lookups above, because changeFont reads the view fields they set.
		changeFont();
	}

    /**
     * 设置字体相关的东西。
     */
    private  void changeFont(){
        // The two content lines get zhunyuan, and every other label and both buttons get xiyuan.
        // tvDes and tvOrderDes are looked up only here because nothing else touches them.
        FontUtil.setFont(tvContent1, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tvContent2, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tvName, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvTel, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvAddress, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvMoney, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvOrderNo, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvNegative, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(mDialogView.findViewById(R.id.tvDes), context, "fonts/xiyuan.ttf");
        FontUtil.setFont(mDialogView.findViewById(R.id.tvOrderDes), context, "fonts/xiyuan.ttf");
    }
	/**
	 * Only the negative button toggles. BUTTON_ONE (1) hides it with GONE so it takes no space,
	 * and BUTTON_TWO (2) shows it again. The positive button stays visible in both cases.
	 */
	public void setButtonNum(int num) {
		switch (num) {
		case BUTTON_ONE:
			tvNegative.setVisibility(View.GONE);
			break;
		case BUTTON_TWO:
			tvNegative.setVisibility(View.VISIBLE);
		}
	}

	public	void setFirstLineContent(String str){
		tvContent1.setText(str);
	}
	public	void setSecondLineContent(String str){
		tvContent2.setText(str);
	}
	public void setTvNameContent(String str){
		tvName.setText(str);
	}
	public void setTvTelContent(String str){
		tvTel.setText(str);
	}
	public void setTvAddressContent(String str){
		tvAddress.setText(str);
	}
	public void setTvMoneyContent(String str){
		tvMoney.setText(str);
	}
	public void setTvOrderNoContent(String str){
		tvOrderNo.setText(str);
	}

	/**
	 * Sets the image's background, not its source, from a drawable resource id.
	 */
	public void setImageBackground(int resid){
		img.setBackgroundResource(resid);
	}
	/**
	 * Expects a View visibility constant such as View.VISIBLE or View.GONE and passes it straight
	 * through.
	 */
	public void setllInfovisible(int visibility){
		ll_info.setVisibility(visibility);
	}
	/**
	 *
	 * @param listener 取消按钮的点击事件
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	/**
	 *
	 * @param listener 确认按钮的点击事件
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}

}
