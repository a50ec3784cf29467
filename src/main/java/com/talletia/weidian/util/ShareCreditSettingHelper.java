/*
 * Turns a server list of credit-sharing options into parallel arrays of ids, credit amounts,
 * rebate values and display labels, and holds the state a share request needs. Nearly all of that
 * state is static. parseIntegral fills the arrays and sets the selected index, while the
 * constructors load the label strings once and overwrite the shared product id, store id and
 * handler. goAddShare reads these back to start AddProductShareAsyncTask with the selected
 * option's id, and DialogListAdapter renders the labels and highlights the entry at integralIndex.
 * Labels are read during parsing, so a helper should be constructed before parseIntegral or the
 * labels will still be null.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductShareAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分奖励设置帮助类
 */
public class ShareCreditSettingHelper {

    /**
     * 积分分享默认值
     */
    public static int integralIndex = -1;
    /**
     * Parallel arrays: slot k of integral_id, integral_integral, integral_description and rebates
     * all describe the same option.
     */
    public static String[] integral_id = null;
    public static String[] integral_integral = null;
    public static String[] integral_description = null;
    public static String[] rebates = null;
    /**
     * Static, so each new helper replaces the handler, product id and store id seen by every other
     * helper.
     */
    public static Handler handler = null;
    public static String productid = null;
    public static int storeId = 0;
    /**
     * Percentage given to parseIntegral; each option's rebate is its credit amount times this
     * value divided by 100.
     */
    private static String rebate = null;
    /**
     * Label pieces loaded from resources by the first constructor that finds them null; later
     * helpers reuse them.
     */
    public static String STRING_CREDIT = null;
    public static String STRING_LEFT = null;
    public static String STRING_RIGHT = null;
    public static String STRING_1 = null;
    public static String STRING_DEFAULT = null;

    public static String[] getRebates() {
        return rebates;
    }

    /**
     * Returns -1 before any parse and after a failed one, and 0 right after a successful one.
     */
    public static int getIntegralIndex() {
        return integralIndex;
    }

    public static String[] getIntegralDescription() {
        return integral_description;
    }

