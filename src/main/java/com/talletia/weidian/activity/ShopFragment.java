package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ShopListAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.DeleteProductAsyncTask;
import com.talletia.weidian.task.GetNotReadMessageCountTask;
import com.talletia.weidian.task.GetSignResultTask;
import com.talletia.weidian.task.GetStoreProductListTask;
import com.talletia.weidian.task.GetStoreTask;
import com.talletia.weidian.util.MenuLeft;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyShopFragment ,show users info and users goods. The bottom widget button is
 * "My shop"
 * 
 * 
 */
public class ShopFragment extends BaseFragment
{
	public static final String TAG = "ShopFragment";
	public static final String MESSAGE_RECEIVED_ACTION = "com.talletia.weidian.HIDE_PROFIT";
	
	private boolean TAG_VISIBLE;

	protected int page = 1; // page
	
	protected int sort;
	private MyshopHandler handler = new MyshopHandler();
	// get data from networks and save the list of data
	public ShopListAdapter adapter;
	
	private GetStoreTask getStoreTask = null;
	private GetNotReadMessageCountTask getNotReadMessageCountTask = null;
	private GetStoreProductListTask getStoreProductListTask = null;
	
	private DeleteProductAsyncTask deleteProductTask = null;
	private GetSignResultTask getSignResultTask = null;
	
	private String keyword = "";
	
	private int sequence = 0;
	
	private JSONObject mNotReadJsonObject = new JSONObject();
	private JSONArray productJsonArray = new JSONArray();
	
	// pullViewList
	private PullToRefreshListView ll_pullview;
	private MenuLeft menuleft;
	private static boolean needRefreshMyGoods = false;
	private static boolean needRefreshMyShop = false;
	
	private HideProfitMessageReceiver mMessageReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		
		mContext = getActivity();
		
		initTopView(view);

		initView(view);
		
		initValue();
		
		registerMessageReceiver();
		
