/*
 * Lists the products of one category in a pull-to-refresh list and lets the user add a product or
 * change its price. Page loads go through GetProuctByListTask and additions go through
 * AddProductsTask. Both report to mHandler, which clears the matching task handle and merges the
 * reply into mJsonArray, the array the adapter shows. Each task handle also acts as a guard, so
 * only one request of each kind runs at once. The static mProductID and neeRefreshGoods are shared
 * by every instance: an add, or a call to setNeeRefreshGoods, records a product id whose row gets
 * flage set to 1.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GoodsTypeAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GetProuctByListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams","HandlerLeak"})
public class GoodsTypeFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	private static final String TAG = "GoodsTypeFragment";
	private PullToRefreshListView mPullView;
	private GoodsTypeAdapter mAdapter;
	// Static, so an id recorded here by one instance or by setNeeRefreshGoods is seen by every
	// instance.
	private static int mProductID = 0;
	private static boolean neeRefreshGoods = false;
	private JSONArray mJsonArray = new JSONArray();//用来接收返回的ProductList信息的JSONArray

	private int mCategoryId = 0;//分类ID
	private int mPage = 1;//数据页码
	private int mSort = 0;//排序
	private int mSequence = Sequence.DESC;
	private int type;

	public GoodsTypeFragment(){
	}

	public GoodsTypeFragment(int categoryId){
		mCategoryId = categoryId;
	}

	protected void refreshAddProducts(Object obj) {
		if(handleHttpResult2(obj, false, true)){
			refreshGoodsList();
		}
	}
	// Rebuilds the array from the same JSONObject instances and sets flage to 1 on the row whose
	// id equals mProductID. The new array is swapped in, the list redrawn and the refresh flag
	// cleared only if such a row exists. A row missing "id" throws; the error is logged and the
	// swap is skipped.
	private void refreshGoodsList() {
		JSONArray freshJsonArray = new JSONArray();
		boolean hasProductID = false;
		/* 如果当前点击的id有效并且没有响应,则根据当前响应的id刷新数据集，
		 * 同时，需要标记这个事件已经处理过，不然会重复处理
		 */

		if (mProductID > 0) {
			try {
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject json = mJsonArray.getJSONObject(i);
					int id = json.getInt("id");
					if (id == mProductID) {
						json.remove("flage");
						json.put("flage",1);
						hasProductID = true;
					} 
					freshJsonArray.put(json);
				}

				if (hasProductID) {
					neeRefreshGoods = false;
					mJsonArray = freshJsonArray;
					mAdapter.setData(mJsonArray);
					mAdapter.notifyDataSetChanged();

					// Reached only after a matching row was flagged.
					ShopFragment.setNeedRefreshMyGoods();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView type = " + type);
		View view = inflater.inflate(R.layout.fragment_common_list2, null);
		mContext=getActivity();
		initView(view);
		initEvent();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the fragment is reported visible, a load starts with the current mPage; while
		// a page request is pending, no second task is created.
		if (isVisibleToUser) {
			initData();
		}
	}

	private void initData() {
		runGetProductByListTask();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// Every reply closes the progress dialog and the refresh header, whatever its what
			// value.
			mPullView.onRefreshComplete();
			try {
				switch (msg.what){
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 139:// getProductByList
					stopGetProductByListTask();
					refreshGetProductByList(msg.obj);
					break;
				case 124:
					stopAddProductsTask();
					refreshAddProducts(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}finally{
				// A task reply clears only its own handle above. Any other message cancels and
				// clears both task handles, so the next run call always starts a fresh task.
				if (msg.what != 139 && msg.what != 124) {
					stopAllTask();
				}
			}
		}

	};

	protected void refreshGetProductByList(Object obj) {
		JSONArray jsonArray;
		if (handleHttpResult2(obj, true, false)){
			try {
				jsonArray = new JSONObject(obj.toString()).getJSONArray("Data");
				// Later pages are appended, skipping any item whose JSON text already appears as a
				// substring of the shown array's text, so a product repeated on page 2 is not
				// added twice. oldArray is the adapter's own array, changed in place.
				if (mPage > 1) {
					JSONArray oldArray = mAdapter.getData();
					int index = oldArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						if (!oldArray.toString().contains(jsonArray.get(i).toString())) {
							oldArray.put(index, jsonArray.get(i));
							index ++;
						}
					}
					mJsonArray = oldArray;
				}else{
					mJsonArray = jsonArray;
				}
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}else{
			/*
			 * 如果更新失败，则上一页的mPage加1，需要恢复
			 */
			if (mPage > 1) {
				mPage-=1;
			}
		}
	}

	private void initEvent() {
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page, pull-up asks for the next one.
				mPage = refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 1 : mPage + 1;
				runGetProductByListTask();
			}
		});
	}

	private GetProuctByListTask getProuctByListTask = null;
	private void runGetProductByListTask() {

		// The dialog appears only for first-page loads, so pull-up loads show none. It is shown
		// before the pending-task check.
		if (mPage <= 1 ) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
		}
		if (getProuctByListTask == null) {
			getProuctByListTask = new GetProuctByListTask(mContext, mHandler);
			// Order is category id, an empty string, sort, page, page size 20, sequence; sort 0
			// and sequence DESC (0) are the starting values.
			String[] params = new String[]{String.valueOf(mCategoryId),"",String.valueOf(mSort),String.valueOf(mPage),"20",String.valueOf(mSequence)};
			getProuctByListTask.execute(params);
		}
	}

	private void stopGetProductByListTask() {
		if (getProuctByListTask != null) {
			getProuctByListTask.cancel(true);
			getProuctByListTask = null;
		}
	}

	private void stopAllTask() {
		stopAddProductsTask();
		stopGetProductByListTask();
	}

	private void initView(View view) {
		getView(view, R.id.view_top).setVisibility(View.GONE);
		mPullView = (PullToRefreshListView) getView(view, R.id.mPullView);
		mPullView.setEmptyView(getView(view, R.id.empty_view));
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mAdapter = new GoodsTypeAdapter(this, mJsonArray);
		mPullView.setAdapter(mAdapter);
		mPullView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (neeRefreshGoods) {
			refreshGoodsList();
		}
	}

	public static void setNeeRefreshGoods(String id) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id before
		// neeRefreshGoods is set.
		mProductID = Integer.parseInt(id);
		neeRefreshGoods = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopAddProductsTask();
		stopGetProductByListTask();
		Log.i(TAG, "onDestroyView type = " + type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_operate:
			upOrDownGoods(v);
			break;
		default:
			break;
		}
	}

	public void upOrDownGoods(View v) {
		try {
			// The row index is read from the tapped view's tag under key R.string.getJsonKey0 and
			// used as an index into mJsonArray. A row whose flage is not 1 is added; a row with
			// flage 1 opens the price dialog instead. A row missing flage throws, and the error is
			// only logged.
			int index = (Integer)v.getTag(R.string.getJsonKey0);
			JSONObject json = mJsonArray.getJSONObject(index);
			if (json.getInt("flage") != 1) {
				addProduct(json);
			}else{
				openChangePriceDialog(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void addProduct(JSONObject json){
		try {
			// Stored in the shared mProductID so refreshGoodsList can find this row when the add
			// reply arrives.
			mProductID = json.getInt("id");
			runAddProductsTask();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	private AddProductsTask addProductsTask = null;
	private void runAddProductsTask() {
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, mHandler);
			addProductsTask.execute(new String[]{String.valueOf(mProductID)});
		}
	}


	private void stopAddProductsTask() {
		if(addProductsTask != null){
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	private void openChangePriceDialog(final JSONObject jo){
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "position=="+position);
		// Positions are treated as one past the index in mJsonArray, so position 0 is ignored and
		// position 1 opens the first product.
		if (position>=1){
			try {
				goToGoodsDetail(mJsonArray.getJSONObject(position-1).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}
	
	/**
	 * 商品排序类型参数
	 *
	 */
	private class SortType{

		/**
		 * 综合
		 */
		public static final int SORT_DEFAULT = 0;

		/**
		 * 价格
		 */
		public static final int SORT_PRICE = 2;
		/**
		 * 销量
		 */
		public static final int SORT_SALES = 3;

	}
	/**
	 * 加减序列参数
	 *
	 */
	private class Sequence{
		/**
		 * The chosen value is sent as the last request parameter.
		 */
		public static final int ASC = 1;
		public static final int DESC = 0;
	}
}
