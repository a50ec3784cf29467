/*
 * Shows product categories in a pull-to-refresh grid. The list comes from the cached JSON string
 * stored under "category_data" in SharedPreferencesUtil, or from GetCategoryTask when that cache
 * is empty. The task reports back through the handler. Message 72 passes the parsed response to
 * getCategorySuccess, which caches the "Data" string and hands the array to the adapter through
 * the static MoreCategoryAdapter.categoryJsonArray field. Message 0 or any exception while
 * handling shows a timeout toast and cancels the task. getCategoryTask also serves as the
 * in-flight guard, so a category tap or search tap never waits on it.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.MoreCategoryAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryActivity extends BaseActivity {
  private LinearLayout Top = null;

  private PullToRefreshGridView ll_pullview = null;

  private GridView actualGridView = null;
  private MoreCategoryAdapter adapter = null;
  /**
   * Non-null while a fetch is running; runGetCategoryTask checks it so repeated pulls do not start
   * a second task.
   */
  private GetCategoryTask getCategoryTask = null;

  private JSONArray categoryJsonArray = new JSONArray();

  int viewStatus = 0;
  int pageIndex = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_morecategory);
    mContext = this;
    initTitleBar();
    initView();
    initValue();
  }

  @Override
  public void onClick(View v) {
    try {
      switch (v.getId()) {
        case R.id.ll_type://跳转分类
          // The tapped view's tag is cast to the category JSONObject; a missing "id" or "title"
          // makes onCategroy throw, and the empty catch below turns the tap into a no-op.
          onCategroy((JSONObject) v.getTag());
          break;
        case R.id.ll_back:
          finish();
          break;
        case R.id.ll_search:
          onSearch();
          break;
        default:
          break;
      }
    } catch (Exception e) {
    }
  }

  /**
   * 初始化标题
   */
  private void initTitleBar() {
    Top = (LinearLayout) findViewById(R.id.view_top);
    TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
    tvTopTitle.setText(R.string.more_category);
    FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
    LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
    llBack.setOnClickListener(this);
    llBack.setVisibility(View.VISIBLE);
    LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
    llSearch.setOnClickListener(this);
    llSearch.setVisibility(View.VISIBLE);
  }

  /**
   * 初始化控件
   */
  private void initView() {
    ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);
    adapter = new MoreCategoryAdapter(this);
    // Only a pull at the bottom edge triggers a refresh, and that refresh simply re-runs the same
    // category fetch.
    ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    actualGridView = ll_pullview.getRefreshableView();
    registerForContextMenu(actualGridView);
    actualGridView.setAdapter(adapter);

    ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
      @Override
      public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        runGetCategoryTask();
      }
    });

  }

  private void initValue() {
    initCategoryData();
  }

  /**
   * 分类数据
   */
  private void initCategoryData() {
    String list = SharedPreferencesUtil.getInstance(mContext).getStringValue("category_data");
    // A non-empty cache is shown without any network request; only an absent or empty cached
    // string leads to a fetch.
    if (list != null && list.length() > 0) {
      try {
        categoryJsonArray = new JSONArray(list);
        setCategoryData();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      runGetCategoryTask();
    }
  }

  private void runGetCategoryTask() {
    // The dialog is shown on every call, even when the guard below finds a task already running.
    LoadingDialog.showProgressDialog(mContext, handler);
    if (getCategoryTask == null) {
      // The task gets these fixed parameters on every call, independent of pageIndex.
      String[] categoryPar = {"1", "1"};
      getCategoryTask = new GetCategoryTask(mContext, handler);
      getCategoryTask.execute(categoryPar);
    }
  }

  /**
   * 跳转分类
   *
   * @param jo
   */
  private void onCategroy(JSONObject jo) throws Exception {
    Intent intent = new Intent(mContext, SortSaleActivity.class);
    intent.putExtra("id", jo.getInt("id"));
    intent.putExtra("title", jo.getString("title"));
    startActivity(intent);
  }


  private void getCategorySuccess(JSONObject value) throws Exception {
    // The guard is cleared before anything else, so a later pull can fetch again even if the
    // parsing below throws.
    getCategoryTask = null;
    String data = value.getString("Data");
    // "Data" is read as a string first so that an empty value or the literal "null" is caught
    // before getJSONArray would throw on it; for {"Data":"null","Message":"x"} the toast shows
    // "x".
    if (!data.equalsIgnoreCase("") && !data.equalsIgnoreCase("null")) {
      // The raw array text is cached so the next onCreate can skip the network through
      // initCategoryData.
      SharedPreferencesUtil.getInstance(mContext).putStringValue("category_data", data);
      categoryJsonArray = value.getJSONArray("Data");
      setCategoryData();
    } else {
      Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
      ll_pullview.onRefreshComplete();
    }
  }

  /**
   * 设置分类数据
   */
  private void setCategoryData() {
    // The adapter reads its data from a static field, so the array must be assigned there before
    // getItemType and notifyDataSetChanged run.
    MoreCategoryAdapter.categoryJsonArray = categoryJsonArray;
    adapter.getItemType();
    adapter.notifyDataSetChanged();
    ll_pullview.onRefreshComplete();
  }

  private void stopAllTask() {
    if (getCategoryTask != null) {
      getCategoryTask.cancel(true);
      getCategoryTask = null;
    }
  }

  /**
   * 搜索
   */
  private void onSearch() {
    Intent intent = new Intent(mContext, SearchActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    stopAllTask();
    super.onDestroy();
  }

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {

      // Every message closes the loading dialog before it is dispatched.
      LoadingDialog.dismissProgressDialog();
      JSONObject jsonObject = null;
      try {
        if (msg.obj != null)
          jsonObject = new JSONObject(msg.obj.toString());
        switch (msg.what) {
          case 72:
            getCategorySuccess(jsonObject);
            break;
          case 73:
            // Message 73 only clears the guard so the next pull can retry; no toast is shown.
            getCategoryTask = null;
            break;
          case 0:
            LoadingDialog.dismissProgressDialog();
            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            stopAllTask();
            ll_pullview.onRefreshComplete();
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
        LoadingDialog.dismissProgressDialog();
        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
        stopAllTask();
        ll_pullview.onRefreshComplete();
      }
    }
  };

}
