/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them delete, edit, add or
 * pick one. The list is a JSONArray taken from an "address" extra, or fetched by
 * GetAddressListTask when that extra is absent. Background tasks run on a shared two-thread pool
 * and report to addressHandler on the UI thread. The handler clears the finished task's field,
 * replaces the array and notifies the adapter. A non-null task field blocks a second task of the
 * same kind from starting. Leaving the screen returns the selected address JSON and, after a
 * delete, an "isDelete" flag.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.CancelBookTask;
import com.talletia.weidian.task.GetAddressListTask;
import com.talletia.weidian.task.SettingDefaultBookTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 收货地址列表页
 */
public class ManageAddressActivity extends BaseActivity {

	private PullToRefreshListView	ll_pullview			= null;
	private LinearLayout			viewTop				= null;
	private AddressListAdapter		adapter				= null;
	private ListView				actualListView		= null;
	/**
	 * Holds every row the adapter draws and is replaced as a whole on each load. It starts empty,
	 * so the list shows no rows until data arrives.
	 */
	private JSONArray				addressJsonArray	= new JSONArray();

	/**
	 * Each task field also marks a running task: the run methods start a task only when its field
	 * is null. The handler and stopAllTask set the field back to null so a later request can
	 * start.
	 */
	private GetAddressListTask		getAddressListTask	= null;
	private SettingDefaultBookTask	settingDefaultBookTask	= null;
	private CancelBookTask			cancelBookTask		= null;

	private int						viewStatus			= 0;
	/**
	 * All three task types share these two threads. onDestroy shuts the pool down, so no task can
	 * be submitted after that.
	 */
	private ExecutorService			threadPool			= Executors.newFixedThreadPool(2);
	/**
	 * While this stays -1, each row's own "isdefult" value decides whether its default label
	 * shows. A value of 0 or more makes only the row at that position show the label.
	 */
	private int						defaultPos			= -1;

	private final static int		REFRESH_STEP		= 10;
	private final static int		RESULT_ADD_BOOK		= 1;
	private int						stopIndex			= REFRESH_STEP;

	private LinearLayout			ll_back				= null;
	private TextView				tv_top_title		= null;
	private LinearLayout			ll_right_title		= null;
	/**
	 * Set once a delete succeeds, and reported back to the caller as the "isDelete" extra when the
	 * user leaves.
	 */
	private Boolean 				isDelete = false;
	private boolean                 selectAddress = false;
	/**
	 * Id of the address to mark with the check icon, read from the "AddressId" extra. It may be
	 * null, and then no row is marked.
	 */
	private String                  curAddressId  = "";
	/**
	 * Filled by getView when the row whose id matches curAddressId is bound, and cleared on every
	 * reload. It is therefore non-null only after that row has been drawn at least once.
	 */
	private JSONObject              curAddrObj = null;

	public JSONObject getCurAddrObj() {
	    return curAddrObj;
    }

    public void setCurAddrObj(JSONObject curAddrObj) {
	    this.curAddrObj = curAddrObj;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_address);
		// mContext must be set before initView, because the font helpers and the adapter's
		// inflater use it.
		mContext = this;

