/*
 * Shows the private message list, reloads it each time the screen resumes or is pulled down, and
 * deletes a conversation after a long press. Both requests are async tasks that post their replies
 * to handler. The handler clears the matching task field so a new request can start, ends the
 * refresh animation and, after a fetch, passes the parsed array to the adapter. mJsonArray backs
 * both the adapter and the click listeners, so list positions map onto its entries. A tap opens
 * ChatActivity for that row's store.
 */
package com.talletia.weidian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.PrivateMessageAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainNotReadMessListTask;
import com.talletia.weidian.task.MessageDeleteTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信消息列表
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
    /**
     * Replaced, not changed in place, on each successful fetch. It starts empty so the adapter has
     * data before the first reply.
     */
    private JSONArray mJsonArray = new JSONArray();
    private PrivateMessageAdapter adapter;
    private GainNotReadMessListTask gainNotReadListTask;
    private MessageDeleteTask messageDeleteTask;   
    private PullToRefreshListView ll_pullview;
    
    private static final String TAG = "MessageActivity";
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		mContext = this;
		initView();
	}
	
	/**
	 * 处理请求结果
	 * 
	 * @throws JSONException
	 */
	protected void handleGainNotReadMessage(JSONObject jsonObj) throws JSONException{
		String strData = jsonObj.getString("Data");
		// An empty Data string clears the list instead of being parsed.
		if (strData.equals("") || strData == null) {
			mJsonArray = new JSONArray();
		}else {
			mJsonArray = new JSONArray(strData);
		}
		// The adapter receives the new array object, so it shows the same array that onItemClick
		// and onItemLongClick index.
		adapter.updateGoodsData(mJsonArray);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 停止异步请求
	 */
	protected void stopAllTask() {
		// Cancels only the fetch task. The delete task is cancelled separately in the code 0
		// branch of handler.
		if (gainNotReadListTask != null) {
			gainNotReadListTask.cancel(true);
			gainNotReadListTask = null;
		}
	}
	
	private void initValue() {
	}
	 
	/**
	 * 删除私信记录
	 * 
	 */
	private void runMessageDeleteTask(String fromMastId) {
		// The dialog is opened only if none is showing. A second delete while one is pending
		// starts no new task.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		if (messageDeleteTask == null) {
			messageDeleteTask = new MessageDeleteTask(this,handler);
			String[] params = {fromMastId};
			messageDeleteTask.execute(params);
		}
	}
	
	/**
	 * 获得未读消息
	 */
	private void runGainNotReadMessageTask() {
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		// The null check means resume and pull-down together start only one fetch. handler nulls
		// the field when a reply arrives.
		if (gainNotReadListTask == null) {
			gainNotReadListTask = new GainNotReadMessListTask(this,handler);
			String[] params = {};
			gainNotReadListTask.execute(params);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from ChatActivity reloads the list.
		runGainNotReadMessageTask();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.messagetitle);
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);

	}
	
	private void initView() {
		initTitleBar();
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_message_list);
		ll_pullview
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						 runGainNotReadMessageTask();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}
				});

		ListView actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);

		adapter = new PrivateMessageAdapter(mContext, mJsonArray);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnItemClickListener(this);
		actualListView.setOnItemLongClickListener(this);
		adapter.notifyDataSetChanged();
	}
	 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				JSONObject jsonObj = null;
				if (msg.obj != null) {
					jsonObj = new JSONObject(msg.obj.toString());
					// A reply without a Message key is dropped here. The task for its code pair is
					// released and the spinner stopped, and the list stays unchanged.
					try {
						jsonObj.getString("Message");
					} catch (Exception e) {
						// 2262 and 2263 belong to the fetch task and 2268 and 2269 to the delete
						// task, matching the cases below.
						if (msg.what == 2262 || msg.what == 2263) {
							gainNotReadListTask = null;
						} else if (msg.what == 2268 || msg.what == 2269) {
							messageDeleteTask = null;
						}
						if (ll_pullview.isRefreshing()) {
							ll_pullview.onRefreshComplete();
						}
						return;
					}
				}

				switch (msg.what) {
				case 2262:
					gainNotReadListTask = null;
					if (ll_pullview.isRefreshing()) {
						ll_pullview.onRefreshComplete();
					}
					handleGainNotReadMessage(jsonObj);
					break;
					
				case 2263:
					gainNotReadListTask = null;
					if (ll_pullview.isRefreshing()) {
						ll_pullview.onRefreshComplete();
					}
					Toast.makeText(MessageActivity.this, jsonObj.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 2268:
					messageDeleteTask = null;
					// Only ResultCode 1000 counts as a completed delete. It shows the server
					// message and refetches, so the list is reloaded.
					if (jsonObj.getInt("ResultCode") == 1000) {
						Toast.makeText(MessageActivity.this, jsonObj.getString("Message"), Toast.LENGTH_SHORT).show();
						runGainNotReadMessageTask();
					}
					break;
				case 2269:
					messageDeleteTask = null;
					break;
				// Code 0 cancels both tasks and ends any refresh, so the next pull or resume can
				// start new ones.
				case 0:
					Toast.makeText(MessageActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				    stopAllTask();
					if (messageDeleteTask != null) {
						messageDeleteTask.cancel(true);
						messageDeleteTask = null;
					}
					if (ll_pullview.isRefreshing()) {
						ll_pullview.onRefreshComplete();
					}
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Marks the shop screen for refresh before leaving.
			ShopFragment.setNeedRefreshMyShop();
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {//监听listview上的点击
		
		Intent intent = new Intent(this, ChatActivity.class);
		try {
			// position - 1 skips the leading row that the pull-to-refresh list places above the
			// items. Example: tapping the first message gives position 1, which maps to entry 0. A
			// bad index throws JSONException, which is logged and the tap is ignored.
			JSONObject jo = mJsonArray.getJSONObject(position -1);
			intent.putExtra("name", jo.getString("StoreName"));
			intent.putExtra("storeid", jo.getString("StoreId"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return;
		}
		if (mJsonArray.length() != 0) {

			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject jo = mJsonArray.getJSONObject(position - 1);
			showSelect(jo.getString("StoreName"), jo.getString("StoreId"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private void showSelect(String name, final String id) {

		String arrayFruit[] = {
				getString(R.string.message_delete),
				getString(R.string.common_cancel)};
		AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle(name).setItems(
				arrayFruit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Index 0 is the delete entry of arrayFruit. The cancel entry falls to
						// default and only closes the dialog.
						case 0:
							//删除
							runMessageDeleteTask(id);
							break;
						default:
							break;
						}
					}
				});
		b.create().show();

	}
}
