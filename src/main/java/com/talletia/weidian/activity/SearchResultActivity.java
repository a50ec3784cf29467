/*
 * Shows product search results in a pull-to-refresh grid. SearchProductTask loads them 20 per page
 * and delivers them back through the handler. A new query can come from the intent extras in
 * onCreate, from the search field or its button, or from the four sort tabs; each resets page to 1
 * and empties the result array before calling initValue, while pulling from the end bumps page and
 * appends instead. initValue reads the shared page, keyWord, categoryId, orderBy and sortType to
 * build the request, and reflashView appends the reply to value, rolling page back on any failure.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SearchResultAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SearchProductTask;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

	LinearLayout ll_back, ll_default, ll_sale, ll_price, ll_new, ll_search;
	ImageView iv_default, iv_sale, iv_price, iv_new, iv_menu;
	TextView  tv_default, tv_sale, tv_price, tv_new;
	EditText et_search;
	PullToRefreshGridView gv_search_result;

	SearchResultAdapter adapter;
	
	int categoryId = 0;
	
	GridView actualGridView = null;
	
	/**
	 * Each tab starts in descending order; it is flipped only by tapping an already active tab in
	 * onClick.
	 */
	String sortType = SEARCH_DESC;
	String orderBy = "";
	String keyWord = "";
	static String SEARCH_ASC = "asc", SEARCH_DESC = "desc", SEARCH_REBATES = "rebates", SEARCH_SALE = "SellCount", SEARCH_PRICE = "sell_price", SEARCH_CATEGORY = "update_time";
	
	JSONArray value = new JSONArray();
	/**
	 * index is the active sort tab (0 to 3), and -1 means none yet, so the first tap on any tab
	 * selects it descending; sort 0 shows two columns and 1 shows one; page is 1-based.
	 */
	int index = -1, type = 1, sort = 0, page = 1, pageSize = 20;
	
	SearchProductTask searchProductTask = null;
	
	/**
	 * Runs task results on the main thread: code 0 rolls page back and shows a timeout toast, and
	 * code 280 hands the response in msg.obj to reflashView. The finally block clears
	 * searchProductTask after every message, handled or not.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					// Undoing the increment from a pull lets the next pull ask for the same page
					// again, e.g. a failed page 3 leaves page at 2, so the retry requests 3.
					if (page > 1) {
						page --;
					}
					gv_search_result.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 280:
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
		setContentView(R.layout.activity_search_result);
		mContext = this;
		initView();
		initValue(true, true);
	}

	@Override
	public void onDestroy() {
		// Cancelling the task and dropping queued messages keeps a late reply from touching views
		// after destruction. Each visible cell's product image is then passed to destroyView; any
		// exception here is ignored so super.onDestroy still runs.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);
		try {
			for (int i = 0; i < actualGridView.getChildCount(); i++) {
				destroyView(actualGridView.getChildAt(i).findViewById(R.id.iv_product));
			}
		} catch (Exception e) {
		} finally {
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_default:
				// Tapping the active tab flips asc/desc, and tapping another tab selects it
				// descending. For example, tapping sales twice from the default tab gives desc,
				// then asc.
				if (index == 0) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 0;
					sortType = SEARCH_DESC;
				}
				// reflashTextView also empties value, so the reply replaces the grid instead of
				// appending to the old ordering.
				page = 1;
				orderBy = SEARCH_REBATES;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_sale:
				if (index == 1) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 1;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_SALE;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_price:
				if (index == 2) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 2;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_PRICE;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_new:
				if (index == 3) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 3;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_CATEGORY;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_search:
			case R.id.iv_top_right:
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				} else {
					categoryId = 0;//通过搜索来搜索,将不再使用分类到搜索
					keyWord = et_search.getText().toString().trim();
					// Only this button path records the keyword in search history; the keyboard
					// action path below starts the same search without saving it.
					SharedPreferencesUtil.getInstance(mContext).addSearchHistory(mContext, keyWord);
					page = 1;
					sortType = SEARCH_DESC;
					value = new JSONArray();
					initValue(false, true);
				}
				break;
			case R.id.ll_search_result:
				JSONObject data = (JSONObject)v.getTag();
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// In agency mode the product id is read from the lowercase "id" key, otherwise
				// from "Id"; a missing key throws and is swallowed by the outer catch.
				if (WeiApplication.getInstance().isAgency()) {
					intent.putExtra("id", data.getString("id"));
				} else {
					intent.putExtra("id", data.getString("Id"));
				}
				startActivity(intent);
				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.ll_menu:
				// Toggles between two columns (sort 0) and one column (sort 1) and swaps the menu
				// icon to match.
				if (this.sort == 0) {
					sort = 1;
					actualGridView.setNumColumns(1);
					iv_menu.setBackgroundResource(R.drawable.ic_search_sort1);
				} else {
					sort = 0;
					actualGridView.setNumColumns(2);
					iv_menu.setBackgroundResource(R.drawable.ic_search_sort2);
				}
				// A new adapter carries the sort flag so existing items are laid out for the new
				// column mode; it reuses value, so nothing is reloaded.
				adapter = new SearchResultAdapter(this, value);
				adapter.sort = sort;
				actualGridView.setAdapter(adapter);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		// Agency mode uses its own top bar, and the search is triggered from iv_top_right;
		// ll_back, ll_search and iv_menu are looked up only in the other branch.
		if (WeiApplication.getInstance().isAgency()) {
			findViewById(R.id.view_top_agency).setVisibility(View.VISIBLE);
			findViewById(R.id.view_top).setVisibility(View.GONE);
			et_search = (EditText) findViewById(R.id.et_top_title);
			findViewById(R.id.iv_top_right).setOnClickListener(this);//添加搜索
		} else {
			findViewById(R.id.view_top).setVisibility(View.VISIBLE);
			findViewById(R.id.view_top_agency).setVisibility(View.GONE);
			ll_back = (LinearLayout)findViewById(R.id.ll_back);
			ll_back.setOnClickListener(this);
			ll_back.setVisibility(View.VISIBLE);
			ll_search = (LinearLayout) findViewById(R.id.ll_search);
			ll_search.setOnClickListener(this);
			ll_search.setVisibility(View.VISIBLE);
			iv_menu = (ImageView) findViewById(R.id.iv_menu);
			et_search = (EditText)findViewById(R.id.et_search);
			et_search.setVisibility(View.VISIBLE);
			findViewById(R.id.top_search_bar).setVisibility(View.VISIBLE);
		}

		ll_default = (LinearLayout)findViewById(R.id.ll_default);
		ll_default.setOnClickListener(this);
		ll_sale = (LinearLayout)findViewById(R.id.ll_sale);
		ll_sale.setOnClickListener(this);
		ll_price = (LinearLayout)findViewById(R.id.ll_price);
		ll_price.setOnClickListener(this);
		ll_new = (LinearLayout)findViewById(R.id.ll_new);
		ll_new.setOnClickListener(this);

		iv_default = (ImageView)findViewById(R.id.iv_default);
		iv_sale = (ImageView)findViewById(R.id.iv_sale);
		iv_price = (ImageView)findViewById(R.id.iv_price);
		iv_new = (ImageView)findViewById(R.id.iv_new);

		tv_default = (TextView)findViewById(R.id.tv_default);
		tv_sale = (TextView)findViewById(R.id.tv_sale);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_new = (TextView)findViewById(R.id.tv_new);

		if (WeiApplication.getInstance().isAgency()) {
			getView(R.id.ll_sort).setVisibility(View.GONE);
		} else {
			getView(R.id.ll_sort).setVisibility(View.VISIBLE);
		}
		
		// The keyboard action path does the same reset as the search button, and it returns true
		// whether or not the text was empty.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				} else {
					categoryId = 0;
					keyWord = et_search.getText().toString().trim();
					page = 1;
					sortType = SEARCH_DESC;
					value = new JSONArray();
					initValue(false, true);
				}
				return true;
			}
		});
		
		gv_search_result = (PullToRefreshGridView)findViewById(R.id.gv_search_result);
		adapter = new SearchResultAdapter(this, value);
		// PULL_FROM_END means only pulling past the last item triggers a load, used here as "load
		// next page".
		gv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualGridView = gv_search_result.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);
		
		gv_search_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is incremented before the request, and reflashView undoes it if that
				// page fails or comes back empty. No loading dialog is shown because the pull
				// indicator is already visible.
				page ++;
				initValue(false, false);
			}
		});
	}

	/**
	 * init is true only from onCreate; that path requires the launching intent to carry a keyWord
	 * extra, since keyWord.length() is called on it. show decides whether the modal loading dialog
	 * appears.
	 */
	private void initValue(boolean init, boolean show){
		
		if (init) {
			keyWord = getIntent().getStringExtra("keyWord");
			categoryId = getIntent().getIntExtra("categoryId", 0);
			et_search.setText(keyWord);
			et_search.setSelection(keyWord.length());
		}

		// Cancelling the previous task and clearing queued messages keeps a reply to an older
		// query from being appended to the new query's results.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);

		if (show) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}

		searchProductTask = new SearchProductTask(mContext, handler);
		// The arguments are category, keyword, page, page size, order field, direction and
		// organisation id. A categoryId of 0 is sent as null, so keyword searches are not narrowed
		// by category.
		searchProductTask.execute(categoryId == 0 ? null : String.valueOf(categoryId), 
				keyWord, 
				String.valueOf(page),
				String.valueOf(pageSize),
				orderBy,
				sortType, String.valueOf(WeiApplication.getInstance().getAgencyInfo().getOrgid()));
	}

	/**
	 * Called after a tab tap: it empties the results and re-reads the keyword from the field, so
	 * unsubmitted text also applies to the re-sorted query. It then marks the active tab red with
	 * a down arrow for desc or an up arrow for asc, and hides the other arrows.
	 */
	private void reflashTextView(){
		value = new JSONArray();
		keyWord = et_search.getText().toString().trim();

		if (index == 0) {
			tv_default.setTextColor(getResources().getColor(R.color.top_background_red));
			tv_sale.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(R.color.default_text_description));
			// The identity comparison matches because, in this class, sortType is always assigned
			// one of the shared SEARCH_ASC/SEARCH_DESC constants.
			if (sortType == SEARCH_DESC) {
				iv_default.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_default.setBackgroundResource(R.drawable.ic_sort_up);
			}
			iv_default.setVisibility(View.VISIBLE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 1) {
			tv_default.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(R.color.top_background_red));
			tv_price.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(R.color.default_text_description));
			if (sortType == SEARCH_DESC) {
				iv_sale.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_sale.setBackgroundResource(R.drawable.ic_sort_up);
			}
			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.VISIBLE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 2) {
			tv_default.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(R.color.top_background_red));
			tv_new.setTextColor(getResources().getColor(R.color.default_text_description));
			if (sortType == SEARCH_DESC) {
				iv_price.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_price.setBackgroundResource(R.drawable.ic_sort_up);
			}
			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.VISIBLE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 3) {
			tv_default.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(R.color.top_background_red));
			if (sortType == SEARCH_DESC) {
				iv_new.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_new.setBackgroundResource(R.drawable.ic_sort_up);
			}
			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * msg is the response text. When handleHttpResult rejects it, page is rolled back and the grid
	 * is left unchanged. Otherwise each item of Data is appended to value. An empty Data means the
	 * end was reached, so page is rolled back, e.g. an empty page 5 leaves page at 4 and the next
	 * pull asks for 5 again.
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
				
				// value may be a fresh array created after the adapter was built, so the adapter
				// is re-pointed before it is notified.
				adapter.value = value;
				adapter.notifyDataSetChanged();
				gv_search_result.onRefreshComplete();
			}
		} catch (Exception e) {
			if (page > 1) {
				page --;
			}
			gv_search_result.onRefreshComplete();
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * cancel(true) also allows the running task to be interrupted. Nulling the reference makes
	 * repeated calls harmless.
	 */
	private void stopAllTask(){
		if (searchProductTask != null) {
			searchProductTask.cancel(true);
			searchProductTask = null;
		}
	}
}
