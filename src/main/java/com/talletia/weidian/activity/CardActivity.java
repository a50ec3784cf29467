/*
 * Shows the user's card coupons, lets them bind a new card by number and password, and hands a
 * chosen card back to the caller. onCreate reads the "card" and "buy" extras, shows a loading
 * dialog and starts a task to fetch the list. That task's reply reaches the handler as what 225,
 * which rebuilds value and the adapter. The add panel (ll_add) swaps places with the list or empty
 * view, and its confirm button starts a bind task whose reply (what 224) appends the new card.
 * After any handler message both tasks are cancelled and cleared. Picking a card returns the
 * tapped view's tag as the "card" result and finishes.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.CardAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.BindCardAsyncTask;
import com.talletia.weidian.task.GrainCardAsyncTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的卡券
 */
public class CardActivity extends BaseActivity {

	/**
	 * Assigned only once a response holds cards; onDestroy walks its children to release row
	 * images.
	 */
	private ListView lv_list;
	private ImageView iv_nocard;
	/**
	 * Cards currently shown; null until the first successful load, and checked by onBackPressed
	 * and refreshAdd to choose between list and empty view.
	 */
	private JSONArray value = null;
	private PullToRefreshListView lv_card;
	private CardAdapter adapter;
	/**
	 * Taken from the "card" extra and passed to every CardAdapter built here.
	 */
	private String CARD_USED = "";// 当前已选择的卡券

	private LinearLayout ll_top, ll_back, ll_add, ll_none, ll_card;
	private TextView tv_title, tv_nocard, tv_confirm;
	private BindCardAsyncTask bindCardAsyncTask = null;
	private GrainCardAsyncTask grainCardAsyncTask = null;
	/**
	 * Taken from the "buy" extra, default true, and copied onto the adapter each time it is built
	 * or refreshed.
	 */
	Boolean BUY = true;

