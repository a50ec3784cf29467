/*
 * Shows a single message and one positive button in a Dialog_common-styled dialog, with the
 * bundled xiyuan font applied to both; callers set the text, button label and click listener
 * through three forwarding setters, and no listener is attached by default.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

/**
 * @function 使用权限提示框，提示简单信息
 */
public class LicenseDialog extends Dialog {

	private View mDialogView;
	private TextView tvContent;
	private Button tvPositive;
	private Context context;

	public LicenseDialog(Context context) {
		super(context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_license, null);
		setContentView(mDialogView);
		this.context = context;
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);

		changeFont();
	}

	/**
	 * Called after the lookups, since it reads both view fields.
	 */
	private void changeFont() {
		FontUtil.setFont(tvContent, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
	}

	public void setOneContentViewText(String text) {
		tvContent.setText(text);
	}

	public void setPositiveBtnStr(String text) {
		tvPositive.setText(text);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}
}
