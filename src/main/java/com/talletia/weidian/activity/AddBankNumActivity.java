/*
 * Shows a form where a merchant enters or changes bank payout details: holder name, ID card, a
 * bank picked from a popup list, branch, card number typed twice, and a province/city/county. On
 * start it fetches the merchant's stored details with MyProfitAsyncTask and prefills the form from
 * the reply. That task and BandbankaccountTask both report to one Handler, which dispatches on
 * msg.what. Saving goes through a confirmation dialog, then local checks, then the save task,
 * which gets bank and branch joined by a space that the load path splits apart again. The addbank
 * intent flag picks first-time mode, with a skip button and no back, or change mode.
 */
package com.talletia.weidian.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChoiseAreaDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.BandbankaccountTask;
import com.talletia.weidian.task.MyProfitAsyncTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the spinner's selection listener, but the bank actually saved comes from
 * account_bank_view, which the popup list fills.
 */
public class AddBankNumActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	private TextView tv_save_info;
	private TextView tv_skip;
	private EditText et_person_name;
	private EditText et_idcard;
	private EditText et_bank_num;
	private EditText et_bank_num_retype;
	private EditText et_bank_branch;
	private TextView tv_tips;
	private TextView tv_address;
	private Spinner spinner_account_open_bank;
	private Dialog mDialog = null;
	
	LinearLayout ll_back = null;
	
	private TextView tvTopTitle = null;
	
	private MyProfitAsyncTask mMyProfitTask;//获取商户信息
	
	/**
	 * Region parts start empty and are set either by the load reply or by the area dialog; the
	 * save sends whatever the last of those two wrote.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	
	/**
	 * Read from the "addbank" intent extra in initTopBar, before initView, onBackPressed and the
	 * save reply consult it; defaults to false, meaning change mode.
	 */
	private boolean addbank = false;//是否是新加银行账号false修改银行账号
	
	private String bankaccount = null;
	private String bankname = null;
	private String masterName = null;
	/**
	 * Branch part split off the stored bank name at its first space; stays null when the loaded
	 * name has no space.
	 */
	private String bank_branch = null;
	
	/**
	 * Bank names from R.array.banks, filled in initValue; the popup adapter and its click handler
	 * both index into it by list position.
	 */
	private String[] banks = null;
	
	/**
	 * The open bank popup, or null once an item has been picked.
	 */
	private PopupWindow pop = null;
	
	private TextView account_bank_view;
	
	/**
	 * Non-null while a save is in flight; chgBankAccount starts no second save until the 292 reply
	 * or stopAllTask clears it.
	 */
	private BandbankaccountTask bandbankaccountTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		mContext = this;
		// initTopBar must run before initView because it sets addbank, which initView checks to
		// lay out the first-time buttons.
		initTopBar();
		initView();
		initValue();
		
	}

	// 初始化顶部TopBar
	private void initTopBar() {
		addbank = getIntent().getBooleanExtra("addbank", false);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(myOnClickListener);
		ll_back.setVisibility(View.VISIBLE);
		// In first-time mode the back control is hidden, matching onBackPressed, which then does
		// nothing.
		if (addbank) {
			tvTopTitle.setText(R.string.AddBankNum_add_bank);
			ll_back.setVisibility(View.GONE);
		} else {
			tvTopTitle.setText(R.string.AddBankNum_chg_bank);
			ll_back.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		FontUtil.changeFonts((ScrollView)findViewById(R.id.lay_bankinfo), this, "fonts/xiyuan.ttf");
		et_person_name = (EditText) findViewById(R.id.et_person_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		spinner_account_open_bank = (Spinner) findViewById(R.id.spinner_account_open_bank);
		et_bank_num = (EditText) findViewById(R.id.et_bank_num);
		et_bank_num_retype = (EditText) findViewById(R.id.et_bank_num_retype);
		et_bank_branch = (EditText) findViewById(R.id.et_bank_branch);
		tv_save_info = (TextView) findViewById(R.id.tv_save_info);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		account_bank_view = (TextView) findViewById(R.id.account_bank_view);
		account_bank_view.setOnClickListener(myOnClickListener);
		tv_save_info.setOnClickListener(myOnClickListener);
		FontUtil.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
		tv_skip.setOnClickListener(myOnClickListener);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_address = (TextView) findViewById(R.id.tv_address);
		//姓名
		et_person_name.addTextChangedListener(mynameTextWatcher);
		//开户行
		et_bank_branch.addTextChangedListener(mybranchTextWatcher);
		
		FontUtil.setFont(tv_skip, this, "fonts/zhunyuan.ttf");
		// First-time mode resizes the button row to 250 dp wide and shows the skip button next to
		// save.
		if (addbank) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
				
			p.width = ZteUtil.dip2px(this, 250);
			LinearLayout lladdnum = (LinearLayout) findViewById(R.id.ll_bank_num_but);
			lladdnum.setLayoutParams(p);
			tv_skip.setVisibility(View.VISIBLE);
		}
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens preset to the current region, so a prefilled address can be
				// kept or edited.
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext, province, city, area, true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mDialog != null) {
							mDialog.cancel();
						}
					}
				});
				mDialog.setOkBtnListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a full province, city and county choice is accepted; otherwise a
						// toast asks for it and the dialog stays open.
						if (!mDialog.isFullArea()) {
							Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
						} else {
							// These fields, not the tv_address text, are what chgBankAccount
							// sends; the label text only feeds its not-empty check.
							province = mDialog.getProvince();
							city = mDialog.getCity();
							area = mDialog.getCounty();
							tv_address.setText(mDialog.getProvince() + " " + mDialog.getCity() + " " + mDialog.getCounty());
							if (mDialog != null) {
								mDialog.cancel();
							}
						}
					}
				});
				mDialog.show();
		}
		});
		
		FontUtil.setFont(et_person_name, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_bank_num, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_bank_num_retype, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_bank_branch, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(account_bank_view, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_tips, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_skip, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
	}
	
	private void initValue() {
		// The profit task is created only once, since initValue runs only from onCreate; the
		// handler dismisses the loading dialog on any message it receives.
		if (mMyProfitTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			mMyProfitTask = new MyProfitAsyncTask(mContext, handler);
			mMyProfitTask.execute("");
		}
		Resources res = getResources();
		
		// The spinner gets the same bank list, but its selection callbacks are empty, so nothing
		// picked there reaches the save.
		ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, res.getStringArray(R.array.banks));
		apModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_account_open_bank.setAdapter(apModeAdapter);
		spinner_account_open_bank.setOnItemSelectedListener(this);
		banks = res.getStringArray(R.array.banks);
		
	}
	
	private void showBankPop() {
		try {
			// Hides the keyboard first, then waits 300 ms before building the popup anchored under
			// account_bank_view.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(account_bank_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					View view = LayoutInflater.from(AddBankNumActivity.this).inflate(R.layout.view_menu_bank, null);

					ListView listview = (ListView) view.findViewById(R.id.listview);
					listview.setAdapter(new ListAdapter(AddBankNumActivity.this));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView parent, View itemView, int position, long id) {
							// Position matches the banks index because the adapter renders banks
							// in order; a picked bank shows in red, unlike a loaded name set by
							// setMyBankName.
							account_bank_view.setText(banks[position]);
							account_bank_view.setTextColor(getResources().getColor(R.color.top_background_red));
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

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					pop.setWidth(width);
					// Height is three fifths of the screen, e.g. a 1920 px tall display gives 1152
					// px; the full-screen width set above is replaced by the anchor's width below.
					pop.setHeight(height * 3 / 5);
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setAnimationStyle(R.style.activityAnimation);
					pop.setWidth(account_bank_view.getWidth());
					pop.showAsDropDown(account_bank_view, 0, 0);
				}
			}, 300);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders one row per entry of banks, reusing each row's ItemView holder from the view tag;
	 * getItem and getItemId return fixed values because the click handler reads banks directly.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return AddBankNumActivity.this.banks.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int positon, View view, ViewGroup parent) {
			ItemView itemView = null;
			if (view == null) {
				itemView = new ItemView();
				view = layoutInflater.inflate(R.layout.item_integral_one, null);
				itemView.tv_text = (TextView) view.findViewById(R.id.tv_text);
				FontUtil.setFont(itemView.tv_text, AddBankNumActivity.this.mContext, "fonts/xiyuan.ttf");
				view.setTag(itemView);
			} else {
				itemView = (ItemView) view.getTag();
			}
			itemView.tv_text.setText(banks[positon]);
			return view;
		}

		class ItemView {
			TextView tv_text;
		}
	}
	
	private void setMyBankName() {
		//如果bankname不为空，则设置开户行信息
		if (bankname != null && !bankname.equals("")) {
			account_bank_view.setText(bankname);
			account_bank_view.setTextColor(getResources().getColor(R.color.default_text_content));
		} else {
			account_bank_view.setText(getString(R.string.AddBankNum_china_bank));
		}
	}
	
	// 商户信息与修改银行账号所需信息回传
		
	Handler handler = new Handler() {
		// Runs for every message, so the loading dialog closes on the first reply, whether it
		// succeeds or fails.
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.dismissProgressDialog();
			super.handleMessage(msg);
			try {
				JSONObject json = null;
				if (msg.obj != null) {
					json = new JSONObject(msg.obj.toString());
					// Any reply other than a save reply whose ResultCode is not 1000 shows the
					// server Message and stops here, before the switch on msg.what.
					if (json.getInt("ResultCode") != 1000 && msg.what != 292) {
						Toast.makeText(AddBankNumActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch(msg.what) {
				// 请求超时，结束所有任务
				case 0:
					// On timeout both tasks are cancelled and nulled, so pressing save can start a
					// fresh request.
					Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				
				// 获取到商户信息回调
				case 28:
					JSONObject jsondata = json.getJSONObject("Data");
					bankaccount = jsondata.getString("bankaccount").trim();
					bankname = jsondata.getString("bankname").trim();
					masterName = jsondata.getString("masterName").trim();
					province = jsondata.getString("bank_province").trim();
					city = jsondata.getString("bank_city").trim();
					area = jsondata.getString("bank_area").trim();
					et_idcard.setText(jsondata.getString("passPort").trim());
					// Example: bankname "BankA Road Branch" splits at index 5 into bankname
					// "BankA" and bank_branch "Road Branch"; with no space, indexOf gives -1 and
					// bank_branch keeps its old value.
					int len = bankname.indexOf(" ");
					if (len > 0) {
						bank_branch = bankname.substring(len + 1, bankname.length());
						bankname = bankname.substring(0, len);
					}
					
					et_person_name.setText(masterName);
					et_bank_branch.setText(bank_branch);
					setMyBankName();
					// The title follows whether the server already holds a card number, overriding
					// the title initTopBar chose from addbank.
					if (!TextUtils.isEmpty(bankaccount)) {
						tvTopTitle.setText(R.string.AddBankNum_chg_bank);
						et_bank_num.setText(bankaccount);
					} else {
						tvTopTitle.setText(R.string.AddBankNum_add_bank);
						et_bank_num.setText(bankaccount);
					}
					// The address label is replaced only when at least one region part is
					// non-empty; otherwise it keeps its layout text.
					if(!TextUtils.isEmpty(province)||!TextUtils.isEmpty(city)||!TextUtils.isEmpty(area)){
						tv_address.setText(province+" "+city+" "+area);
					}
					
					break;
				case 155:
					stopAllTask();
					break;
					// 修改银行账号
				case 292:
					// Clearing the reference lets the user retry after a failed save.
					bandbankaccountTask = null;
					//保存银行卡信息成功
					if (json.getInt("ResultCode") == 1000) {
						//新增银行卡成功
						if (addbank) {
							Intent intent = new Intent(AddBankNumActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							onBackPressed();
						}
						SharedPreferencesUtil.getInstance(mContext).putStringValue("isBankBinded", "true");
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_save_success), Toast.LENGTH_SHORT).show();
					} else {
						SharedPreferencesUtil.getInstance(mContext).putStringValue("isBankBinded", "false");
						Toast.makeText(AddBankNumActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (JSONException e) {
				// A malformed or incomplete reply is handled like a timeout: a toast, and both
				// tasks stopped.
				e.printStackTrace();
				Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_save_info:
				chgBankAccountDialog();
				break;
			case R.id.tv_skip:
				Intent intent = new Intent(AddBankNumActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.account_bank_view:
				showBankPop();
				break;
			default:
				break;
			}
		}
	};
	
	

	// 修改银行账号
	public void chgBankAccount() {
		// Values are read without trimming, so a field holding only spaces counts as filled.
		String name = et_person_name.getText().toString();
		String bank_num = et_bank_num.getText().toString();
		String bank_num_retype = et_bank_num_retype.getText().toString();
		String bank_branch = et_bank_branch.getText().toString();
		String bank_open = account_bank_view.getText().toString();
		String address = tv_address.getText().toString();
		String idcard = et_idcard.getText().toString();
		// The placeholder label means no bank was picked, so it is blanked to fail the empty
		// check.
		if (bank_open.equalsIgnoreCase(getString(R.string.AddBankNum_china_bank))) {
			bank_open = "";
		}
		// When this combined guard fails, the chain below shows only the first problem, in order:
		// name, ID card, bank, branch or address, card number, mismatch, length. Example:
		// "1234567" typed twice passes every earlier check and gets the length message, since 7 is
		// under 8.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard) || TextUtils.isEmpty(bank_open)
				|| TextUtils.isEmpty(bank_num) || TextUtils.isEmpty(bank_branch)
				|| TextUtils.isEmpty(bank_num_retype) || bank_num.length() <= 7 || TextUtils.isEmpty(address) || !bank_num.equals(bank_num_retype)) {
			
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_bank_owner), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(idcard)) {
					Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_idcard), Toast.LENGTH_SHORT).show();
				
				} else if (TextUtils.isEmpty(bank_open)) {
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_china_bank), Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(bank_branch)||TextUtils.isEmpty(address) ){
						Toast.makeText(AddBankNumActivity.this, getString(R.string.layout_activityaddbank_branch), Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(bank_num)) {
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_card_id), Toast.LENGTH_SHORT).show();
				} else if (!bank_num.equals(bank_num_retype)) {
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_card_id_dif), Toast.LENGTH_SHORT).show();
				} else if (bank_num.length() < 8) {
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_conform_card_id), Toast.LENGTH_SHORT).show();
				} 
		} else {
			// Joined with one space, the form the load handler splits apart at its first space.
			bank_open = bank_open+" "+bank_branch;
			if (bandbankaccountTask == null) {
				bandbankaccountTask = new BandbankaccountTask(AddBankNumActivity.this, handler);
				// Parameter order is name, card number, bank with branch, province, city, county,
				// ID card; the region values are the fields set by the load reply or the area
				// dialog.
				String[] param = new String[]{name, bank_num, bank_open,province,city, area, idcard};
				bandbankaccountTask.execute(param);
			}
		}
	}
	
	

	
	/**
	 * Asks for confirmation first; the positive button closes the dialog and then calls
	 * chgBankAccount, which runs its own checks.
	 */
	public void chgBankAccountDialog() {
		final CommonTipDialog mDialog = new CommonTipDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.AddBankNum_conform_modify_card_info));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
				chgBankAccount();
			}
		});
		mDialog.show();
	}
	
	/**
	 * 结束所有任务
	 */
	private void stopAllTask() {
		// Each task is cancelled and its reference nulled, so chgBankAccount can start a new save
		// later.
		if (bandbankaccountTask != null) {
			bandbankaccountTask.cancel(true);
			bandbankaccountTask = null;
		}
		if (mMyProfitTask != null) {
			mMyProfitTask.cancel(true);
			mMyProfitTask = null;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	protected void onDestroy() {
		// Views are released before super.onDestroy; running tasks are cancelled afterwards.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_add_back));
		VpAux.destroyView(findViewById(R.id.et_person_name));
	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard from each text field. Back finishes only in change mode; in
		// first-time mode the press is swallowed and the default back handling is never called,
		// leaving save or skip as the ways out.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_person_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_num.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_num_retype.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_branch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (!addbank) {
			finish();
		}
	}
	
	/**
	 * Removes every comma, single quote and double quote, e.g. "a'b,c" becomes "abc".
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[,'\"]"; // 去掉逗号和引号
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
	
	// 姓名
	TextWatcher mynameTextWatcher = new TextWatcher() {
		private int cou = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// If filtering changed the text, setText re-enters this watcher, which finds nothing
			// left to strip; this outer call then sets the cursor back to start, where the removed
			// character was typed. Otherwise the cursor goes after inserted text, e.g. typing one
			// character at start 2 gives 3, or stays at start after a deletion or replacement.
			String edit = et_person_name.getText().toString();
			String sql = stringFilter(edit);
			if (!(edit.equals(sql))) {
				et_person_name.setText(sql);
				et_person_name.setSelection(start);
			} else {
				// start reaches the length only when text was removed from the end, e.g. deleting
				// the last character of "abc" gives start 2 on "ab", and the cursor stays at 2.
				if (start < edit.length()) {
					if (before <= 0) {
						et_person_name.setSelection(start + count); 
					} else {
						et_person_name.setSelection(start);
					}
				} else {
					et_person_name.setSelection(start);	
				}
			}
			cou = et_person_name.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		int selectionEnd = 0;

		
	};
	/**
	 * Same filtering and cursor handling as the name watcher, here on the branch field, so the
	 * bank-and-branch string sent on save holds no commas or quotes from the branch.
	 */
	TextWatcher mybranchTextWatcher = new TextWatcher() {
		private int cou = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String edit = et_bank_branch.getText().toString();
			String sql = stringFilter(edit);
			if (!(edit.equals(sql))) {
				et_bank_branch.setText(sql);
				et_bank_branch.setSelection(start);
			} else {
				if (start < edit.length()) {
					if (before <= 0) {
						et_bank_branch.setSelection(start + count); 
					} else {
						et_bank_branch.setSelection(start);
					}
				} else {
					et_bank_branch.setSelection(start);	
				}
			}
			cou = et_bank_branch.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		int selectionEnd = 0;

		
	};

}
