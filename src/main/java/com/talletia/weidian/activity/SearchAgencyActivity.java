/*
 * Shows past search keywords from shared preferences and searches products by a typed or tapped
 * keyword. onCreate runs the setup in order: initView builds the adapter over the empty array,
 * initValue loads the stored history into it, and clearHistory then reads the adapter's count to
 * show or hide the clear row. Every search path records the keyword, opens SearchResultActivity
 * with type 1 and finishes this screen. The clear icon removes the stored history and empties the
 * list.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SearchHistoryAdapter;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchAgencyActivity extends BaseActivity {
	private static final String TAG="SearchAgencyActivity";
	private RelativeLayout rl_clear_history;
	private EditText et_top_title;
	private ListView mListView;
	private SearchHistoryAdapter mAdapter;
	// 默认搜索记录
	private JSONArray mJsonArray = new JSONArray();
	private ImageView iv_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_agency);
		mContext = this;
		initTopView();
		initView();
		initValue();
		initEvent();
		// Must follow initValue, because the clear row is shown only when the loaded history has
		// entries.
		clearHistory();
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the keyword from mJsonArray by list position, so it relies on that
					// array holding the same data as the adapter.
					String keyword = mJsonArray.getJSONObject(position).getString("keyword");
					// A tapped keyword is stored again, just like a typed one.
					SharedPreferencesUtil.getInstance(mContext).addSearchHistory(mContext, keyword);
					Intent intent=new Intent(mContext,SearchResultActivity.class);
					intent.putExtra("type",1);
					intent.putExtra("keyWord",keyword);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}

	private void initValue() {
		try {
			// History is a JSON array string of objects with a "keyword" field; with no stored
			// value the list stays empty, and a parse error is only logged.
			String historys = SharedPreferencesUtil.getInstance(mContext).getStringValue("key_search_history");
			if(historys!=null){
				mJsonArray = new JSONArray(historys);
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void initView() {
		iv_clear = getView(R.id.iv_clear);
		rl_clear_history = getView(R.id.rl_clear_history);
		et_top_title = getView(R.id.et_top_title);
		mListView = (ListView) findViewById(R.id.lv_pull);
		mAdapter = new SearchHistoryAdapter(this, mJsonArray);
		mListView.setAdapter(mAdapter);
		// 设置搜索软键IME_ACTION_SEARCH
		et_top_title.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_top_title.setHint("搜索商品");
		// 强制弹出输入法
		et_top_title.requestFocus();
		et_top_title.setFocusable(true);
		InputMethodManager inputManager = (InputMethodManager) et_top_title.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_top_title, 0);

		et_top_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 点击键盘上的搜索的回调方法
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					searchAllGoods();
				}

				return true;
			}
		});
	}

	/**
	 * 清除搜索框的历史记录
	 */
	private void clearHistory() {
		if (mAdapter.getCount() > 0) {
			rl_clear_history.setVisibility(View.VISIBLE);
		} else {
			rl_clear_history.setVisibility(View.GONE);
		}
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the stored key and empties the adapter, so the list and the preferences
				// agree until the next search adds an entry.
				SharedPreferencesUtil.getInstance(mContext).removePreference("key_search_history");
				mAdapter.clear();
				rl_clear_history.setVisibility(View.GONE);
				showToast("成功清除历史记录！");
			}
		});
	}

	@Override
	protected void initTopView() {
		findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				searchAllGoods();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    protected void searchAllGoods() {
        // Trimming means a keyword of only spaces gets the hint toast and is not saved.
        String keyword = et_top_title.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
        } else {
			SharedPreferencesUtil.getInstance(mContext).addSearchHistory(mContext, keyword);
			Intent intent=new Intent(mContext,SearchResultActivity.class);
			intent.putExtra("type",1);
			intent.putExtra("keyWord",keyword);
			startActivity(intent);
			// Finishing here means Back from the results skips this screen.
			finish();
        }
    }
}
