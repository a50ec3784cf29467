/*
 * Shows the comments for one product in a list that can be pulled both ways. Pull-down reloads
 * page 1 and pull-up fetches the next page of 20. The product id comes from the "id" intent extra,
 * and each page is requested by ReturnCommentsPageListByProductIdTask, which reports back to
 * mHandler. mTask also acts as the guard that allows one request at a time; mHandler clears it on
 * each reply and moves mPage back by one when a later page does not load.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GoodsCommentAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ReturnCommentsPageListByProductIdTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends BaseActivity{

	private ImageView iv_good_back=null;
	private ImageView iv_good_cart=null;
	private PullToRefreshListView ll_pullview=null;
	private MyClickListener listener=new MyClickListener();
	private GoodsCommentAdapter mAdapter=null;
	private ReturnCommentsPageListByProductIdTask mTask=null;
	/**
	 * 1-based page number sent with each request. It is advanced before a pull-up request and
	 * stepped back if that request does not succeed, so it names the last page loaded.
	 */
	private int mPage=1;
	private int mPageSize=20;
	private String mGoodID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);
		mContext=this;
		initView();
		initValue();
	}
	private void initValue() {
		mGoodID=getIntent().getStringExtra("id");
		runGetCommentTask();
		
	}

	/**
	 * Starts a request only when none is pending. mTask is cleared in the handler, so a pull made
	 * while a request is in flight is ignored; a pull-down's page change is kept.
	 */
	private void runGetCommentTask() {
		if (mTask==null) {
			LoadingDialog.showProgressDialog(mContext);
			mTask=new ReturnCommentsPageListByProductIdTask(mContext, mHandler);
			// Parameters go to the task in this order, all as strings: product id, page, page
			// size.
			String[] params={mGoodID,""+mPage,""+mPageSize};
			mTask.execute(params);
		}
		
	}
	private void initView() {
		iv_good_back=(ImageView)findViewById(R.id.iv_good_back);
		iv_good_back.setOnClickListener(listener);
		iv_good_cart=(ImageView)findViewById(R.id.iv_good_cart);
		iv_good_cart.setOnClickListener(listener);
		ll_pullview=(PullToRefreshListView)findViewById(R.id.pull_ref_goods_comment);
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage=1;
				runGetCommentTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Returning before the increment keeps mPage unchanged when the pull is ignored,
				// and onRefreshComplete hides the refresh header that the pull opened.
				if (mTask!=null) {
					ll_pullview.onRefreshComplete();
					return;
				}
				mPage += 1;
				runGetCommentTask();
			}
		});
		ListView actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		mAdapter=new GoodsCommentAdapter(mContext);
		actualListView.setAdapter(mAdapter);
		actualListView.setFocusable(false);

		
	}
	class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_good_back:
			 finish();
			break;
		}
			
		}
		
	}
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	LoadingDialog.dismissProgressDialog();
        	JSONObject jsonObject;
			try {
				// Every reply is parsed as JSON before the switch; a timeout (case 0) carries none.
				// If msg.obj is not valid JSON, no case runs.
				jsonObject = msg.obj == null ? null : new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 0:
					stopAllTask();
					// Example: a pull-up from page 2 moves mPage to 3; a timeout here cancels that
					// task and returns mPage to 2, while page 1 is never lowered.
					if (mPage > 1) {
						mPage-=1;
					}
					ll_pullview.onRefreshComplete();
					break;
				case 260:
					handleGetCommentSuccess(jsonObject);
					break;
				case 261:
					// Clears the guard as a success does, but leaves the adapter data as it was.
					mTask=null;
					if (mPage > 1) {
						mPage-=1;
					}
					ll_pullview.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

		private void handleGetCommentSuccess(JSONObject jsonObject) throws JSONException {
			// The guard is cleared first, so if reading "Data" throws, the next pull can still
			// start a request.
			mTask=null;
			if (mPage==1) {
				mAdapter.setmJaComment(jsonObject.getJSONArray("Data"));
			}else {
				// Later pages are appended after the rows already shown: with 20 rows held, a
				// second page of 20 is written at indexes 20 to 39 of the same array.
				JSONArray tmpja=mAdapter.getmJaComment();
				int len=tmpja.length();
				JSONArray resultJa=jsonObject.getJSONArray("Data");
				for(int i=0;i < resultJa.length();i++){
					tmpja.put(len+i,resultJa.getJSONObject(i));
				}
				mAdapter.setmJaComment(tmpja);
			}
			ll_pullview.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}
    };
    private void stopAllTask(){
    	if (this.mTask!=null) {
			this.mTask.cancel(true);
			this.mTask=null;
		}
    }
    
}
