/*
 * Lets the user enter or edit one bank card binding and submit it to the server. If the stored
 * key_isbank value is nonzero, startup reads the stored card id and starts a fetch task; its reply
 * reaches mHandler as what 401 and fills the form. Tapping commit copies the form into the String
 * fields, checks that each is filled, then runs the set task with a JSON payload; a 402 reply
 * flags the list screen for reload, opens the done screen and closes this one. The address field
 * takes no typing: a touch opens an area dialog that writes province, city and area. Each handler
 * message dismisses the loading dialog and clears both task references, so a later request can
 * start.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChoiseAreaDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainBindBankByIdTask;
import com.talletia.weidian.task.SetBindBankTask;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindcardActivity extends BaseActivity {
	
	protected static final String TAG = "BindcardActivity";
    /**
     * Stays 0 unless a bound card's id is read from preferences; it is sent as "id" in the submit
     * payload and as the only argument of the fetch task.
     */
    private int id			 		        = 0;
	private String accountholder	 		= "";	// 开户名
	private String bankType			 		= ""; 	// 银行卡类型
	private String bankCardcode		 		= ""; 	// 银行卡号
	private String bankName			 		= ""; 	// 银行名称
	private String bankSubbranch	 		= ""; 	// 银行开户行
	/**
	 * province, city and area are set either from fetched data or from the area dialog, and are
	 * passed back into the dialog to preselect the current choice.
	 */
	private String province			 		= ""; 	// 银行账户所属省
	private String city				 		= ""; 	// 银行账户所属市
	private String area				 		= ""; 	// 银行账户所属区县
	private String bankAddress				= ""; // 开户地址

	private TitleEditView tev_bankcard_account, tev_bankcard_type, tev_bankcard_number, tev_bankcard_start, tev_bankcard_branch , tev_bankcard_address; 

    private Button btn_commit;
    /**
     * Each task reference is non-null while its request runs; the run methods skip when it is set,
     * so at most one request of each kind is in flight.
     */
    private SetBindBankTask setBindBankTask = null;
    private GainBindBankByIdTask gainBindBankByIdTask = null; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard);
		mContext = this;
		
        
        initTopView();
        initView();
        initEvent();
        initData();
	}
	
    private void initData() {
    	//1-银行卡已绑定 0-银行卡未绑定
		int isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
		// Any nonzero value counts as bound, so only then is there a saved id worth loading.
		if(isbank != 0){
			this.id = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank_id");
			// 获取已绑定银行卡的信息
			runGainBindBankByIdTask();
		}
	}
    
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				// Dismissed before the switch so the progress dialog closes for every message,
				// including timeouts and unknown codes.
				LoadingDialog.dismissProgressDialog();
				switch(msg.what){
				// what 0 is handled as a network timeout.
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
                case 401:
                	refreshGainBindBankById(msg.obj);
                	break;
                    case 402:
                	refreshSetBindBank(msg.obj);
                	break;
                default:
                    break;
				}
			}catch(Exception e){
				// An exception thrown while handling a reply shows the same timeout message as
				// what 0.
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			}finally{
				// Runs after every message, so both task fields are null again and the next commit
				// or fetch is not skipped.
				stopAllTask();
			}
		}
        
        private void refreshGainBindBankById(Object msg){
            // When handleHttpResult2 returns false the form is left unchanged.
            if (!handleHttpResult2( msg, false, true)) {
				return;
			}
            try {
				// The reply must look like {"Data": {...}}; getString throws on a missing key, so
				// fields set before that key keep their new text and the rest are skipped.
				JSONObject json = new JSONObject(msg.toString()).getJSONObject("Data");
				tev_bankcard_account.setText(json.getString("accountholder"));//开户名
				tev_bankcard_type.setText(json.getString("bankType"));  //银行卡类型
				tev_bankcard_number.setText(json.getString("bankCardcode")); //银行卡号
				tev_bankcard_start.setSelectContent(json.getString("bankName")); //开户行
				tev_bankcard_branch.setText(json.getString("bankSubbranch")); //开户支行
				province = json.getString("province");
				city = json.getString("city");
				area = json.getString("Area");
				// Shown space-joined, e.g. province "A", city "B", area "C" gives "A B C",
				// matching the format the area dialog writes.
				tev_bankcard_address.setText(province +" "+ city +" "+ area); //开户地址
				
			} catch(JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	};
	
	private void runSetBindBankTask(){
        if (setBindBankTask == null) {
        	// The progress dialog appears before the task starts; mHandler dismisses it when the
        	// reply arrives.
        	LoadingDialog.showProgressDialog(mContext, mHandler);
            setBindBankTask = new SetBindBankTask(mContext, mHandler);

            JSONObject jsonObject = new JSONObject();
            try {
            	jsonObject.put("id", id);
            	jsonObject.put("accountholder", accountholder);
            	jsonObject.put("bankType", bankType);
            	jsonObject.put("bankCardcode", bankCardcode);
            	jsonObject.put("bankName", bankName);
            	jsonObject.put("bankSubbranch", bankSubbranch);
            	jsonObject.put("province", province);
            	jsonObject.put("city", city);
            	jsonObject.put("area", area);
            } catch (JSONException e) {
            	Log.e(TAG, e.toString());
            }
            // The whole payload travels as a single JSON string argument to the task.
            setBindBankTask.execute(new String []{jsonObject.toString()});
        }
	}
    
    private void stopSetBindBankTask(){
        if(setBindBankTask!=null){
            // The reference is cleared after cancel so runSetBindBankTask can create a new task.
            setBindBankTask.cancel(true);
            setBindBankTask = null;
        }
    }
    
    private void runGainBindBankByIdTask(){
    	if(gainBindBankByIdTask == null){
    		LoadingDialog.showProgressDialog(mContext, mHandler);
    		gainBindBankByIdTask = new GainBindBankByIdTask(mContext, mHandler);
    		gainBindBankByIdTask.execute(new String[]{String.valueOf(id)});
    	}
    }
    
    private void stopGainBindBankByIdTask(){
    	if (gainBindBankByIdTask != null) {
			gainBindBankByIdTask.cancel(true);
			gainBindBankByIdTask = null;
			}
    }
    
    protected void stopAllTask(){
        stopSetBindBankTask();
        
        stopGainBindBankByIdTask();
    }
    
    protected void refreshSetBindBank(Object msg){
        if (!handleHttpResult2( msg, false, true)) {
			return;
		}
        
        // Static flag read by the list screen's onResume so it reloads the list when the user
        // returns to it.
        BindcardListActivity.needRefresh = true;
        startActivity(new Intent(mContext, BindcardDoneActivity.class));
        // Finishing here keeps the back key on the done screen from returning to this filled-in
        // form.
        finish();
    }
	
	private void initEvent() {
		// With no input type the field takes no typed text; the address comes only from the
		// dialog.
		tev_bankcard_address.setInputTypes(InputType.TYPE_NULL);
        tev_bankcard_address.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                switch (event.getAction()) {
                // Only ACTION_DOWN opens the dialog, so one touch gesture opens one dialog rather
                // than one per move or up event; returning true consumes all touch events.
                case MotionEvent.ACTION_DOWN:
                    showAddressSelect();
                    break;
                default:
                    break;
                }
                
                return true;
            }
        });
        
	}
	
    protected void showAddressSelect() {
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
                // A partial selection shows a toast and leaves the dialog open; the fields change
                // only on a full selection.
                if (!mDialog.isFullArea()) {
                    Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
                } else {
                    province  = mDialog.getProvince();
                    city  = mDialog.getCity();
                    area  = mDialog.getCounty();
                    tev_bankcard_address.setText(province + " " + city + " " + area);
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            }
        });
        
        mDialog.show();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(mContext.getResources().getString(R.string.wallet_bankcard_bind_title));
    }
    
    private void initView(){
		tev_bankcard_account = (TitleEditView) getView(R.id.tev_bankcard_account); 		// 开户名
		tev_bankcard_type = (TitleEditView) getView(R.id.tev_bankcard_type); 			// 银行卡类型
        // Card type is prefilled from a resource string and its edit text disabled, so the
        // submitted bankType is always this value.
        tev_bankcard_type.setText(getString(R.string.bankcard_type_jieji));
        tev_bankcard_type.getEditText().setEnabled(false);
        
		tev_bankcard_number = (TitleEditView) getView(R.id.tev_bankcard_number);		// 银行卡号
		tev_bankcard_start = (TitleEditView) getView(R.id.tev_bankcard_start);		// 开户行
		tev_bankcard_address = (TitleEditView) getView(R.id.tev_bankcard_address);	// 开户地址
		tev_bankcard_branch = (TitleEditView) getView(R.id.tev_bankcard_branch);		// 开户支行
		limitInput();
		
		btn_commit = (Button) getView(R.id.btn_commit);
		btn_commit.setOnClickListener(this);	
	}
    
    /**
     * 输入内容限制
     */
    private void limitInput() {
        // Holder name and card number are each capped at 20 characters, and the number accepts
        // digits only.
        tev_bankcard_account.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        tev_bankcard_number.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        tev_bankcard_number.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

  
	@Override
	public void onClick(View v) {
		super.onClick(v);
        // super.onClick runs first so the base class can handle its own views.
        switch (v.getId()) {
        case R.id.btn_commit:
        	commitBankCard();
        	break;
        }
	}
	
    private void commitBankCard() {
        // All fields are read before validating so the saved values match the form at the moment
        // of commit.
        accountholder = tev_bankcard_account.getText();
        bankType = tev_bankcard_type.getText();
        bankCardcode = tev_bankcard_number.getText();
        bankName = tev_bankcard_start.getSelectContent();	
        bankSubbranch = tev_bankcard_branch.getText();
        bankAddress = tev_bankcard_address.getText();
        
        // Checks run in this order and stop at the first empty field with its own message; the
        // task starts only when all six are filled. bankAddress is only checked here, while the
        // payload carries province, city and area.
        if (TextUtils.isEmpty(accountholder)) {
        	showToast(R.string.bankcard_account_null);
            return;
        } else if (TextUtils.isEmpty(bankType)) {
        	showToast(R.string.bankcard_type_null);
            return;
        } else if (TextUtils.isEmpty(bankCardcode)) {
        	showToast(R.string.bankcard_number_null);
            return;
        }else if (TextUtils.isEmpty(bankName)) {
        	showToast(R.string.bankcard_start_null);
            return;
        }else if (TextUtils.isEmpty(bankSubbranch)) {
        	showToast(R.string.bankcard_branch_null);
            return;
        } else if (TextUtils.isEmpty(bankAddress)) {
        	showToast(R.string.bankcard_address_null);
            return;
        }else {
        	runSetBindBankTask();
		}
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Cancels any running request and clears both references when the screen is destroyed.
    	stopAllTask();
    }
}
