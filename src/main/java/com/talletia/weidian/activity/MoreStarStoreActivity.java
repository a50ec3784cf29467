/*
 * Lists stores in a pull-to-refresh grid and appends further pages as the user pulls up from the
 * bottom. The "isAgency" intent extra selects either GainRecommendStoresTask or GetStarStoreTask
 * for the fetch. Both send their results to the handler, where messages 170 and 501 go to
 * getStarStoreSuccess. pageIndex moves forward when an idle pull starts a fetch. It moves back
 * when a later page comes back empty, when ResultCode is not "1000", or on a timeout message, so
 * the next pull asks for the same page again. getStarStoreTask guards against overlapping fetches
 * and is cleared in the handler's finally block after every message.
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
import com.talletia.weidian.adapter.StarStoreAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainRecommendStoresTask;
import com.talletia.weidian.task.GetStarStoreTask;
import com.talletia.weidian.task.PublicAsyncTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreStarStoreActivity extends BaseActivity {
    private LinearLayout ll_Back;
    private LinearLayout ll_search;
    private PullToRefreshGridView ll_pullview = null;
    TextView tv_rank = null;
    private GridView actualGridView = null;
    private StarStoreAdapter adapter = null;
    /**
     * Typed as PublicAsyncTask so it can hold whichever of the two task classes
     * createGetStarStoreTask builds.
     */
    private PublicAsyncTask getStarStoreTask = null;

    private JSONArray starStoreJsonArray = new JSONArray();

    int viewStatus = 0;
    int pageIndex = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starstore);
        mContext = this;
        initView();
        initValue();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_rank:
                    Intent intent = new Intent(this, SalesOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_starstore:
                    onShop((JSONObject) v.getTag());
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
     * 初始化控件
     */
    private void initView() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.shop_star_title);
        tvTopTitle.setVisibility(View.VISIBLE);
        ll_Back = (LinearLayout)findViewById(R.id.ll_back);
        ll_Back.setOnClickListener(this);
        ll_Back.setVisibility(View.VISIBLE);
        ll_search = (LinearLayout)findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        ll_search.setVisibility(View.VISIBLE);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_rank.setOnClickListener(this);
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.lv_shop);

        adapter = new StarStoreAdapter(this);

        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter);
        FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_rank, this, "fonts/zhunyuan.ttf");

        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page only advances when no fetch is running; otherwise runGetStarStoreTask
                // does nothing. Example: with pageIndex 1 and the grid idle, a pull sets it to 2
                // and requests page 2.
                if (getStarStoreTask == null)
                    pageIndex++;
                runGetStarStoreTask();
            }
        });

    }

    private void initValue() {
        // Only the first load shows the loading dialog; later pulls rely on the pull-to-refresh
        // spinner.
        LoadingDialog.showProgressDialog(mContext, handler);
        runGetStarStoreTask();
    }

    private void runGetStarStoreTask() {
        if (getStarStoreTask == null) {
            getStarStoreTask = createGetStarStoreTask();
            // The current pageIndex and the fixed string "9" are passed as the task's parameters.
            String[] para = {String.valueOf(pageIndex), "9"};
            getStarStoreTask.execute(para);
        }
    }

    private PublicAsyncTask createGetStarStoreTask(){
        // Without the extra, the default false selects GetStarStoreTask.
        boolean isAgency = getIntent().getBooleanExtra("isAgency", false);
        if(isAgency){
            // The field is assigned here as well as returned, and runGetStarStoreTask assigns the
            // same object to it again.
            getStarStoreTask = new GainRecommendStoresTask(mContext,handler);
        }else{
            getStarStoreTask = new GetStarStoreTask(mContext, handler);
        }
        return getStarStoreTask;
    }
    /**
     * 搜索
     */
    private void onSearch() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * 进入店铺
     *
     * @param jo
     */
    private void onShop(JSONObject jo) throws Exception {
        Intent intent = new Intent(mContext, ShopShowActivity.class);
        intent.putExtra("storeid", jo.getString("store_id"));
        startActivity(intent);
    }

    /**
     * 明星店铺
     *
     * @param value
     */
    private void getStarStoreSuccess(JSONObject value) throws Exception {
        // A response counts as a success only when ResultCode is "1000" and "Data" is neither
        // empty nor the literal "null"; these checks run on the string form before getJSONArray.
        if (value.getString("ResultCode").equals("1000") && value.getString("Data").length() > 0 && !value.getString("Data").equalsIgnoreCase("null")) {
            JSONArray temp = value.getJSONArray("Data");
            // An empty page 1 leaves the list as it was with no toast. On a later page the index
            // is stepped back: for example, an empty page 3 returns pageIndex to 2 and shows
            // no_more_store, so the next pull requests page 3 again.
            if (temp.length() == 0) {
                if (pageIndex != 1) {
                    pageIndex--;
                    Toast.makeText(mContext, mContext.getString(R.string.no_more_store), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (pageIndex == 1) {
                    // Page 1 replaces the whole list, so reloading the first page resets what the
                    // grid shows.
                    starStoreJsonArray = value.getJSONArray("Data");
                } else {
                    int index = starStoreJsonArray.length();
                    for (int i = 0; i < temp.length(); i++) {
                        // An item is appended only if its JSON text does not already occur inside
                        // the text of the whole accumulated array, which keeps repeated stores
                        // from being added twice.
                        if (!starStoreJsonArray.toString().contains(temp.get(i).toString())) {
                            // Writing at index, which starts at the current length and grows with
                            // each insert, appends the item to the end of the array.
                            starStoreJsonArray.put(index, temp.get(i));
                            index++;
                        }
                    }
                }
            }
            // The adapter is refreshed in every success branch, including an empty page, so the
            // spinner always stops here.
            adapter.setStarStoreJsonArray(starStoreJsonArray);
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        } else {
            // On failure the server's Message is shown and a page above 1 is stepped back, so the
            // same page is requested on the next pull.
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
            if (pageIndex != 1)
                pageIndex--;
        }
    }

    private void stopAllTask() {
        if (getStarStoreTask != null) {
            getStarStoreTask.cancel(true);
            getStarStoreTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null)
                    jsonObject = new JSONObject(msg.obj.toString());
                switch (msg.what) {
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        ll_pullview.onRefreshComplete();
                        // pageIndex is never lowered below 1, so the first page can always be
                        // retried.
                        if (pageIndex != 1)
                            pageIndex--;
                        break;
                    // Both result codes carry a store list and go through the same success path.
                    case 170:
                    case 501:
                        LoadingDialog.dismissProgressDialog();
                        getStarStoreSuccess(jsonObject);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoadingDialog.dismissProgressDialog();
                ll_pullview.onRefreshComplete();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                // The guard is cleared after every message, including a timeout, so the next pull
                // can start a new fetch.
                stopAllTask();
            }
        }
    };
}
