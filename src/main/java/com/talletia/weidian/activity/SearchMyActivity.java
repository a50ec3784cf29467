/*
 * Searches the current store's products by keyword and shows them in a pull-to-refresh grid that
 * loads the next page when pulled from the end. Each load goes through initValue, which starts a
 * GetStoreProductListAsyncTask with the stored "storeid", page, pageSize and keyWord. The reply
 * comes back on handler, where reflashView appends the returned "Data" items to value and
 * refreshes the adapter. page is advanced before a pull-to-refresh load and stepped back when the
 * reply reports failure, cannot be read or returns no items. Searches from the button and from the
 * keyboard action run the same reset sequence.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SearchMyAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetStoreProductListAsyncTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchMyActivity extends BaseActivity{
	
	LinearLayout ll_back;
	LinearLayout ll_search;
	PullToRefreshGridView gv_search_result;
	EditText et_search;
	
	GetStoreProductListAsyncTask getStoreProductListAsyncTask = null;
	SearchMyAdapter adapter;
	
	GridView actualGridView = null;
	/**
	 * Empty until the user searches, so the load started in onCreate asks for page 1 with an empty
	 * keyword.
	 */
	String keyWord = "";
	
	/**
	 * Holds the results of every page loaded so far; a new search replaces it with a fresh array.
	 */
	JSONArray value = new JSONArray();
	/**
	 * One-based page number sent with each request.
	 */
	int page = 1;
	int pageSize = 20;
	
	/**
	 * Each reply clears the task reference in finally. Until then, initValue ignores new loads; a
	 * new search cancels the running task first.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch(msg.what){
				case 78:{
					reflashView(msg.obj);
				}break;
				// Code 0 undoes the advance made by a pull, e.g. a failed pull for page 2 puts
				// page back to 1 so the next pull asks for 2 again; page never drops below 1. The
				// refresh indicator is also ended.
				case 0:{
					if(page>1){
						page--;
					}
					gv_search_result.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}break;
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}finally{
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_my);
		mContext = this;
		
		initView();
		initValue(true, true);
	}

	@Override
	public void onClick(View v) {
		try{
			Intent intent = null;
			switch(v.getId()){
			case R.id.ll_back:{
				onBackPressed();
			}break;
			// Result cells are tagged with their product JSON, whose "id" is passed to the detail
			// screen.
			case R.id.ll_search_result:{
				JSONObject data = (JSONObject)v.getTag();
				intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("id", data.getString("id"));
				startActivity(intent);
			}break;
			case R.id.ll_search:{
				// A new search resets to page 1 and empties the results. Any request still in
				// flight is cancelled first.
				if(TextUtils.isEmpty(et_search.getText().toString().trim())){
					Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				}else{
					keyWord = et_search.getText().toString().trim();
					page = 1;
					value = new JSONArray();
					stopAllTask();
					// Queued replies of both codes are also dropped, so a reply to the old search
					// cannot append to the fresh array or step page back.
					handler.removeMessages(78);
					handler.removeMessages(0);
					initValue(false, true);
				}
			}break;
			default:break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void initView(){
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		ll_search = (LinearLayout)findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search.setVisibility(View.VISIBLE);
		et_search = (EditText)findViewById(R.id.et_search);
		findViewById(R.id.top_search_bar).setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);
		FontUtil.setFont(et_search, mContext, "fonts/xiyuan.ttf");
		
		gv_search_result = (PullToRefreshGridView)findViewById(R.id.gv_search_result);
		adapter = new SearchMyAdapter(SearchMyActivity.this, value);
		// Only pulling from the bottom triggers a refresh, and that refresh loads the next page.
		gv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualGridView = gv_search_result.getRefreshableView();
		registerForContextMenu(actualGridView);
		
		actualGridView.setAdapter(adapter);
		gv_search_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// page is advanced before the request; reflashView and handler code 0 step it back
				// when the load fails.
				page++;
				initValue(false, false);
			}
		});
		
		// Any editor action runs the same search reset as the search button and returns true,
		// consuming the action.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				}else{
					keyWord = et_search.getText().toString().trim();
					page = 1;
					value = new JSONArray();
					stopAllTask();
					handler.removeMessages(78);
					handler.removeMessages(0);
					initValue(false, true);
				}
				return true;
			}
		});
	}

	private void initValue(boolean init, boolean show){
		// Only one request runs at a time: while a task reference is held, calls are ignored.
		if(getStoreProductListAsyncTask==null){
			if(show){
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(mContext, handler);
			// Parameter order is store id, page, page size, keyword.
			String[] params = new String[]{
					SharedPreferencesUtil.getInstance(mContext.getApplicationContext()).getStringValue("storeid"),
					String.valueOf(page), String.valueOf(pageSize), keyWord};
			getStoreProductListAsyncTask.execute(params);
		}
	}
	
	private void reflashView(Object obj){
		try{
			JSONObject jo = new JSONObject(obj.toString());
			// When handleHttpResult does not accept the reply, the page advance is undone and the
			// list is left unchanged.
			if(!handleHttpResult(jo, true, true)){
				if(page>1){
					page--;
				}
				gv_search_result.onRefreshComplete();
			}else{
				try{
					JSONArray temp = jo.getJSONArray("Data");
					// An empty page adds nothing and steps page back, so pulling past the last
					// page keeps asking for that same page.
					if(temp.length()>0){
						for( int i=0;i<temp.length();i++){
							value.put(temp.getJSONObject(i));
						}
					}else{
						if(page>1){
							page--;
						}
					}
				}catch (Exception e){
					if(page>1){
						page--;
					}
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
				// The adapter is pointed at value again because a new search replaced the array
				// the adapter was built with.
				adapter.value = value;
				adapter.notifyDataSetChanged();
				gv_search_result.onRefreshComplete();
			}
		}catch(Exception e){
			e.printStackTrace();
			if(page>1){
				page--;
			}
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			gv_search_result.onRefreshComplete();
		}
	}
	
	private void stopAllTask(){
		if(getStoreProductListAsyncTask!=null){
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}
	}
}
