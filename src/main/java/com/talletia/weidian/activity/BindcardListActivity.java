/*
 * Shows the user's bound bank cards in a pull-to-refresh list. The stored key_isbank value decides
 * on create and on resume whether to fetch: nonzero starts the list task, zero only shows the add
 * action. mHandler takes a what 400 reply, swaps the Data array into the adapter, clears
 * needRefresh and sets the top-right action from isbank. Every message ends the pull indicator and
 * clears the task reference so the next pull can fetch again.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.BindBankcardAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainBindBankListTask;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindcardListActivity extends BaseActivity {
    protected static final String TAG = "BindcardListActivity";
    private BaseActivity mActivity;
    /**
     * Static, so it is shared with BindcardActivity, which sets it after a successful submit; it
     * starts true and becomes false after a successful load.
     */
    public static boolean needRefresh = true;
    private PullToRefreshListView lv_pull;
    private int isbank;
    private ListView mListView;

    private BindBankcardAdapter mAdapter;
    private JSONArray mJsonArray = new JSONArray();

    private GainBindBankListTask gainBindBankListTask;

    private void runGainBindBankListTask() {
        // Skipped while a request is running; this also stops a pull during a load from sending a
        // second request.
        if (gainBindBankListTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainBindBankListTask = new GainBindBankListTask(mContext, mHandler);

            // The list request is sent with no arguments.
            gainBindBankListTask.execute(new String[] {});
        }
    }

    private void stopGainBindBankListTask() {
        if (gainBindBankListTask != null) {
            gainBindBankListTask.cancel(true);
            gainBindBankListTask = null;
        }
    }

    protected void stopAllTask() {
        stopGainBindBankListTask();
    }

    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                case 0:
                    showToast(getString(R.string.common_network_timeout));
                    break;
                case 400:
                    refreshBindBankList(msg.obj);
                    break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.common_network_timeout));
                Log.e(TAG, e.toString());
            } finally {
                // In finally so the pull indicator stops even after a timeout or an error.
                lv_pull.onRefreshComplete();
                stopAllTask();
            }
        }
    };

    protected void refreshBindBankList(Object msg) {
        try {
        	 // The list is replaced only when handleHttpResult2 accepts the reply; the top-right
        	 // action below is set either way.
        	 if (handleHttpResult2( msg, true, false)) {
 				
		
             JSONArray jsonArray = new JSONObject(msg.toString()).getJSONArray("Data");
             mJsonArray = jsonArray;
             mAdapter.setData(mJsonArray);
             mAdapter.notifyDataSetChanged();
             needRefresh = false;}
        	// Values 0 and anything unlisted show the add label, 3 shows the edit label, and 1, 2
        	// and 4 hide the action.
        	switch(isbank){
			case 0:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			case 1:
				tv_right_title.setVisibility(View.GONE);
				break;
			case 2:
				tv_right_title.setVisibility(View.GONE);
				break;
			case 3:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.layout_dialog_edit);
				break;
			case 4:
				tv_right_title.setVisibility(View.GONE);
				break;
			default:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			}
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_list);
        mContext = this;
        mActivity = this;

        initTopView();
        initView();
        initData();
        initEvent();
    }
    
    private void initEvent() {
        lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                runGainBindBankListTask();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; if initData already started the task,
        // runGainBindBankListTask skips, so no second request is sent.
        if (needRefresh) {
        	isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
    		if(isbank != 0){
    			runGainBindBankListTask();
    		}else{
    			tv_right_title.setVisibility(View.VISIBLE);
    			tv_right_title.setText(R.string.wallet_bindcard_add);
    		}
        }
    }

    protected void initTopView() {
        super.initTopView();
        // The action opens BindcardActivity whichever label it currently shows.
        setTopView(mContext.getString(R.string.wallet_bankcard_bind_title), getString(R.string.wallet_bindcard_add), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// 进入银行卡编辑界面
                startActivity(new Intent(mContext, BindcardActivity.class));
            }
        });
        
        // Hidden until isbank is known, then shown or hidden by initData, onResume or the list
        // reply.
        tv_right_title.setVisibility(View.GONE);
    }
    
    private void initData() {
    	//1-银行卡已绑定 0-银行卡未绑定
		isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
		if(isbank != 0){
			// 获取绑定银行卡的列表
			runGainBindBankListTask();
		}else{
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(R.string.wallet_bindcard_add);
		}
	}
    
    private void initView() {

        // 绑定银行卡列表
        lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
        lv_pull.setEmptyView(findViewById(R.id.tv_empty));
        lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只允许下拉刷新

        mListView = lv_pull.getRefreshableView();
        mListView.setDividerHeight(0);

        // The adapter starts with the empty array; replies later hand it a new array through
        // setData.
        mAdapter = new BindBankcardAdapter(mActivity, mJsonArray);
        mListView.setAdapter(mAdapter);

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllTask();
    }
}