		// initView must run first, because initValue notifies the adapter that initView creates.
		initView();
		initValue();
	}

	private void initView() {

		viewTop = (LinearLayout) findViewById(R.id.view_top);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("收货地址");

		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.GONE);
		
		
		findViewById(R.id.add_address).setOnClickListener(this);

		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont((Button) findViewById(R.id.add_address), mContext, "fonts/zhunyuan.ttf");

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_address);
		adapter = new AddressListAdapter();
		// Pull-down and pull-up both reload the whole list; neither one loads extra pages.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Clearing the field first lets the guard in runGetAddressListTask start a
					// fresh request even if an earlier reference was left set.
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception ex) {
					// On failure the pull-up indicator is closed here; otherwise it is closed by
					// getAddressList or by the scroll listener.
					ll_pullview.onRefreshComplete();
					ex.printStackTrace();
				}
			}

		});
		actualListView = ll_pullview.getRefreshableView();
		this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		// The scroll listener also closes any refresh indicator that is still showing.
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();

	}

	private void initValue() {
		Intent intent = getIntent();
		// When selectAddress is true, tapping a row ends the screen and returns that row as the
		// result.
		selectAddress = intent.getBooleanExtra("selectAddress", false);
		try {
			String strJson = intent.getStringExtra("address");
			curAddressId = intent.getStringExtra("AddressId");
			// A caller-supplied JSON object with a "Data" array is shown directly without a
			// network call. If the JSON is malformed, a JSONException leaves the list empty and no
			// fetch is started.
			if (strJson != null) {
				JSONObject jsonObject = new JSONObject(strJson);
				addressJsonArray = jsonObject.getJSONArray("Data");
				adapter.notifyDataSetChanged();
			} else {
				runGetAddressListTask();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void runSettingDefaultBookTask(String consignee_id) {
		// The consignee id is the task's only parameter, and the outcome arrives at
		// addressHandler.
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (settingDefaultBookTask == null) {
			settingDefaultBookTask = new SettingDefaultBookTask(mContext, addressHandler);
			String[] par = { consignee_id };
			settingDefaultBookTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runCancelBookTask(String consignee_id) {
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String[] par = { consignee_id };
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}

	@SuppressWarnings("deprecation")
	Handler	addressHandler		= new Handler() {

									@SuppressLint("NewApi")
                                    @Override
									public void handleMessage(Message msg) {
										JSONObject jsonObject = null;
										try {
											if (msg.obj != null) {
												// msg.obj is parsed from its toString form. Text
												// that is not a JSON object throws and falls into
												// the catch below, which shows the timeout toast and
												// cancels every task.
												jsonObject = new JSONObject(msg.obj.toString());
											}
											switch (msg.what) {
												// The parsed object is handed to getAddressList. If
												// msg.obj was null, the call there throws and the
												// outer catch handles it the same way as bad JSON.
												case 188:
													LoadingDialog.dismissProgressDialog();
													getAddressListTask = null;
													getAddressList(jsonObject);
													break;
												case 189:
													LoadingDialog.dismissProgressDialog();
													getAddressListTask = null;
													Toast.makeText(mContext, getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
													break;
												// The list field is cleared before reloading so that
												// runGetAddressListTask's null guard does not skip
												// the reload.
												case 190:
													LoadingDialog.dismissProgressDialog();
													cancelBookTask = null;
													getAddressListTask = null;
													isDelete = true;
													runGetAddressListTask();
													Toast.makeText(mContext, getString(R.string.book_delete_seccuss), Toast.LENGTH_SHORT).show();
													break;
												case 191:
													LoadingDialog.dismissProgressDialog();
													cancelBookTask = null;
													Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
													break;
												// This path ends the screen without setting a result
												// here.
												case 196:
													LoadingDialog.dismissProgressDialog();
													settingDefaultBookTask = null;
													finish();
													break;
												case 197:
													LoadingDialog.dismissProgressDialog();
													settingDefaultBookTask = null;
													Toast.makeText(mContext, getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT).show();
													break;
												// Code 0 cancels all running tasks as well as
												// showing the timeout message.
												case 0:
													LoadingDialog.dismissProgressDialog();
													Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
													stopAllTask();
													break;
												default:
													break;
											}
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
											stopAllTask();
										}
									};
								};

	AbsListView.OnScrollListener	scrollListener		= new AbsListView.OnScrollListener() {
												@Override
												public void onScrollStateChanged(AbsListView view, int scrollState) {
													viewStatus = scrollState;
													ll_pullview.onRefreshComplete();
												}

												@Override
												public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
														int totalItemCount) {
												}
											};

	/**
	 * Every row uses this single type. The type is checked before a recycled view is reused.
	 */
	private class ItemType {
		public static final int	TYPE_ADDRESSINFO	= 1;
	}

	/**
	 * Attached as a view's tag. It lets a recycled view be checked for its type and gives back its
	 * cached child views.
	 */
	private class ItemTag {
		int				type;
		AddressItemView	item;
	}

	/**
	 * Caches a row's child views, so findViewById runs only once for each inflated row.
	 */
	private class AddressItemView {
		ImageView	iv_selected;
		LinearLayout	ll_address;
		LinearLayout	ll_choise_delete;
		LinearLayout	ll_choise_edit;
		TextView	tv_default_address;
		TextView	tv_name;
		TextView	tv_phone;
		TextView	tv_address;
		TextView	tv_choise_delete;
	}

	private class AddressListAdapter extends BaseAdapter {
		private int	count	= 0;

		@Override
		public int getCount() {
			// The count is read from the current array on every call, so replacing the array and
			// then calling notifyDataSetChanged is enough to redraw the list.
			count = addressJsonArray.length(); // totalCount
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// An index that is out of range or does not hold an object throws JSONException,
				// and the method then returns null.
				jsonObject = addressJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return addAddressView(position, convertView);
		}

		/**
		 * Whether the recycled view was built for the given item type.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean result = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					result = true;
				}
			}
			return result;
		}

		private View addAddressView(final int position, View convertView) {
			final AddressItemView itemView;
			// A new row is inflated when there is nothing to recycle or the recycled view's tag is
			// of another type. Otherwise the cached holder is reused.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO)) {
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consignee_address, null);

				itemView.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
				itemView.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) convertView.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				itemView.tv_choise_delete = (TextView) convertView.findViewById(R.id.tv_choise_delete);
				itemView.ll_choise_delete = (LinearLayout) convertView.findViewById(R.id.ll_choise_delete);
				itemView.ll_choise_edit = (LinearLayout) convertView.findViewById(R.id.ll_choise_edit);

				FontUtil.setFont(itemView.tv_name, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_phone, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_default_address, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_address, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_choise_delete, mContext, "fonts/zhunyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			// Every field is read with getString or getInt, so one missing key throws
			// JSONException and skips the rest of this row's binding.
			try {
				// 初始化数据
			    final JSONObject json = addressJsonArray.getJSONObject(position);
				String type = json.getString("isdefult");
				final String name = json.getString("receiveUserName");
				final String phone = json.getString("receiveUserTel");
				final String deliveryAddress = json.getString("deliveryAddress");
				final String strPro = json.getString("provice");
				final String strProCode = json.getString("provicecode");
				final String strCity = json.getString("city");
				final String strCityCode = json.getString("citycode");
				final String strCounty = json.getString("deliveryArea");
				final String strCountyCode = json.getString("deliveryAreacode");
				// The parts are joined with no separator, for example province "A", city "B", area
				// "C" and street "D" give "ABCD".
				String address = strPro + strCity + strCounty + deliveryAddress;
				final String strZip = json.getString("deliveryZip");
				final String payUsertel  = json.getString("pay_usertel");
				final String payUsername = json.getString("pay_username");
				final String consigneeId = json.getString("consignee_id");

				final int isdefult = json.getInt("isdefult");

				// The default label is taken from the row's "isdefult" string only while
				// defaultPos is -1. Otherwise it shows only at position defaultPos.
				if (  type.equals("1") && (defaultPos == -1)) { // 是否默认
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				}
				else if( defaultPos >= 0 && defaultPos == position ){
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				}
				else{
					itemView.tv_default_address.setVisibility(View.GONE);
				}

				// Binding the matching row also records it as curAddrObj, which onBackPressed and
				// the back button return to the caller.
				if( curAddressId != null && !"".equals(curAddressId)&& consigneeId.equals(curAddressId)){
					itemView.iv_selected.setVisibility(View.VISIBLE);
					setCurAddrObj(json);
				}else{
					itemView.iv_selected.setVisibility(View.GONE);
				}

				itemView.tv_name.setText(name);
				// For numbers longer than 7 digits, characters 4 to 7 are masked, so "12345678901"
				// shows as "123****8901". Shorter numbers are shown unchanged.
				if (phone.length() > 7) {
					String showPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
					itemView.tv_phone.setText(showPhone);
				} else {
					itemView.tv_phone.setText(phone);
				}
				itemView.tv_address.setText(address);

				TextView tv_default_address = itemView.tv_default_address;
				// Delete runs CancelBookTask with this row's id. If it succeeds, the handler
				// reloads the list.
				itemView.ll_choise_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						runCancelBookTask(consigneeId);
					}
				});
				
				// Outside select mode, tapping the address does nothing.
				itemView.ll_address.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(selectAddress){
							Intent intent = new Intent();
							intent.putExtra("address",json.toString());
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
				
				// Every field is passed so the edit form opens already filled. Request code 1
				// makes onActivityResult reload the list after a successful save.
				itemView.ll_choise_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent addIntent = new Intent();
						addIntent.putExtra("page_from", "");
						addIntent.putExtra("consignee_id", consigneeId);
						addIntent.putExtra("receiveUserName", name);
						addIntent.putExtra("receiveUserTel", phone);
						addIntent.putExtra("provice", strPro);
						addIntent.putExtra("provicecode", strProCode);
						addIntent.putExtra("city", strCity);
						addIntent.putExtra("citycode", strCityCode);
						addIntent.putExtra("deliveryArea", strCounty);
						addIntent.putExtra("deliveryAreacode", strCountyCode);
						addIntent.putExtra("deliveryAddress", deliveryAddress);
						addIntent.putExtra("deliveryZip", strZip);
						addIntent.putExtra("isEdit", true);
						addIntent.putExtra("pay_usertel", payUsertel);
						addIntent.putExtra("pay_username", payUsername);
						addIntent.putExtra("isdefult", isdefult);
						addIntent.putExtra("title", "编辑收货地址");

						addIntent.setClass(mContext, AddAddressActivity.class);
						startActivityForResult(addIntent,1);
					}
				});
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	private void getAddressList(JSONObject jsonObject) {
		// 显示收货地址列表
		try {
			// A missing "Data" key throws JSONException, which keeps the previous array but still
			// closes the refresh indicator below.
			addressJsonArray = jsonObject.getJSONArray("Data");
			if(addressJsonArray.length() <= 0){
				Toast.makeText(mContext,getString(R.string.no_data_gainBook), Toast.LENGTH_SHORT).show();
			}
			// The selection is cleared because the array was replaced. It is set again when the
			// matching row is next bound.
			setCurAddrObj(null);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ll_pullview.onRefreshComplete();
	}

	private void runGetAddressListTask() {
		if (getAddressListTask == null) {
			LoadingDialog.showProgressDialog(mContext, addressHandler);
			getAddressListTask = new GetAddressListTask(mContext, addressHandler);
			// The list task gets a single empty-string parameter.
			String[] par = { "" };
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled before the pool is shut down, and both happen before the base class
		// tears down.
		stopAllTask();
		threadPool.shutdownNow();
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * Each task is cancelled with interruption, and its field is set to null so the run methods
	 * can start a new one later.
	 */
	private void stopAllTask() {
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (cancelBookTask != null) {
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		if (settingDefaultBookTask != null) {
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}


	@Override
	public void onBackPressed() {
		// The "isDelete" extra is present only after a successful delete. The "address" extra is
		// an empty string when no row matched curAddressId.
		Intent intent = new Intent();
		if(isDelete)
			intent.putExtra("isDelete", true);
		intent.putExtra("address",curAddrObj == null ? "" : curAddrObj.toString());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back button returns the same result as onBackPressed.
			case R.id.ll_back:
				Intent intent = new Intent();
				if(isDelete)
					intent.putExtra("isDelete", true);
				intent.putExtra("address",curAddrObj == null ? "" : curAddrObj.toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.add_address:
				// Opens the same form used for editing, with every field blank, isEdit set to
				// false and isdefult set to 0.
				Intent addIntent = new Intent();
				addIntent.putExtra("page_from", "");
				addIntent.setClass(mContext, AddAddressActivity.class);
				addIntent.putExtra("consignee_id","");
				addIntent.putExtra("receiveUserName","");
				addIntent.putExtra("receiveUserTel","");
				addIntent.putExtra("provice","");
				addIntent.putExtra("provicecode","");
				addIntent.putExtra("city","");
				addIntent.putExtra("citycode","");
				addIntent.putExtra("deliveryArea","");
				addIntent.putExtra("deliveryAreacode","");
				addIntent.putExtra("deliveryAddress","");
				addIntent.putExtra("deliveryZip","");
				addIntent.putExtra("isEdit", false);
				addIntent.putExtra("pay_usertel", "");
				addIntent.putExtra("pay_username", "");
				addIntent.putExtra("isdefult", 0);
				addIntent.putExtra("title","添加收货地址");
			startActivityForResult(addIntent,1);
				break;
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Add and edit both use request code 1, so any successful return reloads the list. The
		// reload is skipped if a list task is still running.
		switch (requestCode){
			case 1:
				if(resultCode == RESULT_OK){
					runGetAddressListTask();
				}
				break;
		}
	}
}