	/**
	 * Dismisses the loading dialog first, then routes by what. A parsing exception shows the
	 * timeout toast, and the finally block cancels both tasks so the next request creates fresh
	 * ones.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 225:// 卡券列表结果
					refreshList(msg.obj);
					break;
				case 224:// 绑定卡券结果
					refreshAdd(msg.obj);
					break;
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				stopAllTask();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_card);
		initView();
		initValue();
	}

	@Override
	public void onBackPressed() {
		// While the add panel is open, back does not leave the screen; it returns to the list if
		// value has cards, or to the empty view otherwise.
		if (ll_add.getVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			if (value != null && value.length() > 0) {
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			} else {
				ll_none.setVisibility(View.VISIBLE);
				lv_card.setVisibility(View.GONE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The title is reset here because opening the add panel changed it to card_add.
			this.tv_title.setText(R.string.card_title);
			onBackPressed();
			break;
		case R.id.ll_card:
			// ll_card acts as the add entry: it hides list and empty view and shows the add form.
			ll_none.setVisibility(View.GONE);
			lv_card.setVisibility(View.GONE);
			ll_add.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.card_add);
			ll_card.setVisibility(View.GONE);
			break;
		case R.id.tv_confirm:
			onAdd();
			break;
		case R.id.tv_use:
			// The view's tag carries the card that onUse returns to the caller.
			onUse(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// If no cards were ever loaded, lv_list is still null; the exception is swallowed so
			// super.onDestroy still runs.
			destroyView(this.findViewById(R.id.tv_nocard));
			destroyView(this.findViewById(R.id.iv_nocard));
			for (int i = 0; i < lv_list.getChildCount(); i++) {
				destroyView(lv_list.getChildAt(i).findViewById(R.id.iv_image));
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// 初始界面
	private void initView() {
		ll_top = (LinearLayout) findViewById(R.id.view_top);
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.card_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		ll_card.setVisibility(View.VISIBLE);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_nocard = (TextView) this.findViewById(R.id.tv_nocard);
		iv_nocard = (ImageView) this.findViewById(R.id.iv_nocard);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		lv_card = (PullToRefreshListView) findViewById(R.id.lv_card);
		et_number = (EditText) findViewById(R.id.et_number);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		ll_back.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		FontUtil.changeFonts(this.ll_card, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_confirm, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(et_number, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_pwd, mContext, "fonts/xiyuan.ttf");
		// The list stays hidden until refreshList finds cards.
		lv_card.setVisibility(View.GONE);
	}

	// 初始数据
	private void initValue() {
		CARD_USED = this.getIntent().getStringExtra("card");
		BUY = this.getIntent().getBooleanExtra("buy", true);
		// A missing extra becomes "" so the adapter never receives null.
		if (CARD_USED == null)
			CARD_USED = "";
		// The handler is passed so the dialog and the task share the same reply path.
		LoadingDialog.showProgressDialog(mContext, handler);
		grainCardAsyncTask = new GrainCardAsyncTask(mContext, handler);
		// No parameters are sent; the null array goes to the varargs as is.
		String[] p = null;
		grainCardAsyncTask.execute(p);
	}

	// 加载完数据
	private void refreshList(Object obj) throws Exception {
		ll_card.setVisibility(View.VISIBLE);
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// A reply is used only when ResultCode is "1000" and Data is neither "null" nor empty;
			// otherwise the server's Message is toasted and the views stay as they were.
			if (!jo.getString("ResultCode").equals("1000")
					|| jo.getString("Data").equalsIgnoreCase("null")
					|| jo.getString("Data").length() <= 0) {// 没有找到
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONArray temp = jo.getJSONArray("Data");
				// Each element is copied into a fresh array, replacing any earlier list.
				value = new JSONArray();
				for (int i = 0; i < temp.length(); i++) {
					jo = temp.getJSONObject(i);
					value.put(jo);
				}
				if (value != null && value.length() > 0) {
					ll_none.setVisibility(View.GONE);
					lv_card.setVisibility(View.VISIBLE);
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					// The context menu is registered each time an adapter is built.
					this.registerForContextMenu(lv_list);
					adapter = new CardAdapter(CardActivity.this, value,
							CARD_USED);
					adapter.BUY = BUY;
					lv_card.setAdapter(adapter);
				} else {
					ll_none.setVisibility(View.VISIBLE);
					lv_card.setVisibility(View.GONE);
				}

			}
		}
	}

	// 绑定卡券结果
	private void refreshAdd(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// The server's Message is toasted whatever the result code.
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
			// On "1000" the form is cleared and the list shown, even if it was empty before.
			if (jo.getString("ResultCode").equals("1000")) {
				et_number.setText("");
				et_pwd.setText("");
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
				// With cards already shown, the new card is appended to the existing adapter;
				// otherwise the adapter is built the same way refreshList does it.
				if (value != null && value.length() > 0) {
					value.put(jo.getJSONObject("Data"));
					adapter.value = value;
					adapter.BUY = BUY;
					adapter.notifyDataSetChanged();
					// Ends any pull-to-refresh animation still showing.
					lv_card.onRefreshComplete();
				} else {
					value = new JSONArray();
					value.put(jo.getJSONObject("Data"));
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					this.registerForContextMenu(lv_list);
					adapter = new CardAdapter(CardActivity.this, value,
							CARD_USED);
					adapter.BUY = BUY;
					lv_card.setAdapter(adapter);
				}
			}
		}
	}

	private EditText et_number;
	private EditText et_pwd;

	/**
	 * Both fields must be non-empty; number and password are sent in that order, and the reply
	 * arrives as what 224.
	 */
	private void onAdd() {
		if (TextUtils.isEmpty(et_number.getText().toString())
				|| TextUtils.isEmpty(et_pwd.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.card_add_error),
					Toast.LENGTH_SHORT).show();
		} else {
			LoadingDialog.showProgressDialog(mContext, handler);
			bindCardAsyncTask = new BindCardAsyncTask(mContext, handler);
			String[] p = new String[] { et_number.getText().toString(),
					et_pwd.getText().toString() };
			bindCardAsyncTask.execute(p);
		}
	}

	private void onUse(View v) {
		JSONObject tag = (JSONObject) v.getTag();
		Intent intent = new Intent();
		// The tag's toString, JSON text for a JSONObject tag, is returned under "card", the same
		// key initValue reads, so the caller can pass it back in later.
		intent.putExtra("card", v.getTag().toString());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Cancels with interruption and nulls each field, so a later onAdd or load always builds a new
	 * task.
	 */
	private void stopAllTask() {
		if (bindCardAsyncTask != null) {
			bindCardAsyncTask.cancel(true);
			bindCardAsyncTask = null;
		}
		if (grainCardAsyncTask != null) {
			grainCardAsyncTask.cancel(true);
			grainCardAsyncTask = null;
		}
	}
}
