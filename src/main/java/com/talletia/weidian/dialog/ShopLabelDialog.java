/*
 * Shows a list of shop labels in a pull-to-refresh grid inside a dialog inflated from
 * dialog_star_shop_label. The constructor wires the grid to a StarShopLabelAdapter. setLabelList
 * hands new labels to that adapter, asks the grid to redraw and ends any refresh in progress,
 * while the acknowledge button gets a caller's listener.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.StarShopLabelAdapter;
import com.talletia.weidian.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 星店标签界面
 */
public class ShopLabelDialog extends Dialog {
    private View mDialogView;

    private Context context;
    private TextView label_title;
    private Button btn_i_know;
    private StarShopLabelAdapter adapter;
    private PullToRefreshGridView ll_pullview = null;
    private GridView actualGridView = null;

    public static List<String>   list = new ArrayList<String>();

    public ShopLabelDialog(Context context) {
        super(context, R.style.Dialog_common);
        mDialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_star_shop_label, null);
        this.setContentView(mDialogView);
        this.context = context;

        label_title = (TextView)mDialogView.findViewById(R.id.label_title);
        btn_i_know = (Button)mDialogView.findViewById(R.id.btn_i_know_lable);
        // Found through the dialog rather than through mDialogView; this works only because
        // setContentView has already run.
        ll_pullview = (PullToRefreshGridView) this.findViewById(R.id.star_shop_label_list);
        adapter = new StarShopLabelAdapter(context);
        // PULL_FROM_END allows pulling only from the bottom of the grid.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The adapter goes on the inner GridView that the pull-to-refresh wrapper holds, not on
        // the wrapper itself.
        actualGridView = ll_pullview.getRefreshableView();
        this.registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter);
        changeFont();
    }

    private  void changeFont(){
        FontUtil.setFont(label_title, context, "fonts/xiyuan.ttf");
        FontUtil.setFont(btn_i_know, context, "fonts/xiyuan.ttf");
    }

    /**
     * notifyDataSetChanged must follow setLabelList so the grid rebinds to the new data.
     * onRefreshComplete then ends any refresh indicator a pull may have started.
     */
    public void setLabelList(List<String> list){
        adapter.setLabelList(list);
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();

    }


    public void setPositiveBtnListener(View.OnClickListener listener) {
        try {
            btn_i_know.setOnClickListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