    /**
     * 接口返回积分分享相关信息json解析
     */
    public static void parseIntegral(String json, String rebateValue) {
        // Any JSON or number-format error jumps to the catch, which clears the id, credit and
        // label arrays and sets the index to -1; rebates and rebate keep what this call assigned.
        try {
            rebate = rebateValue;
            JSONObject root = new JSONObject(json);
            JSONArray ja = root.getJSONArray("Data");
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> item = new HashMap<String, String>();
            // Arrays are sized to the Data length; an empty Data array yields empty arrays, yet
            // the index is still set to 0.
            integral_id = new String[ja.length()];
            integral_integral = new String[ja.length()];
            integral_description = new String[ja.length()];
            rebates = new String[ja.length()];
            int j = 0;
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // the first entry goes to the end of the arrays
                if (i == 0) {
                    // With three entries, i=0 lands in slot 2, i=1 in slot 0 and i=2 in slot 1, so
                    // the order becomes second, third, first.
                    j = ja.length() - 1;
                } else {
                    j = i - 1;
                }
                integral_id[j] = jo.getString("id");
                String integral = jo.getString("integral");
                integral_integral[j] = integral;
                String description = jo.getString("description");
                String subrebate = integral;
                // The cast truncates: integral "200" with rebate "15" gives 200*15/100 = 30, while
                // "150" with "15" gives 22.5, stored as 22.
                int rebatenum =
                        (int) (Double.parseDouble(subrebate) * Double.parseDouble(rebate) / 100);
                rebates[j] = String.valueOf(rebatenum);
                // Only the exact text "0" takes the default label; "0.0" falls through and is
                // labelled with a rebate of 0.
                if (subrebate.equals("0")) {
                    integral_description[j] = STRING_DEFAULT;
                } else {
                    integral_description[j] = STRING_LEFT + rebatenum + STRING_RIGHT;
                }
            }
            // Selects slot 0, which after the rotation holds the second entry of the response, or
            // the only one when there is just one.
            integralIndex = 0;
        } catch (Exception e) {
            integral_id = null;
            integral_integral = null;
            integral_description = null;
            integralIndex = -1;
            e.printStackTrace();
        }
    }

    private Context context = null;
    private AddProductShareAsyncTask addtask = null;

    /**
     * Writes the arguments into static fields, so the instance keeps only its own context; each
     * label string is loaded only while it is still null.
     */
    public ShareCreditSettingHelper(String productid, int storeId, Context context, Handler handler) {
        this.productid = productid;
        this.context = context;
        this.handler = handler;
        this.storeId = storeId;
        if (STRING_RIGHT == null)
            STRING_RIGHT = context.getString(R.string.ShareCreditSettingHelper_credit_right_info);
        if (STRING_LEFT == null)
            STRING_LEFT = context.getString(R.string.ShareCreditSettingHelper_credit_left_info);
        if (STRING_CREDIT == null)
            STRING_CREDIT = context.getString(R.string.ShareCreditSettingHelper_credit);
        if (STRING_1 == null)
            STRING_1 = context.getString(R.string.ShareCreditSettingHelper_credit_start);
        if (STRING_DEFAULT == null)
            STRING_DEFAULT = context.getString(R.string.ShareCreditSettingHelper_credit_default);
    }

    public void showCreditSettingDialog(String json, String rebate) {}


    public void showIntegrlaDes() {}

    /**
     * Shows the given strings one per row; getCount and getView index the array directly, so it
     * must not be null.
     */
    private class DialogListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        String[] value;

        public DialogListAdapter(Context context, String[] singleChoiceItems) {
            layoutInflater = LayoutInflater.from(context);
            value = singleChoiceItems;
        }

        @Override
        public int getCount() {
            return value.length;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position is caught and yields null instead of throwing.
            Object obj = null;
            try {
                obj = value[position];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * 添加自定义文字样式的Item布局
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView cell;
            // Rows are recycled: a view is inflated only when none is passed in, and its TextView
            // is cached in the tag so later calls skip findViewById.
            if (convertView == null) {
                cell = new ItemView();
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.item_integral_one, null);
                cell.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(cell);
            } else {
                cell = (ItemView) convertView.getTag();
            }
            try {
                cell.tv_text.setText(value[position]);
                // The row matching the shared integralIndex is drawn in red and the others in the
                // description color; with index -1 no row is highlighted.
                if (integralIndex == position) {
                    cell.tv_text.setTextColor(context.getResources().getColor(
                            R.color.default_color_red));
                } else {
                    cell.tv_text.setTextColor(context.getResources().getColor(
                            R.color.default_text_description));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ItemView {
            TextView tv_text;
        }
    }

    /**
     * With no context given, the application's is used.
     */
    public ShareCreditSettingHelper() {
        context = WeiApplication.getInstance();
        // Same one-time label loading as the other constructor, but product id, store id and
        // handler are left as they are.
        if (STRING_RIGHT == null)
            STRING_RIGHT = context.getString(R.string.ShareCreditSettingHelper_credit_right_info);
        if (STRING_LEFT == null)
            STRING_LEFT = context.getString(R.string.ShareCreditSettingHelper_credit_left_info);
        if (STRING_CREDIT == null)
            STRING_CREDIT = context.getString(R.string.ShareCreditSettingHelper_credit);
        if (STRING_1 == null)
            STRING_1 = context.getString(R.string.ShareCreditSettingHelper_credit_start);
        if (STRING_DEFAULT == null)
            STRING_DEFAULT = context.getString(R.string.ShareCreditSettingHelper_credit_default);
    }

    /**
     * 点击分享正式请求接口
     */
    private void goAddShare() {
        try {
            // One task per helper: once addtask is set, a later call on the same helper shows the
            // task-exists toast instead of starting another request.
            if (addtask == null) {
                LoadingDialog.showProgressDialog(context);
                addtask = new AddProductShareAsyncTask(context, handler);
                Log.i("", "goAddShare-productid=" + productid);
                // Task arguments in order are store id, product id and the id of the option at
                // integralIndex; null arrays, an index of -1 or an empty option list throw here
                // and end in the error toast.
                String[] par =
                        new String[] {String.valueOf(storeId), productid,
                                integral_id[integralIndex]};
                addtask.execute(par);
            } else {
                Toast.makeText(context,
                        context.getString(R.string.MyShopActivity_task_exist),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context,
                    context.getString(R.string.MyShopActivity_task_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
