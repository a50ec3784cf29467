/*
 * Shows the search screen with hot product and shop keyword grids and a type picker, and opens a
 * result screen for the typed or tapped keyword. On start, initValue reads the incoming type and
 * launches GainLastProductOrStoresTask with the shared handler while a loading dialog is up. The
 * task's reply reaches handleMessage, which dismisses the dialog, fills the grids through
 * reflashView and then cancels and clears the task. The type field is shared by the popup picker,
 * the search button and the keyboard action: 2 routes to SearchShopActivity, any other value to
 * SearchResultActivity. onDestroy stops the task too, so a late reply finds no task to cancel.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SearchHotAdapter;
import com.talletia.weidian.adapter.SearchPopAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainLastProductOrStoresTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	GridView gv_search_shop;
	GridView gv_search_product;
	GridView gv_search_my;
	ImageView iv_type;
	ImageView iv_pop;
	LinearLayout ll_search_shop;
	LinearLayout ll_search_product;
	LinearLayout ll_search_my;
	LinearLayout ll_back;
	TextView tv_type;
	LinearLayout ll_search;
	EditText et_search;
	PopupWindow pop = null;
	/**
	 * Search type chosen by the popup or the launching intent; 1 means product and 2 means shop,
	 * with 1 used when nothing else is set.
	 */
	int type = 1;
	/**
	 * Hot keywords split from the task reply by their "type" field; both arrays only ever grow, so
	 * each reply appends to what earlier replies added.
	 */
	JSONArray valueProduct = new JSONArray();
	JSONArray valueShop = new JSONArray();
	SearchHotAdapter myAdapter;
	SearchHotAdapter shopAdapter;
	SearchHotAdapter productAdapter;
	GainLastProductOrStoresTask gainLastProductOrStoresTask = null;
    /**
     * Receives the task's reply on the main thread; whatever the outcome, the finally block
     * cancels and clears the task.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    // Code 0 is treated as a network timeout and only shows a toast.
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    // Code 226 carries the reply body in msg.obj; if parsing it throws, the catch
                    // below shows the same timeout toast.
                    case 226:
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
        setContentView(R.layout.activity_search);
        mContext = this;
        initView();
        // initValue needs the views from initView, because it may set the tv_type label.
        initValue();
    }

	@Override
	public void onClick(View v) {
		try {
            Intent intent=null;
			switch (v.getId()) {
			case R.id.tv_type:
			case R.id.iv_type:
				showPop();
				break;
			case R.id.tv_keyword:
                // Each hot keyword view carries its JSON item as its tag, with "type" and "name"
                // fields; a "type" of "2" opens the shop search, any other value opens the product
                // results and passes that type string along.
                JSONObject data=(JSONObject)v.getTag();
                if(data.getString("type").equals("2")){
                    intent=new Intent(mContext,SearchShopActivity.class);
                    try {
                    intent.putExtra("keyWord",data.getString("name"));
                    startActivity(intent);
                    }catch (Exception e){}
                }else {
                    intent=new Intent(mContext,SearchResultActivity.class);
                    try {
                    intent.putExtra("type",data.getString("type"));
                    intent.putExtra("keyWord",data.getString("name"));
                    startActivity(intent);
                    }catch (Exception e){}
				}
				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.ll_search:
				// An empty box only shows a hint toast; otherwise the current type field picks the
				// target screen, as in the keyboard handler below.
				if (TextUtils.isEmpty(et_search.getText().toString())) {
                    Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				} else {
				    if(type==2){
                        intent=new Intent(mContext,SearchShopActivity.class);
                        try {
                            intent.putExtra("keyWord",et_search.getText().toString());
                            startActivity(intent);
                        }catch (Exception e){}
                    }else {
                        intent=new Intent(mContext,SearchResultActivity.class);
						try {
                        intent.putExtra("type",type);
                        intent.putExtra("keyWord",et_search.getText().toString());
                        startActivity(intent);
						}catch (Exception e){}
				    }
                }
				break;
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() 
	  {
        // Cancels any running task before the activity goes away, so it cannot post to a finished
        // screen.
        stopAllTask();
	    super.onDestroy();         
	  }
	private void initView() {
		ll_search_shop = (LinearLayout) findViewById(R.id.ll_search_shop);
		// The three hot sections include the same layout, so each title and grid is looked up
		// inside its own container by the shared ids tv_search_title and gv_search_hot.
		TextView tv = (TextView) ll_search_shop.findViewById(R.id.tv_search_title);
		tv.setText(R.string.search_shop_hot);
		FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
		ll_search_product = (LinearLayout) findViewById(R.id.ll_search_product);
		tv = (TextView) ll_search_product.findViewById(R.id.tv_search_title);
		tv.setText(R.string.search_product_hot);
		FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
		ll_search_my = (LinearLayout) findViewById(R.id.ll_search_my);
		tv = (TextView) ll_search_my.findViewById(R.id.tv_search_title);
		tv.setText(R.string.search_my_hot);
		FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search.setVisibility(View.VISIBLE);
		iv_pop = (ImageView) findViewById(R.id.iv_pop);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		iv_type.setOnClickListener(this);
		iv_type.setVisibility(View.VISIBLE);
		et_search=(EditText)findViewById(R.id.et_search);
		gv_search_shop = (GridView) ll_search_shop.findViewById(R.id.gv_search_hot);
		gv_search_product = (GridView) ll_search_product.findViewById(R.id.gv_search_hot);
		gv_search_my = (GridView) ll_search_my.findViewById(R.id.gv_search_hot);
		findViewById(R.id.top_search_bar).setVisibility(View.VISIBLE);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		tv_type.setVisibility(View.VISIBLE);
		FontUtil.changeFonts((LinearLayout) findViewById(R.id.top_search_bar), this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_type, mContext, "fonts/zhunyuan.ttf");
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // A hardware Enter calls this on key down and again on key up; only key down searches.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Same routing as the ll_search click in onClick, and it returns true so the
                // editor keeps the action for itself.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent=null;
                    if(type==2){
                        intent=new Intent(mContext,SearchShopActivity.class);
                        intent.putExtra("keyWord",et_search.getText().toString());
                        startActivity(intent);
                    }else {
                        intent=new Intent(mContext,SearchResultActivity.class);
                        intent.putExtra("type",type);
                        intent.putExtra("keyWord",et_search.getText().toString());
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
	}

	private void initValue() {
        // A caller can preset the type with an int extra "type"; only 2 changes the label here,
        // since the layout's default text stands for the product type.
        type=getIntent().getIntExtra("type",1);
        if(type==2){
            tv_type.setText(R.string.search_shop);
        }
        // The dialog is dismissed in handleMessage whether the task succeeds or times out.
        LoadingDialog.showProgressDialog(mContext,handler);
        gainLastProductOrStoresTask=new GainLastProductOrStoresTask(mContext,handler);
        gainLastProductOrStoresTask.execute((String[]) null);
    }

	private void onSearch(View v) {
		JSONObject value = (JSONObject) v.getTag();
	}

	private void showPop() {
		try {
			// Shows the arrow marker and selected state right away; the dismiss listener below
			// undoes both.
			iv_pop.setVisibility(View.VISIBLE);
			iv_type.setSelected(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv_type.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The popup is built 300 ms later, after the request to hide the soft keyboard, and
			// its width depends on views that are already laid out.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					View view = LayoutInflater.from(mContext).inflate(R.layout.view_pop, null);
					ListView listview = (ListView) view.findViewById(R.id.lv_list);
					listview.setAdapter(new SearchPopAdapter(SearchActivity.this));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id) {
							// Row 0 selects product (type 1); every other row selects shop (type
							// 2).
							if (position == 0) {
								tv_type.setText(R.string.search_product);
								type = 1;
							} else {
								tv_type.setText(R.string.search_shop);
								type = 2;
							}
							// Clearing pop after dismissing means the next showPop builds a fresh
							// window; a dismiss by an outside touch leaves the field pointing at
							// the old window.
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					pop = new PopupWindow();
					pop.setFocusable(true);
                    pop.setOutsideTouchable(true);
					pop.setContentView(view);
					WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
					// Sized from the type label: for a label 120 px wide and an arrow 40 px wide,
					// the popup is 160 px wide and 240 px high.
					pop.setHeight(tv_type.getWidth()*2);
					// A background drawable is set so that touches outside the popup dismiss it on
					// older platform versions.
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setWidth(tv_type.getWidth() + iv_type.getWidth());
					pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							iv_pop.setVisibility(View.GONE);
							iv_type.setSelected(false);
						}
					});
					// Drops below the type label, shifted 15 px to the right.
					pop.showAsDropDown(tv_type,15, 0);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新页面
     * @throws Exception
     */
	private void reflashView(Object obj) throws Exception {
		// handleHttpResult decides whether the reply counts as a success; on false nothing on the
		// screen changes.
		JSONObject jo = new JSONObject(obj.toString());
		if (handleHttpResult(jo, true, true)) {
			JSONArray temp = jo.getJSONArray("Data");
			// Items with type "1" go to products and all others to shops: for Data
			// [{type:"1"},{type:"2"},{type:"3"}] that gives one product item and two shop items.
			for (int i = 0; i < temp.length(); i++) {
                jo = temp.optJSONObject(i);
				if(jo.getString("type").equals("1")){
                    valueProduct.put(jo);
                }else{
                    valueShop.put(jo);
                }
			}
			// A section with no items is hidden as a whole, not left as an empty grid.
			if(valueProduct.length()<=0){
                ll_search_product.setVisibility(View.GONE);
            }else{
                productAdapter = new SearchHotAdapter(this, valueProduct);
                gv_search_product.setAdapter(productAdapter);
            }
			if(valueShop.length()<=0){
                ll_search_shop.setVisibility(View.GONE);
            }else{
                shopAdapter = new SearchHotAdapter(this, valueShop);
                gv_search_shop.setAdapter(shopAdapter);
            }
		}
	}

	private void stopAllTask() {
		// The task is cleared after cancelling, so a second call does nothing.
		if (gainLastProductOrStoresTask != null) {
			gainLastProductOrStoresTask.cancel(true);
			gainLastProductOrStoresTask = null;
		}
	}
}
