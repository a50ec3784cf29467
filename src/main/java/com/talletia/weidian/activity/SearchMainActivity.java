/*
 * Shows a two-pane category browser: a left list of top-level categories and a right grid of the
 * selected category's "Childs" array. Data comes first from a JSON string cached in shared
 * preferences under "category_data". When that string is missing or does not parse, a
 * GetCategoryTask is started, and its reply reaches handler, where reflashView renders the data
 * and caches the "Data" field. index records the selected left row and is also passed to
 * leftAdapter. Tapping a category row swaps the grid's adapter, and tapping a child item opens
 * SearchResultActivity for that child.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.VisitSearchLeftAdapter;
import com.talletia.weidian.adapter.VisitSearchRightAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class SearchMainActivity extends BaseActivity {
	
	LinearLayout ll_back;
	LinearLayout ll_search;
	TextView tv_title;
	ListView lv_left;
	GridView gv_right;
	LinearLayout top_search_bar;
	
	GetCategoryTask getCategoryTask = null;
	
	VisitSearchLeftAdapter leftAdapter;
	VisitSearchRightAdapter rightAdapter;
	
	/**
	 * Parsed category array, null until loaded from cache or network; each element is read for a
	 * "Childs" array that fills the right grid.
	 */
	JSONArray value = null;
	/**
	 * Position of the selected category in value; starts at 0, so the first category's children
	 * show on first load.
	 */
	int index = 0;
	
	/**
	 * Every reply, success or failure, dismisses the loading dialog and in finally drops the task
	 * reference, so runGetCategoryTask can start a new task later.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 72:{
					reflashView(msg.obj); 
				}
				break;
				case 73:{
					// The body is parsed as JSON to show its "Message"; a body that is not JSON
					// falls into the catch and shows the timeout text instead.
					JSONObject jo = new JSONObject(msg.obj.toString());
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}break;
				case 0:{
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
		setContentView(R.layout.activity_search_main);
		mContext = this;
		
		// initView must run first because initValue sets adapters on lv_left and gv_right, which
		// it looks up.
		initView();
		initValue();
	}

	@Override
	public void onClick(View v) {
		try{
			Intent intent = null;
			switch (v.getId()) {
			case R.id.ll_back://返回
				finish();
				break;
			case R.id.ll_search://搜索
			case R.id.top_search_bar://搜索
				intent = new Intent(mContext, SearchActivity.class);
				startActivity(intent);
				break;
			// Category rows are tagged with a JSONObject holding "index". Re-tapping the selected
			// row does nothing; otherwise, e.g. tapping index 2 while index is 0, index becomes 2
			// and the grid gets a new adapter over value[2].Childs.
			case R.id.tv_category:{
				JSONObject jo = (JSONObject)v.getTag();
				int temp = jo.getInt("index");
				if(temp!=index){
					index = temp;
					leftAdapter.index = jo.getInt("index");
					leftAdapter.notifyDataSetChanged();
					
					rightAdapter= new VisitSearchRightAdapter(SearchMainActivity.this, value.getJSONObject(index).getJSONArray("Childs"));
					gv_right.setAdapter(rightAdapter);
				}
			}break;
			// Child items are tagged with their JSON, whose "Name" and "Id" are passed on with
			// type "1".
			case R.id.ll_brand:{
				JSONObject jo = (JSONObject)v.getTag();
				intent = new Intent(mContext, SearchResultActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("keyWord", jo.getString("Name"));
				intent.putExtra("categoryId", jo.getInt("Id"));
				startActivity(intent);
			}break;
			default:
				break;
			}
		}catch(Exception e){
			// A tag that lacks the expected keys only logs the exception, so the tap has no
			// effect.
			e.printStackTrace();
		}
	}
	
	//初始化
	private void initView(){
		
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		ll_search = (LinearLayout)findViewById(R.id.ll_search);
		ll_search.setVisibility(View.VISIBLE);
		ll_search.setOnClickListener(this);
		
		top_search_bar = (LinearLayout)findViewById(R.id.top_search_bar);
		top_search_bar.setVisibility(View.VISIBLE);
		top_search_bar.setOnClickListener(this);
		((TextView)findViewById(R.id.et_search_text)).setText(R.string.layout_activitysearch_key);
		
		tv_title = (TextView)findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.view_bottom_search);
		tv_title.setVisibility(View.GONE);
		
		lv_left = (ListView)findViewById(R.id.lv_left);
		gv_right = (GridView)findViewById(R.id.gv_right);
		
		FontUtil.setFont(tv_title, this, "fonts/xiyuan.ttf");
		FontUtil.changeFonts(top_search_bar, this, "fonts/xiyuan.ttf");
	}
	
	//初始化
	private void initValue(){
		try{
			// value is still null when called from onCreate, so the load goes through
			// initCategoryData.
			if(value!=null){
				leftAdapter= new VisitSearchLeftAdapter(SearchMainActivity.this, value, index);
				lv_left.setAdapter(leftAdapter);
				
				rightAdapter= new VisitSearchRightAdapter(SearchMainActivity.this, value.getJSONObject(index).getJSONArray("Childs"));
				gv_right.setAdapter(rightAdapter);
			}else{
				initCategoryData();
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onDestroy() {
		destroyValue();
		super.onDestroy();
	}
	
	/**
	 * 获取分类数据
	 */
	private void initCategoryData(){
		// The cached string is the raw "Data" array written by reflashView.
		String list = SharedPreferencesUtil.getInstance(mContext).getStringValue("category_data");
		//如果本地有保存的品牌数据
		if(list!=null&&list.length()>0){
			try {
				value = new JSONArray(list);
				leftAdapter= new VisitSearchLeftAdapter(SearchMainActivity.this, value, index);
				lv_left.setAdapter(leftAdapter);
				
				rightAdapter= new VisitSearchRightAdapter(SearchMainActivity.this, value.getJSONObject(index).getJSONArray("Childs"));
				gv_right.setAdapter(rightAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				runGetCategoryTask();
			}
		}else{
			//当前没有品牌数据，执行读取分类与品牌数据的方法
			runGetCategoryTask();
		}
	}
	
	/**
	 * 启动获取分类数据的任务
	 */
	private void runGetCategoryTask(){
		// The dialog is shown even when a task already exists; the null check only prevents
		// starting a second task.
		LoadingDialog.showProgressDialog(mContext, handler);
		if(getCategoryTask==null){
			String[] categoryPar = new String[]{"1","1"};
			getCategoryTask = new GetCategoryTask(mContext, handler);
			getCategoryTask.execute(categoryPar);
		}
	}
	
	//刷新分类数据
	private void reflashView(Object obj){
		try{
			JSONObject jo = new JSONObject(obj.toString());
			String data = jo.getString("Data");
			// "Data" is read as a string first: an empty string or the literal "null" means there
			// are no categories, so the server's Message is shown and nothing is cached.
			if(data.equalsIgnoreCase("")||data.equalsIgnoreCase("null")){
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}else if(data.length()>0){
				// The raw string is cached before it is parsed as an array; if any later step
				// throws, the catch overwrites the cache with an empty string so the next visit
				// refetches.
				SharedPreferencesUtil.getInstance(mContext).putStringValue("category_data", data);
				value = jo.getJSONArray("Data");
				leftAdapter= new VisitSearchLeftAdapter(SearchMainActivity.this, value, index);
				lv_left.setAdapter(leftAdapter);
				
				rightAdapter= new VisitSearchRightAdapter(SearchMainActivity.this, value.getJSONObject(0).getJSONArray("Childs"));
				gv_right.setAdapter(rightAdapter);
			}
		}catch(Exception e){
			e.printStackTrace();
			SharedPreferencesUtil.getInstance(mContext).putStringValue("category_data", "");
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		}
	}
	
	//销毁操作
	private void destroyValue(){
		stopAllTask();
	}
	
	//结束所有任务
	private void stopAllTask(){
		if(getCategoryTask!=null){
			// Nulling the reference after cancel lets the next runGetCategoryTask call create a
			// new task.
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}
}
