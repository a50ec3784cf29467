/*
 * Shows a three-text dialog from the bank layout, with the xiyuan font on the title and
 * description and zhunyuan on the confirm text. The title and description come from the layout,
 * and only the confirm text is exposed, through setPositiveBtnListener.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

public class BankDialog extends Dialog {
    private View mDialogView;
    private Context context;

    private TextView tv_title;
    private TextView tv_des;
    private TextView tv_confirm;

    public BankDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bank, null);
        this.setContentView(mDialogView);
        this.context = context;
        tv_title = (TextView) mDialogView.findViewById(R.id.tv_title);
        tv_des = (TextView) mDialogView.findViewById(R.id.tv_des);
        tv_confirm = (TextView) mDialogView.findViewById(R.id.tv_confirm);
        FontUtil.setFont(tv_title, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_des, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_confirm, context, "fonts/zhunyuan.ttf");
    }

    /**
     * The dialog does not dismiss itself; the listener passed here must do so if tapping confirm
     * should close it.
     */
    public void setPositiveBtnListener(View.OnClickListener l) {
        tv_confirm.setOnClickListener(l);
    }
}
