/*
 * Shows the user's delivery addresses in a pull-to-refresh list and returns the tapped address, as
 * JSON, to the caller. Fetching the list, setting a default and deleting each run as a task on a
 * two-thread pool. Each task reports back through addressHandler with a message code, and the
 * handler clears the matching task field so the next request of that kind can start. The adapter
 * reads the shared addressJsonArray directly, so the rows change only after notifyDataSetChanged.
 * The edit button opens ManageAddressActivity with the last full response, and a RESULT_OK from it
 * triggers a refetch.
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

public class SelectAddressActivity extends BaseActivity {

	private static final int REFRESH_STEP = 10;
	/**
	 * 编辑地址回来
	 */
	private static final int RESULT_ADD_BOOK = 1;

	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private AddressListAdapter adapter = null;
	/**
	 * consignee_id of the address the caller had selected, read from the launching intent; each
	 * fetch compares it with every entry to set isDelete.
	 */
	private String AddressId;
	private ListView actualListView = null;

	/**
	 * Starts empty so the adapter reports zero rows before the first fetch arrives; each
	 * successful fetch replaces it wholesale rather than merging.
	 */
	private JSONArray addressJsonArray = new JSONArray();
	/**
	 * Last full successful response; it stays null until the first fetch succeeds, which keeps the
	 * edit button inert until then.
	 */
	private JSONObject addressJsonObject = null;

	/**
	 * Each task field doubles as a busy flag: the run methods start a task only while the field is
	 * null, and the handler cases reset it when the task reports.
	 */
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask = null;
	private CancelBookTask cancelBookTask = null;

	private int viewStatus = 0;
	/**
	 * Two worker threads let a list fetch run alongside a default or delete request; the pool is
	 * shut down in onDestroy.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/**
	 * -1 means no row chosen locally, so the default badge follows the server's isdefult flag (see
	 * addAddressView).
	 */
	private int defaultPos = -1;
	private int stopIndex = REFRESH_STEP;

	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;
	
	/**
	 * True after a fetch in which AddressId was not found; the back paths then report RESULT_OK.
	 */
	private Boolean isDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seclet_address);
		// mContext must be set before initView, which uses it for fonts and for the adapter's
		// inflater.
		mContext = this;
		initView();
		initValue();
	}

	/**
	 * 列表项类型常量
	 */
	private class ItemType {
		/**
		 * The only row type; it is stored in each row's tag so recycled views can be checked
		 * before reuse.
		 */
		public static final int TYPE_ADDRESSINFO = 1;
	}

	private void initView() {
		viewTop = (LinearLayout) findViewById(R.id.view_top);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.select_addreee));

		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);

		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.layout_dialog_edit));
		tv_right_title.setOnClickListener(this);

		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_right_title, mContext, "fonts/zhunyuan.ttf");

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_address);

		adapter = new AddressListAdapter();
		// BOTH enables pull-down and pull-up, and either one reloads the whole list.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Cancelling and clearing the field makes runGetAddressListTask start
							// a new fetch in place of one that has not reported back yet.
							if (getAddressListTask != null) {
								getAddressListTask.cancel(true);
							}
							getAddressListTask = null;
							runGetAddressListTask();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							if (getAddressListTask != null) {
								getAddressListTask.cancel(true);
							}
							getAddressListTask = null;
							runGetAddressListTask();
						} catch (Exception ex) {
							// Ends the pull animation here, because when starting the fetch
							// throws, no success message arrives to end it through getAddressList.
							ll_pullview.onRefreshComplete();
							ex.printStackTrace();
						}
					}

				});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}

	private void initValue() {
		// When the extra is absent this is null, no entry equals it, and isDelete becomes true
		// after every fetch.
		AddressId = getIntent().getStringExtra("AddressId");
		runGetAddressListTask();
	}

	private class AddressListAdapter extends BaseAdapter {
		private int count = 0;

		@Override
		public int getCount() {
			// Recomputed from the shared array on each call, so the list follows the latest
			// replacement.
			count = addressJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = addressJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids are not stable across refetches.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = addAddressView(position, convertView);

			return itemView;
		}

		private View addAddressView(int position, View convertView) {

			AddressItemView itemView = null;
			// Inflates a new row when there is nothing to recycle or the recycled tag is not an
			// address row; otherwise it reuses the holder from the tag so findViewById runs only
			// once per row.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO)) {
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_address, null);
				itemView.ll_address = (LinearLayout) convertView
						.findViewById(R.id.ll_address);
				itemView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) convertView
						.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				FontUtil.setFont(itemView.tv_name, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_phone, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_default_address, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_address, mContext,
						"fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			try {
				// getString throws when a key is missing; the catch then leaves the recycled row's
				// earlier text and click listener in place.
				final JSONObject json = addressJsonArray.getJSONObject(position); 
				String type = json.getString("isdefult");
				String name = json.getString("receiveUserName");
				String phone = json.getString("receiveUserTel");
				String deliveryAddress = json.getString("deliveryAddress");

				String strPro = json.getString("provice");
				String strProCode = json.getString("provicecode");
				String strCity = json.getString("city");
				String strCityCode = json.getString("citycode");
				String strCounty = json.getString("deliveryArea");
				String strCountyCode = json.getString("deliveryAreacode");

				// The parts are joined with no separators: province "A", city "B", area "C" and
				// street "D 1" give "ABCD 1".
				String address = strPro + strCity + strCounty
						+ deliveryAddress;

				String deliveryZip = json.getString("deliveryZip");
				String payUserTel = json.getString("pay_usertel");
				String payUserName = json.getString("pay_username");
				String consigneeID = json.getString("consignee_id");
				int position_address = json.getInt("isdefult");
				// && binds tighter than ||. With defaultPos -1, a row whose isdefult is "1" shows
				// the badge; with defaultPos 2, only row 2 shows it, whatever the server flag
				// says.
				if (type.equals("1") && defaultPos == -1
						|| (defaultPos >= 0 && defaultPos == position)) {
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				} else {
					itemView.tv_default_address.setVisibility(View.GONE);
				}
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);
				final TextView tv_default_address = itemView.tv_default_address;
				// A tap returns the row's whole JSON under "address" with RESULT_OK and closes the
				// screen.
				itemView.ll_address.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("address", json.toString());
						setResult(RESULT_OK, intent);
						SelectAddressActivity.this.finish();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private boolean isTypeCorrect(View convertView, int type) {
			boolean returnVar = false;
			// A view with no tag counts as the wrong type and is re-inflated.
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					returnVar = true;
				}
			}
			return returnVar;
		}

	}

	/**
	 * Holder pairing a row type with its cached views; it is attached through setTag.
	 */
	private class ItemTag {
		int type;
		AddressItemView item;
	}

	private class AddressItemView {
		LinearLayout ll_address;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_default_address;
		TextView tv_address;
	}

	/** 设置默认收货地址 */
	private void runSettingDefaultBookTask(String consignee_id) {
		// The dialog is shown even when a task is already running; no second task starts, and the
		// running task's message dismisses it.
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (settingDefaultBookTask == null) {
			settingDefaultBookTask = new SettingDefaultBookTask(mContext,
					addressHandler);
			String[] par = new String[] { consignee_id };
			settingDefaultBookTask.executeOnExecutor(threadPool, par);
		}
	}

	/** 删除地址 */
	private void runCancelBookTask(String consignee_id) {
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String[] par = new String[] { consignee_id };
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}

	private void getAddressList(JSONObject jsonObject) {
		try {
			// If "Data" is missing, the JSONException leaves the previous array in place, and the
			// refresh is still completed below.
			addressJsonArray = jsonObject.getJSONArray("Data");
			// Assume the caller's address is gone until a match turns up: with AddressId "12" and
			// entries "10" and "12", the loop stops at the second with isDelete false.
			isDelete = true;
			for (int i = 0; i < addressJsonArray.length(); i++) {
				if (addressJsonArray.getJSONObject(i).get("consignee_id").equals(AddressId)) {
					isDelete = false;
					break;
				}
			}
			if (addressJsonArray.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.no_data_gainBook),
						Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try block, so the pull animation ends even when parsing fails.
		ll_pullview.onRefreshComplete();
	}

	/** 获取收货地址列表 */
	private void runGetAddressListTask() {
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (getAddressListTask == null) {
			getAddressListTask = new GetAddressListTask(mContext, addressHandler);
			// The fetch task gets a single empty-string parameter.
			String[] par = new String[] { "" };
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			// Any scroll state change also ends a pending pull animation.
			ll_pullview.onRefreshComplete();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Created in a field initializer on the UI thread, so every task result is handled there.
	 */
	Handler addressHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				//防止接口数据为null而抛出异常
				if(msg.obj != null) {
					// A payload that is not valid JSON throws here and is handled by the catch
					// below, like a timeout.
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Timeout: every task is cancelled and its field cleared, so later requests can
				// start fresh.
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 188:// 获取地址列表成功
					LoadingDialog.dismissProgressDialog();
					getAddressListTask = null;
					// Kept for the edit button before it is parsed into rows.
					addressJsonObject = jsonObject;
					getAddressList(jsonObject);
					break;
				case 189:
					LoadingDialog.dismissProgressDialog();
					getAddressListTask = null;
					Toast.makeText(mContext,
							getString(R.string.get_book_list_fail),
							Toast.LENGTH_SHORT).show();
					break;

				case 190:
					LoadingDialog.dismissProgressDialog();
					cancelBookTask = null;
					// Both fields are cleared before the refetch, so a new list fetch starts even
					// when an earlier one has not reported.
					getAddressListTask = null;
					runGetAddressListTask();
					Toast.makeText(mContext, getString(R.string.book_delete_seccuss),
							Toast.LENGTH_SHORT).show();
					break;

				case 191:
					LoadingDialog.dismissProgressDialog();
					cancelBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_delete_fail),
							Toast.LENGTH_SHORT).show();
					break;

				case 196:
					LoadingDialog.dismissProgressDialog();
					settingDefaultBookTask = null;
					// On success the screen closes without setting a result.
					finish();
					break;

				case 197:
					LoadingDialog.dismissProgressDialog();
					settingDefaultBookTask = null;
					Toast.makeText(mContext,
							getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onDestroy() {

		// Tasks are cancelled before shutdownNow interrupts the pool's workers.
		stopAllTask();
		threadPool.shutdownNow();
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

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
		// Sets RESULT_OK with an intent that has no "address" extra, unlike a row tap.
		if (isDelete) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			if (isDelete) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			SelectAddressActivity.this.finish();
			break;

		case R.id.tv_right_title:
			// Ignored until the first fetch has succeeded.
			if (addressJsonObject == null) {
				break;
			}
			Intent addIntent = new Intent();
			// The manage screen receives the full response JSON under "address", and "page_from"
			// is set to an empty string.
			addIntent.putExtra("page_from", "");
			addIntent.setClass(mContext, ManageAddressActivity.class);
			addIntent.putExtra("address", addressJsonObject.toString());
			startActivityForResult(addIntent, RESULT_ADD_BOOK);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_BOOK:
			// Only RESULT_OK from the manage screen reloads the list; any other result leaves it
			// as it is.
			if (resultCode == RESULT_OK) {
				runGetAddressListTask();
			}
			break;
		default:
			break;
		}
	}
}
