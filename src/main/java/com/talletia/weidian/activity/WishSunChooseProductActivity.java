/*
 * Lists the user's share orders page by page and lets the user pick one to hand back through a
 * static callback. GainUserShareOrderListTask fetches a page and posts it to handler, which
 * replaces or appends the adapter's JSONArray, rolls the page back on failure, and in every case
 * clears task and closes the pull indicator. The pressed select button's tag becomes the selected
 * row in the adapter, and the add button sends that row to the callback and finishes. setmCallBack
 * must be called before the add button is pressed.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.WishSunChooseProductAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainUserShareOrderListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishSunChooseProductActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_top_title;
    private Button btn_add;
    private PullToRefreshListView pull_ref_product_list;

    private WishSunChooseProductAdapter mAdapter;
    private ListView actualListView = null;

    private GainUserShareOrderListTask task;


    /**
     * Static, so it is shared across instances and stays set after this activity finishes, until
     * it is replaced.
     */
    private static ChooseProductCallBack mCallBack;
    /**
     * One-based page; pull-up raises it, pull-down resets it to 1.
     */
    private int mPage = 1;

    public static void setmCallBack(ChooseProductCallBack callBack) {
        WishSunChooseProductActivity.mCallBack = callBack;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, because runGainUserShareOrderListTask shows the dialog
            // whenever it starts a task.
            LoadingDialog.dismissProgressDialog();

            try {
                // Every message, failures included, is parsed as JSON before the switch; text that
                // is not JSON goes to the catch, and the page is then not rolled back.
                JSONObject json = new JSONObject(msg.obj.toString());
                switch (msg.what) {
                    case 282:
                        // The first page replaces the adapter's list; later pages are appended to it.
                        JSONArray data = json.getJSONArray("Data");
                        // Appending also needs an existing adapter list; without one, even a later
                        // page becomes the whole list.
                        if (mPage > 1 && mAdapter.getmProductList() != null) {
                            for (int i = 0; i < data.length(); i++) {
                                mAdapter.getmProductList().put(data.get(i));
                            }
                        } else {
                            mAdapter.setmProductList(data);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 283:
                        // Failure and timeout both undo the pull-up increment but never go below
                        // page 1; for example, page 2 failing returns to 1.
                        if (mPage > 1) {
                            mPage--;
                        }
                        break;
                    case 0:
                        if (mPage > 1) {
                            mPage--;
                        }
                        if (task != null) {
                            task.cancel(true);
                            task = null;
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so the next pull can start a request whichever message
                // arrived or parse error occurred.
                task = null;
                pull_ref_product_list.onRefreshComplete();
            }

        }
    };
    private MyClickListener mListener = new MyClickListener();

    public interface ChooseProductCallBack {
        void onChooseProductCallBack(JSONObject product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishsun_choose_product);
        mContext = this;
        initTopBar();
        initView();
        runGainUserShareOrderListTask();
    }

    private void initView() {
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(mListener);

        pull_ref_product_list = (PullToRefreshListView) findViewById(R.id.pull_ref_product_list);
        pull_ref_product_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_ref_product_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mPage = 1;
                        runGainUserShareOrderListTask();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page only advances when no request is running; the run call below
                        // then does nothing while one is running.
                        if (task == null) {
                            mPage++;
                        }
                        runGainUserShareOrderListTask();
                    }
                });

        mAdapter = new WishSunChooseProductAdapter(mContext, mListener);
        actualListView = pull_ref_product_list.getRefreshableView();
        actualListView.setAdapter(mAdapter);
    }

    private void runGainUserShareOrderListTask() {
        if (task == null) {
            LoadingDialog.showProgressDialog(mContext);
            task = new GainUserShareOrderListTask(mContext, handler);
            // The page number is the task's only parameter, passed as text.
            String[] params = new String[]{""+mPage};
            task.execute(params);
        }
    }

    private void initTopBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setVisibility(View.VISIBLE);
        tv_top_title.setText(getString(R.string.wish_see_my_share_order));

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(mListener);
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    finishWithAnim();
                    break;
                case R.id.btn_select:
                    // The clicked button's Integer tag is taken as the row index and stored in the
                    // adapter, which redraws to show the new selection.
                    v.setSelected(true);
                    mAdapter.setmSelected((Integer) v.getTag());
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_add:
                    try {
                        // Reads the selected row from the adapter's list; an out-of-range index
                        // throws JSONException, which is printed and leaves the screen open.
                        JSONObject json = mAdapter.getmProductList().getJSONObject(mAdapter.getmSelected());
                        mCallBack.onChooseProductCallBack(json);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
