/*
 * Shows the store's products in a pull-to-refresh list that loads page by page, and lets the user
 * search, open a product, change a price or delete a product. runGetStoreProductListTask starts a
 * list request from page, keyword and PAGE_SIZE. The reply comes back through mHandler to
 * handleGetStoreProductList, which appends new items or steps page back. A successful delete
 * removes the item locally and bumps mDelCount, so the next pull works out the page again from the
 * number of items shown. The static needRefresh flag, set through setNeedRefresh, makes onResume
 * reload from page 1.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ProductManageAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.DeleteProductAsyncTask;
import com.talletia.weidian.task.GetStoreProductListTask2;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManageActivity extends BaseActivity {
	/** 获取店铺商品列表 **/
	private GetStoreProductListTask2 getStoreProductListTask = null;

	/** 删除商品 **/
	private DeleteProductAsyncTask deleteProductTask = null;
	/**
	 * Null when the adapter is built in initView, so the list starts empty until the first
	 * response fills it.
	 */
	private JSONArray mJsonArray;
	private ListView mListView;
	private ProductManageAdapter mAdapter;
	private PullToRefreshListView lv_pull;
	private TextView tv_add;
	/**
	 * Position of the item whose delete was last started; onDeleteProduct drops exactly this
	 * position from the local list once the server confirms.
	 */
	private int pop_index;
	private final static int PAGE_SIZE = 20;
	/**
	 * Page number of the last request, starting at 1; raised on each pull and stepped back when a
	 * page comes back empty or fails.
	 */
	private int page;
	/**
	 * Static so setNeedRefresh can be called from other screens without an instance; the flag is
	 * shared by every instance of this screen.
	 */
	private static boolean needRefresh;
	/**
	 * Empty until a search runs; sent as the last request parameter and kept for every later page.
	 */
	private String keyword = "";
	/**
	 * 表示商品删除的条数，默认是0
	 * */
	private int mDelCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_product);
		mContext = this;

		initTopView();
		initView();
		initValue();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(getString(R.string.product_manage), R.drawable.bg_search,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap on the search icon only reveals the search field; a tap
						// while it is visible runs the search.
						if (et_top_title.getVisibility() == View.VISIBLE) {
							if (TextUtils.isEmpty(et_top_title.getEditableText()
									.toString().trim())
									&& et_top_title.getVisibility() == View.VISIBLE) {
								showToast("请输入商品关键字!");
							} else {
								// Paging and the delete count are reset and the adapter is
								// cleared, so the results replace the list instead of being
								// appended to it.
								page = 1;
								mDelCount = 0;
								keyword = et_top_title.getEditableText()
										.toString().trim();
								mAdapter.setProductJsonArray(null);
								mAdapter.notifyDataSetChanged();
								runGetStoreProductListTask();
							}
						} else {
							et_top_title.setVisibility(View.VISIBLE);
							tv_top_title.setVisibility(View.GONE);
							et_top_title.requestFocus();
						}
					}
				});
	}

	private void initView() {
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(findViewById(R.id.tv_empty));
		// With Mode.BOTH, pulling down and pulling up both reach the same onRefresh, which always
		// asks for a further page rather than reloading page 1.
		lv_pull.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = lv_pull.getRefreshableView();
		mListView.setDividerHeight(0);
		mAdapter = new ProductManageAdapter(this, mJsonArray);
		mListView.setAdapter(mAdapter);
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Deleting items shifts later items forward on the server, so page is recomputed
				// from the count shown. Example: 20 loaded, 1 deleted, 19 shown gives 19/20+1 = 1,
				// so page 1 is fetched again and its duplicates are filtered out.
				if (mDelCount == 0) {
					page++;
				} else {
					page = getNewPage2();
					mDelCount = 0;
				}
				runGetStoreProductListTask();

			}

		});
	}

	/**
	 * 该方法思路是获取删除总个数/20取余数和除数之和，当余数为0时，multi就等于delCount/20
	 * 当余数不为0时，multi就等于delCount/20+1
	 * @return int
	 */
	protected int getNewPage() {

		// 是对20取余的结果
		int mod = mDelCount % PAGE_SIZE;
		// 是对20的除法结果
		int multi = mDelCount / PAGE_SIZE;
		if (mod != 0) {
			multi = multi + 1;
		}
		return multi;

	}

	/**
	 * 获取请求的页数，具体思路是获取已有的总条数除以20再加1
	 * @return 【page】
	 */
	protected int getNewPage2() {
		// Example: no list yields 1; 40 items yield 40/20+1 = 3.
		int page=1;
		JSONArray productJsonArray = mAdapter.getProductJsonArray();
		if(productJsonArray!=null){
			int length = productJsonArray.length();
			page=length/PAGE_SIZE+1;
		}
		return page;
	}

	private void initValue() {
		page = 1;
		mDelCount=0;
		runGetStoreProductListTask();
	}

	/**
	 * 请求店铺商品列表
	 * */
	private void runGetStoreProductListTask() {

		int sort = 6; // 商品列表的排序方式
		String categoryid = "0"; // 类目id
		int sequence = 0; // 升降序排列
		// Only one list request runs at a time; the field is cleared in mHandler case 78, and
		// calls made while a request is pending do nothing.
		if (getStoreProductListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			String storeid = SharedPreferencesUtil.getInstance(mContext)
					.getStringValue("storeid");
			// Positional parameters in this order: sort, store id, page, category id, sequence,
			// page size, keyword.
			String[] par = { String.valueOf(sort), storeid,
					String.valueOf(page), categoryid,
					String.valueOf(sequence), String.valueOf(PAGE_SIZE),
					keyword };
			getStoreProductListTask = new GetStoreProductListTask2(mHandler,
					mContext);
			getStoreProductListTask.execute(par);
		}
	}

	/**
	 * 请求删除商品
	 * */
	public void runDeleteProductTask(String id) {
		if (deleteProductTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			deleteProductTask = new DeleteProductAsyncTask(mContext, mHandler);
			String[] p = { id };
			deleteProductTask.execute(p);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The add button does not open an editor here; it returns RESULT_OK to the calling
			// screen and closes this one.
			case R.id.tv_add:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			    break;
			case R.id.img_left: // 商品左图
			case R.id.img_right: // 商品右图
				turnToGoodDetailActivity(v);
				break;
			case R.id.ll_goods_left_changeprice: // 点击改价按钮
			case R.id.ll_goods_right_changeprice: // 点击改价按钮
				// Item views carry their position in the adapter's array as their tag.
				int position = (Integer) v.getTag();
				JSONObject jo = mAdapter.getProductJsonArray().getJSONObject(
						position);
				openChangePriceDialog(jo);
				break;
			case R.id.ll_goods_left_delete:
			case R.id.ll_goods_right_delete: // 删除按钮
				// Delete taps are ignored while an earlier delete task is still running;
				// onDeleteProduct also clears the field when the reply arrives.
				if (deleteProductTask != null && deleteProductTask.getStatus() != AsyncTask.Status.FINISHED) {
					break;
				}
				pop_index = Integer.parseInt(v.getTag().toString());
				onDelete(pop_index);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		// The flag is cleared before reloading, so one setNeedRefresh call causes exactly one
		// reload from page 1 on the next resume.
		if (needRefresh) {
			needRefresh = false;
			mAdapter.setProductJsonArray(null);
			mAdapter.notifyDataSetChanged();
			initValue();
		}
		super.onResume();
	}
	/**
	 * 设置商品列表需要更新
	 * 
	 */
	public static void setNeedRefresh() {
		needRefresh = true;
	}

	/**
	 * 删除指定位置的商品
	 * 
	 * @param pop_index
	 *            需要删除的位置
	 */
	public void onDelete(int pop_index) {
		// Skips opening a second progress dialog when one is already showing.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
		}
		try {
			String id = mAdapter.getProductJsonArray().getJSONObject(pop_index)
					.getString("id");
			String[] p = { id };
			deleteProductTask = new DeleteProductAsyncTask(mContext, mHandler);
			deleteProductTask.execute(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转商品详细页面
	 * 
	 * @param v
	 * @throws JSONException
	 */
	private void turnToGoodDetailActivity(View v) throws JSONException {
		int posi = (Integer) v.getTag();
		String id = mAdapter.getProductJsonArray().getJSONObject(posi)
				.getString("id");

		Intent detailIntent = new Intent(mContext, GoodsDetailActivity.class);
		detailIntent.putExtra("id", id);
		mContext.startActivity(detailIntent);
	}

	/*
	 * 弹出改价格对话框
	 */
	private void openChangePriceDialog(JSONObject jo) {
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	/**
	 * 处理删除商品的返回结果
	 * */
	private void onDeleteProduct(Object obj) throws JSONException {
		// Cleared before the result is checked, so delete buttons work again whether the delete
		// succeeded or failed.
		deleteProductTask = null;
		if (handleHttpResult2(obj, false, false)) {
			showToast(mContext.getResources().getString(
					R.string.layout_dialog_drop_success));
			JSONArray tmpJA = new JSONArray();
			JSONArray productJsonArray = mAdapter.getProductJsonArray();
			// Builds a new array holding every element except pop_index, keeping the order of the
			// rest.
			for (int i = 0; i < productJsonArray.length(); i++) {
				// 如果i==pop_index说明是需要删除的内容
				if (i == pop_index) {
					continue;
				}
				tmpJA.put(productJsonArray.get(i));
			}
			// A nonzero count makes the next pull compute the page through getNewPage2 instead of
			// adding one.
			mDelCount++;
			mAdapter.setProductJsonArray(tmpJA);
			mAdapter.notifyDataSetChanged();

		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.myshop_delete_product_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog and the pull animation end whichever request
			// answered.
			LoadingDialog.dismissProgressDialog();
			lv_pull.onRefreshComplete();
			try {

				switch (msg.what) {

				case 78: // 店铺商品列表返回
					// Clearing the field lets the next runGetStoreProductListTask call start a
					// request.
					getStoreProductListTask = null;
					handleGetStoreProductList(msg.obj);
					break;

				case 40:
				case 170: // 删除商品返回
					onDeleteProduct(msg.obj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 处理店铺商品列表的返回结果
	 * 
	 * */
	protected void handleGetStoreProductList(Object obj) {
		if (handleHttpResult2(obj, true, true)) {
			try {
				// The reply must hold a "Data" array; without it getJSONArray throws, the
				// exception is printed and page stays unchanged.
				JSONArray productdata = new JSONObject(obj.toString())
						.getJSONArray("Data");
				if (productdata == null || productdata.length() == 0) {
					// 在不为第一页的时候可以使pageNo-1
					if (page > 1) {
						page = page - 1;
					}
				} else {
					JSONArray curList = mAdapter.getProductJsonArray();
					if (curList == null || curList.length() == 0) {
						mAdapter.setProductJsonArray(productdata);
					} else {
						// Items are written at the end, index = current length. An item counts as
						// present when its JSON text appears inside the whole list's text, so a
						// page fetched again after deletions adds no duplicates.
						int index =curList.length();
						for (int i = 0; i < productdata.length(); i++) {
									//如果网络获取的数据不存在已有数据内就添加
									if(!curList.toString().contains(productdata.get(i).toString())){
										curList.put(index, productdata.get(i));
										index = index + 1;
									}
									
						}
						mAdapter.setProductJsonArray(curList);
					}
					mAdapter.notifyDataSetChanged();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 请求失败时回退页码
			if (page > 1) {
				page = page - 1;
			}
		}
	}
}
