/*
 * Lists stores matching a keyword in a pull-to-refresh grid. SearchStoresTask fetches them 20 per
 * page with fixed type "2" and descending order, and code 281 on the handler passes each reply to
 * reflashView, which appends to value. The search button resets page and results, pulling from the
 * end increments page, and failures roll page back so the next pull retries. Tapping a store opens
 * ShopShowActivity with its "Id".
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SearchShopAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SearchStoresTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShopActivity extends BaseActivity {

	LinearLayout ll_back, ll_search;
	EditText et_search;
	PullToRefreshGridView gv_search_result;

	SearchShopAdapter adapter;
	
	GridView actualGridView = null;
	
	String keyWord = "";
	static String SEARCH_ASC = "asc", SEARCH_DESC = "desc";
	
	JSONArray value = new JSONArray();
	int page = 1, pageSize = 20;
	/**
	 * Sent as the first task argument on every request.
	 */
	String type = "2";
	
	SearchStoresTask searchStoresTask = null;
	
	/**
	 * Code 0 rolls page back and shows a timeout toast, and code 281 passes the response to
	 * reflashView; the finally block clears searchStoresTask after every message.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					if (page > 1) {
						page --;
					}
					gv_search_result.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 281:
					reflashView(msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		mContext = this;
		initView();
		initValue(true, true);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_search:
				onSearch();
				break;
			// Opens the shop preview; the results stay as they are.
			case R.id.ll_shop:
				onPreview((JSONObject)v.getTag());
				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search.setVisibility(View.VISIBLE);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.top_search_bar).setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);
		FontUtil.setFont(et_search, this, "fonts/xiyuan.ttf");
		
		gv_search_result = (PullToRefreshGridView)findViewById(R.id.gv_search_result);
		adapter = new SearchShopAdapter(this, value);
		gv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualGridView = gv_search_result.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);
		
		// Incrementing page before the request means reflashView must roll it back when that page
		// fails or is empty.
		gv_search_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				page ++;
				initValue(false, false);
			}
		});
	}

	/**
	 * With init true, the keyword comes from the intent's keyWord extra, which must be present
	 * because its length sets the cursor position.
	 */
	private void initValue(boolean init, boolean show){
		
		if (init) {
			keyWord = getIntent().getStringExtra("keyWord");
			et_search.setText(keyWord);
			et_search.setSelection(keyWord.length());
		}

		if (show) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}

		searchStoresTask = new SearchStoresTask(mContext, handler);
		// The arguments are type, keyword, page, page size, an empty order field and the
		// descending direction.
		searchStoresTask.execute(String.valueOf(type), 
				keyWord, 
				String.valueOf(page),
				String.valueOf(pageSize),
				"",
				SEARCH_DESC);
	}

	/**
	 * The text is not trimmed, so whitespace-only input passes the emptiness check and is sent as
	 * the keyword; results and page are reset so the reply replaces the grid.
	 */
	private void onSearch() {
		if(TextUtils.isEmpty(et_search.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
		} else {
			value = new JSONArray();
			page = 1;
			keyWord = et_search.getText().toString();
			initValue(false, true);
		}
	}

	/**
	 * Throws if the tag has no "Id"; onClick catches and logs it.
	 */
	private void onPreview(JSONObject jo) throws Exception {
		Intent in = new Intent(mContext, ShopShowActivity.class);
		in.putExtra("storeid", jo.getString("Id"));
		startActivity(in);
	}
	
	/**
	 * Same handling as the product list: a rejected reply rolls page back, a successful one
	 * appends Data to value, and an empty Data rolls page back, e.g. an empty page 3 leaves page
	 * at 2.
	 */
	private void reflashView(Object msg){

		try {
			JSONObject jo = new JSONObject(msg.toString());
			
			if(!handleHttpResult(jo, true, true)) {
				if (page > 1) {
					page --;
				}
				gv_search_result.onRefreshComplete();
			} else {
				
				try {
					JSONArray temp = jo.getJSONArray("Data");
					if(temp.length() > 0) {
						for (int i = 0; i < temp.length(); i ++) {
							value.put(temp.getJSONObject(i));
						}
					} else {
						if (page > 1) {
							page --;
						}
					}
				} catch(Exception ex) {
					if (page > 1) {
						page --;
					}
					ex.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
				
				// onSearch may have replaced value with a new array, so the adapter is re-pointed
				// before notifying.
				adapter.value = value;
				adapter.notifyDataSetChanged();
				gv_search_result.onRefreshComplete();
			}
		} catch (Exception e) {
			if (page > 1) {
				page --;
			}
			e.printStackTrace();
			gv_search_result.onRefreshComplete();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Nulling after cancel(true) makes repeated calls harmless.
	 */
	private void stopAllTask(){
		if (searchStoresTask != null) {
			searchStoresTask.cancel(true);
			searchStoresTask = null;
		}
	}
}
