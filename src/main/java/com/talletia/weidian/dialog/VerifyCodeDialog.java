/*
 * Asks for the text shown in a generated code image before letting an action go ahead. The image
 * and its expected code come from the VerificationUtil singleton. The dialog handles its own
 * clicks: cancel dismisses it, and a match reports success to the caller's Handler and then
 * dismisses. A mismatch clears the input, shows an error toast and draws a new image, and tapping
 * the image also redraws it.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VerificationUtil;

/**
 * 验证码弹出框
 *
 */
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
	private View mDialogView;

	private Context mContext;
	private Toast toast;
	private Button btn_common_dialog_negative, btn_common_dialog_positive;
    private ImageView iv_verifycode;
	private EditText et_verifycode;
	private Handler mhandler;
	/**
	 * Expected answer for the image on screen. It is re-read from VerificationUtil each time a new
	 * bitmap is created.
	 */
	private String code = null;

	public VerifyCodeDialog(Context context, Handler handler) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_verify_code, null);
		this.setContentView(mDialogView);
		mContext = context;
		mhandler = handler;
		// One Toast is made up front and reused through setText for every error.
		toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		TextView tv_please_input = (TextView)mDialogView.findViewById(R.id.tv_please_input);
		FontUtil.setFont(tv_please_input , mContext,  "fonts/zhunyuan.ttf");
		btn_common_dialog_negative = (Button) mDialogView
				.findViewById(R.id.btn_negative);
		btn_common_dialog_negative.setOnClickListener(this);
		btn_common_dialog_positive = (Button) mDialogView
				.findViewById(R.id.btn_positive);
		btn_common_dialog_positive.setOnClickListener(this);
		iv_verifycode = (ImageView)mDialogView.findViewById(R.id.iv_verifycode);
		iv_verifycode.setOnClickListener(this);
        iv_verifycode.setImageBitmap(VerificationUtil.getInstance().createBitmap());
		code = VerificationUtil.getInstance().getCode();
		et_verifycode = (EditText)mDialogView.findViewById(R.id.et_verifycode);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_negative:
			dismiss();
			break;
		case R.id.btn_positive:
			// The match ignores case, so typing ab3 passes when the code is AB3. The code is
			// replaced after every failure, so a wrong guess cannot be retried against the same
			// image.
			if(et_verifycode.getText().toString().equalsIgnoreCase(code)){
				setRightCodeBack();
				dismiss();
			}else{
				// 验证失败，清空EditText
				et_verifycode.setText("");
				toast.setText(mContext
						.getString(R.string.VerifyCodeDialog_code_err));
				toast.show();
                iv_verifycode.setImageBitmap(VerificationUtil.getInstance().createBitmap());
				code = VerificationUtil.getInstance().getCode();
			}
			break;
        case R.id.iv_verifycode:
            iv_verifycode.setImageBitmap(VerificationUtil.getInstance().createBitmap());
            code = VerificationUtil.getInstance().getCode();
            break;
		}
	}
	/** 验证成功后，利用Handler发送消息通知 */
	private void setRightCodeBack() {
		// The handler passed to the constructor must not be null. The receiver recognises success
		// by what being 220 and gets no payload.
		Message msg = new Message();
		msg.what = 220;
		msg.obj = null;
		mhandler.sendMessage(msg);
	}
}
