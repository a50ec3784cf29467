/*
 * Shows wish tips with a reminder checkbox in a themed dialog inflated from dialog_wish_tip.
 * initView must run before initEvent, because the click handler reads the checkbox and button
 * found there. Pressing the button saves the checkbox state under wishRemind through
 * SharedPreferencesUtil, opens AddWishActivity from the dialog's context and dismisses the dialog.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddWishActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

/**
 * 许愿界面提示框
 *
 */
public class WishTipDialog extends Dialog {
	private static final String TAG = "WishTipDialog";
	private View mDialogView;
	private Context mContext;
	
	private TextView wish_add_wish_tip0, wish_add_wish_tip1,wish_add_wish_tip2,
						  wish_add_wish_tip3,wish_add_wish_tip4;
	private Button btn_i_know;
	private CheckBox cb_reminder;

	private WishTipDialog mDialog;

	public WishTipDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_wish_tip, null);
		this.setContentView(mDialogView);
		mContext = context;
		// mDialog holds this same dialog so the anonymous listener can dismiss it; it never refers
		// to another instance.
		mDialog = WishTipDialog.this;
		initView();
		initEvent();
	}

	private void initEvent() {
		btn_i_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the checkbox state either way, so unticking overwrites an earlier true
				// with false.
				if(cb_reminder.isChecked()){
					 SharedPreferencesUtil.getInstance(mContext).putBooleanValue("wishRemind", true);
				}else{
					SharedPreferencesUtil.getInstance(mContext).putBooleanValue("wishRemind", false);
				}
				// Opening the wish screen follows every button press, whatever the checkbox says.
				Intent intent = new Intent(mContext, AddWishActivity.class);
				mContext.startActivity(intent);
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The five tip texts are kept as fields but used only for fonts; no code here sets their
		// text.
		wish_add_wish_tip0 = (TextView) mDialogView.findViewById(R.id.wish_add_wish_tip0);
		wish_add_wish_tip1 = (TextView) mDialogView.findViewById(R.id.wish_add_wish_tip1);
		wish_add_wish_tip2 = (TextView) mDialogView.findViewById(R.id.wish_add_wish_tip2);
		wish_add_wish_tip3 = (TextView) mDialogView.findViewById(R.id.wish_add_wish_tip3);
		wish_add_wish_tip4 = (TextView) mDialogView.findViewById(R.id.wish_add_wish_tip4);
		btn_i_know = (Button) mDialogView.findViewById(R.id.btn_i_know);
		cb_reminder = (CheckBox) mDialogView.findViewById(R.id.cb_reminder);

		FontUtil.setFont(btn_i_know, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(cb_reminder, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(wish_add_wish_tip0, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(wish_add_wish_tip1, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(wish_add_wish_tip2, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(wish_add_wish_tip3, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(wish_add_wish_tip4, mContext, "fonts/zhunyuan.ttf");
	}
}
