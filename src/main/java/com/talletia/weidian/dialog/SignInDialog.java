/*
 * Shows the daily sign-in message in a themed dialog inflated from dialog_sign_in. Fonts are set
 * when it is built, and the caller supplies the action for the only button, which must also
 * dismiss the dialog if it should close.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

/**
 * 签到的界面弹出
 */
public class SignInDialog extends Dialog  {
	private View mDialogView;

	private Button  btn_ok;

	private Context context;

	public SignInDialog(Context context ) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_sign_in, null);
		this.setContentView(mDialogView);
		this.context = context;
		btn_ok = (Button) mDialogView
				.findViewById(R.id.btn_i_know);

		// The two title texts are fetched only to set their fonts and are not kept as fields.
		FontUtil.setFont(mDialogView.findViewById(R.id.tv_sign_text_title), context, "fonts/xiyuan.ttf");
		FontUtil.setFont(mDialogView.findViewById(R.id.tv_sign_everyday), context, "fonts/xiyuan.ttf");
		FontUtil.setFont(btn_ok, context, "fonts/zhunyuan.ttf");
	}

	/**
	 * @param l
	 *            设置确认按钮的动作
	 */
	public void setButtonOKListener(View.OnClickListener l) {
		btn_ok.setOnClickListener(l);
	}
}
