/*
 * Lets the user pick one of four payment rows in a themed dialog inflated from dialog_pay_type.
 * Tapping a row runs the shared listener, which stores that row's code in the public payment field
 * and paints the row's label red while resetting the other three to black. The confirm and cancel
 * buttons get caller-supplied listeners, which read payment to learn the choice. payment stays 0
 * until a row is tapped.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

/**
 * 支付方式选择对话框
 */
public class PayTypeDialog extends Dialog {
	private View mDialogView;

	private Context context;
	private TextView tv_zhifubao,tv_yinlian,tv_weixin,tv_androidpay;
	private LinearLayout ll_zhifubao,ll_yinlian,ll_weixin,ll_androidpay;
	private Button btn_common_dialog_negative, btn_common_dialog_positive;

	/**
	 * 0 means no row has been chosen yet. Each row tap overwrites it, so only the last tap counts,
	 * and showing the same instance again keeps the previous choice.
	 */
	public int payment = 0;
	public PayTypeDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_pay_type, null);
		this.setContentView(mDialogView);
		this.context = context;
		tv_zhifubao = (TextView)mDialogView.findViewById(R.id.tv_zhifubao);
		tv_yinlian = (TextView)mDialogView.findViewById(R.id.tv_yinlian);
		tv_weixin = (TextView)mDialogView.findViewById(R.id.tv_weixin);
		tv_androidpay = (TextView)mDialogView.findViewById(R.id.tv_androidpay);

		ll_zhifubao = (LinearLayout)mDialogView.findViewById(R.id.ll_zhifubao);
		ll_yinlian = (LinearLayout)mDialogView.findViewById(R.id.ll_yinlian);
		ll_weixin = (LinearLayout)mDialogView.findViewById(R.id.ll_weixin);
		ll_androidpay = (LinearLayout)mDialogView.findViewById(R.id.ll_androidpay);

		btn_common_dialog_negative = (Button) mDialogView
				.findViewById(R.id.btn_common_dialog_negative);
		btn_common_dialog_positive = (Button) mDialogView
				.findViewById(R.id.btn_common_dialog_positive);
        // listener is a field initialised in its declaration, and Java runs such initialisers
        // before the constructor body, so it is already set here even though it is declared below.
        ll_zhifubao.setOnClickListener(listener);
        ll_yinlian.setOnClickListener(listener);
        ll_weixin.setOnClickListener(listener);
        ll_androidpay.setOnClickListener(listener);
        FontUtil.setFont(tv_zhifubao, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_yinlian, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_weixin, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_androidpay, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(mDialogView.findViewById(R.id.btn_common_dialog_negative), context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(mDialogView.findViewById(R.id.btn_common_dialog_positive), context, "fonts/zhunyuan.ttf");



	}
	/**
	 * Shared by the four rows and dispatched on the clicked view's id. Ids of other views match no
	 * case and change nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case  R.id.ll_zhifubao:
					// Each case writes a fixed code and then sets all four label colours, so
					// exactly one label is red after any row tap. For example, tapping ll_yinlian
					// sets payment to 97 and turns only tv_yinlian red.
					payment = 14;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.top_background_red));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_androidpay.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case  R.id.ll_yinlian:
					payment = 97;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.top_background_red));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_androidpay.setTextColor(context.getResources().getColor(R.color.black));
					break;

				case  R.id.ll_weixin:
					payment = 16;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_androidpay.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.top_background_red));
					break;
				case  R.id.ll_androidpay:
					payment = 99;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_androidpay.setTextColor(context.getResources().getColor(R.color.top_background_red));
					break;
			}
		}
	};

	/**
	 * The listeners receive the button view, not the dialog, so they must reach payment and
	 * dismiss through their own reference to this instance.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_common_dialog_negative.setOnClickListener(listener);
	}
	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_common_dialog_positive.setOnClickListener(listener);
	}
}