		return view;
	}
	
	@Override
    protected void initTopView(View view){
		super.initTopView(view);
		
       setTopView(mContext.getString(R.string.layout_activitysearch_myshop),
                R.drawable.ic_menu, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       menuleft.showMenu();
                    }
                },
                R.drawable.bg_search, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	searchShopGoods();
                    }
                });
        // Set search title.
        tv_top_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_top_title.setTextSize(14);
        tv_top_title.setTextColor(getResources().getColor(R.color.default_text_description));
        tv_top_title.setBackgroundResource(R.drawable.bg_input_search);
        tv_top_title.setPadding(ZteUtil.dip2px(mContext, 8), 0, 0, 0);
        tv_top_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchShopGoods();
            }
        });
	}
	
    protected void searchShopGoods() {
        Intent intent = new Intent(mContext,SearchMyActivity.class);        
        startActivity(intent);
	}

	private void initValue(){
		menuleft = MenuLeft.getInstance();
		
		getAddtimeList();
		runGetSignResultTask();
		runGetNotReadMessageCountTask();
	}
	
	/**
	 * TAG_VISIBLE records visibility so that image cleanup runs only on a change from visible to
	 * hidden, not on repeated hidden calls. onResume also sets it.
	 */
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {	
		if(isVisibleToUser) {
			TAG_VISIBLE = true;
			refreshValue();	
		} else if(TAG_VISIBLE) {
			TAG_VISIBLE = false;
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
    private void registerMessageReceiver() {  
        mMessageReceiver = new HideProfitMessageReceiver();  
        IntentFilter filter = new IntentFilter();   
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);  
        mContext.registerReceiver(mMessageReceiver, filter);  
    }  
  
    
    /**
     * An empty or missing product list forces both the goods and the shop refresh. The flags are
     * static, so setNeedRefreshMyGoods and setNeedRefreshMyShop can request a refresh from
     * elsewhere, and it runs on the next visible refresh.
     */
    private void refreshValue(){
		if (adapter.getProductJsonArray()==null || adapter.getProductJsonArray().length()==0 ) {
			needRefreshMyGoods=true;
			needRefreshMyShop=true;
		}
		
		// the goods list will refresh first
		if (needRefreshMyGoods && TAG_VISIBLE) {
			getAddtimeList();
			needRefreshMyGoods = false;
		}
		
		if (needRefreshMyShop && TAG_VISIBLE) {
			runGetSignResultTask();
			runGetStoreTask();
			runGetNotReadMessageCountTask();			
		}
    }
    
	@Override
	public void onResume(){
		super.onResume();
		TAG_VISIBLE = true;
		refreshValue();
	}
    
    /**
     * The first attached child is treated as the header holding the shop background image. Every
     * other child is treated as a product row with a left and a right image. Only views currently
     * attached are visited.
     */
    private void destroyValue(){
		for(int i = 0; i < ll_pullview.getChildCount(); ++i){
			View v = ll_pullview.getChildAt(i);
			// header
			if(i == 0){
				destroyView(v.findViewById(R.id.iv_myshop_bg));
			} else { // listview
				destroyView(v.findViewById(R.id.img_left));
				destroyView(v.findViewById(R.id.img_right));		
			}
		}
    }
    
	public void clearCache() {
	}

	private void initView(View v)
	{
		 ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_fragshop_good_list);
			
         ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
         ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
             @Override
             public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {   
            	//Refresh the store info
                 runGetStoreTask();
                 runGetSignResultTask();
                 runGetNotReadMessageCountTask();
                 
                 //Refresh the goods list of the store
                 page=1;
     			 runGetStoreProductListTask("0");  
             }

             @Override
             public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {        
                 //To load the next page in the goods list of the store
            	 LoadingDialog.showProgressDialog(mContext);
            	 // The page number goes up before the request is made. A response for message 80
            	 // with no data steps it back down.
            	 page=page+1;
    			 runGetStoreProductListTask("0");    
             }
         });
         ListView actualListView = ll_pullview.getRefreshableView();
         registerForContextMenu(actualListView);

         getSavedStoreInfo();    
         adapter = new ShopListAdapter(mContext, getSavedStoreInfo(),mNotReadJsonObject,productJsonArray);
         actualListView.setAdapter(adapter); 
         actualListView.setFocusable(false);
	}

	// Get store info from saved file.
	private JSONObject getSavedStoreInfo () {
		JSONObject json = new JSONObject();
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try{
			json = new JSONObject(myshopInfo);
		} catch(JSONException e){
			Log.e(TAG, e.toString());
		}
		return json;
	}
	
	/**
	 * Start the Task of checking signed 
	 * or not today to get the signed result for current 
	 * user.
	 */
	protected void runGetSignResultTask(){
		// Each request type keeps at most one task in flight. The field is set to null again when
		// the handler receives that task's result message.
		if(getSignResultTask == null){
			if(!LoadingDialog.isShowing())
			{
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			getSignResultTask = new GetSignResultTask(mContext, handler);
			
			String[] params = {};
			getSignResultTask.execute(params);
		}
	}
	
	/**
	 * Start the Task of getting the count of not read messages for current 
	 * Store which is current user login.
	 */
	protected void runGetNotReadMessageCountTask(){
		if(getNotReadMessageCountTask == null){
			try{
		        LoadingDialog.showProgressDialog(mContext, handler);
		        getNotReadMessageCountTask = new GetNotReadMessageCountTask(mContext, handler);
		        
				String toStoreId = "";
				String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
				JSONObject myJsonObject = new JSONObject(myshopInfo);
				// The store id comes from the "id" field of the saved "myshop" JSON. A parse
				// failure or a missing id is only logged.
				toStoreId = myJsonObject.getString("id");

				getNotReadMessageCountTask.execute(toStoreId);
			
		    } catch(JSONException e){
		    	Log.e(TAG, e.toString());
		    }	
		}
	}

    private void runGetStoreTask(){
        if(getStoreTask == null){
            LoadingDialog.showProgressDialog(mContext, handler);
            getStoreTask = new GetStoreTask(handler,mContext);
            getStoreTask.execute();
        } 
    }
    
	
	/**
	 * Start the Task of getting the goods list for current 
	 * Store which is current user login.
	 */
	private void runGetStoreProductListTask(String categoryid){
		if(getStoreProductListTask == null){			
			if(!LoadingDialog.isShowing())
			{
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			
			String storeid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			// The parameter order is sort, store id, page, keyword, category id, sequence. In this
			// class sort is only ever set to 6, by getAddtimeList.
			String[] par = {String.valueOf(sort),storeid,String.valueOf(page),keyword
					, categoryid, String.valueOf(sequence)};

			getStoreProductListTask =  new GetStoreProductListTask(handler,mContext);
			getStoreProductListTask.execute(par);
		}
	}
	
	// get data list 
	private void getAddtimeList() {
		// Loading by add time always restarts from page 1.
		sort=6;
		page = 1;
		runGetStoreProductListTask("0");
	}
	
	
    public void runDeleteProductTask(String id){
   	
        if(!LoadingDialog.isShowing())
        {
            LoadingDialog.showProgressDialog(mContext, handler);
        }
       	if(deleteProductTask==null)
       	{
       		deleteProductTask=new DeleteProductAsyncTask(mContext, handler);
        	String[] p={id};
           	deleteProductTask.execute(p);
       	}    	
    } 
    
	@Override
	public void onDestroy()
	{	
		super.onDestroy();	
		// Cancel this fragment's tasks first, then the adapter's, if the adapter was created.
		stopAllTask();
		
		if(adapter!=null){
			adapter.stopAllTask();
		}
	}
	
	private void stopAllTask(){
		if(getStoreTask !=null){
			getStoreTask.cancel(true);
			getStoreTask = null;
		}
		if(getNotReadMessageCountTask !=null){
			getNotReadMessageCountTask.cancel(true);
			getNotReadMessageCountTask = null;
		}
		if(getStoreProductListTask != null){
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if(deleteProductTask != null){
			deleteProductTask.cancel(true);
			deleteProductTask = null;
		}
	}
	
	/**
	 * The handler of view.
	 * 
	 * Control the task and handle view.
	 */
	@SuppressLint("HandlerLeak")
	private class MyshopHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The shared loading dialog is dismissed on any message, even while other requests are
			// still running.
			LoadingDialog.dismissProgressDialog();
			try
			{	
				// jsonObj stays null when msg.obj is null. A case that reads it then throws, and
				// the outer catch takes the exception after that case has already cleared its task
				// field.
				JSONObject jsonObj = null;
				if(msg.obj!=null){
					jsonObj=new JSONObject(msg.obj.toString());
				}
				switch (msg.what)
				{
					// Messages 0 and 155 cancel and clear every task that stopAllTask tracks.
					case 0:
						stopAllTask();
						break;
					// store info loaded
					case 15:
					{
						getStoreTask = null;
						int code = jsonObj.getInt("ResultCode");
						String data = jsonObj.getString("Data");
						if(code==1000&&data!=null&&!data.equals("")){
							JSONObject joshop = new JSONObject(data);
							adapter.setMyShopJsonObject(joshop);
							ll_pullview.onRefreshComplete();
							adapter.notifyDataSetChanged();
							// needRefreshMyShop is cleared only after store info loads with code
							// 1000 and non-empty data. After a failure it stays set, so the next
							// refreshValue requests the store info again.
							needRefreshMyShop = false;
						}else{
							Toast.makeText(getActivity(), ShopFragment.this.getActivity().getString(R.string.get_shop_info_error), Toast.LENGTH_SHORT).show();
						}                   
						break;
					}
					// product deleted
					case 40:
					case 170:
						deleteProductTask=null;
						break;
					// goods list loaded
					case 78:
					{
						getStoreProductListTask = null;
                        // "Data" is first read as text and compared with "null" and "" before it
                        // is parsed as an array.
                        if(!jsonObj.getString("Data").equalsIgnoreCase("null") && !jsonObj.getString("Data").equals("")){
                            JSONArray productdata = jsonObj.getJSONArray("Data");
                            if(productdata != null && productdata.length() != 0){
                                adapter.setProductJsonArray(productdata);
                                adapter.notifyDataSetChanged();
                            } else{
                                // An empty page stepped past page 1 is undone, so the next pull-up
                                // asks for the same page again. This case replaces the whole list
                                // rather than appending to it.
                                if(page > 1){
                                    page = page - 1;
                                }
                            }
                            ll_pullview.onRefreshComplete();
                        } else{
                            page = page - 1;
                            Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
                            ll_pullview.onRefreshComplete();
                        }
					break;
					}
					// next page of goods list loaded
					case 80:
					{
					    getStoreProductListTask = null;       
	                    if(!jsonObj.getString("Data").equalsIgnoreCase("null") && !jsonObj.getString("Data").equals("")){
	                        JSONArray j = jsonObj.getJSONArray("Data");
	                        Log.i(ShopFragment.TAG, "REFRASH_STOREPRODUCTLIST_SUCCESS.length()" + j.length());
	    
	                        if (j.length()>0){
	                            // append the goods not yet in the list
	                            JSONArray productJsonArray = adapter.getProductJsonArray();

	                            int index = productJsonArray.length();
	                            for(int i = 0; i < j.length(); i++){
	                                // An item is skipped when its JSON text already appears
	                                // anywhere in the text of the whole current list. This is a
	                                // textual containment test, not a comparison by id.
	                                if(!productJsonArray.toString().contains(j.get(i).toString())){
	                                    productJsonArray.put(index, j.get(i));
	                                    index++;
	                                }
	                            }
	                            adapter.setProductJsonArray(productJsonArray);
	                            adapter.notifyDataSetChanged();
	                        }
	                        ll_pullview.onRefreshComplete();	                        
	                    } else{
	                         page = page - 1;
	                         Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
	                         ll_pullview.onRefreshComplete(); 
	                    }
					break;
					}
					case 155:
						stopAllTask();
						break;
					// not read message count loaded
					case 252:
					{
						getNotReadMessageCountTask = null;
						adapter.setNotReadJsonObject(jsonObj);
						// These results also arrive from refreshes that were not started by a
						// pull. The pull view is completed only when it is actually refreshing.
						if (ll_pullview.isRefreshing()) {
							ll_pullview.onRefreshComplete();
						}
						adapter.notifyDataSetChanged();
						break;
					}
					case 253:
					{
						getNotReadMessageCountTask = null;
						if (ll_pullview.isRefreshing()) {
							ll_pullview.onRefreshComplete();
						}
						break;
					}
					// store info failed
					case 1015:
						getStoreTask = null;
						ll_pullview.onRefreshComplete();
						break;
					// sign result loaded
			        case 2266:
					{
						getSignResultTask = null;						
						if (ll_pullview.isRefreshing()) {
							ll_pullview.onRefreshComplete();
						}						
						// whether the user has signed in today 
						int code = jsonObj.getInt("ResultCode");
						
						 // The signed flag is only ever set to true here and is never reset to
						 // false.
						 if(code== 1000 && jsonObj.getInt("Data")==1){
							 adapter.setSignedResult(true);
						 }	
						 adapter.notifyDataSetChanged();
						 break;
					}
					case 2267:
					{
                        getSignResultTask = null;
                        if (ll_pullview.isRefreshing()) {
                            ll_pullview.onRefreshComplete();
                        }                     
						break;
					}
					default:
						break;
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	public static void setNeedRefreshMyGoods (){
		ShopFragment.needRefreshMyGoods = true;
	}
	
	public static void setNeedRefreshMyShop (){
		ShopFragment.needRefreshMyShop = true;
	}
	
	public static boolean getNeedRefreshMyShop () {
		return needRefreshMyShop;
	}
	
    /**
     * Receives the hide profit broadcast and refreshes the list.
     */
    private class HideProfitMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the hide-profit action triggers a redraw. The adapter then renders the same
            // data again.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            	adapter.notifyDataSetChanged();
            }
        }
    }

}
