/*
 * Shows three shop figures and one acknowledge button in a dialog inflated from
 * dialog_star_shop_comm. Callers set each text through its setter and attach the button's
 * listener, and fonts are applied once when the dialog is built.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

/**
 * 星店商店中央的界面
 */
public class ShopDetailDialog extends Dialog {
    private View mDialogView;

    private Context context;
    private TextView total_order,sale_amount,shop_area;
    private Button btn_i_know;

    public ShopDetailDialog(Context context) {
        // Uses the Dialog_common style rather than the alert theme used by the payment dialogs.
        super(context, R.style.Dialog_common);
        mDialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_star_shop_comm, null);
        this.setContentView(mDialogView);
        this.context = context;

        total_order = (TextView)mDialogView.findViewById(R.id.total_order);
        sale_amount = (TextView)mDialogView.findViewById(R.id.sale_amount);
        shop_area = (TextView)mDialogView.findViewById(R.id.shop_area);
        btn_i_know = (Button)mDialogView.findViewById(R.id.btn_i_know);

        changeFont();
    }

    /**
     * 设置字体
     */
    private  void changeFont(){
        FontUtil.setFont(total_order, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(sale_amount, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(shop_area, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(btn_i_know, context, "fonts/xiyuan.ttf");
    }

    /**
     * Each setter replaces the whole text, so callers format the value exactly as it should be
     * shown.
     */
    public void setTotalOrder(String orederTotal){
        total_order.setText(orederTotal);
    }
   public void setSaleAmount(String saleAmount){
        sale_amount.setText(saleAmount);
    }
    public void setShopArea(String shopArea){
        shop_area.setText(shopArea);
    }

    /**
     * Writes an info log under the tag devuser before and after binding. Any exception from the
     * binding is printed and swallowed, so the second log line is always reached.
     */
    public void setPositiveBtnListener(View.OnClickListener listener) {
        Log.i("devuser", "setPositiveBtnListener1");
        try {
            btn_i_know.setOnClickListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("devuser", "setPositiveBtnListener2");

    }
}
