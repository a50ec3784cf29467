/*
 * Displays one store's page: it reads the store ID from the launching intent and starts three
 * background tasks on a three-thread pool to fetch the store info, its product categories and its
 * product list. Each task reports back through the handler field, keyed by message code. The
 * handler dismisses the progress dialog, clears that task's field so it can run again, and passes
 * the JSON reply to a parser that fills the adapter. Pulling from the list end requests the next
 * page, and choosing a category restarts the list at page 1.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.StarStoreFirstPageAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.ShopDetailDialog;
import com.talletia.weidian.dialog.ShopLabelDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.GainStoreInfoTask;
import com.talletia.weidian.task.GetStoreCategoryTask;
import com.talletia.weidian.task.GetStoreProductListTask;
import com.talletia.weidian.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopShowActivity extends BaseActivity {
    private final static String TAG = "ShopShowActivity" ;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private TextView tv_top_title;// 标题
    private TextView tv_shop_name,tv_shop_nickname,tv_shop_detail,tv_shop_label;
    private ImageView iv_shop,iv_level;
    private ListView lv_shop;
    private PullToRefreshListView ll_pullview = null;
    private ListView actualListView = null;
    private StarStoreFirstPageAdapter adapter ;

    private JSONArray value = null;
    private JSONObject data = null;
    private String storeid = null; // 店铺ID
    private String storeName = null;
    private String storeLogo = null;
    private int categoryId = 0;
    private int page = 1; //分页控制,第一页

    private LinearLayout ll_back,ll_shop_share,ll_message;
    private String storeArea = null;
    private String TotalOrder = null;
    private String SaleAmount = null;
    private String StoreUrl = null;
    /**
     * Public and static, so it is shared by every instance of this screen; onSetInfo clears and
     * refills it with the bookmark names each time store info arrives.
     */
    public static List<String> list = new ArrayList<String>();
    private List<String> labelList = new ArrayList<String>();
    /**
     * Sized for the three fetch tasks. It is shut down in onDestroy, so initValue and the
     * pull-to-refresh listener rebuild it if they find it shut down.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);
    /**
     * Each task field is non-null only while that request is in flight. The run methods skip
     * starting a new one while it is set, and the handler nulls it when the reply arrives.
     */
    private GainStoreInfoTask gainStoreInfoTask = null; //获取店铺信息Task
    private GetStoreCategoryTask getStoreCategoryTask = null; //获取店铺商品分类信息Task
    private GetStoreProductListTask getStoreProductListTask = null; //获取店铺商品列表Task
    private JSONObject starShopJsonObject = new JSONObject();
    private JSONObject starShopInfoJsonObject = new JSONObject();
    private JSONArray categoryJsonArray = new JSONArray();
    /**
     * Holds every product shown so far; onRefresh appends new pages to it, and onGoods looks items
     * up in it by the index stored in a view's tag.
     */
    private JSONArray productJsonArray = new JSONArray();
    private JSONArray otherStarStoreJsonArray = new JSONArray();
    /**
     * Built once, on the first failed product-list reply, and reused for later failures, so its
     * text stays the message from that first failure.
     */
    private Toast mToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starstore_firstpage);
        mContext = this;
        initView();
        // initView must run first, because the replies to the tasks started here write into the
        // adapter and the pull view that it creates.
        initValue();
    }


    @Override
    public void onClick(View v) {
        try {
            // Any exception thrown by a click branch, such as a missing tag or bad JSON, is caught
            // and ignored below, so the click just does nothing.
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.ll_shop_share:// 点击分享
                    onShareShop();
                    break;
                case R.id.rl_shop:// 点击跳转到明星店铺信息
                    Intent intentInfo = new Intent(mContext, StarShopInfoActivity.class);
                    intentInfo.putExtra("name",storeName);
                    intentInfo.putExtra("storeid",storeid);
                    mContext.startActivity(intentInfo);
                    break;
                case R.id.ll_shop_message:
                    Intent intent = new Intent(mContext,ChatActivity.class);
                    intent.putExtra("name",storeName);
                    intent.putExtra("storeid",storeid);
                    mContext.startActivity(intent);
                    break;
                case R.id.tv_shop_detail:// 查看店铺
                    showShopDetailDialog();
                    break;
                case R.id.tv_shop_label:// 查看标签
                    showShopLabelDiaglog();
                    break;
                case R.id.ll_left:
                case R.id.ll_right:
                    // The left and right cells carry their position in productJsonArray as the
                    // view tag.
                    onGoods(v);
                    break;
                case R.id.ll_type_0:
                case R.id.ll_type_1:
                case R.id.ll_type_2:
                case R.id.ll_type_3:
                    // Category cells carry the category JSONObject itself as their tag, and
                    // onCategroy reads its "id" field.
                    onCategroy((JSONObject)v.getTag());
                    break ;
                default:
                    break;
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled and their fields nulled before the pool is shut down. Replies that
        // are still queued then find no pending work to run.
        stopAllTask();
        if(threadPool != null){
            threadPool.shutdown();
        }
        super.onDestroy();// 放在后面了
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE) ;
        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.other_shop_star_title);
        //+ 分享图标
        ll_shop_share = (LinearLayout) findViewById(R.id.ll_shop_share);
        ll_shop_share.setOnClickListener(this);

        ll_message = (LinearLayout) findViewById(R.id.ll_shop_message);
        ll_message.setOnClickListener(this);
        // 初始化Adapter
        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_starstore_firstpage_list);
        // Only pulling from the end of the list triggers a refresh, and that refresh loads the
        // next page instead of reloading the list.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 上拉刷新
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
        adapter = new StarStoreFirstPageAdapter(this);
        actualListView.setAdapter(adapter);
        actualListView.setFocusable(false);
        // The scroll listener's callbacks are empty, so registering it has no effect on scrolling.
        actualListView.setOnScrollListener(new listViewScrollListener());
        //+ 自定义字体
        FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_shop_name,mContext,"fonts/xiyuan.ttf");
        FontUtil.setFont(tv_shop_nickname,mContext,"fonts/xiyuan.ttf");
        FontUtil.setFont(tv_shop_detail,mContext,"fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_shop_label,mContext,"fonts/zhunyuan.ttf");

    }

    private void initValue(){
        try{
            Intent mIntent = getIntent();
            storeid = mIntent.getStringExtra("storeid");

            // The pool may have been shut down by an earlier onDestroy on this instance. It is
            // replaced before the three tasks are queued on it.
            if(threadPool == null || threadPool.isShutdown()){
                threadPool = Executors.newFixedThreadPool(3);
            }

            // All three requests are started in parallel. Their replies can arrive in any order,
            // and each parser updates only its own part of the adapter.
            runGainStoreInfoTask();
            runGetStoreCategoryTask();
            runGetStoreGoodsTask();
        }catch (Exception e){

        }
    }

    // 数据加载完成后添加刷新事件响应
    public void addListview() {
        // The listener is installed again on every successful parse. Each call replaces the
        // previous one, so only one listener is ever active.
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(threadPool == null || threadPool.isShutdown()){
                    threadPool = Executors.newFixedThreadPool(3);
                }
                // A pull only advances the page when no product-list request is pending. Otherwise
                // the spinner is closed at once, so rapid pulls cannot skip pages.
                if(getStoreProductListTask == null){
                    page = page + 1;
                    runGetStoreGoodsTask();
                }else{
                    ll_pullview.onRefreshComplete();
                }
            }
        });
        // It redraws the list and ends any pull spinner that is showing.
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }


    private void runGainStoreInfoTask(){
        //显示进度条
        LoadingDialog.showProgressDialog(mContext,handler);
        if(gainStoreInfoTask == null){
            gainStoreInfoTask = new GainStoreInfoTask(handler, mContext);
             String[] par = new String[] { storeid};
            gainStoreInfoTask.executeOnExecutor(threadPool,par);
        }
    }


    private void runGetStoreCategoryTask(){
        //显示进度条
        LoadingDialog.showProgressDialog(mContext,handler);
        if(getStoreCategoryTask == null){
            getStoreCategoryTask = new GetStoreCategoryTask(mContext, handler);
            // Sends the store ID followed by the two fixed values "1" and "1".
            String[] par = new String[] { storeid, "" + 1, "" + 1 };
            getStoreCategoryTask.executeOnExecutor(threadPool,par);
        }

    }

    private void runGetStoreGoodsTask(){
        //显示进度条
        LoadingDialog.showProgressDialog(mContext,handler);
        if(getStoreProductListTask == null){
            getStoreProductListTask = new GetStoreProductListTask(handler, mContext);
            // Arguments in order are "0", the store ID, the current page, an empty string, the
            // selected category ID (0 until a category is picked), and "0".
            String[] par = new String[] { String.valueOf(0), storeid,""+page,"",String.valueOf(categoryId),"0" };
            getStoreProductListTask.executeOnExecutor(threadPool, par);
        }
    }

    /**
     * 设置店铺信息
     * @param obj
     * @throws Exception
     */
    private void onSetInfo(Object obj) throws Exception {
        JSONObject jo = new JSONObject(obj.toString());
        // A reply is accepted only when ResultCode is "1000" and Data is present and not the text
        // "null". Any other reply shows the server's Message as a toast.
        if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                && jo.getString("Data").length() > 0) { // ResultCode:1000, 返回正确,并且有数据返回
            starShopInfoJsonObject = jo.getJSONObject("Data");
            JSONObject StoreInfo = starShopInfoJsonObject.getJSONObject("StoreInfo");
            storeName = StoreInfo.getString("StoreName");
            storeLogo = StoreInfo.getString("Logo");
            // Each getString here throws if its key is absent. The exception reaches the handler's
            // catch, which shows the timeout toast.
            storeArea = StoreInfo.getString("storeArea");
            TotalOrder = StoreInfo.getString("TotalOrder");
            SaleAmount = StoreInfo.getString("SaleAmount");
            StoreUrl = StoreInfo.getString("StoreUrl");

            JSONArray ListboBookMarksArray = starShopInfoJsonObject.getJSONArray("ListboBookMarks");
            if(list.size() != 0){
                list.clear();
            }
            labelList.clear();
            // The same bookmark names are copied into both the static list and this instance's
            // labelList, which the label dialog displays.
            for(int i = 0;i<ListboBookMarksArray.length();i++){
                JSONObject tem = ListboBookMarksArray.getJSONObject(i);
                list.add(tem.getString("BookName"));
                labelList.add(tem.getString("BookName"));
            }
            adapter.setStarShopInforData(starShopInfoJsonObject);
            addListview();
        } else {
            Toast.makeText(mContext,jo.getString("Message"), Toast.LENGTH_SHORT).show();
        }
    }


    private void onSetType(Object obj) throws Exception {
        JSONObject jo = new JSONObject(obj.toString());
        if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                && jo.getString("Data").length() > 0) { // ResultCode:1000, 返回正确,并且有数据返回
            categoryJsonArray = jo.getJSONArray("Data");
            JSONArray tmpJA = new JSONArray();
            // At most the first eight categories are kept. For example, a reply with 11 categories
            // is cut to indices 0 to 7, and a reply with 5 is kept as it is.
            if (categoryJsonArray.length() > 8) {
                for(int i = 0; i < 8; i++){
                    tmpJA.put(categoryJsonArray.getJSONObject(i));
                }
                categoryJsonArray = tmpJA;
            }
            adapter.setStarShopTypeData(categoryJsonArray);
            addListview();
        } else {
            Toast.makeText(mContext,jo.getString("Message"), Toast.LENGTH_SHORT).show();
            // The error branch here ends the pull spinner, while the error branch of onSetInfo
            // does not.
            ll_pullview.onRefreshComplete();
        }
    }


    /**
     * 数据存放在Data中，通过接口获取数据后刷新列表
     *
     * @param obj 返回结果
     * @throws Exception
     */
    private void onSetGoods(Object obj) throws Exception {
        JSONObject jo = new JSONObject(obj.toString());
        if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                && jo.getString("Data").length() > 0) { // ResultCode:1000, 返回正确,并且有数据返回
            productJsonArray = jo.getJSONArray("Data");
            // A successful reply replaces the whole product array. That is right for page 1 and
            // for a new category, but it does not append.
            adapter.setStarGoodsData(productJsonArray);
        }else{
            if(mToast == null){
                mToast = Toast.makeText(mContext,jo.getString("Message"), Toast.LENGTH_SHORT);
            }
            mToast.show();
            JSONArray jon = new JSONArray();
            // On failure the adapter gets an empty array, so the previous products vanish from the
            // list, while productJsonArray keeps its old contents.
            adapter.setStarGoodsData(jon);
        }
        addListview();
    }

    /**
     * Runs for handler code 80. Unlike onSetGoods, it merges a new page into productJsonArray and
     * does not check ResultCode.
     */
    private void onRefresh(Object obj) throws JSONException {
        JSONObject jo = new JSONObject(obj.toString());
        JSONArray temp = new JSONArray();
        // A missing, empty or "null" Data leaves temp empty, which is treated as no more products.
        if (!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
            temp = jo.getJSONArray("Data");
        }
        if(temp.length() == 0){
            Toast.makeText(mContext,getString(R.string.addgoods_nomore_goods),Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        }else if(temp.length() > 0){
            // New items are written from the current end. For example, with 10 stored items and a
            // page of 5 items where 2 are already present, the other three go to indices 10, 11
            // and 12.
            int index = productJsonArray.length();
            for(int i = 0; i < temp.length(); i++){
                Log.i("dev_tester","temp.get(i) = " + temp.get(i).toString());
                // The duplicate test checks whether the item's JSON text appears anywhere inside
                // the serialized array. The array is serialized again for each item, and matching
                // text inside a larger item also counts as a duplicate.
                if(!productJsonArray.toString().contains(temp.get(i).toString())){     // 判断当前的Json中是否包含向服务器中获取的json
                    productJsonArray.put(index, temp.get(i));
                    index++;
                }
            }
            adapter.setStarGoodsData(productJsonArray);
            addListview();
        }
    }

    private void stopAllTask(){
        // Cancelling and then nulling each field lets the matching run method start a fresh task
        // later. A reply that still arrives sets the field to null again, which does no harm.
        if(getStoreCategoryTask != null){
            getStoreCategoryTask.cancel(true);
            getStoreCategoryTask = null;
        }
        if(getStoreProductListTask != null){
            getStoreProductListTask.cancel(true);
            getStoreProductListTask = null;
        }
        if(gainStoreInfoTask != null){
            gainStoreInfoTask.cancel(true);
            gainStoreInfoTask = null;
        }
    }
    private void onGoods(View v) throws JSONException {
        // The tag is parsed as an int index. A non-numeric tag or an index past the array's end
        // throws, and onClick swallows that exception.
        JSONObject json = productJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        // storeid is passed through String.valueOf, so a missing ID is sent as the text "null".
        intent.putExtra("storeId", String.valueOf(storeid));
        intent.putExtra("id", json.getString("id"));
        intent.putExtra("isFromStarStore", true);
        mContext.startActivity(intent);
    }

    private void onShareShop() {
        try {
            // 需要设置监听事件
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
                @Override
                public void onClick(int itembtn) {
                }
            };
            // The share title is the store name placed between two welcome strings, with the logo
            // and store URL from onSetInfo. Sharing before store info loads uses null for all
            // three.
            OnekeyShare oks = setShareParam(mContext.getString(R.string.MyShopActivity_welcome_start)+storeName+ mContext.getString(R.string.MyShopActivity_welcome_end),
                    "", storeLogo, StoreUrl,
                    shareDialogOnClickListener, true, String.valueOf(storeid), "","","","");
            oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
            //+ 隐藏部分不需要显示的图标
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    private class listViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

    /**************************************handler主题类**************************************************/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Every message dismisses the loading dialog, including the failure codes.
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 272: // 店铺信息获取返回信息
                        // The task field is cleared before parsing, so a parse exception still
                        // leaves the run method free to start this request again.
                        gainStoreInfoTask = null;
                        onSetInfo(msg.obj);
                        break;
                    case 270: // 店铺线上商品分类获取返回信息
                        getStoreCategoryTask = null;
                        onSetType(msg.obj);
                        break;
                    case 78: // 店铺商品列表获取返回信息
                        getStoreProductListTask = null;
                        onSetGoods(msg.obj);
                        break;
                    case 80: // 店铺商品列表加载更多返回信息
                        getStoreProductListTask = null;
                        onRefresh(msg.obj);
                        break;
                    // The category request failed: only its field is cleared, and the other
                    // requests keep running.
                    case 271:
                        Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
                        getStoreCategoryTask = null;
                        break;
                    // A general failure cancels every pending request, not only the one that
                    // failed.
                    case 0:
                        Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                }
            }catch(Exception  e){
                e.printStackTrace();
                Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
            }
        }

    };

    /*****************************基本信息显示对话框**************************************************/
    private void showShopDetailDialog() {
        // Not cancelable, so only the positive button closes it. It shows the order total, sales
        // amount and area, all null until store info has loaded.
        final ShopDetailDialog mDialog = new ShopDetailDialog(this);
        mDialog.setCancelable(false);
        mDialog.setTotalOrder(TotalOrder);
        mDialog.setSaleAmount(SaleAmount);
        mDialog.setShopArea(storeArea);

        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mDialog.show();
    }


    /*****************************标签显示对话框**************************************************/
    private void showShopLabelDiaglog() {
        final ShopLabelDialog mDialog = new ShopLabelDialog(this);
        mDialog.setCancelable(false);
        // This is this screen's label list filled by onSetInfo; it is empty until store info has arrived.
        mDialog.setLabelList(labelList);

        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();

            }
        });

        mDialog.show();
    }

    /**
     * 选择商品类别后界面处理
     *
     * @param jon
     */
    private void onCategroy(JSONObject jon) throws JSONException {

        // A new category always starts again from the first page, and the reply to the request
        // below then replaces the whole product list.
        page = 1; // 默认值1
        categoryId=jon.getInt("id");
        // A pending product request for the old category is cancelled and its field cleared, so
        // the guard in runGetStoreGoodsTask lets the new request start.
        if(getStoreProductListTask != null){
            getStoreProductListTask.cancel(true);
            getStoreProductListTask = null;
        }
        runGetStoreGoodsTask();
    }
}
