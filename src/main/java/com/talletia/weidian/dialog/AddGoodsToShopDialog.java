/*
 * Builds a dialog from the add-goods-to-shop layout and applies the xiyuan font to its title,
 * tips, button, close icon and checkbox. The caller drives it: it sets listeners for the close and
 * confirm controls and reads or sets the reminder checkbox. The dialog attaches no listeners
 * itself, so neither control closes it unless the caller's listener does.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

public class AddGoodsToShopDialog extends Dialog {
    private View mDialogView;
    private Context context;

    private TextView tv_addgoods_title;
    private TextView tv_addgoods_tips_1;
    private TextView tv_addgoods_tips_2;

    private CheckBox checkbox_remind;
    private ImageView iv_addgoods_close;

    private Button btn_confirm;

    public AddGoodsToShopDialog(Context context) {
        super(context, R.style.Dialog_common);
        // The inflated view is kept in mDialogView so that initView can look up its children.
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_goods_to_shop, null);
        this.setContentView(mDialogView);
        this.context = context;
        initView();
        changeFont();
    }

    private void initView() {
        tv_addgoods_title = (TextView) mDialogView.findViewById(R.id.tv_addgoods_title);
        tv_addgoods_tips_1 = (TextView) mDialogView.findViewById(R.id.tv_addgoods_tips_1);
        tv_addgoods_tips_2 = (TextView) mDialogView.findViewById(R.id.tv_addgoods_tips_2);

        btn_confirm = (Button) mDialogView.findViewById(R.id.btn_confirm);

        iv_addgoods_close = (ImageView) mDialogView.findViewById(R.id.iv_addgoods_close);

        checkbox_remind = (CheckBox) mDialogView.findViewById(R.id.cb_checkbox_remind);
    }

    private void changeFont() {
        FontUtil.setFont(tv_addgoods_title, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_addgoods_tips_1, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_addgoods_tips_2, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(btn_confirm, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(iv_addgoods_close, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(checkbox_remind, context, "fonts/xiyuan.ttf");
    }


    /**
     * Lets the caller set the checkbox state before showing the dialog; getCheckBoxChecked reads
     * the user's choice back, for example inside the confirm listener.
     */
    public void setCheckBoxChecked(boolean isChecked) {
        checkbox_remind.setChecked(isChecked);
    }

    public boolean getCheckBoxChecked() {
        return checkbox_remind.isChecked();
    }

    /**
     * Replaces any previous listener on the close icon; without one, tapping it does nothing.
     */
    public void setCloseBtnListener(View.OnClickListener l) {
        iv_addgoods_close.setOnClickListener(l);
    }

    public void setConfirmBtnListener(View.OnClickListener l) {
        btn_confirm.setOnClickListener(l);
    }
}
